/*
 * Opens menu option 15 and checks that its two-page text pages with UP and DOWN, stops at both
 * ends and blinks arrows toward further pages, and that options 16 and 14 show the version and tag
 * strings, each left with BACK.
 */
package Tarot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextPagesTest {

    private static final int ARROW = 0xf0f0f0;

    /** Which page arrows a paint shows, read while their blink is on. */
    private static boolean[] arrows() {
        // A paint counts only if animTick is the same before and after the shot and sits in the
        // first half of its ten-tick cycle: tick 13 (13 % 10 = 3) is used, tick 17 waits; 200
        // tries at 30 ms allow about six seconds.
        for (int tries = 0; tries < 200; tries++) {
            int tick = GameState.animTick;
            Image screen = Phone.shot();
            if (tick == GameState.animTick && tick % 10 < 5)
                return new boolean[] { Phone.pixel(screen, 120, 147) == ARROW,
                        Phone.pixel(screen, 120, 276) == ARROW };
            Phone.sleep(30);
        }
        fail("the arrows never blinked on");
        // fail always throws, so this return is never reached; the compiler still requires it.
        return null;
    }

    @Test
    public void upAndDownPageThroughTheTextWithArrowsAndBackReturns() {
        Phone.startToMenu(0, false);
        // A blank line in the text is drawn as an empty line.
        TarotAssets.helpTable[0][2] = "";
        Phone.choose(15);
        assertEquals(60, GameState.state);
        // Page 0 shows only the lower arrow and page 1 only the upper one, so the first element
        // marks an earlier page and the second a later one.
        assertArrayEquals(new boolean[] { false, true }, arrows());
        Phone.press(Phone.DOWN);
        assertEquals(1, GameState.itemCursor);
        assertArrayEquals(new boolean[] { true, false }, arrows());
        Phone.press(Phone.DOWN);
        assertEquals("the last page stays", 1, GameState.itemCursor);
        // Two UPs from page 1 land on 0, so UP on the first page also stays put.
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(0, GameState.itemCursor);
        Phone.press(Phone.BACK);
        assertEquals(40, GameState.state);

        Phone.choose(16);
        assertEquals(70, GameState.state);
        assertEquals("1.0.0", GameState.appVersion);
        Phone.press(Phone.BACK);
        Phone.choose(14);
        assertEquals(160, GameState.state);
        assertEquals("0001", GameState.appTag);
        Phone.press(Phone.BACK);
        assertEquals(40, GameState.state);
    }
}
