/*
 * Runs the tarot app's main canvas as a numbered state machine whose values are shared through
 * static fields. paintScreen draws the current state, onKey turns key presses into state changes
 * and flags, and tick advances every timed animation by one step, keeps the music in step with the
 * state and performs per-state work such as asset loading. Text comes from the resources "/0.txt"
 * to "/5.txt": the constructor runs countLanguages to build langTable, and loadPage later fills
 * the per-language text tables. The constructor must finish before the first tick, which in state
 * 10 loads assets and then the saved language. States 90 to 150 pass their painting and keys to
 * TarotGame, and onHide parks the app in pause state 5 after saving the state to return to.
 */
package Tarot;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class GameState extends BaseCanvas {
    /**
     * Held statically so the static key and state code can call quit on it.
     */
    public static TarotMidlet midlet;

    /**
     * Set by the mute option in state 50, together with inputLocked. The state 50 branch of tick
     * then stops the music, swaps the option label to 20, and clears both flags.
     */
    public static boolean muteRequested = false;

    /**
     * Title ids of the five categories, shown in the category picker, indexed by category - 4.
     */
    public static int[] categoryTitles = new int[5];

    /**
     * Stays -1 until the first loadPage call finishes, then holds that call's entry count. It is
     * the divisor for loadPercent when progress is shown.
     */
    public static int pageCount = -1;
    /**
     * Key of the entry loadPage parsed most recently, used as the column index into titleTable.
     */
    public static int pageKey = 0;

    /**
     * langIndex is the highlighted row in the language lists of states 15 and 55. selectedLang is
     * the confirmed row that every text lookup uses. lastLang is the row whose tables state 65
     * frees before it reloads.
     */
    public static int langIndex   = 0;
    public static int selectedLang = 0;
    public static int lastLang     = 0;
    /**
     * Numeric code parsed from langTable[1] and saved in the store under "langue".
     * loadSavedLanguage matches it back to a row.
     */
    public static int langCode;
    /**
     * True only when countLanguages finds exactly one text file. This picks optionTable row 2, and
     * startup then skips the language picker.
     */
    public static boolean singleLanguage;
    /**
     * Set when the store holds a saved language, so startup goes straight to state 20 without the
     * picker.
     */
    public static boolean hasSavedLang     = false;
    /**
     * Marks that state 65 was entered from the first-run picker, so the finished load leads to
     * state 20 and not back to options.
     */
    public static boolean languageChanged  = false;

    /**
     * Three rows, one column per language file found. Row 0 holds the display name from entry
     * "0:". Row 1 holds "0" plus the file number, parsed as langCode. Row 2 holds the resource
     * path. For example, a file "/2.txt" gives "02", code 2 and "/2.txt".
     */
    public static String[][] langTable;

    /**
     * itemCursor is the page shown by the paged texts of states 60, 70, 80, 85 and 160. pageIndex
     * is the page drawn by pause state 5.
     */
    public static int itemCursor = 0;
    public static int pageIndex  = 0;

    /**
     * returnState holds the state that onHide interrupted, and key 53 in pause state 5 restores
     * it. It is -1 when no return is pending.
     */
    public static int returnState = -1;
    public static int state       = -1;

    /**
     * menuOptions has six entries, so the three-entry branches in onKey never run. Up and down
     * rotate the array, and the selected action is always menuOptions[menuCursor], with menuCursor
     * staying at 1.
     */
    public static int   menuCursor = 1;
    public static final byte[] menuOptions = { 17, 12, 14, 13, 15, 16 };
    public static int   menuMode   = 1;

    /**
     * Default ids restored by resetSoftKeys.
     */
    public static byte[] softKeys = { 32, 21, 13, 17 };

    /**
     * Selects the optionTable row. Row 1 (several languages) holds the language entry 18 and then
     * the music toggle. Row 2 (one language) holds the music toggle only.
     */
    public static int langVariant = 0;

    /**
     * optionTable stores title ids, where 19 and 20 are the two labels of the music toggle.
     * musicEnabled is still false while the class initializes, so every toggle starts as 20. The
     * key handlers of states 20 and 50 and the mute step in tick then overwrite the entry.
     */
    public static int optionCursor = 0;
    // Qualified names avoid an illegal forward reference to musicEnabled
    public static byte[][] optionTable = {
            { 18 },
            { 18, GameState.musicEnabled ? (byte) 19 : (byte) 20 },
            { GameState.musicEnabled ? (byte) 19 : (byte) 20 }
    };

    public static String appVersion;
    public static String appTag;

    public static String textBuffer  = "";
    public static String statusText  = "";

    /**
     * Source of the random sparkle positions drawn by updateSparkles.
     */
    private static Random rng = new Random();

    /**
     * Set when a reading starts from the picker and cleared by resetGame. While it is set, key -7
     * in states 0 and 60 returns to reading state 120 and not to the menu.
     */
    public static boolean continueAvailable;
    /**
     * Set once the intro music is cut short by key 53, so updateMusic in state 30 does not start
     * the intro track again.
     */
    public static boolean introSkipped = false;
    /**
     * When set, resetGame sends the player to menu state 40 and not back to the picker.
     */
    public static boolean fromMenu     = false;

    /**
     * Each of the flags that follow gates one block in tick that advances a counter on every tick.
     * Most blocks clear their own flag when the counter reaches its limit, and several set the
     * next state or flag.
     */
    public static boolean loadingActive;
    public static boolean animating;
    public static boolean transitionPending;
    public static boolean blinkOn;
    public static boolean fadeActive;
    public static boolean scrollActive;
    public static boolean shuffling;
    public static boolean pulsing;
    public static boolean selectorActive;
    public static boolean flipPending;
    public static boolean reshuffleActive;
    public static boolean moveActive;
    public static boolean dealActive;
    public static boolean introPlaying;
    public static boolean deckSpinning;
    public static boolean finishing;
    public static boolean celebrating;
    public static boolean bobbing;
    public static boolean blinkState;
    public static boolean toggleState;
    /**
     * While true, onKey ignores every key. The timed blocks in tick (shuffle, move, deal, finish,
     * reshuffle) and the mute request set it, and each clears it when it completes.
     */
    public static boolean inputLocked;

    /**
     * Holds the latest result of the MidiPlayer stop, load and play calls. The mute option acts
     * only while this is true.
     */
    public static boolean musicOn;

    /**
     * Set by menu entry 17, which shows state 0. A confirm key there then stops the music and
     * calls quit.
     */
    public static boolean backToMenu;

    /**
     * When set, key -7 in options state 50 goes back to reading state 120, and the flag is
     * cleared.
     */
    public static boolean returnToReading;

    /**
     * Last card number the cheat mode handed out. Each confirm in the picker assigns the next
     * three numbers, wrapping past 22 to 1. Starting from 0 this gives 1, 2, 3, and starting from
     * 21 it gives 22, 1, 2.
     */
    public static int cheatProgress;

    /**
     * Drive the celebration loop in tick: celebrateFrame counts frames and celebrateCycles counts
     * the repeats of frames 8 to 13.
     */
    public static int celebrateCycles;
    public static int celebrateFrame;
    public static int pulseDirection;

    /**
     * sparkleStep is the phase of the 12-step sparkle cycle and takes values 1 to 12 after each
     * update. sparkleOffset steps by 24 through 0, 24, 48 and 72 while animating is set.
     */
    public static int sparkleStep;
    public static int sparkleOffset;

    public static int transitionFrames;
    public static int blinkFrames;
    public static int scrollFrames;
    public static int shuffleFrames;
    public static int pulseOffset;
    public static int moveFrames;
    public static int flipSteps;
    /**
     * Starts at 15 and is counted down by the reshuffle block in tick, which then resets it to 15.
     */
    public static int dealIndex;
    public static int moveSteps;
    public static int dealSteps;
    public static int introFrame;
    public static int finishFrames;
    public static int spinStep;
    public static int bobOffset;
    public static int bobDirection;
    /**
     * Counter from 0 to 19 passed to the paged-text and title-row drawing calls. It advances only
     * in states 40, 60, 70, 85, and in 120 while a spread is active.
     */
    public static int animTick;

    // Key sequence "#2138#" toggles the cheat mode
    public static final byte[] cheatCode = { '#', '2', '1', '3', '8', '#' };

    public static boolean cheatEnabled;
    /**
     * Number of cheatCode keys matched in a row so far in picker state 80.
     */
    public static int     cheatIndex;

    /**
     * Sign of the current slot movement (-1, 0 or 1). moveSlots uses it to step category, and the
     * selector animation uses it to choose the sprite row.
     */
    private static int moveDirection;

    /**
     * Five indices into FontTable.positions, spaced 3 apart on a ring of 15 positions (0 to 14).
     * They always move together, so the spacing never changes. The icon whose slot is at 0 gets
     * the pulsing frame.
     */
    public static int slotOne   = 0;
    public static int slotTwo   = 3;
    public static int slotThree = 6;
    public static int slotFour  = 9;
    public static int slotFive  = 12;

    /**
     * Three groups of five sparkles use indices 0–4, 6–10 and 12–16.
     */
    private static int[] sparkleX      = new int[18];
    private static int[] sparkleY      = new int[18];
    /**
     * Colour ramp indexed by how far a group is into its eight drawn steps. The values rise to the
     * middle entries and fall back symmetrically.
     */
    private static int[] sparkleColors = new int[9];

    /**
     * Baseline for the category caption in the picker. The text is drawn 8 pixels above it.
     */
    private static int captionY;
    /**
     * Picker category, from 4 to 8 while state 80 is shown and 0 elsewhere. Subtracting 4 gives
     * the index into categoryTitles.
     */
    public  static int category;
    /**
     * Whether the player accepted music. updateMusic starts tracks only while it is true.
     */
    public  static boolean musicEnabled;

    /**
     * Volume passed to every midiPlayer.load call.
     */
    private static int     musicVolume;
    public  static MidiPlayer midiPlayer;
    public  static boolean  musicPlaying;

    public static int languageCount;
    /**
     * Progress of the current page load, from 0 to 100. The state 65 gauge draws it, and state 65
     * moves on only once it reaches 100.
     */
    public static int loadPercent = 0;
    public static int frameCount;

    public static TarotGame cardDeck;

    /**
     * Picks what the menu's start entry (id 12) opens: 0 opens intro text state 85, 1 opens state
     * 41 and 2 opens state 45.
     */
    public static byte deckMode     = 0;
    /**
     * Set by key -6 in state 41 and consumed by tick, which then moves to state 43.
     */
    public static boolean advanceRequested = false;

    /**
     * Order matters here. The load-screen image must exist before state 10 is first painted, and
     * countLanguages must fill langTable and languageCount before the text tables below are sized
     * from them.
     */
    public GameState(TarotMidlet midlet) {
        super(midlet);
        GameState.midlet = midlet;
        new Bootstrap();
        TarotAssets.loadIpImage();
        screen.setFullScreenMode(true);
        state         = 10;
        frameCount           = 0;
        musicPlaying   = false;
        musicEnabled = false;
        musicOn    = false;
        continueAvailable     = false;
        blinkState     = true;
        toggleState     = false;
        inputLocked     = false;
        cheatEnabled    = false;
        cheatProgress   = 0;
        cheatIndex      = 0;

        celebrateCycles     = 0;
        pulseDirection    = 1;
        sparkleStep   = 0;
        sparkleOffset    = 0;
        transitionFrames = 0;
        blinkFrames   = 0;
        scrollFrames  = 0;
        shuffleFrames= 0;
        pulseOffset = 0;
        moveFrames = 0;
        // Starts at 2, the value at which the flip block in tick clears flipPending.
        flipSteps = 2;
        dealIndex  = 15;
        moveSteps  = 0;
        dealSteps  = 0;
        introFrame = 0;
        finishFrames = 0;
        spinStep   = 0;
        celebrateFrame  = 0;
        bobOffset = 0;
        bobDirection = 1;
        animTick= 0;
        blinkOn= true;
        loadingActive = false;
        animating	  = false;
        transitionPending = false;
        fadeActive    = false;
        scrollActive  = false;
        shuffling     = false;
        pulsing       = false;
        selectorActive = false;
        flipPending   = false;
        moveActive    = false;
        dealActive    = false;
        reshuffleActive = false;
        introPlaying    = false;
        deckSpinning    = false;
        finishing       = false;
        celebrating = false;
        bobbing   = false;
        backToMenu = false;
        returnToReading   = false;
        // With this value the picker caption is drawn at y 251.
        captionY      = 259;
        category   = 0;
        // Title ids of the five picker categories, read as categoryTitles[category - 4].
        categoryTitles[0] = 22;
        categoryTitles[1] = 23;
        categoryTitles[2] = 24;
        categoryTitles[3] = 25;
        categoryTitles[4] = 26;
        moveDirection   = 0;
        musicVolume    = 50;
        midiPlayer   = new MidiPlayer();
        sparkleColors[0] = 1255223;
        sparkleColors[1] = 2708599;
        sparkleColors[2] = 5609918;
        sparkleColors[3] = 13034225;
        sparkleColors[4] = 13034225;
        sparkleColors[5] = 13034225;
        sparkleColors[6] = 5609918;
        sparkleColors[7] = 2708599;
        sparkleColors[8] = 1255223;
        languageCount = countLanguages();
        if (languageCount == 1)
            singleLanguage  = true;
        else
            singleLanguage = false;
        TarotAssets.dataIndex = 9;
        // Row 2 of optionTable has only the music toggle, because the language entry makes no
        // sense with one file.
        langVariant = singleLanguage ? 2 : 1;
        // One row per language, starting with 40 slots. loadPage allocates a 90-slot row only for
        // a row that is null, which is the case after unloadPage has cleared it.
        TarotAssets.titleTable = new String[langTable[0].length][40];
        // Each of these tables holds, per language, the line array that Screen.splitLines builds
        // from one long text entry.
        TarotAssets.aboutTable    = new String[languageCount][];
        TarotAssets.helpTable        = new String[languageCount][];
        TarotAssets.creditsTable     = new String[languageCount][];
        TarotAssets.pickerTable      = new String[languageCount][];
        TarotAssets.pauseTable   = new String[languageCount][];
        TarotAssets.readingIntroTable = new String[languageCount][];
        TarotAssets.deckModeTwoTable = new String[languageCount][];
        TarotAssets.deckModeOneTable = new String[languageCount][];
        TarotAssets.followUpTable = new String[languageCount][];
        TarotAssets.deckModeOneFollowUpTable = new String[languageCount][];
        cardDeck = new TarotGame();
    }

    /**
     * beginLoad and startLoad both start the screen timer with the same arguments, and endLoad and
     * stopLoad both stop it. onShow uses startLoad and onHide uses endLoad.
     */
    public static void beginLoad() {
        screen.startTimer(100, 1);
    }
    public static void endLoad() {
        screen.stopTimer();
    }
    private static void startLoad() {
        screen.startTimer(100, 1);
    }
    public static void stopLoad() {
        screen.stopTimer();
    }

    /**
     * Every case redraws the whole 240x320 area from the background and then adds the state's own
     * layer. States without a case draw nothing.
     */
    public final void paintScreen(Graphics graphics) {
        switch (state) {
            case 0:
                // A source y of height - 320 takes the bottom 320 rows of the background. The
                // menu-style states take the top rows with a source y of 0.
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
                        TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
                TextRenderer.drawTitle(120, 160, 4, graphics, 3, 0);
                Screen.drawFooterIds(graphics, 2, 3);
                drawSparkles(graphics);
                return;

            case 5:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
                        TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
                Screen.drawPagedText(pageIndex, TarotAssets.pauseTable[selectedLang],
                        2, graphics, 6, 0, 141, 270, 0, state, animTick);
                drawSparkles(graphics);
                return;

            case 10:
                // Subtraction binds tighter than >>, so each offset is (240 - width) / 2, which
                // centres the image. A 200-pixel-wide image gets x 20. While the image is still
                // null, nothing is drawn.
                if (TarotAssets.ipImage != null) {
                    graphics.setColor(9970268);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.drawImage(TarotAssets.ipImage,
                            240  - TarotAssets.ipImage.getWidth()  >> 1,
                            320 - TarotAssets.ipImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                    // The bar scales loadStep (0 to 100) to at most 153 pixels. A loadStep of 50
                    // gives 50 * 153 / 100 = 76.
                    int barWidth = TarotAssets.loadStep * 153 / 100;
                    if (barWidth >= 153)
                        barWidth = 153;
                    graphics.setColor(16777215);
                    graphics.fillRect(
                            (240  - TarotAssets.ipImage.getWidth()  >> 1) + 4,
                            (320 - TarotAssets.ipImage.getHeight() >> 1) + 148,
                            barWidth, 2);
                    return;
                }
                break;

            // 15 — language selection
            case 15:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
                        TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
                // Draws every language name with the one at langIndex highlighted. Below it, the
                // footer shows that language's own "select" label.
                Screen.drawStringRow(graphics, langTable[0], langIndex,
                        10, 0, langTable[0].length);
                drawSparkles(graphics);
                Screen.drawFooter(graphics, TarotAssets.selectLabels[langIndex], null);
                return;

            case 20:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
                        TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
                TextRenderer.drawTitle(120, 160, 1, graphics, 3, 0);
                Screen.drawFooterIds(graphics, 2, 3);
                drawSparkles(graphics);
                return;

            case 30:
                // Turns the blink on at every paint of state 30, so the tick toggle keeps flashing
                // the prompt title.
                blinkOn = true;
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                if (introPlaying) {
                    drawSparkles(graphics);
                    // Shows the intro picture for the current introFrame, which the intro block in
                    // tick advances.
                    graphics.drawImage(TarotAssets.cardPictures[introFrame], 120, 0, Graphics.HCENTER | Graphics.TOP);
                    if (blinkOn && blinkState)
                        TextRenderer.drawTitle(120, 300, 5, graphics, 3, 0);
                    return;
                }
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                drawSparkles(graphics);
                graphics.drawImage(TarotAssets.splashImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                if (blinkOn && blinkState)
                    TextRenderer.drawTitle(120, 304, 5, graphics, 3, 0);
                return;

            case 40:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                Screen.drawFooterIds(graphics, 9, -1);
                // menuOptions arrives already rotated, so the highlighted entry is the one at
                // menuCursor.
                Screen.drawTitleRow(graphics, menuOptions, menuCursor,
                        18, -60, 3, true, 10, animTick);
                drawSparkles(graphics);
                return;

            case 41:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                Screen.drawPagedText(0, TarotAssets.deckModeOneTable[selectedLang],
                        4, graphics, 6, -60, 141, 270, 2, -50, animTick);
                Screen.drawFooterIds(graphics, 2, 8);
                return;

            case 42:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                return;

            case 43:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                if (deckMode == 1) {
                    Screen.drawPagedText(0, TarotAssets.deckModeOneFollowUpTable[selectedLang],
                            4, graphics, 6, -60, 141, 270, 2, -50, animTick);
                    Screen.drawFooterIds(graphics, -1, 8);
                    return;
                }
                Screen.drawPagedText(0, TarotAssets.followUpTable[selectedLang],
                        4, graphics, 6, -60, 141, 270, 2, -50, animTick);
                Screen.drawFooterIds(graphics, -1, 11);
                return;

            case 45:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                Screen.drawPagedText(0, TarotAssets.deckModeTwoTable[selectedLang],
                        4, graphics, 6, -60, 141, 270, 2, -50, animTick);
                Screen.drawFooterIds(graphics, -1, 17);
                return;

            case 50:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
                        TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                Screen.drawFooterIds(graphics, 9, 8);
                // The row length differs between the two option layouts, so the visible count is
                // taken from the selected row.
                Screen.drawTitleRow(graphics, optionTable[langVariant],
                        optionCursor, 18, -60, optionTable[langVariant].length,
                        false, 10, animTick);
                drawSparkles(graphics);
                return;

            case 55:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
                        TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
                Screen.drawFooterIds(graphics, 9, 8);
                Screen.drawStringRow(graphics, langTable[0], langIndex,
                        10, 0, langTable[0].length);
                drawSparkles(graphics);
                return;

            case 60:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                Screen.drawFooterIds(graphics, -1, 8);
                Screen.drawPagedText(itemCursor, TarotAssets.helpTable[selectedLang],
                        4, graphics, 6, -60, 141, 270, 2, state, animTick);
                drawSparkles(graphics);
                return;

            case 65:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
                        TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
                // Progress gauge for the language reload in state 65, filled from loadPercent.
                Screen.drawGauge(graphics, 30, 298, 180, 7, loadPercent,
                        13410890, 0, 4366033);
                drawSparkles(graphics);
                return;

            case 70:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                Screen.drawFooterIds(graphics, -1, 8);
                Screen.drawPagedText(itemCursor, TarotAssets.aboutTable[selectedLang],
                        4, graphics, 6, -60, 141, 270, 2, state, animTick);
                drawSparkles(graphics);
                return;

            case 80:
                Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
                graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
                graphics.drawImage(TarotAssets.pentacleImage, 120, 257, Graphics.HCENTER | Graphics.VCENTER);
                Screen.drawFooterIds(graphics, 9, 8);
                Screen.drawPagedText(itemCursor, TarotAssets.pickerTable[selectedLang],
                        2, graphics, 6, 0, 141, 270, 2, state, animTick);
                drawSparkles(graphics);

                // pulseOffset swings between -18 and 12, but only 0 to 2 is used as an icon frame,
                // and any other value shows frame 0. An offset of 2 gives iconImages[2], while 7
                // gives iconImages[0].
                int pulseSlot = (pulseOffset >= 0 && pulseOffset <= 2) ? pulseOffset : 0;
                // Only the icon whose slot sits at position 0 animates. Every other icon shows
                // frame 0.
                int slotOneFrame   = (slotOne   != 0) ? 0 : pulseSlot;
                int slotFiveFrame  = (slotFive  != 0) ? 0 : pulseSlot;
                int slotFourFrame  = (slotFour  != 0) ? 0 : pulseSlot;
                int slotThreeFrame = (slotThree != 0) ? 0 : pulseSlot;
                int slotTwoFrame   = (slotTwo   != 0) ? 0 : pulseSlot;

                // Each icon keeps a fixed 28-pixel column of the icon sheet (0, 28, 56, 84 or 112)
                // and is drawn at the screen position of its current slot.
                Screen.drawImageClipped(graphics,
                        FontTable.positions[slotThree][0], FontTable.positions[slotThree][1],
                        TarotAssets.iconImages[slotThreeFrame], 0, 0, 28, 26);
                Screen.drawImageClipped(graphics,
                        FontTable.positions[slotFour ][0], FontTable.positions[slotFour ][1],
                        TarotAssets.iconImages[slotFourFrame], 28, 0, 28, 26);
                Screen.drawImageClipped(graphics,
                        FontTable.positions[slotTwo  ][0], FontTable.positions[slotTwo  ][1],
                        TarotAssets.iconImages[slotTwoFrame], 56, 0, 28, 26);
                Screen.drawImageClipped(graphics,
                        FontTable.positions[slotFive ][0], FontTable.positions[slotFive ][1],
                        TarotAssets.iconImages[slotFiveFrame], 84, 0, 28, 26);
                Screen.drawImageClipped(graphics,
                        FontTable.positions[slotOne  ][0], FontTable.positions[slotOne  ][1],
                        TarotAssets.iconImages[slotOneFrame], 112, 0, 28, 26);

                // The selector sprite sheet has six 46-pixel columns and two 43-pixel rows.
                // moveFrames runs from 0 to 11 and is folded to a column. Frames 6 to 11 run with
                // moveDirection -1 and take the lower row, so frame 8 is drawn from x 92, y 43.
                if (selectorActive) {
                    int pulseY  = 0;
                    int spriteX = moveFrames;
                    if (moveDirection == -1)
                        pulseY  = 43;
                    if (moveFrames > 5)
                        spriteX = moveFrames - 6;
                    Screen.drawImageClipped(graphics, 97, 195,
                            TarotAssets.selectionImage,
                            spriteX * 46, pulseY, 46, 43);
                }

                // category must already be 4..8 here. Entering state 80 (key 5 in state 85, or
                // resetGame) sets it to 4 first.
                if (!inputLocked) {
                    // Hidden while a shuffle holds input, because category changes mid-move.
                    TextRenderer.drawText(120, captionY - 8,
                            TarotAssets.titleTable[selectedLang][ categoryTitles[category - 4] ],
                            graphics, 3, 1);
                }

                // Shown in the top-left corner for as long as the cheat toggle is on.
                if (cheatEnabled)
                    TextRenderer.drawText(0, 0, "CHEAT CODE ON", graphics, 0, 2);
                return;

            case 85:
                drawIntroPage(graphics);
                return;
            // Every reading state is painted by TarotGame.
            case 90:
            case 95:
            case 100:
            case 110:
            case 120:
            case 140:
            case 150:
                TarotGame.paint(graphics);
                return;
            case 160:
                drawCreditsPage(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Keys are compared both with negative codes and with character codes such as 53 ('5'), 50
     * ('2') and 56 ('8'), which is why the cheat code can be stored as characters. Every key is
     * dropped while inputLocked is set.
     */
    public final void onKey(int key) {
        if (inputLocked) return;
        switch (state) {
            case 0:
                switch (key) {
                    // Key -7 resumes the reading in progress when there is one, and otherwise
                    // opens the menu. In both cases the pending quit is cancelled.
                    case -7:
                        if (continueAvailable) {
                            state = 120;
                            TarotGame.spreadActive = true;
                        } else {
                            state = 40;
                        }
                        fromMenu = false;
                        backToMenu = false;
                        animating = true;
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // If the screen was reached from menu entry 17, a confirm key stops the
                        // music and quits. Otherwise resetGame clears the spread and chooses the
                        // next state.
                        if (backToMenu) {
                            musicOn = MidiPlayer.stop(musicOn);
                            midlet.quit();
                        }
                        resetGame();
                        Screen.runGc();
                        break;
                }
                return;
            case 5:
                switch (key) {
                    case 53:
                        // Leaves pause and returns to the state onHide interrupted.
                        state = returnState;
                        returnState = -1;
                        break;
                }
                return;
            case 10:
                return;
            case 15:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // The chosen language code is saved at once. A failed save is only
                        // printed, and state 65 still loads the pages.
                        selectedLang = langIndex;
                        langCode = Integer.parseInt(langTable[1][selectedLang]);
                        TarotMidlet.store.put("langue", String.valueOf(langCode));
                        try {
                            TarotMidlet.store.save();
                        } catch (RecordStoreException ex) {
                            ex.printStackTrace();
                        }
                        languageChanged = true;
                        lastLang = selectedLang;
                        state = 65;
                        animating  = false;
                        break;
                    case -1:
                    case 50:
                        // Adding the length before taking the modulus keeps the index
                        // non-negative: with three languages, index 0 moves to 2.
                        langIndex = (langIndex - 1 + langTable[0].length) % langTable[0].length;
                        break;
                    case -2:
                    case 56:
                        langIndex = (langIndex + 1) % langTable[0].length;
                        break;
                }
                return;
            case 20:
                switch (key) {
                    case -7:
                        state = 30;
                        // The music prompt sets the toggle label in whichever row is active. That
                        // is index 1 in row 1 and index 0 in row 2: 20 when music is refused and
                        // 19 when it is accepted.
                        switch (langVariant) {
                            case 1:
                                optionTable[langVariant][1] = 20;
                                break;
                            case 2:
                                optionTable[langVariant][0] = 20;
                                break;
                        }
                        break;
                    case -6:
                    case -5:
                    case 53:
                        state = 30;
                        musicEnabled = true;
                        switch (langVariant) {
                            case 1:
                                optionTable[langVariant][1] = 19;
                                break;
                            case 2:
                                optionTable[langVariant][0] = 19;
                                break;
                        }
                        break;
                }
                return;
            case 30:
                switch (key) {
                    case 53:
                        state   = 40;
                        introPlaying = false;
                        animating  = true;
                        // Stops the intro track if it is playing and marks it as skipped, so
                        // updateMusic does not restart it in this state.
                        if (musicEnabled && musicPlaying) {
                            musicOn = MidiPlayer.stop(musicOn);
                            introSkipped  = true;
                        }
                        break;
                }
                return;
            case 40:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // The action is chosen by the title id at the cursor, not by its position,
                        // because rotation moves the ids.
                        switch (menuOptions[menuCursor]) {
                            case 12:
                                switch (deckMode) {
                                    case 0:
                                        itemCursor = 0;
                                        state = 85;
                                        break;
                                    case 1:
                                        state = 41;
                                        break;
                                    case 2:
                                        state = 45;
                                        break;
                                }
                                return;
                            case 13:
                                state  = 50;
                                optionCursor = 0;
                                loadPercent = 0;
                                break;
                            case 14:
                                itemCursor = 0;
                                state = 160;
                                break;
                            case 15:
                                itemCursor = 0;
                                state = 60;
                                break;
                            case 16:
                                itemCursor = 0;
                                state = 70;
                                break;
                            case 17:
                                animating = false;
                                backToMenu = true;
                                state      = 0;
                                return;
                        }
                        return;
                    case -1:
                    case 50:
                        // With six options this test is false, so the array rotates and the
                        // highlighted position stays fixed.
                        if (3 == menuOptions.length) {
                            menuCursor = (menuCursor - 1 + menuOptions.length) % menuOptions.length;
                            break;
                        }
                        Screen.rotateRight(menuOptions);
                        break;
                    case -2:
                    case 56:
                        if (3 == menuOptions.length) {
                            menuCursor = (menuCursor + 1) % menuOptions.length;
                            break;
                        }
                        Screen.rotateLeft(menuOptions);
                        break;
                }
                return;
            case 41:
                switch (key) {
                    case -7:
                        state = 40;
                        return;
                    case -6:
                        // Only records the request. The state 41 branch of tick performs the
                        // change.
                        advanceRequested = true;
                        return;
                }
                return;
            case 42:
                return;
            case 43:
                // With deckMode 0, key -7 on the follow-up text leads into the reading intro. Any
                // other mode returns to the menu.
                if (deckMode == 0) {
                    switch (key) {
                        case -7:
                            itemCursor = 0;
                            state = 85;
                            break;
                    }
                    return;
                }
                switch (key) {
                    case -7:
                        state = 40;
                        break;
                }
                return;
            case 45:
                switch (key) {
                    case -7:
                        // In state 45, key -7 exits the application.
                        musicOn = MidiPlayer.stop(musicOn);
                        midlet.quit();
                        break;
                }
                return;
            case 50:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // Entry 18 opens the language list on the current language. Entry 19
                        // (music on) only locks input and asks tick to mute. Entry 20 turns music
                        // back on and relabels itself, and updateMusic then starts the menu track
                        // on a later tick.
                        switch (optionTable[langVariant][optionCursor]) {
                            case 18:
                                loadPercent = 0;
                                langIndex = selectedLang;
                                state = 55;
                                return;
                            case 19:
                                if (musicEnabled && musicOn) {
                                    inputLocked = true;
                                    muteRequested = true;
                                }
                                return;
                            case 20:
                                musicEnabled = true;
                                optionTable[langVariant][optionCursor] = 19;
                                return;
                            default:
                                return;
                        }
                    case -1:
                    case 50:
                        optionCursor = (optionCursor - 1 + optionTable[langVariant].length) % optionTable[langVariant].length;
                        return;
                    case -2:
                    case 56:
                        optionCursor = (optionCursor + 1) % optionTable[langVariant].length;
                        return;
                    case -7:
                        // Returns to the reading if options was opened from it, and otherwise
                        // returns to the menu.
                        if (returnToReading) {
                            state = 120;
                            returnToReading = false;
                            return;
                        }
                        state = 40;
                        return;
                }
                return;
            case 55:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // Unlike state 15, this switch does not pass through the reload state 65.
                        // If a spread is showing, tick reloads its three cards in the new
                        // language.
                        selectedLang = langIndex;
                        langCode = Integer.parseInt(langTable[1][selectedLang]);
                        if (TarotGame.spreadActive)
                            CardReading.reloadRequested = true;
                        screen.repaint();
                        TarotMidlet.store.put("langue", String.valueOf(langCode));
                        try {
                            TarotMidlet.store.save();
                        } catch (RecordStoreException ex) {
                            ex.printStackTrace();
                        }
                        state = 50;
                        return;
                    case -7:
                        state = 50;
                        return;
                    case -1:
                    case 50:
                        langIndex = (langIndex - 1 + langTable[0].length) % langTable[0].length;
                        return;
                    case -2:
                    case 56:
                        langIndex = (langIndex + 1) % langTable[0].length;
                        return;
                }
                return;
            case 60:
                switch (key) {
                    case -1:
                    case 50:
                        if (itemCursor > 0)
                            itemCursor--;
                        return;
                    case -2:
                    case 56:
                        // Six lines per page, so the last page index is (length - 2) / 6. A
                        // 20-line text allows itemCursor from 0 to 3.
                        if (itemCursor < (TarotAssets.helpTable[selectedLang].length - 2) / 6)
                            itemCursor++;
                        return;
                    case -7:
                        // Help can be opened from a reading, so key -7 returns there when one is
                        // in progress.
                        if (continueAvailable) {
                            state = 120;
                        } else {
                            state = 40;
                        }
                        animating = true;
                        return;
                }
                return;
            case 70:
                switch (key) {
                    case -1:
                    case 50:
                        if (itemCursor > 0)
                            itemCursor--;
                        return;
                    case -2:
                    case 56:
                        if (itemCursor < (TarotAssets.aboutTable[selectedLang].length - 2) / 6)
                            itemCursor++;
                        return;
                    case -7:
                        state = 40;
                        animating = true;
                        return;
                }
                return;
            case 80:
                // Advances on a match, and on a mismatch restarts at 1 if the key is '#',
                // otherwise at 0. Typing '#', '2', '#' leaves cheatIndex at 1, because the second
                // '#' fails cheatCode[2] but matches cheatCode[0]. Cheat keys still fall through
                // to the switch below.
                if (key == cheatCode[cheatIndex]) {
                    cheatIndex++;
                } else if (key == cheatCode[0]) {
                    cheatIndex = 1;
                } else {
                    cheatIndex = 0;
                }
                if (cheatIndex == cheatCode.length) {
                    cheatEnabled = !cheatEnabled;
                    cheatIndex  = 0;
                    cheatProgress = 0;
                }
                switch (key) {
                    case -7:
                        // Leaving the picker restores the starting slot layout and category 0, so
                        // the next entry starts from category 4 again.
                        state = 40;
                        category = 0;
                        selectorActive = false;
                        slotOne   = 0;
                        slotTwo   = 3;
                        slotThree = 6;
                        slotFour  = 9;
                        slotFive  = 12;
                        return;
                    case -6:
                    case -5:
                    case 53:
                        // State 95 shows the deck spin while tick loads the three chosen cards one
                        // per tick and then moves to state 100.
                        state           = 95;
                        deckSpinning = true;
                        if (musicEnabled && musicPlaying)
                            musicOn = MidiPlayer.stop(musicOn);

                        // Cheat mode overwrites the drawn cards with the next three numbers of the
                        // cheatProgress cycle.
                        if (cheatEnabled) {
                            for (int i = 0; i < 3; i++) {
                                cheatProgress = cheatProgress + 1;
                                if (cheatProgress > 22) {
                                    cheatProgress = 1;
                                }
                                TarotGame.chosenCards[i] = cheatProgress;
                            }
                            // Fresh history: three rows of ten empty strings, with counts set to
                            // -1.
                            TarotGame.pickHistory = new String[3][10];
                            TarotGame.pickCounts = new int[3];
                            for (int i = 0; i < TarotGame.pickCounts.length; i++) {
                                TarotGame.pickCounts[i] = -1;
                            }
                            for (int i = 0; i < TarotGame.pickHistory.length; i++) {
                                for (int j = 0; j < TarotGame.pickHistory[i].length; j++) {
                                    TarotGame.pickHistory[i][j] = "";
                                }
                            }
                        }
                        continueAvailable = true;
                        selectorActive = false;
                        return;
                    case -4:
                    case 54:
                        // This step plus the two that tick's shuffling block adds move every slot
                        // by 3, the spacing between icons, so one press shifts the ring by one
                        // icon. For example, slotOne goes from 0 to 14 here, then to 13 and 12.
                        // moveSlots changes category by one to match.
                        inputLocked   = true;
                        // Slots wrap around within 0..14
                        slotOne   = (slotOne > 0)   ? slotOne - 1   : 14;
                        slotFive  = (slotFive > 0)  ? slotFive - 1  : 14;
                        slotFour  = (slotFour > 0)  ? slotFour - 1  : 14;
                        slotThree = (slotThree > 0) ? slotThree - 1 : 14;
                        slotTwo   = (slotTwo > 0)   ? slotTwo - 1   : 14;
                        moveDirection = -1;
                        moveFrames    = 6;
                        shuffling     = true;
                        selectorActive = false;
                        moveSlots();
                        return;
                    case -3:
                    case 52:
                        inputLocked = true;
                        slotOne   = (slotOne   < 14) ? slotOne   + 1 : 0;
                        slotFive  = (slotFive  < 14) ? slotFive  + 1 : 0;
                        slotFour  = (slotFour  < 14) ? slotFour  + 1 : 0;
                        slotThree = (slotThree < 14) ? slotThree + 1 : 0;
                        slotTwo   = (slotTwo   < 14) ? slotTwo   + 1 : 0;
                        moveDirection = 1;
                        moveFrames    = 0;
                        shuffling     = true;
                        selectorActive = false;
                        moveSlots();
                        return;
                }
                return;
            case 85:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        // Sets category to 4 before the first picker paint, which indexes
                        // categoryTitles[category - 4].
                        state    = 80;
                        category = 4;
                        pulsing       = true;
                        selectorActive   = true;
                        break;
                    case -1:
                    case 50:
                        if (itemCursor > 0)
                            itemCursor--;
                        return;
                    case -2:
                    case 56:
                        if (itemCursor < (TarotAssets.readingIntroTable[selectedLang].length - 2) / 6)
                            itemCursor++;
                        return;
                }
                return;
            case 90:
            case 95:
            case 100:
            case 110:
            case 120:
            case 140:
            case 150:
                // TarotGame handles every key in the reading states.
                TarotGame.handleKey(key);
                return;
            case 160:
                switch (key) {
                    case -7:
                        state = 40;
                        animating = true;
                        return;
                }
                return;
        }
    }

    /**
     * Runs a 12-step cycle. Groups 0–4, 6–10 and 12–16 get new positions at steps 0, 2 and 4, just
     * before each group's first drawn step. sparkleStep then holds 1 to 12 when drawSparkles reads
     * it.
     */
    private void updateSparkles() {
        if (sparkleStep == 12)
            sparkleStep = 0;
        if (sparkleStep == 0) {
            for (int i = 0; i < 5; i++) {
                sparkleX[i] = Screen.randomIndex(240, rng);
                sparkleY[i] = Screen.randomIndex(320, rng);
            }
        }
        if (sparkleStep == 2) {
            for (int i = 6; i < 11; i++) {
                sparkleX[i] = Screen.randomIndex(240, rng);
                sparkleY[i] = Screen.randomIndex(320, rng);
            }
        }
        if (sparkleStep == 4) {
            for (int i = 12; i < 17; i++) {
                sparkleX[i] = Screen.randomIndex(240, rng);
                sparkleY[i] = Screen.randomIndex(320, rng);
            }
        }
        sparkleStep = sparkleStep + 1;
    }

    /**
     * Each group is drawn for eight consecutive steps with colours 1 to 8 of the ramp: the first
     * group at steps 1–8, the second at 3–10 with an offset of 2, and the third at 5–12 with an
     * offset of 4. The phases overlap, so up to three groups show at once.
     */
    public static void drawSparkles(Graphics graphics) {
        if (sparkleStep > 0 && sparkleStep < 9) {
            graphics.setColor(sparkleColors[sparkleStep]);
            for (int i = 0; i < 5; i++) {
                graphics.drawLine(sparkleX[i], sparkleY[i], sparkleX[i], sparkleY[i]);
            }
        }
        if (sparkleStep > 2 && sparkleStep < 11) {
            graphics.setColor(sparkleColors[sparkleStep - 2]);
            for (int i = 6; i < 11; i++) {
                graphics.drawLine(sparkleX[i], sparkleY[i], sparkleX[i], sparkleY[i]);
            }
        }
        if (sparkleStep > 4) {
            graphics.setColor(sparkleColors[sparkleStep - 4]);
            for (int i = 12; i < 17; i++) {
                graphics.drawLine(sparkleX[i], sparkleY[i], sparkleX[i], sparkleY[i]);
            }
        }
    }

    /**
     * Keeps category in step with the slot ring. Every shuffle started by a key moves category by
     * exactly one position.
     */
    private static void moveSlots() {
        if (moveDirection == 1) {
            // category cycles through 4..8 in step with the slot rotation. The caption reads
            // categoryTitles[category - 4], so any value outside 4..8 while state 80 is showing
            // indexes out of range.
            category = (category < 8) ? category + 1 : 4;
            return;
        }
        // A backward move wraps from 4 to 8.
        if (moveDirection == -1)
            category = (category > 4) ? category - 1 : 8;
    }

    /**
     * Called every tick. A track is started only while musicEnabled is set and nothing is playing.
     * The menu-style states use one track, state 30 uses the intro track unless it was skipped,
     * and state 90 uses the draw track. Any active spread keeps the menu and draw tracks off.
     */
    private void updateMusic() {
        switch (state) {
            case 0:
            case 5:
            case 10:
            case 15:
            case 20:
                return;
            case 30:
                if (musicEnabled && !musicPlaying && !introSkipped) {
                    musicOn = MidiPlayer.stop(musicOn);
                    musicOn = midiPlayer.load("/Intro.mid", -1, musicVolume);
                    musicOn = MidiPlayer.play();
                    return;
                }
                return;
            case 40:
            case 50:
            case 55:
            case 60:
            case 70:
            case 80:
                if (!TarotGame.spreadActive && musicEnabled && !musicPlaying) {
                    musicOn = MidiPlayer.stop(musicOn);
                    musicOn = midiPlayer.load("/Menu.mid", -1, musicVolume);
                    musicOn = MidiPlayer.play();
                    return;
                }
                return;
            case 90:
                if (!TarotGame.spreadActive && musicEnabled && !musicPlaying) {
                    musicOn = midiPlayer.load("/Draw.mid", -1, musicVolume);
                    musicOn = MidiPlayer.play();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Runs the animation blocks in a fixed order and then the per-state work. Blocks that change
     * state, such as the spin, fade and transition blocks, do so before the state switch at the
     * end reads it.
     */
    public final void tick() {
        frameCount++;
        updateMusic();
        // State 65 raises the midlet timeout to 10000 for the language reload. Every other state
        // restores 5000.
        if (state != 65 && TarotMidlet.timeout != 5000) {
            TarotMidlet.timeout = 5000;
        }
        updateSparkles();

        // Each intro frame also sleeps 20 ms. A count that reaches 19 loops back to 13, so frames
        // 13 to 18 repeat. Reaching 12 ends the intro and starts the prompt blink.
        if (introPlaying) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException ex) {
            }
            introFrame = introFrame + 1;
            if (introFrame == 19) {
                introFrame = 13;
            } else if (introFrame == 12) {
                blinkOn = true;
                introPlaying = false;
            }
        }

        // Loads one chosen card per tick: card 0 at step 1, card 1 at step 2 and card 2 at step 3.
        // At step 5 it moves to state 100 and starts the 16-tick transition to state 120.
        if (deckSpinning) {
            if (spinStep > 0 && spinStep < 4) {
                try {
                    TarotGame.reading.loadCard(TarotGame.chosenCards[spinStep - 1], spinStep - 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            spinStep++;
            if (spinStep == 5) {
                spinStep = 0;
                deckSpinning    = false;
                state        = 100;
                loadingActive = false;
                transitionPending = true;
                musicOn = MidiPlayer.stop(musicOn);
            }
        }

        // Counts 0, 1, 2, then back down to -35, then restarts at 0 going up.
        if (bobbing) {
            bobOffset += bobDirection;
            if (bobOffset == 2) {
                bobDirection = -1;
            }
            if (bobOffset == -35) {
                bobOffset = 0;
                bobDirection = 1;
            }
        }

        // The first pass runs frames 0 to 13, then frames 8 to 13 repeat until seven passes have
        // ended. That is 14 + 6 * 6 = 50 ticks, after which the bobbing loop takes over.
        if (celebrating) {
            celebrateFrame++;
            if (celebrateFrame == 14) {
                celebrateFrame = 8;
                celebrateCycles++;
                toggleState = !toggleState;
                if (celebrateCycles == 7) {
                    celebrateCycles = 0;
                    celebrateFrame = 0;
                    celebrating = false;
                    toggleState = true;
                    bobbing = true;
                }
            }
        }

        // After six frames the card under the cursor is marked opened and reading state 120
        // resumes. Once all three card flags are set, the celebration begins on that same tick.
        if (fadeActive) {
            TarotGame.animFrame++;
            if (TarotGame.animFrame == 6) {
                TarotGame.animFrame = 0;
                state = 120;
                fadeActive = false;
                TarotGame.opened[TarotGame.cursor] = true;
            }
            if (CardReading.cardFlags[0] && CardReading.cardFlags[1] && CardReading.cardFlags[2] && !fadeActive) {
                celebrating = true;
            }
        }

        // Toggles blinkState every fourth tick once the first cycle has run (the counter resets to
        // 1, not 0).
        if (blinkOn) {
            blinkFrames++;
            if (blinkFrames == 5) {
                blinkFrames = 1;
                blinkState = !blinkState;
            }
        }

        if (animating) {
            sparkleOffset += 24;
            if (sparkleOffset == 96) {
                sparkleOffset = 0;
            }
        }

        // Frames 0 to 5 use direction 1 and frames 6 to 11 use direction -1, which also chooses
        // the selector sprite row in paintScreen.
        if (selectorActive) {
            moveFrames++;
            if (moveFrames == 6) {
                moveDirection = -1;
            } else if (moveFrames == 12) {
                moveDirection = 1;
                moveFrames = 0;
            }
        }

        // Counts up to 12, down to -18, then restarts at 0. paintScreen uses only offsets 0 to 2
        // as frames.
        if (pulsing) {
            pulseOffset += pulseDirection;
            if (pulseOffset == 12) {
                pulseDirection = -1;
            }
            if (pulseOffset == -18) {
                pulseOffset = 0;
                pulseDirection = 1;
            }
        }

        // Moves all five slots one more position per tick in moveDirection. After two ticks it
        // unlocks input and brings the selector back.
        if (shuffling) {
            if (moveDirection == -1) {
                slotOne   = (slotOne > 0)   ? slotOne - 1   : 14;
                slotFive  = (slotFive > 0)  ? slotFive - 1  : 14;
                slotFour  = (slotFour > 0)  ? slotFour - 1  : 14;
                slotThree = (slotThree > 0) ? slotThree - 1 : 14;
                slotTwo   = (slotTwo > 0)   ? slotTwo - 1   : 14;
            } else if (moveDirection == 1) {
                slotOne   = (slotOne   < 14) ? slotOne   + 1 : 0;
                slotFive  = (slotFive  < 14) ? slotFive  + 1 : 0;
                slotFour  = (slotFour  < 14) ? slotFour  + 1 : 0;
                slotThree = (slotThree < 14) ? slotThree + 1 : 0;
                slotTwo   = (slotTwo   < 14) ? slotTwo   + 1 : 0;
            }
            shuffleFrames++;
            if (shuffleFrames == 2) {
                inputLocked = false;
                selectorActive = true;
                shuffling = false;
                shuffleFrames = 0;
            }
        }

        // layoutDir stays 1 for six ticks and -1 for five, because the switch to -1 restarts the
        // count at 1.
        if (scrollActive) {
            scrollFrames++;
            switch (TarotGame.layoutDir) {
                case -1:
                    if (scrollFrames > 5) {
                        TarotGame.layoutDir = 1;
                        scrollFrames = 0;
                    }
                    break;
                case 1:
                    if (scrollFrames > 5) {
                        TarotGame.layoutDir = -1;
                        scrollFrames = 1;
                    }
                    break;
            }
        }

        // Clears flipPending on the tick flipSteps reaches 2, so the flip only ends if flipSteps
        // is below 2 when it starts.
        if (flipPending) {
            flipSteps++;
            if (flipSteps == 2) {
                flipPending = false;
            }
        }

        if (loadingActive) {
            TarotGame.animFrame++;
        }

        // Sixteen ticks after the deck spin, the reading screen in state 120 takes over.
        if (transitionPending) {
            transitionFrames++;
            if (transitionFrames == 16) {
                state = 120;
                transitionPending = false;
                transitionFrames = 0;
            }
        }

        // Steps dealIndex down one entry per tick, skipping entries of -1 in the deck, with input
        // locked throughout. At index 0 it restores 15 and marks the spread done.
        if (reshuffleActive) {
            dealIndex--;
            inputLocked = true;
            while (TarotGame.deck[dealIndex] == -1 && dealIndex != 0) {
                dealIndex--;
            }
            if (dealIndex == 0) {
                reshuffleActive = false;
                dealIndex = 15;
                inputLocked = false;
                TarotGame.spreadDone = true;
            }
        }

        // After five ticks, places the pointer beside the card at the cursor, offset by 17 percent
        // of the finger image width. A 40-pixel finger gives an offset of 6, so cursor 0 sits at x
        // 114, y 80.
        if (moveActive) {
            inputLocked = true;
            moveSteps++;
            if (moveSteps == 5) {
                moveSteps = 0;
                moveActive = false;
                inputLocked = false;
                if (TarotGame.cursor == 1) {
                    TarotGame.cursorX = 14 + (TarotAssets.fingerImage.getWidth() * 17) / 100;
                    TarotGame.cursorY = 108;
                } else if (TarotGame.cursor == 0) {
                    TarotGame.cursorX = 120 - ((TarotAssets.fingerImage.getWidth() * 17) / 100);
                    TarotGame.cursorY = 80;
                } else if (TarotGame.cursor == 2) {
                    TarotGame.cursorX = 165 + (TarotAssets.fingerImage.getWidth() * 17) / 100;
                    TarotGame.cursorY = 108;
                } else if (TarotGame.cursor == 3) {
                    TarotGame.cursorX = 120 - ((TarotAssets.fingerImage.getWidth() * 17) / 100);
                    TarotGame.cursorY = 243;
                }
            }
        }

        // After five ticks, returns the pointer to cursor 0 and unlocks input.
        if (finishing) {
            inputLocked = true;
            finishFrames++;
            if (finishFrames == 5) {
                finishing = false;
                inputLocked = false;
                sparkleOffset = 0;
                finishFrames = 0;
                TarotGame.cursor = 0;
                TarotGame.cursorX = 120 - ((TarotAssets.fingerImage.getWidth() * 17) / 100);
                TarotGame.cursorY = 80;
            }
        }

        // After five ticks, moves to the next card while fewer than three have been picked. The
        // third pick instead starts the finish step, which keeps input locked until it ends.
        if (dealActive) {
            inputLocked = true;
            dealSteps++;
            if (dealSteps == 5) {
                dealActive = false;
                if (TarotGame.pickCount < 3) {
                    TarotGame.advanceCursor();
                    inputLocked = false;
                } else if (TarotGame.pickCount == 3) {
                    finishing = true;
                }
            }
        }

        // Set by a language change during a spread. It clears and reloads all three cards so their
        // text follows the new language.
        if (CardReading.reloadRequested) {
            for (int i = 0; i < 3; i++) {
                CardReading.cardLoaded[i] = false;
                CardReading.bonusTexts[i] = "";
                TarotGame.reading.loadCard(TarotGame.chosenCards[i], i);
            }
            CardReading.reloadRequested = false;
        }

        switch (state) {
            case 10:
                // Loads one asset step per tick. At 100 it reads the saved language and goes to
                // the music prompt in state 20, or to the language picker in state 15 when several
                // languages exist and none was saved.
                TarotAssets.loadAssetStep();
                if (TarotAssets.loadStep == 100) {
                    loadSavedLanguage();
                    if (singleLanguage) {
                        state = 20;
                    } else if (hasSavedLang) {
                        state = 20;
                    } else {
                        state = 15;
                    }
                    TarotAssets.releaseIpImage();
                    inputLocked = false;
                    animating = true;
                    return;
                }
                return;
            case 40:
            case 60:
            case 70:
            case 85:
                // Wraps animTick to 0..19 for the paged-text animations.
                animTick++;
                if (animTick == 20) {
                    animTick = 0;
                }
                return;
            case 41:
                // Consumes the request from key -6 and moves on to the follow-up text of state 43.
                if (advanceRequested) {
                    advanceRequested = false;
                    state = 42;
                    state = 43;
                    return;
                }
                return;
            case 50:
                // Performs the mute requested by option 19, relabels the toggle as 20, and
                // releases input.
                if (muteRequested) {
                    musicOn = MidiPlayer.stop(musicOn);
                    musicEnabled = false;
                    optionTable[langVariant][optionCursor] = 20;
                    muteRequested = false;
                    inputLocked = false;
                    return;
                }
                return;
            case 65:
                // The whole reload runs synchronously inside this tick, with loadPage repainting
                // as it goes.
                TarotMidlet.timeout = 10000;
                // Frees the tables of the previously selected language before every language is
                // loaded again.
                unloadPage(lastLang);
                loadAllPages(true);
                lastLang = selectedLang;
                // If loadPercent ends below 100, the state stays 65 and the next tick unloads and
                // reloads again. A finished first-run pick goes on to the music prompt, and any
                // other reload returns to options.
                if (loadPercent == 100) {
                    if (languageChanged) {
                        state = 20;
                        languageChanged = false;
                    } else {
                        state = 50;
                        return;
                    }
                    return;
                }
                return;
            case 120:
                if (TarotGame.spreadActive) {
                    animTick++;
                    if (animTick == 20) {
                        animTick = 0;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * The store's load result is 1 when saved data exists, and a store exception leaves it at 0.
     * Without a saved language, several languages wait for the picker, while a single language is
     * loaded here.
     */
    private void loadSavedLanguage() {
        int savedState = 0;
        try {
            savedState = TarotMidlet.store.load();
        } catch (RecordStoreException ex) {
        }
        if (savedState == 1) {
            langCode = Integer.parseInt(TarotMidlet.store.get("langue"));
            hasSavedLang = true;
            // Maps the saved code back to a row. If no row matches, the language indices keep
            // their current values.
            for (int index = 0; index < langTable[0].length; index++) {
                if (Integer.parseInt(langTable[1][index]) == langCode) {
                    selectedLang = index;
                    lastLang = index;
                    langIndex = selectedLang;
                    break;
                }
            }
            loadAllPages(false);
            return;
        } else if (singleLanguage) {
            loadAllPages(false);
        }
    }

    /**
     * With several languages every file is loaded, so switching languages later needs no reload.
     * With one language, only the selected row is loaded, or row 0 when langCode is -1. Exceptions
     * are only printed.
     */
    private void loadAllPages(boolean showProgress) {
        try {
            if (!singleLanguage) {
                for (int index = 0; index < languageCount; index++) {
                    loadPage(index, showProgress);
                }
                return;
            } else if (langCode == -1) {
                loadPage(0, showProgress);
                return;
            } else {
                loadPage(selectedLang, showProgress);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Probes "/0.txt" to "/5.txt" and records the numbers of the files that open, in order. It
     * then reads up to 3000 bytes of each and takes the texts of entries "0:", "9:" and "30:" up
     * to the next ';' as the name, select label and loading label. The count returned can be 0 to
     * 6.
     */
    private int countLanguages() {
        byte[] buffer = new byte[0];
        int count = 0;
        int[] success = new int[6];
        InputStream res = null;

        for (int index = 0; index < 6; index++) {
            try {
                if ((res = getClass().getResourceAsStream("/" + index + ".txt")) != null) {
                    count++;
                    // success lists the file numbers found, in order, so column i of langTable
                    // refers to file success[i].
                    success[count - 1] = index;
                    res.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        langTable = new String[3][count];
        TarotAssets.selectLabels = new String[count];
        TarotAssets.loadingLabels = new String[count];

        try {
            for (int index = 0; index < count; index++) {
                try {
                    res = getClass().getResourceAsStream("/" + success[index] + ".txt");
                    buffer = new byte[3000];
                    res.read(buffer);
                    res.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String content = new String(buffer);
                buffer = null;
                int s = content.indexOf("0:");
                // Cuts from the key up to the next ';'. The key prefix is then dropped by
                // substring(2) for the two-character keys and substring(3) for "30:".
                String raw = content.substring(s, content.indexOf(";", s));
                langTable[0][index] = raw.substring(2);
                langTable[1][index] = "0" + success[index];
                langTable[2][index] = "/" + success[index] + ".txt";

                s = content.indexOf("9:");
                raw = content.substring(s, content.indexOf(";", s));
                TarotAssets.selectLabels[index] = raw.substring(2);

                s = content.indexOf("30:");
                raw = content.substring(s, content.indexOf(";", s));
                TarotAssets.loadingLabels[index] = raw.substring(3);

                System.gc();
            }
        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Parses up to 3000 bytes of "key:text;" entries into titleTable[langIndex][key]. It then
     * splits the long texts into line arrays for the paged screens. pageCount is fixed from the
     * first call's count.
     */
    private void loadPage(int langIndex, boolean showProgress) {
        loadPercent = 0;
        int totalCount = 0;
        try {
            int startPos = 0;
            byte[] buffer = new byte[0];
            try {
                InputStream res = getClass().getResourceAsStream(langTable[2][langIndex]);
                buffer = new byte[3000];
                res.read(buffer);
                res.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String content = new String(buffer);
            boolean hasMore = true;

            // A row cleared by unloadPage is null and gets 90 slots here. Otherwise the row
            // allocated in the constructor is reused.
            if (TarotAssets.titleTable[langIndex] == null) {
                TarotAssets.titleTable[langIndex] = new String[90];
            }

            // Entries have the form "key:text;" separated by line breaks
            while (hasMore) {
                try {
                    // A malformed entry is skipped by the empty catch but still counted in
                    // totalCount.
                    pageKey = Integer.parseInt(content.substring(startPos, content.indexOf(":", startPos)));
                    TarotAssets.titleTable[langIndex][pageKey] = content.substring(
                            content.indexOf(":", startPos) + 1,
                            content.indexOf(";", startPos));
                } catch (Exception ex) {
                }
                totalCount++;
                if (showProgress) {
                    // With pageCount 40, the tenth entry gives 10 * 100 / 40 = 25 percent. The
                    // value is capped at 100 and repainted after every entry.
                    loadPercent = totalCount * 100 / pageCount;
                    if (loadPercent > 100)
                        loadPercent = 100;
                    screen.repaint();
                }

                // The next key starts 3 characters past the ';', which skips the ';' and a
                // two-character line break. Parsing stops when no ':' follows.
                startPos = content.indexOf(";", startPos) + 3;
                if (content.indexOf(":", startPos) == -1)
                    hasMore = false;
            }
            System.gc();
        } catch (Exception ex) {
        }

        // Each of these long texts is split into lines for its paged table, and the raw string is
        // then released. Keys 35, 37, 38 and 39 are split below but their raw strings are kept.
        Screen.splitLines(TarotAssets.aboutTable, TarotAssets.titleTable, 27, false, langIndex);
        TarotAssets.titleTable[langIndex][27] = null;

        Screen.splitLines(TarotAssets.helpTable, TarotAssets.titleTable, 28, false, langIndex);
        TarotAssets.titleTable[langIndex][28] = null;

        Screen.splitLines(TarotAssets.creditsTable, TarotAssets.titleTable, 29, false, langIndex);
        TarotAssets.titleTable[langIndex][29] = null;

        Screen.splitLines(TarotAssets.pickerTable, TarotAssets.titleTable, 31, false, langIndex);
        TarotAssets.titleTable[langIndex][31] = null;

        Screen.splitLines(TarotAssets.pauseTable, TarotAssets.titleTable, 6, false, langIndex);
        TarotAssets.titleTable[langIndex][6] = null;

        Screen.splitLines(TarotAssets.readingIntroTable, TarotAssets.titleTable, 33, false, langIndex);
        TarotAssets.titleTable[langIndex][33] = null;

        Screen.splitLines(TarotAssets.deckModeTwoTable, TarotAssets.titleTable, 35, false, langIndex);
        Screen.splitLines(TarotAssets.deckModeOneTable, TarotAssets.titleTable, 37, false, langIndex);
        Screen.splitLines(TarotAssets.followUpTable, TarotAssets.titleTable, 38, false, langIndex);
        Screen.splitLines(TarotAssets.deckModeOneFollowUpTable, TarotAssets.titleTable, 39, false, langIndex);

        // Only the first completed load sets the divisor used for later progress percentages.
        if (pageCount == -1) {
            pageCount = totalCount;
        }
    }

    /**
     * Clears the title row and six of the line tables for one language, so loadPage allocates them
     * again. The four tables filled from keys 35 to 39 are not touched.
     */
    private static void unloadPage(int langIndex) {
        if (TarotAssets.titleTable[langIndex] != null) {
            for (int index = 0; index < TarotAssets.titleTable[langIndex].length; index++) {
                TarotAssets.titleTable[langIndex][index] = null;
            }
        }
        if (TarotAssets.helpTable[langIndex] != null) {
            for (int index = 0; index < TarotAssets.helpTable[langIndex].length; index++) {
                TarotAssets.helpTable[langIndex][index] = null;
            }
        }
        TarotAssets.helpTable[langIndex] = null;

        if (TarotAssets.aboutTable[langIndex] != null) {
            for (int index = 0; index < TarotAssets.aboutTable[langIndex].length; index++) {
                TarotAssets.aboutTable[langIndex][index] = null;
            }
        }
        TarotAssets.aboutTable[langIndex] = null;

        if (TarotAssets.creditsTable[langIndex] != null) {
            for (int index = 0; index < TarotAssets.creditsTable[langIndex].length; index++) {
                TarotAssets.creditsTable[langIndex][index] = null;
            }
        }
        TarotAssets.creditsTable[langIndex] = null;

        if (TarotAssets.pickerTable[langIndex] != null) {
            for (int index = 0; index < TarotAssets.pickerTable[langIndex].length; index++) {
                TarotAssets.pickerTable[langIndex][index] = null;
            }
        }
        TarotAssets.pickerTable[langIndex] = null;

        if (TarotAssets.pauseTable[langIndex] != null) {
            for (int index = 0; index < TarotAssets.pauseTable[langIndex].length; index++) {
                TarotAssets.pauseTable[langIndex][index] = null;
            }
        }
        TarotAssets.pauseTable[langIndex] = null;

        if (TarotAssets.readingIntroTable[langIndex] != null) {
            for (int index = 0; index < TarotAssets.readingIntroTable[langIndex].length; index++) {
                TarotAssets.readingIntroTable[langIndex][index] = null;
            }
        }
        TarotAssets.readingIntroTable[langIndex] = null;
        TarotAssets.titleTable[langIndex] = null;
        System.gc();
    }

    /**
     * Restores the four ids that softKeys starts with.
     */
    public static void resetSoftKeys() {
        softKeys[0] = 32;
        softKeys[1] = 21;
        softKeys[2] = 13;
        softKeys[3] = 17;
    }

    /**
     * Draws reading intro state 85 with the current page of its text.
     */
    private void drawIntroPage(Graphics graphics) {
        Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0, 0, 240, 320);
        graphics.drawImage(TarotAssets.titleImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
        Screen.drawFooterIds(graphics, 11, -1);
        Screen.drawPagedText(itemCursor, TarotAssets.readingIntroTable[selectedLang],
                2, graphics, 6, -60, 141, 270, 2, state, animTick);
        drawSparkles(graphics);
    }

    /**
     * Draws credits state 160 over the bottom part of the background.
     */
    private void drawCreditsPage(Graphics graphics) {
        Screen.drawImageClipped(graphics, 0, 0, TarotAssets.backgroundImage, 0,
                TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
        Screen.drawPagedText(itemCursor, TarotAssets.creditsTable[selectedLang],
                2, graphics, 6, 0, 141, 270, 2, state, animTick);
        drawSparkles(graphics);
        Screen.drawFooterIds(graphics, -1, 8);
    }

    /**
     * menuIndex 1 goes straight back to the picker with category 4, so the caption index is
     * valid on the first paint. fromMenu takes precedence and returns to the menu instead.
     */
    private static void resetGame() {
        // In cheat mode, the pick counters and history are cleared so the next round starts empty.
        if (cheatEnabled) {
            for (int index = 0; index < TarotGame.pickCounts.length; index++) {
                TarotGame.pickCounts[index] = -1;
            }
            for (int index = 0; index < TarotGame.pickHistory.length; index++) {
                for (int inner = 0; inner < TarotGame.pickHistory[index].length; inner++) {
                    TarotGame.pickHistory[index][inner] = "";
                }
            }
        }
        // Any state other than these two outcomes stays 0.
        if (fromMenu) {
            state = 40;
            category = 0;
            fromMenu = false;
        } else if (TarotGame.menuIndex == 1) {
            state = 80;
            selectorActive = true;
            category = 4;
        }

        // Restores the starting slot layout and clears every flag of the finished spread.
        loadingActive = false;
        animating = true;
        scrollActive = false;
        continueAvailable = false;
        toggleState = false;
        slotOne = 0;
        slotTwo = 3;
        slotThree = 6;
        slotFour = 9;
        slotFive = 12;
        TarotGame.opened[0] = false;
        TarotGame.opened[1] = false;
        TarotGame.opened[2] = false;
        TarotGame.spreadActive = false;
        TarotGame.hintShown = false;
        TarotGame.spreadDone = false;
        TarotGame.showSpread = false;
        TarotGame.bonusUnlocked = false;
        TarotGame.firstPicked = false;
        TarotGame.flipped = new boolean[]{false, false, false};
        TarotGame.revealed = new boolean[]{false, false, false};
        TarotGame.chosenCards = new int[]{0, 0, 0};
        TarotGame.pickCount = 0;
        TarotGame.animFrame = 0;
        // Starting cursor 8 puts the pointer at x 12 * 8 = 96, y 224.
        TarotGame.cursor = 8;
        TarotGame.cursorX = 12 * TarotGame.cursor + 0;
        TarotGame.cursorY = 224;
        TarotGame.flipped = new boolean[]{false, false, false};
        // Fifteen random values with bound 5 go into cardIndex, then the 22-card deck is refilled
        // in order and shuffled.
        for (int index = 0; index < 15; index++) {
            TarotGame.cardIndex[index] = Screen.randomIndex(5, TarotGame.random);
        }
        TarotGame.deck = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
        TarotGame.shuffleDeck();
        // The three card slots get new empty arrays, dropping the images and texts of the previous
        // reading.
        CardReading.cardLoaded = new boolean[]{false, false, false};
        CardReading.cardFlags = new boolean[]{false, false, false};
        CardReading.bonusImage = null;
        CardReading.cardImages = new Image[]{null, null, null};
        CardReading.cardTexts = new String[]{"", "", ""};
        CardReading.bonusTexts = new String[]{"", "", ""};
        CardReading.cardTitles = new String[]{"", "", ""};
        CardReading.cardNumbers = new String[]{"", "", ""};
        CardReading.cardImageNames = new String[]{"", "", ""};
        CardReading.bonusCardId = -1;
    }

    /**
     * Restarts the timer when the canvas becomes visible again.
     */
    public final void onShow() {
        startLoad();
    }
    /**
     * Stops music, then saves the current state unless already paused, so returning restores the
     * screen that was showing. Loading state 10 and the first language pick in state 15 are left
     * in place and not switched to pause. The timer stops last.
     */
    public final void onHide() {
        musicOn = MidiPlayer.stop(musicOn);
        if (state != 5)
            returnState = state;
        if (state != 10 && state != 15)
            state = 5;
        if (TarotGame.hintShown)
            TarotGame.hintShown = false;
        screen.repaint();
        endLoad();
    }
}
