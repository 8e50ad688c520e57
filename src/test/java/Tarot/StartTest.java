/*
 * Walks a first launch on the emulated phone: loading finishes, the second language is picked with
 * DOWN and FIVE, then BACK and FIVE lead on, and the menu cursor must end on option 12.
 */
package Tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartGoesThroughLanguageListGaugeMusicPromptAndTitleToTheMenu() {
        Phone.start();
        Phone.waitState(15);
        assertEquals(100, TarotAssets.loadStep);
        assertNull("the logo is released after loading", TarotAssets.ipImage);
        assertEquals(2, GameState.langTable[0].length);
        assertEquals("Francais", GameState.langTable[0][1]);

        // Only two names are listed, so one DOWN from index 0 reaches the Francais entry, which
        // FIVE then makes selectedLang.
        Phone.press(Phone.DOWN);
        assertEquals(1, GameState.langIndex);
        Phone.press(Phone.FIVE);
        Phone.waitState(20);
        assertEquals(100, GameState.loadPercent);
        assertEquals(1, GameState.selectedLang);
        assertEquals("Jouer la musique?", TarotAssets.titleTable[1][1]);

        Phone.press(Phone.BACK);
        Phone.waitState(30);
        Phone.press(Phone.FIVE);
        Phone.waitState(40);
        assertEquals(12, GameState.menuOptions[GameState.menuCursor]);
    }
}
