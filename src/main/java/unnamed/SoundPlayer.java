/*
 * Plays MIDI tracks and holds AMR sound players through the Mobile Media API. The constructor
 * allocates five MIDI slots and four AMR slots, then loads the MIDI slots via loadSound with type
 * 5. Type 6 is what fills the AMR slots. playMidi keeps at most one MIDI tracked in currentMidi,
 * stopping a different started track before starting the requested one. unloadSound deallocates
 * and closes a slot's player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    // Stored Midi sound request state
    private static Player[] midiPlayers = null;

    /**
     * Filled only by loadSound with type 6.
     */
    private static Player[] amrPlayers = null;

    // The indexed MIDI that's currently playing
    public static int currentMidi = -1;

    /**
     * Stays false in this class.
     */
    public static boolean paused = false;

    /**
     * Loads the MIDI slots eagerly so that later playMidi calls only start prefetched players.
     */
    public SoundPlayer()
    {
        System.out.println("*** Sound() ***");

        midiPlayers = new Player[5];
        amrPlayers = new Player[4];
        for (int i = 0; i < 5; i++) { loadSound(i, 5); }
    }

    // Plays MIDI
    public static boolean playMidi(int index, int loopCount)
    {
        // Both a -1 index and disabled sound return false without touching any player.
        if ((index == -1) || (GameState.soundEnabled == false))
        {
            return false;
        }
        if (index >= 5)
        {
            return false;
        }

        try
        {
            // Set loop count unless this MIDI is already the current one
            if (currentMidi != index)
            {
                // Skipped when index is already current, because the Player rejects setLoopCount
                // while it is started; in that case the loop count from an earlier call remains.
                midiPlayers[index].setLoopCount (loopCount);
            }

            // Asking again for the started current track returns true without restarting it.
            if (currentMidi != -1)
            {
                if (midiPlayers[currentMidi].getState() == Player.STARTED)
                {
                    // Indexed already playing
                    if (currentMidi == index)
                    {
                        return true;
                    }
                    // Different midi playing, stop it
                    else
                    {
                        stopMidi(currentMidi);
                    }
                }
            }

            // Unrealized players are realized and then prefetched
            switch (midiPlayers[index].getState())
            {
            // Falls through on purpose: an unrealized player is realized and then prefetched, a
            // realized one is only prefetched, and a prefetched or started player is left as it
            // is.
            case Player.UNREALIZED:
                midiPlayers[index].realize();
            case Player.REALIZED:
                midiPlayers[index].prefetch();
                break;
            }

            // Play indexed MIDI sound
            midiPlayers[index].start();

            // Recorded only after start succeeds; if anything throws, currentMidi keeps its old
            // value.
            currentMidi = index;

            // Success
            return true;
        }
        catch (Exception ex)
        {
            // Any failure, including an empty slot, is printed and reported as false rather than
            // thrown.
            System.out.println("EXCEPTION: Sound.playMidi(): " + ex.toString());

            return false;
        }
    }

    // Stops MIDI
    public static boolean stopMidi(int index)
    {
        if (index == -1)
        {
            return false;
        }
        if (index >= 5)
        {
            return false;
        }

        try
        {
            // Only a started player can be stopped
            if (midiPlayers[index].getState() != Player.STARTED)
            {
                return false;
            }

            if (index != -1) midiPlayers[index].stop();

            // Clears the tracked track so the next playMidi does not try to stop it again.
            currentMidi = -1;

            return true;
        }
        catch (Exception ex)
        {
            System.out.println("EXCEPTION: Sound.stopMidi(): " + ex.toString());

            return false;
        }
    }

    // Set the volume of the track
    public static void setVolumeMidi(int index, int lvl)
    {
        try
        {
            VolumeControl volControl;

            // Level is on the VolumeControl 0..100 scale. Errors, such as an index outside the
            // array, are printed and swallowed, so the caller gets no signal.
            volControl = (VolumeControl) midiPlayers[index].getControl ("VolumeControl");
            if (volControl != null)
            {
                volControl.setLevel (lvl);
            }
        }
        catch (Exception ex)
        {
            System.out.println("EXCEPTION: Sound.setVolumeMidi(): " + ex.toString());
        }
    }

    // Load a sound
    public static boolean loadSound(int snd, int type)
    {
        // Type 5 loads MIDI and type 6 loads AMR. Any other type, or an snd with no matching case,
        // changes nothing and still returns true.
        switch (type)
        {
        case 5:    // Load MIDI from JAR
            {
                try
                {
                    System.out.println("   Load res" + snd + ".mid");

                    switch (snd)
                    {
                    case 0:
                        midiPlayers[snd] = Manager.createPlayer(GameRenderer.loader.openResource ("menu.mid"), "audio/midi"); break;
                    case 2:
                        midiPlayers[snd] = Manager.createPlayer(GameRenderer.loader.openResource ("win.mid"), "audio/midi"); break;
                    case 3:
                        midiPlayers[snd] = Manager.createPlayer(GameRenderer.loader.openResource ("lose.mid"), "audio/midi"); break;
                    case 4:
                        midiPlayers[snd] = Manager.createPlayer(GameRenderer.loader.openResource ("check.mid"), "audio/midi"); break;
                    }

                    // Initialize volume
                    if (midiPlayers[snd] != null)
                    {
                        // Realizing and prefetching at load time moves the cost of acquiring
                        // resources out of the first start call.
                        midiPlayers[snd].realize ();
                        midiPlayers[snd].prefetch();

                        VolumeControl volControl;

                        volControl = (VolumeControl) midiPlayers[snd].getControl ("VolumeControl");
                        if (volControl != null)
                        {
                            // 100 is the top of the VolumeControl scale.
                            volControl.setLevel (100);
                        }
                    }
                }
                catch (IOException ex)
                {
                    System.out.println("Can't load res" + snd + ".mid");

                    return false;
                }
                catch (MediaException ex)
                {
                    System.out.println("Media problem with res" + snd + ".mid");

                    return false;
                }
            }

            break;
        case 6:    // Load AMR from JAR
            {
                try
                {
                    System.out.println("   Load res" + snd + ".wav");

                    switch (snd)
                    {
                    // AMR resources are opened through MathUtil.openStream using absolute paths,
                    // unlike the MIDI loader above.
                    case 0: amrPlayers[snd] = Manager.createPlayer(MathUtil.openStream("/crash.amr"), "audio/amr"); break;
                    case 1: amrPlayers[snd] = Manager.createPlayer(MathUtil.openStream("/start.amr"), "audio/amr"); break;
                    case 2: amrPlayers[snd] = Manager.createPlayer(MathUtil.openStream("/end.amr"), "audio/amr"); break;
                    case 3: amrPlayers[snd] = Manager.createPlayer(MathUtil.openStream("/check.amr"), "audio/amr"); break;
                    }

                    // Initialize volume
                    if (amrPlayers[snd] != null)
                    {
                        amrPlayers[snd].realize (); amrPlayers[snd].prefetch();

                        VolumeControl volControl = (VolumeControl) amrPlayers[snd].getControl ("VolumeControl");
                        if (volControl != null) volControl.setLevel (100);
                    }
                }
                catch (IOException ex)
                {
                    System.out.println("Can't load res" + snd + ".wav");

                    return false;
                }
                catch (MediaException ex)
                {
                    System.out.println("Media problem with res" + snd + ".wav");

                    return false;
                }
            }

            break;
        }

        // Reached only when neither catch returned, including when no player was created.
        return true;
    }

    // Unload a sound resource and free it from memory
    public static boolean unloadSound(int snd, int type)
    {
        try
        {
            switch (type)
            {
            case 5:  // MIDI
                // Deallocate releases the prefetched resources before close. A closed player
                // cannot be started again, so the slot needs loadSound before reuse.
                midiPlayers[snd].deallocate(); midiPlayers[snd].close();
                break;
            case 6:  // AMR
                amrPlayers[snd].deallocate(); amrPlayers[snd].close();
                break;
            }
        }
        catch (Exception ex)
        {
            System.out.println("EXCEPTION: Sound.unloadSound(): " + ex.toString());

            return false;
        }

        return true;
    }
}
