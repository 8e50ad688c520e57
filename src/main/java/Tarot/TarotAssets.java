/*
 * Holds the game's images and string tables as static fields and loads the images in small steps.
 * loadAssetStep runs the step selected by loadStep and advances it by 5 only after that step's
 * loads succeed. Calling it repeatedly therefore walks steps 0 to 95; at 100 no case matches and
 * further calls do nothing. The static initializer resets loadStep and allocates the icon, card
 * and font arrays before any step fills them. The IP image is loaded and dropped on its own
 * through loadIpImage and releaseIpImage.
 */
package Tarot;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TarotAssets
{
    public static String[][] titleTable;

    public static String[][] helpTable;
    public static String[][] aboutTable;
    public static String[][] creditsTable;
    public static String[][] pickerTable;
    public static String[][] pauseTable;
    public static String[][] readingIntroTable;
    public static String[][] deckModeTwoTable;
    public static String[][] deckModeOneTable;
    public static String[][] followUpTable;
    public static String[][] deckModeOneFollowUpTable;
    public static String[] selectLabels;
    public static String[] loadingLabels;
    public static int loadStep;
    public static int dataIndex;
    public static Image[] iconImages;
    public static Image[] cardPictures;
    public static Image extraImages[];
    public static Image goldStarsImage;
    public static Image blueStarsImage;
    public static Image selectionImage;
    public static Image backgroundImage;
    public static Image splashImage;
    public static Image summaryImage;
    public static Image titleImage;
    public static Image ipImage;
    public static Image fingerImage;
    public static Image cardsImage;
    public static Image textBackgroundImage;
    public static Image scrollImage;
    public static Image pentacleImage;
    public static Image fontImages[];
    public static Image animeCardImage;
    public static Image arrowsImage;
    public static int loadIndex;
    public static int maxIndex;
    public TarotAssets()
    {
    }

    /**
     * Failure is printed and leaves ipImage unchanged.
     */
    public static final void loadIpImage()
    {
        try
        {
            ipImage = Image.createImage("/IP4U.png");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One call loads at most one step's images. An IOException skips the increment, so the same
     * step runs again on the next call, and images already assigned in it are loaded again.
     */
    public static void loadAssetStep()
    {
        try
        {
            switch(loadStep)
            {
                case 0:
                    // Loads one file per array slot, "/font1.png" up to "/font<length>.png"; the
                    // static initializer sets the length to 3.
                    for(int i = 0; i < fontImages.length; i++)
                        fontImages[i] = Image.createImage("/font" + (i + 1) + ".png");// loads all the fonts

                    loadStep += 5;
                break;

                case 5:
                    goldStarsImage = Image.createImage("/stars_gold.png");// loads the gold stars
                    blueStarsImage = Image.createImage("/stars_blue.png");// loads the blue stars
                    backgroundImage = Image.createImage("/background.png");// loads the background image
                    loadStep += 5;
                break;

                case 10:
                    iconImages[0] = Image.createImage("/icons_1.png");// loads the first icon sheet
                    iconImages[1] = Image.createImage("/icons_2.png");// loads the second icon sheet
                    iconImages[2] = Image.createImage("/icons_3.png");// loads the third icon sheet
                    loadStep += 5;
                break;

                case 15:
                    titleImage = Image.createImage("/game_title.png");// loads the title
                    arrowsImage = Image.createImage("/fleches.png");// loads the arrows
                    loadStep += 5;
                break;

                // Advances without loading anything, as steps 40, 50, 65 and 75 to 95 also do.
                case 20:
                    loadStep += 5;
                break;

                case 25:
                    animeCardImage = Image.createImage("/anime_card.png");// loads the anime card
                    loadStep += 5;
                break;

                case 30:
                    textBackgroundImage = Image.createImage("/background_text.png");// loads the text background
                    summaryImage = Image.createImage("/summary.png");// loads the summary image
                    loadStep += 5;
                break;

                case 35:
                    scrollImage = Image.createImage("/scroll.png");// loads the scroll
                    loadStep += 5;
                break;

                case 40:
                    loadStep += 5;
                break;

                case 45:
                    fingerImage = Image.createImage("/finger.png");// loads the finger image
                    cardsImage = Image.createImage("/cards.png");// loads the cards image
                    loadStep += 5;
                break;

                case 50:
                    loadStep += 5;
                break;

                case 55:
                    splashImage = Image.createImage("/splashscreen.png");// loads the splash screen
                    loadStep += 5;
                break;

                case 60:
                    // The returned images are dropped, but a failure to read either file still
                    // stops loadStep from advancing past this step.
                    Image.createImage("/right_corner.png");// not used
                    Image.createImage("/left_corner.png");// not used
                    loadStep += 5;
                break;

                case 65:
                    loadStep += 5;
                break;

                case 70:
                    pentacleImage = Image.createImage("/pentacle.png");// loads the pentacle
                    selectionImage = Image.createImage("/selection.png");// loads the selection image
                    loadStep += 5;
                break;

                case 75:
                    loadStep += 5;
                break;

                case 80:
                    loadStep += 5;
                break;

                case 85:
                    loadStep += 5;
                break;

                case 90:
                    loadStep += 5;
                break;

                case 95:
                    loadStep += 5;
                break;
            }
        }
        catch(IOException e) { }
    }

    /**
     * After this ipImage is null until loadIpImage runs again.
     */
    public static final void releaseIpImage()
    {
        ipImage = null;
        Screen.runGc();
    }

    static 
    {
        String[] titleKeys = {
            "0:", "1:", "2:", "3:", "4:", "5:", "6:", "7:", "8:", "9:", 
            "10:", "11:", "12:", "13:", "14:", "15:", "16:", "17:", "18:", "19:", 
            "20:", "21:", "22:", "23:", "24:", "25:", "26:", "27:", "28:", "29:", 
            "30:", "31:", "32:", "33:", "34:"
        };
        // Loading starts from step 0, and the three icon sheets and three fonts need their arrays
        // allocated here before loadAssetStep writes into them.
        loadStep = 0;
        iconImages = new Image[3];
        cardPictures = new Image[20];
        fontImages = new Image[3];
        loadIndex = 0;
        maxIndex = 5;
    }
}
