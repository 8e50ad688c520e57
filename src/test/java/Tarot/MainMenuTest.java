/*
 * Checks that UP and DOWN rotate the main menu entries and that FIVE opens each one, with BACK
 * returning to the menu in state 40.
 */
package Tarot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void upAndDownRotateTheEntriesAndFiveOpensEach() {
        Phone.startToMenu(0, false);
        Phone.press(Phone.DOWN);
        assertEquals(14, GameState.menuOptions[GameState.menuCursor]);
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(17, GameState.menuOptions[GameState.menuCursor]);

        // Each pair holds a menu text id and the state it opens. Entry 12 is tested last because
        // it leads through state 85 to the picker instead.
        int[][] entries = { { 13, 50 }, { 14, 160 }, { 15, 60 }, { 16, 70 }, { 17, 0 } };
        for (int[] entry : entries) {
            Phone.choose(entry[0]);
            assertEquals(entry[1], GameState.state);
            Phone.press(Phone.BACK);
            assertEquals(40, GameState.state);
        }

        Phone.choose(12);
        assertEquals(85, GameState.state);
        Phone.press(Phone.FIVE);
        assertEquals(80, GameState.state);
        Phone.press(Phone.BACK);
        assertEquals(40, GameState.state);
    }
}
