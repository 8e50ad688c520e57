package Tarot;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the parsed data for up to three drawn cards in static arrays indexed by position 0..2, and
 * draws the single-card screen (140) and the three-card summary (150).
 */
public final class CardReading
{
    public static String imageName = "";
    private static int[] cardScores = new int[3];
    public static Image[]cardImages = new Image[3];
    public static Image bonusImage;
    public static String[] cardImageNames = {"", "", ""};

    public static boolean[] cardLoaded = {false, false, false};
    public static boolean[] cardFlags = {false, false, false};
    public static String[] cardTexts;
    public static String[] bonusTexts;
    public static String[] cardTitles;
    public static String[] cardNumbers;
    public static int cardIndex;
    public static int textY;
    public static int bonusCardId;
    public static boolean reloadRequested = false;

    /**
     * Resets the per-card texts on every construction even though they are static and shared;
     * cardLoaded, cardScores and the images keep their values. A bonusCardId of -1 means the first
     * card has no matching bonus card yet.
     */
    public CardReading()
    {
        cardTexts = new String[]{"", "", ""};
        bonusTexts = new String[]{"", "", ""};
        cardTitles = new String[]{"", "", ""};
        cardNumbers = new String[]{"", "", ""};
        textY = 0;
        bonusCardId = -1;
    }

