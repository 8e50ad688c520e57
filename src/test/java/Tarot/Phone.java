package Tarot;

import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts TarotMidlet in a headless MicroEmulator, as the README does in a window, and drives it
 * by key codes through the emulator's display.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, BACK = -7;
    static final int TWO = 50, FIVE = 53, EIGHT = 56, POUND = 35;

    private Phone() {
    }

    static void start() {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "--propertiesjad", "Tarot.jad", "Tarot.TarotMidlet" });
    }

    /** Starts the MIDlet again in the same emulator, which keeps its record stores. */
    static void restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + " (state " + GameState.state + ")");
            sleep(20);
        }
    }

    static void waitState(int state) {
        waitFor("state " + state, () -> GameState.state == state);
    }

    /**
     * Presses each key once the game accepts input, and returns when the canvas has handled it and
     * painted the screen it leads to.
     */
    static void press(int... keys) {
        for (int key : keys) {
            DisplayAccess display = display();
            send(key);
            paint(display);
        }
    }

    /** Presses a key once the game accepts input, without waiting for it to be handled. */
    static void send(int key) {
        waitFor("input", () -> !GameState.inputLocked);
        display().keyPressed(key);
        display().keyReleased(key);
    }

    /** Paints the canvas into an image in the display's own thread, failing on any error. */
    static Image shot() {
        return paint(display());
    }

    /** Once the display has handled all that came before, paints the canvas. */
    private static Image paint(DisplayAccess display) {
        final Image image = Image.createImage(240, 320);
        final Throwable[] error = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(() -> {
            try {
                GameState.screen.paintScreen(image.getGraphics());
            } catch (Throwable t) {
                error[0] = t;
            }
            done.countDown();
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS))
                fail("the display did not paint");
        } catch (InterruptedException ex) {
            fail("interrupted");
        }
        if (error[0] != null)
            throw new AssertionError("painting state " + GameState.state + " failed", error[0]);
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Hides the canvas behind another screen, as an incoming call does, and shows it again. */
    static void hide() {
        display().getDisplay().setCurrent(new javax.microedition.lcdui.Form("call"));
        waitFor("the canvas hidden", () -> !GameState.screen.isShown());
        shot();
    }

    static void show() {
        display().getDisplay().setCurrent(GameState.screen);
        waitFor("the canvas shown", () -> GameState.screen.isShown());
    }

    /** First start: the language list, the given language, the music prompt, the title, the menu. */
    static void startToMenu(int language, boolean music) {
        start();
        toMenu(language, music);
    }

    static void toMenu(int language, boolean music) {
        waitState(15);
        while (GameState.langIndex != language)
            press(DOWN);
        press(FIVE);
        waitState(20);
        press(music ? FIVE : BACK);
        waitState(30);
        press(FIVE);
        waitState(40);
    }

    /** Opens the menu entry with this text id, rotating the menu down to it. */
    static void choose(int option) {
        while (GameState.menuOptions[GameState.menuCursor] != option)
            press(DOWN);
        press(FIVE);
    }

    /** In the open spread menu, rotates down to the entry with this text id and chooses it. */
    static void chooseInSpread(int entry) {
        while (GameState.softKeys[GameState.menuMode] != entry)
            press(DOWN);
        press(FIVE);
    }

    /** From the main menu through the reading introduction to the category picker. */
    static void toPicker() {
        choose(12);
        press(FIVE);
        waitState(80);
    }

    /** From the picker: draws the cards and waits for the spread. */
    static void draw() {
        press(FIVE);
        waitState(120);
    }

    /** Takes the card under the finger from the row and waits until it is dealt to its slot. */
    static void pick() {
        press(FIVE);
        waitFor("the card dealt", () -> !GameState.dealActive && !GameState.finishing
                && !GameState.reshuffleActive && !GameState.inputLocked);
    }

    static void pickThree() {
        pick();
        pick();
        pick();
    }

    /** Turns the card of the slot under the finger over. */
    static void turn() {
        press(FIVE);
        waitFor("the card turned", () -> GameState.state == 120 && !GameState.fadeActive);
    }

    /** An entry of a card file: from the given language section, or from its head when -1. */
    static String card(int id, int language, String key) {
        StringBuffer file = new StringBuffer();
        try (java.io.InputStream in = Phone.class.getResourceAsStream("/carte" + id + ".txt")) {
            for (int c = in.read(); c != -1; c = in.read())
                file.append((char) c);
        } catch (java.io.IOException ex) {
            throw new AssertionError(ex);
        }
        int start = file.indexOf(key + ":", language < 0 ? 0 : file.indexOf("-" + language + "-"));
        return file.substring(start + key.length() + 1, file.indexOf(";", start));
    }

    /** Whether the card's file names the other card as its bonus partner. */
    static boolean partner(int id, int other) {
        return ("," + card(id, -1, "carte-bonus") + ",").indexOf("," + other + ",") >= 0;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            fail("interrupted");
        }
    }
}
