/*
 * Checks that hiding the canvas shows the pause page in state 5 and that FIVE resumes the state it
 * left; the first language list in state 15 is kept instead of paused.
 */
package Tarot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {

    @Test
    public void hidingShowsThePausePageAndFiveResumesTheStateItLeft() {
        Phone.start();
        Phone.waitState(15);
        Phone.hide();
        Phone.show();
        assertEquals("the first language choice keeps its list", 15, GameState.state);
        Phone.toMenu(0, false);

        Phone.hide();
        assertEquals(5, GameState.state);
        Phone.show();
        // The pause page is painted and hidden a second time; returnState must still hold 40, not
        // the pause state 5.
        Phone.shot();
        Phone.hide();
        assertEquals("a second hide keeps the real return state", 40, GameState.returnState);
        Phone.show();
        Phone.press(Phone.FIVE);
        assertEquals(40, GameState.state);
    }
}
