/*
 * Checks the code typed as #, 2, 1, 3, 8, # in the category picker. With the code on, the draw
 * deals consecutive cards, 1, 2, 3 and then 4, 5, 6, and each opening of a card's reading shows
 * the next bonus text from the card files. Typing the code again in the picker turns it off.
 */
package Tarot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {

    private static void typeCode() {
        // The digits 1 and 3 are passed as chars, whose codes 49 and 51 follow the same numbering
        // as Phone's TWO (50) and EIGHT (56).
        Phone.press(Phone.POUND, Phone.TWO, '1', '3', Phone.EIGHT, Phone.POUND);
    }

    /** Opens the reading of the slot under the finger and returns to the spread. */
    private static void read() {
        Phone.press(Phone.FIVE);
        assertEquals(140, GameState.state);
        Phone.shot();
        Phone.press(Phone.BACK);
    }

    @Test
    public void theCodeDrawsConsecutiveCardsAndEachOpeningShowsTheNextBonus() {
        Phone.startToMenu(0, false);
        Phone.toPicker();
        Phone.press(Phone.POUND);
        typeCode();
        assertTrue("a repeated # still starts the code", GameState.cheatEnabled);
        Phone.press(Phone.FIVE);
        assertArrayEquals(new int[] { 1, 2, 3 }, TarotGame.chosenCards);
        Phone.waitState(120);
        Phone.pickThree();
        Phone.turn();
        Phone.press(Phone.LEFT);
        Phone.turn();
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        Phone.turn();
        Phone.press(Phone.LEFT);

        // Slot 0 is opened twice: pickCounts[0] starts at 0 and then reaches 1, and pickHistory
        // moves from the bonus naming card 22 to the one naming card 2.
        read();
        assertEquals(0, TarotGame.pickCounts[0]);
        assertEquals(Phone.card(1, 0, "bonus-carte22"), TarotGame.pickHistory[0][0]);
        read();
        assertEquals(1, TarotGame.pickCounts[0]);
        assertEquals(Phone.card(1, 0, "bonus-carte2"), TarotGame.pickHistory[0][1]);
        assertEquals("the bonus of the spread's partner card", Phone.card(1, 0, "bonus-carte2"),
                CardReading.bonusTexts[0]);
        Phone.press(Phone.LEFT);
        read();
        assertEquals(0, TarotGame.pickCounts[1]);
        assertEquals(Phone.card(2, 0, "bonus-carte1"), CardReading.bonusTexts[1]);
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        read();
        assertEquals("card 3 does not name card 1", "", CardReading.bonusTexts[2]);

        Phone.press(Phone.DOWN, Phone.FIVE);
        assertEquals(150, GameState.state);
        // From the summary, BACK returns to the spread and a second BACK opens its menu on the new
        // reading entry; the two FIVEs choose it and confirm it, reaching the picker in state 80.
        Phone.press(Phone.BACK, Phone.BACK);
        Phone.press(Phone.FIVE);
        Phone.press(Phone.FIVE);
        assertEquals(80, GameState.state);
        Phone.press(Phone.FIVE);
        // The next draw carries on from card 4, so the consecutive numbering is kept across
        // readings.
        assertArrayEquals(new int[] { 4, 5, 6 }, TarotGame.chosenCards);
        Phone.waitState(120);

        // BACK opens the spread menu and the new reading is confirmed, so the code is typed in the
        // picker once more.
        Phone.press(Phone.BACK, Phone.FIVE, Phone.FIVE);
        assertEquals(80, GameState.state);
        typeCode();
        assertFalse(GameState.cheatEnabled);
    }
}
