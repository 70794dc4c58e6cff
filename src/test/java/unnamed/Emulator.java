package unnamed;

import java.util.ArrayList;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

// MicroEmulator's default device without a window (what Headless.main does, less the MIDlet), so tests can make and read MIDP Images
public final class Emulator {
    public static synchronized void start() {
        // Builds the device only once; synchronized so two test classes can't both build it.
        if (DeviceFactory.getDevice() == null) {
            // The Headless constructor sets up the MicroEmulator bridge that initParams then
            // reads.
            new Headless();
            ((Common) MIDletBridge.getMicroEmulator()).initParams(new ArrayList(),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
    }
}
