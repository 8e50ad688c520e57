/*
 * Plays one MIDI resource through a Player held in a static field, so all instances and the static
 * play and stop calls share it. load creates the player, prefetches it and sets its volume. play
 * starts it and sets GameState.musicPlaying. stop(true) stops, closes and clears it, after which
 * play returns false until the next load.
 */
package Tarot;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    public static Player player;
    private static VolumeControl volumeControl;

    /**
     * Returns true when loading failed with an I/O or media error and false on success. count
     * becomes the player's loop count.
     */
    public final boolean load(String filename, int count, int volume) {
        return loadMidi(filename, count, volume);
    }

    private boolean loadMidi(String filename, int loop, int volume) {
        try {
            player = Manager.createPlayer(
                    getClass().getResourceAsStream(filename),
                    "audio/midi");
            player.setLoopCount(loop);
            player.prefetch();
            player.realize();
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // Under JSR-135 the volume level runs from 0 to 100.
            volumeControl.setLevel(volume);
        } catch (IOException ex) {
            return true;
        } catch (MediaException ex) {
            return true;
        }
        return false;
    }

    public static boolean play() {
        boolean success = false;
        // Returns true only if start completed. With no loaded player, or on a MediaException, it
        // returns false and leaves the music flag unchanged.
        if (player != null) {
            try {
                player.start();
                GameState.musicPlaying = true;
                success = true;
            } catch (MediaException ex) {
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Acts only when playing is true. It returns false once stopped or when no player exists,
     * and true if playing was false or stopping threw. Callers store the result as their music
     * flag.
     */
    public static boolean stop(boolean playing) {
        boolean failFlag = true;
        if (playing) {
            try {
                if (player != null) {
                    player.stop();
                    player.close(); // jsr135
                    player = null;
                    GameState.musicPlaying = false;
                    System.gc();
                }
                failFlag = false;
            } catch (MediaException ex) {
            }
        } else {
            failFlag = true;
        }
        System.gc();
        return failFlag;
    }
}
