/*
 * Walks the spread's menu, which BACK opens in state 120. New reading (21) asks in state 0, where
 * BACK keeps the reading and FIVE starts over at the picker. Options (13) returns to the spread,
 * main menu (32) leads to state 40, and quit (17) ends in the launcher.
 */
package Tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class SpreadMenuTest {

    @Test
    public void newReadingContinueOptionsMainMenuAndQuit() {
        Phone.startToMenu(0, false);
        Phone.toPicker();
        Phone.draw();
        Phone.pick();

        // The menu opens on entry 21, DOWN and UP move between entries, and BACK closes it without
        // leaving the spread.
        Phone.press(Phone.BACK);
        assertTrue(TarotGame.spreadActive);
        assertEquals(21, GameState.softKeys[GameState.menuMode]);
        Phone.press(Phone.DOWN);
        assertEquals(13, GameState.softKeys[GameState.menuMode]);
        Phone.press(Phone.UP);
        assertEquals(21, GameState.softKeys[GameState.menuMode]);
        Phone.press(Phone.BACK);
        assertFalse("back closes the menu", TarotGame.spreadActive);

        Phone.press(Phone.BACK);
        Phone.chooseInSpread(13);
        assertEquals(50, GameState.state);
        Phone.press(Phone.BACK);
        assertEquals("options return to the spread", 120, GameState.state);

        Phone.chooseInSpread(21);
        assertEquals(0, GameState.state);
        Phone.press(Phone.BACK);
        assertEquals("back continues the reading", 120, GameState.state);
        // pickCount still 1 shows that the pick made before the menu was kept.
        assertEquals(1, TarotGame.pickCount);

        Phone.chooseInSpread(21);
        Phone.press(Phone.FIVE);
        assertEquals("a new reading starts at the picker", 80, GameState.state);
        // A new reading clears the picks and resets the category to 4.
        assertEquals(0, TarotGame.pickCount);
        assertEquals(4, GameState.category);

        Phone.draw();
        Phone.press(Phone.BACK);
        Phone.chooseInSpread(32);
        Phone.press(Phone.FIVE);
        assertEquals(40, GameState.state);

        Phone.toPicker();
        Phone.draw();
        Phone.press(Phone.BACK);
        Phone.chooseInSpread(17);
        assertEquals(0, GameState.state);
        // send is used instead of press because the destroyed MIDlet has no canvas left to paint.
        Phone.send(Phone.FIVE);
        Phone.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
