/*
 * Checks that the main menu's exit entry, text 17, asks in state 0 and that FIVE destroys the
 * MIDlet: the emulator returns to its launcher and TarotMidlet.game is cleared.
 */
package Tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class QuitTest {

    @Test
    public void theExitEntryAndFiveDestroyTheMidlet() {
        Phone.startToMenu(0, false);
        Phone.press(Phone.UP);
        assertEquals(17, GameState.menuOptions[GameState.menuCursor]);
        Phone.press(Phone.FIVE);
        assertEquals(0, GameState.state);
        // send is used instead of press because once the MIDlet is destroyed there is no canvas
        // left to paint.
        Phone.send(Phone.FIVE);
        Phone.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertNull(TarotMidlet.game);
    }
}
