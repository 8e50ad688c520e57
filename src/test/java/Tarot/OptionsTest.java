/*
 * Checks the options page in state 50. Its music entry switches between texts 19 and 20 while
 * stopping and restarting the player. Its language entry opens the list in state 55, switches
 * every title, saves the choice under the key langue and reloads the texts of cards already drawn.
 * The second change is made from the spread's menu, so BACK afterwards leads to the spread.
 */
package Tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    private static int entry() {
        return GameState.optionTable[GameState.langVariant][GameState.optionCursor];
    }

    @Test
    public void languageSwitchesEveryTextAndMusicTurnsOffAndOn() {
        Phone.startToMenu(0, true);
        Phone.waitFor("the menu music", () -> MidiPlayer.player != null);
        Phone.choose(13);
        assertEquals(50, GameState.state);

        Phone.press(Phone.DOWN);
        assertEquals(19, entry());
        Phone.press(Phone.FIVE);
        // Muting is requested through a flag that the game clears later, so the player is checked
        // only after muteRequested turns false.
        Phone.waitFor("the mute", () -> !GameState.muteRequested);
        assertFalse(GameState.musicEnabled);
        assertEquals(20, entry());
        assertNull(MidiPlayer.player);
        Phone.press(Phone.FIVE);
        assertEquals(19, entry());
        Phone.waitFor("the music again", () -> MidiPlayer.player != null && GameState.musicPlaying);

        // UP returns to the language entry and FIVE opens the list; there DOWN and FIVE pick
        // language 1 and go back to options.
        Phone.press(Phone.UP, Phone.FIVE);
        assertEquals(55, GameState.state);
        Phone.press(Phone.DOWN, Phone.FIVE);
        assertEquals(50, GameState.state);
        assertEquals(1, GameState.selectedLang);
        assertEquals("1", TarotMidlet.store.get("langue"));
        assertEquals("Langue", TarotAssets.titleTable[GameState.selectedLang][18]);
        Phone.press(Phone.BACK);
        assertEquals(40, GameState.state);

        Phone.toPicker();
        Phone.draw();
        // The draw took its title from the card file's section for language 1.
        assertEquals(Phone.card(TarotGame.chosenCards[0], 1, "titre"), CardReading.cardTitles[0]);
        Phone.press(Phone.BACK);
        Phone.chooseInSpread(13);
        // FIVE opens the language list, UP moves back to language 0 and FIVE chooses it.
        Phone.press(Phone.FIVE, Phone.UP, Phone.FIVE);
        assertEquals(0, GameState.selectedLang);
        // Once reloadRequested clears, each of the three slots holds language 0's title and love
        // text.
        Phone.waitFor("the card texts reloaded", () -> !CardReading.reloadRequested);
        for (int slot = 0; slot < 3; slot++) {
            int id = TarotGame.chosenCards[slot];
            assertEquals(Phone.card(id, 0, "titre"), CardReading.cardTitles[slot]);
            assertEquals(Phone.card(id, 0, "text-love"), CardReading.cardTexts[slot]);
        }
        Phone.press(Phone.BACK);
        assertEquals("back returns to the spread", 120, GameState.state);
        assertTrue(TarotGame.spreadActive);
    }
}
