/*
 * Checks the category picker's ring. RIGHT and LEFT turn it one category per press and the caption
 * follows the icon in front. FIVE draws with that category, so each card's text comes from the
 * matching entry of its file.
 */
package Tarot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickerTest {

    private static String caption() {
        // category - 4 indexes categoryTitles, so categories count from 4.
        return TarotAssets.titleTable[GameState.selectedLang][GameState.categoryTitles[GameState.category - 4]];
    }

    @Test
    public void leftAndRightTurnTheRingAndFiveReadsTheCategoryInFront() {
        Phone.startToMenu(0, false);
        Phone.toPicker();
        assertEquals("Love", caption());
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the ring turned", () -> !GameState.shuffling);
        assertEquals("Work", caption());
        // Each slot field holds 0 while its icon stands at ring position 0, the one inside the
        // selection frame.
        assertEquals("the icon of work is in front", 0, GameState.slotTwo);
        Phone.press(Phone.LEFT, Phone.LEFT);
        Phone.waitFor("the ring turned", () -> !GameState.shuffling);
        assertEquals("Wealth", caption());
        assertEquals(0, GameState.slotFive);
        Phone.press(Phone.BACK);
        assertEquals(40, GameState.state);
        // Leaving the picker brings the first icon back to the front, so the next visit again
        // starts on Love, and two LEFTs reach Health instead of Wealth.
        assertEquals(0, GameState.slotOne);

        Phone.toPicker();
        Phone.press(Phone.LEFT, Phone.LEFT);
        Phone.waitFor("the ring turned", () -> !GameState.shuffling);
        assertEquals("Health", caption());
        Phone.press(Phone.FIVE);
        // FIVE passes through states 95 and 100 before the spread at 120.
        assertEquals(95, GameState.state);
        Phone.waitState(100);
        Phone.waitState(120);
        for (int slot = 0; slot < 3; slot++)
            assertEquals(Phone.card(TarotGame.chosenCards[slot], 0, "text-health"), CardReading.cardTexts[slot]);
    }
}
