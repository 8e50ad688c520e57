package Tarot;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The one full-screen canvas of the MIDlet. It hands painting, keys, showing and hiding to its
 * subclass and runs the tick timer that drives the game.
 */
public abstract class BaseCanvas extends Canvas {
    public static BaseCanvas screen;

    private static MIDlet midlet;

    private volatile Timer timer;

    private final Runnable step = new Runnable() {
        public void run() {
            // A tick posted just before stopTimer is dropped, so none runs once the timer stopped.
            if (timer == null)
                return;
            tick();
            repaint();
        }
    };

    public BaseCanvas(MIDlet midlet) {
        BaseCanvas.midlet = midlet;
        screen = this;
    }

    /**
     * On a resume the canvas is still current: setting it current again would have the display
     * hide it, so onShow only starts again the ticks that pause() stopped.
     */
    public static void start() {
        Display display = Display.getDisplay(midlet);
        if (display.getCurrent() == screen)
            screen.onShow();
        else
            display.setCurrent(screen);
    }

    public static void pause() {
        screen.stopTimer();
    }

    public static void shutdown() {
        screen.stopTimer();
    }

    /**
     * Calls tick() and then repaint() every period milliseconds, the first time after delay
     * milliseconds, in the display's thread so that ticks and key presses never overlap. A
     * running timer is replaced.
     */
    public final void startTimer(int period, int delay) {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Display.getDisplay(midlet).callSerially(step);
            }
        }, delay, period);
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected final void paint(Graphics graphics) {
        paintScreen(graphics);
    }

    protected final void keyPressed(int keyCode) {
        onKey(keyCode);
    }

    protected final void showNotify() {
        onShow();
    }

    protected final void hideNotify() {
        onHide();
    }

    public abstract void paintScreen(Graphics graphics);

    public abstract void onKey(int keyCode);

    public abstract void tick();

    public abstract void onShow();

    public abstract void onHide();
}
