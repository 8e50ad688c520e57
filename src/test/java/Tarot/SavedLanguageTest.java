/*
 * Checks that a language chosen on one start is loaded on the next start, which skips the language
 * list and opens on the music prompt in that language.
 */
package Tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SavedLanguageTest {

    @Test
    public void theSavedLanguageIsLoadedOnTheNextStartAndTheListIsSkipped() {
        Phone.startToMenu(1, false);
        // Cleared here, so the 1 seen after the restart must come from the store.
        GameState.selectedLang = 0;

        Phone.restart();
        Phone.waitState(20);
        assertTrue(GameState.hasSavedLang);
        assertEquals(1, GameState.selectedLang);
        assertEquals(1, GameState.langCode);
        assertEquals("Jouer la musique?", TarotAssets.titleTable[GameState.selectedLang][1]);
        Phone.shot();
    }
}