    public static void drawReading(Graphics g)
    {
        switch(GameState.state)
        {

        case 140:
        {

            // Top of the bottom text line: screen height 320 minus one line height from
            // FontTable.fontHeight[0].
            int i = 320 - FontTable.fontHeight[0];
            int j = 0;
            int k;
            // Draws only the lowest 240x320 area of the background.
            Screen.drawImageClipped(g, 0, 0, TarotAssets.backgroundImage, 0, TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
            Screen.drawImageClipped(g, 9, 35, bonusImage, 0, 0, 82, 139);
            if(GameState.cheatEnabled)
            {

                if(TarotGame.pickCounts[cardIndex] < 10 && TarotGame.pickHistory[cardIndex][TarotGame.pickCounts[cardIndex]] != null)
                {
                    g.drawImage(TarotAssets.scrollImage, 120, 320 - FontTable.fontHeight[0] - TarotAssets.scrollImage.getHeight(), ((Graphics.HCENTER | Graphics.TOP)));
                    TextRenderer.drawText(120, 285, TarotGame.pickHistory[cardIndex][TarotGame.pickCounts[cardIndex]], g, 3, 1);
                }
            } else
            if(cardFlags[0])
            {
                if(cardIndex == 0)
                {

                    // The first card shows its bonus scroll only if card 1 or card 2 is flagged
                    // and is the card recorded as bonusCardId during parsing.
                    if (
                        ((cardFlags[1] && TarotGame.chosenCards[1] == bonusCardId) || (cardFlags[2] && TarotGame.chosenCards[2] == bonusCardId)) && bonusTexts[cardIndex].length() > 0
                    )
                    {
                        g.drawImage(TarotAssets.scrollImage, 120, 320 - FontTable.fontHeight[0] - TarotAssets.scrollImage.getHeight(), ((Graphics.HCENTER | Graphics.TOP)));
                        TextRenderer.drawText(120, 285, bonusTexts[cardIndex], g, 3, 1);
                    }
                } else
                if(bonusTexts[cardIndex].length() > 0)
                {
                    g.drawImage(TarotAssets.scrollImage, 120, 320 - FontTable.fontHeight[0] - TarotAssets.scrollImage.getHeight(), ((Graphics.HCENTER | Graphics.TOP)));
                    TextRenderer.drawText(120, 285, bonusTexts[cardIndex], g, 3, 1);
                }
            }
            if(GameState.cheatEnabled)
            {
                j = 0;
                Screen.drawWrappedImage(120, (i - TarotAssets.textBackgroundImage.getHeight()) + FontTable.fontHeight[2], cardTexts[cardIndex], g, true, 0, 2, TarotAssets.backgroundImage);
                g.drawImage(TarotAssets.textBackgroundImage, 120, i - TarotAssets.textBackgroundImage.getHeight(), ((Graphics.HCENTER | Graphics.TOP)));
                k = 93;
                int l = 108;
                // Titles over 12 characters wrap onto two lines, so the title moves up 9 pixels
                // and the number drops 16 to stay below it.
                if(cardTitles[cardIndex].length() > 12)
                {
                    k -= 9;
                    l += 16;
                }
                Screen.drawWrappedText(161, k, cardTitles[cardIndex], g, 1, 12);
                TextRenderer.drawText(161, l, cardNumbers[cardIndex], g, 3, 1);
            } else
            {
                j = 0;
                // Same test as the scroll display above; when a bonus scroll shows, the card text
                // starts at the top of the band, otherwise j stays 0 and it is centred.
                if(bonusTexts[cardIndex].length() > 0 && cardFlags[0] && (cardFlags[1] || cardFlags[2]) && (cardIndex == 0 && ((cardFlags[1] && TarotGame.chosenCards[1] == bonusCardId) || (cardFlags[2] && TarotGame.chosenCards[2] == bonusCardId)) || cardIndex == 1 || cardIndex == 2))
                {
                    Screen.drawWrappedImage(120, (i - TarotAssets.textBackgroundImage.getHeight()) + FontTable.fontHeight[2], cardTexts[cardIndex], g, true, 0, 2, TarotAssets.backgroundImage);
                    j = 1;
                }
                if(j == 0)
                {
                    // centre the text vertically inside the text background
                    k = Screen.ceilDiv(cardTexts[cardIndex].length(), 22) * FontTable.fontHeight[0];
                    // Example: 50 characters give ceilDiv(50, 22) = 3 lines; if metrics[0] were
                    // 12, k is 36 and a 60-pixel band starts the text 12 pixels down.
                    int i1 = (TarotAssets.textBackgroundImage.getHeight() - k) / 2;
                    Screen.drawWrappedImage(120, (i - TarotAssets.textBackgroundImage.getHeight()) + i1, cardTexts[cardIndex], g, true, 0, 2, TarotAssets.backgroundImage);
                }
                g.drawImage(TarotAssets.textBackgroundImage, 120, i - TarotAssets.textBackgroundImage.getHeight(), ((Graphics.HCENTER | Graphics.TOP)));
                k = 93;
                int j1 = 108;
                if(cardTitles[cardIndex].length() > 12)
                {
                    k -= 9;
                    j1 += 16;
                }
                Screen.drawWrappedText(161, k, cardTitles[cardIndex], g, 1, 12);
                TextRenderer.drawText(161, j1, cardNumbers[cardIndex], g, 3, 1);
            }
            Screen.drawFooterIds(g, -1, 8);
            GameState.drawSparkles(g);
            int k1;
            // Only three icon sheets exist, so a selection outside 0..2 falls back to the first
            // sheet.
            if(GameState.pulseOffset >= 0 && GameState.pulseOffset <= 2)
                k1 = GameState.pulseOffset;
            else
                k1 = 0;
            // Each category takes a 28x26 icon from a different column of the sheet; categories
            // outside 4..8 draw no icon.
            switch(GameState.cardOffset)
            {
            case 4:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[k1], 112, 0, 28, 26);
                break;

            case 5:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[k1], 84, 0, 28, 26);
                break;

            case 6:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[k1], 28, 0, 28, 26);
                break;

            case 7:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[k1], 0, 0, 28, 26);
                break;

            case 8:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[k1], 56, 0, 28, 26);
                break;
            }
            int l1 = GameState.sparkleOffset;
            // The score sets the star count and colour: 3 and 4 draw one star, 1 and 5 two, 0 and
            // 6 three; 4, 5 and 6 use gold, the rest blue.
            switch(cardScores[cardIndex])
            {
            case 3:
            case 4:
                Screen.drawImageClipped(g, 149, 144, cardScores[cardIndex] != 4 ? TarotAssets.blueStarsImage : TarotAssets.goldStarsImage, GameState.sparkleOffset, 0, 24, 25);
                break;

            case 1:
            case 5:
                Image image = cardScores[cardIndex] != 5 ? TarotAssets.blueStarsImage : TarotAssets.goldStarsImage;
                for(int j2 = 0; j2 < 2; j2++)
                {
                    // Two stars land at x 159 and 135.
                    Screen.drawImageClipped(g, ((158 - j2 * 48) + 0) / 2 + 82 - 2, 144, image, l1, 0, 24, 25);
                    // Each star moves one 24-pixel frame along the 96-pixel strip and wraps to 0
                    // after the fourth, so neighbouring stars show different frames.
                    l1 = l1 + 24 == 96 ? 0 : l1 + 24;
                }

                break;

            case 0:
            case 6:
            {
                Image image1 = cardScores[cardIndex] != 6 ? TarotAssets.blueStarsImage : TarotAssets.goldStarsImage;
                for(int k2 = 0; k2 < 3; k2++)
                {
                    // Three stars land at x 166, 142 and 118.
                    Screen.drawImageClipped(g, ((158 - k2 * 48) + 0) / 2 + 82 + 5, 144, image1, l1, 0, 24, 25);
                    l1 = l1 + 24 == 96 ? 0 : l1 + 24;
                }

                break;
            }
            }
            // Marks this position as shown once its screen has been drawn.
            TarotGame.flipped[cardIndex] = true;
            break;
        }

        // Summary screen: the three texts are stacked in the order 1, 0, 2.
        case 150:
            int l = 0;
            int i2 = 0;
            // Total line count of all three texts at 22 characters per line, used to centre the
            // block vertically; l is always 0, so it adds nothing.
            for(int i3 = 0; i3 < 3; i3++)
                i2 += Screen.ceilDiv(cardTexts[i3].length(), 22);

            int l2 = ((320 - i2 * FontTable.fontHeight[0]) + l * FontTable.fontHeight[0]) / 2 - 8;
            Screen.drawImageClipped(g, 0, 0, TarotAssets.backgroundImage, 0, TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
            Screen.drawWrappedImage(120, l2, cardTexts[1], g, true, 0, 2, TarotAssets.backgroundImage);
            if(GameState.cheatEnabled)
                TextRenderer.drawText(120, textY, TarotGame.pickHistory[1][TarotGame.pickCounts[1]], g, 3, 1);
            else
            if(bonusTexts[1].length() > 0)
                TextRenderer.drawText(120, textY, bonusTexts[1], g, 3, 1);
            textY += 15;
            Screen.drawWrappedImage(120, textY, cardTexts[0], g, true, 0, 2, TarotAssets.backgroundImage);
            if(GameState.cheatEnabled)
                TextRenderer.drawText(120, textY, TarotGame.pickHistory[0][TarotGame.pickCounts[0]], g, 3, 1);
            else
            if(bonusTexts[0].length() > 0)
                TextRenderer.drawText(120, textY, bonusTexts[0], g, 3, 1);
            textY += 15;
            Screen.drawWrappedImage(120, textY, cardTexts[2], g, true, 0, 2, TarotAssets.backgroundImage);
            if(GameState.cheatEnabled)
                TextRenderer.drawText(120, textY, TarotGame.pickHistory[2][TarotGame.pickCounts[2]], g, 3, 1);
            else
            if(bonusTexts[2].length() > 0)
                TextRenderer.drawText(120, textY, bonusTexts[2], g, 3, 1);
            Screen.drawFooterIds(g, -1, 8);
            GameState.drawSparkles(g);
            break;
        }
    }

    /**
     * cardIndex changes even when the card is already parsed. An exception from parsing, such as a
     * score that is not a number, is printed and leaves cardLoaded false, so the next call parses
     * again.
     */
    public final void loadCard(int cid, int i)
    {
        try
        {
            cardIndex = i;
            if(!cardLoaded[cardIndex])
            {
                String cardSuffix = "carte" + cid;
                parseCardData(cardSuffix); //need to load the card
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void loadCardImage()
    {
        try
        {
            // The name is stored before the image is created, so loadBonusImage can build the B_
            // path even if the S_ image fails; on failure cardImages keeps its old entry.
            cardImageNames[cardIndex] = imageName;
            cardImages[cardIndex] = Image.createImage("/S_" + imageName + ".png");
        }
        catch(IOException e) { }
    }
    public static void clearBonusImage()
    {
        bonusImage = null;
    }

    public static void loadBonusImage()
    {
        try
        {
            // Uses the name stored for the card at TarotGame.cursor; if the file cannot be read,
            // bonusImage keeps its previous value.
            bonusImage = Image.createImage("/B_" + cardImageNames[TarotGame.cursor] + ".png");
        }
        catch(IOException e) { }
    }

    /**
     * Parses a card file made of key:value; entries. Each search adds the key length to indexOf,
     * so a missing key makes the scan start just before that length, and a value with no following
     * ';' leaves the field unchanged.
     */
    private void parseCardData(String cname)
    {
        String cardKey = "";
        String category = "";
        String s_all = "";
        String s_bonus = "";
        try
        {
            InputStream stream = getClass().getResourceAsStream("/" + cname + ".txt");
            // Only what one read returns, at most 5000 bytes, is parsed; unused buffer bytes end
            // up as NUL characters at the end of s_all. If the file cannot be opened, s_all stays
            // empty and the searches below find nothing.
            byte buffer2[] = new byte[5000];
            stream.read(buffer2);
            s_all = new String(buffer2);
            stream.close();
        }
        catch(Exception e) { }

        // Categories outside 4..8 leave category and cardKey empty.
        switch(GameState.cardOffset)
        {
        case 4:
            category = "love";
            cardKey = "text-" + category + ":";
            break;

        case 5:
            category = "wealth";
            cardKey = "text-" + category + ":";
            break;

        case 6:
            category = "health";
            cardKey = "text-" + category + ":";
            break;

        case 7:
            category = "spiritual";
            cardKey = "text-" + category + ":";
            break;

        case 8:
            category = "work";
            cardKey = "text-" + category + ":";
            break;
        }
        int j;
        // 6 is the length of "image:".
        for(int i = j = s_all.indexOf("image:") + 6; i < s_all.length(); i++)
            if(s_all.charAt(i) == ';')
            {
                imageName = s_all.substring(j, i);
                loadCardImage();
                break;
            }

        int k;
        for(int l = k = s_all.indexOf("number:") + 7; l < s_all.length(); l++)
            if(s_all.charAt(l) == ';')
            {
                cardNumbers[cardIndex] = s_all.substring(k, l);
                break;
            }

        int i1;
        // Searches for the category name after the number field and skips the name plus one
        // separator, so "love:4;" gives a score of 4.
        for(int j1 = i1 = s_all.indexOf(category, k) + category.length() + 1; j1 < s_all.length(); j1++)
            if(s_all.charAt(j1) == ';')
            {
                cardScores[cardIndex] = Integer.parseInt(s_all.substring(i1, j1));
                break;
            }

        int k1;
        for(int l1 = k1 = s_all.indexOf("carte-bonus:") + 12; l1 < s_all.length(); l1++)
            if(s_all.charAt(l1) == ';')
            {
                // A trailing comma ends the last id too, so "3,17" becomes "3,17," and the comma
                // loops below see both ids.
                s_bonus = s_all.substring(k1, l1) + ',';
                break;
            }

        int i2 = 0;
        // For the first card only, keep the bonus ids that equal one of the three selected cards;
        // j2 counts them.
        if(cardIndex == 0)
        {
            int j2 = 0;
            String s1 = "";
            for(int j3 = 0; j3 < s_bonus.length(); j3++)
                if(s_bonus.charAt(j3) == ',')
                {
                    for(int k4 = 0; k4 < 3; k4++)
                        if(s_bonus.substring(i2, j3).equals(String.valueOf(TarotGame.chosenCards[k4])))
                        {
                            s1 = s1.concat(s_bonus.substring(i2, j3)).concat(",");
                            j2++;
                        }

                    i2 = j3 + 1;
                }

            // several matching bonus cards: keep one of them at random
            if(j2 > 1)
            {
                // Positions in s1 count from 0 at its first id.
                int l4 = Screen.randomIndex(2, TarotGame.random);
                int j3 = 0;
                int i5 = 0;
                for(int j5 = 0; j5 < s1.length(); j5++)
                {
                    if(s1.charAt(j5) != ',')
                        continue;
                    if(j3 == l4)
                    {
                        s_bonus = s1.substring(i5, j5).concat(",");
                        break;
                    }
                    j3++;
                    i5 = j5 + 1;
                }

            }
        }

        // Skips past the section marker; for a one-digit section, "-2-" is exactly 3 characters.
        // Title, text and bonus entries are searched from here, so they come from that section.
        int k2 = s_all.indexOf("-" + GameState.langCode + "-") + 3;
        int k3;
        for(int l2 = k3 = s_all.indexOf("titre:", k2) + 6; l2 < s_all.length(); l2++)
            if(s_all.charAt(l2) == ';')
            {
                cardTitles[cardIndex] = s_all.substring(k3, l2);
                break;
            }

        int i3;
        for(int l3 = i3 = s_all.indexOf(cardKey, k2) + cardKey.length(); l3 < s_all.length(); l3++)
            if(s_all.charAt(l3) == ';')
            {
                cardTexts[cardIndex] = s_all.substring(i3, l3);
                break;
            }

        if(GameState.cheatEnabled)
        {
            int i5 = k2;
            boolean flag = true;
            int j6 = 0;
            while(flag)
            {
                // Collects consecutive bonus-carte entries into TarotGame.pickHistory. The loop goes
                // on while the character three places after the ';' is 'b'; anything else ends it.
                int k5 = s_all.indexOf(":", s_all.indexOf("bonus-carte", i5)) + 1;
                i5 = s_all.indexOf(";", k5);
                TarotGame.pickHistory[cardIndex][j6] = s_all.substring(k5, i5);
                flag = s_all.charAt(i5 + 3) == 'b';
                j6++;
            }
        }
        i2 = 0;
        for(int j4 = 0; j4 < s_bonus.length(); j4++)
            if(s_bonus.charAt(j4) == ',')
            {
                // Card 0 accepts any bonus id found among the selected cards and records it as
                // bonusCardId; cards 1 and 2 accept only the id in TarotGame.chosenCards[0].
                for(int j5 = 0; j5 < 3; j5++)
                    if(s_bonus.substring(i2, j4).equals(String.valueOf(TarotGame.chosenCards[j5])) && ((cardIndex == 1 || cardIndex == 2) && TarotGame.chosenCards[0] == Integer.parseInt(s_bonus.substring(i2, j4)) || cardIndex == 0))
                    {
                        if(cardIndex == 0)
                            bonusCardId = Integer.parseInt(s_bonus.substring(i2, j4));
                        String s3 = "bonus-carte" + s_bonus.substring(i2, j4) + ":";
                        int k6;
                        for(int l5 = k6 = s_all.indexOf(s3, k2) + s3.length(); l5 < s_all.length(); l5++)
                            if(s_all.charAt(l5) == ';')
                            {
                                // Several matching texts are joined with a single space.
                                if (bonusTexts[cardIndex].length() > 0) {
                                    bonusTexts[cardIndex] = bonusTexts[cardIndex].concat(" ");
                                }
                                bonusTexts[cardIndex] = bonusTexts[cardIndex].concat(s_all.substring(k6, l5));
                                TarotGame.revealed[cardIndex] = true;
                                GameState.scrollActive = true;
                                break;
                            }

                    }

                i2 = j4 + 1;
            }

        // Set even when the file was missing, so loadCard will not parse this position again.
        cardLoaded[cardIndex] = true;
    }

}
