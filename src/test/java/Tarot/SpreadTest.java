/*
 * Plays a whole reading: three picks from the row, each card turned and read, the summary, and
 * then a card with an unusual file. Each reading check compares what CardReading holds with the
 * card files as Phone reads them, including when a bonus text applies and whether its scroll is
 * painted.
 */
package Tarot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpreadTest {

    /**
     * Colour of the bonus scroll at pixel (5, 275), in the 24-bit form that Phone.pixel returns.
     */
    private static final int SCROLL = 0xc8aa6e;

    /**
     * True when card 0 names card 1 or card 2 as its bonus partner, or either of them names card
     * 0, so that at least one reading has a bonus to check.
     */
    private static boolean bonusPair() {
        int[] cards = TarotGame.chosenCards;
        return Phone.partner(cards[0], cards[1]) || Phone.partner(cards[0], cards[2])
                || Phone.partner(cards[1], cards[0]) || Phone.partner(cards[2], cards[0]);
    }

    /** Opens the reading of the slot under the finger and checks what it shows. */
    private static void read(int slot) {
        Phone.press(Phone.FIVE);
        assertEquals(140, GameState.state);
        int id = TarotGame.chosenCards[slot];
        assertEquals(slot, CardReading.cardIndex);
        assertEquals(Phone.card(id, 0, "titre"), CardReading.cardTitles[slot]);
        assertEquals(Phone.card(id, -1, "number"), CardReading.cardNumbers[slot]);
        assertEquals(Phone.card(id, 0, "text-love"), CardReading.cardTexts[slot]);
        String bonus = "";
        int[] cards = TarotGame.chosenCards;
        // A later slot shows its bonus for card 0; slot 0 shows the bonus for the card held in
        // CardReading.bonusCardId.
        if (slot > 0 && Phone.partner(id, cards[0]))
            bonus = Phone.card(id, 0, "bonus-carte" + cards[0]);
        if (slot == 0 && Phone.partner(id, CardReading.bonusCardId))
            bonus = Phone.card(id, 0, "bonus-carte" + CardReading.bonusCardId);
        assertEquals(bonus, CardReading.bonusTexts[slot]);
        // A bonus shows once the first card and the partner card are both turned.
        boolean[] turned = CardReading.cardFlags;
        // For slot 0, the partner counts as turned only if the slot holding bonusCardId is turned.
        boolean partnerTurned = slot > 0 ? turned[0]
                : turned[1] && cards[1] == CardReading.bonusCardId || turned[2] && cards[2] == CardReading.bonusCardId;
        assertEquals("the bonus scroll", bonus.length() > 0 && partnerTurned,
                Phone.pixel(Phone.shot(), 5, 275) == SCROLL);
        Phone.press(Phone.BACK);
        assertEquals(120, GameState.state);
    }

    @Test
    public void threePicksTurnedAndReadThenTheSummary() {
        Phone.startToMenu(0, false);
        // chosenCards is read before the draw, so the test restarts until it holds a bonus pair.
        // After a restart, BACK declines music and FIVE passes the title.
        while (!bonusPair()) {
            Phone.restart();
            Phone.waitState(20);
            Phone.press(Phone.BACK, Phone.FIVE);
            Phone.waitState(40);
        }
        Phone.toPicker();
        Phone.draw();

        // The finger starts at row position 8 and moves to 9 after a pick. LEFT jumps from 9 over
        // the taken 8 to 7. After the third pick the finger lands on slot 0 of the spread.
        assertEquals(8, TarotGame.cursor);
        Phone.pick();
        assertEquals(9, TarotGame.cursor);
        Phone.press(Phone.LEFT);
        assertEquals("the finger skips the taken card", 7, TarotGame.cursor);
        Phone.pick();
        assertEquals(9, TarotGame.cursor);
        Phone.pick();
        assertEquals(3, TarotGame.pickCount);
        assertEquals(0, TarotGame.cursor);

        Phone.turn();
        assertTrue(CardReading.cardFlags[0]);
        read(0);
        Phone.press(Phone.LEFT);
        assertEquals(1, TarotGame.cursor);
        Phone.turn();
        read(1);
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, TarotGame.cursor);
        Phone.turn();
        read(2);
        Phone.press(Phone.LEFT);
        read(0);

        // DOWN from slot 0 moves to position 3, below the three slots, where FIVE opens the
        // summary in state 150.
        Phone.press(Phone.DOWN);
        assertEquals(3, TarotGame.cursor);
        Phone.press(Phone.FIVE);
        assertEquals(150, GameState.state);
        Phone.press(Phone.BACK);
        assertEquals(120, GameState.state);

        // A card file may name its image after other entries, and a title may open with a word
        // longer than a line.
        Phone.press(Phone.UP);
        assertEquals(0, TarotGame.cursor);
        // Card 23 is put into slot 0 and its loaded flag is cleared, so that opening the slot
        // reads that card's file.
        TarotGame.chosenCards[0] = 23;
        CardReading.cardLoaded[0] = false;
        Phone.press(Phone.FIVE);
        assertEquals(140, GameState.state);
        assertEquals("sun", CardReading.cardImageNames[0]);
        assertEquals("Reconciliation Day", CardReading.cardTitles[0]);
    }
}
