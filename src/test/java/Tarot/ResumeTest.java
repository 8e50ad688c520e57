/*
 * Checks that pauseApp stops both the tick timer and the music, and that startApp brings the ticks
 * back in the same state and starts the menu track again.
 */
package Tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class ResumeTest {

    private static void waitMusic() {
        Phone.waitFor("the menu music", () -> MidiPlayer.player != null
                && MidiPlayer.player.getState() == Player.STARTED);
    }

    /** What MicroEmulator's window does when it is minimized and restored. */
    @Test
    public void pauseAppStopsTicksAndMusicAndStartAppBringsThemBack() throws Exception {
        Phone.startToMenu(0, true);
        waitMusic();
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        Phone.shot(); // lets a tick posted before the pause run first
        assertNull(MidiPlayer.player);
        // frameCount stays unchanged over 300 ms only if no tick runs.
        int frame = GameState.frameCount;
        Phone.sleep(300);
        assertEquals("no tick while paused", frame, GameState.frameCount);

        // startApp keeps the existing GameState, so the menu in state 40 is still there when the
        // ticks resume.
        midlet.startApp();
        Phone.waitFor("ticks", () -> GameState.frameCount > frame + 10);
        assertEquals(40, GameState.state);
        waitMusic();
    }
}
