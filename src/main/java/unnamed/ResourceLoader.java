/*
 * Opens resources from the jar root by prefixing "/", reads them fully into a byte array in 1 KB
 * chunks, and turns those bytes into MIDP images.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Loads images, data and streams from the jar's root
public final class ResourceLoader {
    public InputStream openResource(String name) {
        return MathUtil.openResource("/" + name);
    }

    public byte[] loadData(String name) {
        try {
            InputStream in = openResource(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // A read error is printed with the name and yields null instead of an exception.
            System.out.println("Can't load " + name);
            return null;
        }
    }

    public Image loadImage(String name) {
        byte[] data = loadData(name);
        return Image.createImage(data, 0, data.length);
    }
}
