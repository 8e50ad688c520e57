/*
 * Loads one tarot card's reading from a text resource into per-position slots, then draws either
 * one card's detail screen or all three readings. loadCard sets the shared cardIndex.
 * parseCardData then reads "/carte<id>.txt", cuts each keyed value at the next ';', and fills that
 * position's title, number, score, text and bonus text, loading the small card image along the
 * way. drawReading reads those slots according to GameState.state and uses cardIndex for the
 * single-card screen. Card 0 should be parsed after TarotGame.chosenCards is filled, because it
 * sets bonusCardId, which the card 0 scroll test compares against.
 */
package Tarot;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardReading
{
    public static String imageName = "";
    /**
     * Score for each position, parsed from the card file; drawReading turns it into a number and
     * colour of stars.
     */
    private static int[] cardScores = new int[3];
    public static Image[]cardImages = new Image[3];
    public static Image bonusImage;
    /**
     * Image base name for each position, kept so loadBonusImage can build the "/B_" file name for
     * any position.
     */
    public static String[] cardImageNames = {"", "", ""};

    /**
     * Set for a position only when parseCardData reaches its end; loadCard skips parsing while it
     * is true, and this class never clears it.
     */
    public static boolean[] cardLoaded = {false, false, false};
    /**
     * Flags for each position that decide, in drawReading, whether the bonus text scrolls are
     * shown.
     */
    public static boolean[] cardFlags = {false, false, false};
    public static String[] cardTexts;
    public static String[] bonusTexts;
    public static String[] cardTitles;
    public static String[] cardNumbers;
    /**
     * Position 0 to 2 shared by loading and drawing: loadCard sets it, parseCardData and
     * loadCardImage write into that slot, and the single-card screen shows it.
     */
    public static int cardIndex;
    public static int textY;
    /**
     * Stays -1 until card 0 finds one of its bonus ids among the selected cards; the card 0 scroll
     * is shown only when a flagged card 1 or 2 carries this id.
     */
    public static int bonusCardId;
    public static boolean reloadRequested = false;

    /**
     * Replaces the four text arrays with empty strings and clears bonusCardId; cardScores,
     * cardLoaded, cardFlags and the images keep their values.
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

        // Detail screen for the card at cardIndex: background, bonus picture, optional bonus
        // scroll, text band, title and number, category icon and star rating.
        case 140:
        {

            // Top of the bottom text line: screen height 320 minus one line height from
            // FontTable.fontHeight[0].
            int textBottom = 320 - FontTable.fontHeight[0];
            int textAtTop = 0;
            // The source y of height minus 320 copies the bottom 240x320 area of the background
            // onto the screen.
            Screen.drawImageClipped(g, 0, 0, TarotAssets.backgroundImage, 0, TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
            Screen.drawImageClipped(g, 9, 35, bonusImage, 0, 0, 82, 139);
            if(GameState.cheatEnabled)
            {

                // The count must be below 10 before it indexes pickHistory, and the scroll is
                // drawn only when that entry is non-null.
                if(TarotGame.pickCounts[cardIndex] < 10 && TarotGame.pickHistory[cardIndex][TarotGame.pickCounts[cardIndex]] != null)
                {
                    g.drawImage(TarotAssets.scrollImage, 120, 320 - FontTable.fontHeight[0] - TarotAssets.scrollImage.getHeight(), ((Graphics.HCENTER | Graphics.TOP)));
                    TextRenderer.drawText(120, 285, TarotGame.pickHistory[cardIndex][TarotGame.pickCounts[cardIndex]], g, 3, 1);
                }
            } else
            if(cardFlags[0])
            {
                // For card 0 the scroll needs a flagged card 1 or 2 whose selected card equals
                // bonusCardId; cards 1 and 2 need only non-empty bonus text.
                if(cardIndex == 0)
                {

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
                textAtTop = 0;
                Screen.drawWrappedImage(120, (textBottom - TarotAssets.textBackgroundImage.getHeight()) + FontTable.fontHeight[2], cardTexts[cardIndex], g, true, 0, 2, TarotAssets.backgroundImage);
                g.drawImage(TarotAssets.textBackgroundImage, 120, textBottom - TarotAssets.textBackgroundImage.getHeight(), ((Graphics.HCENTER | Graphics.TOP)));
                int titleY = 93;
                int numberY = 108;
                // Titles longer than 12 characters move the title up 9 and the number down 16, so
                // the title goes from 93 to 84 and the number from 108 to 124.
                if(cardTitles[cardIndex].length() > 12)
                {
                    titleY -= 9;
                    numberY += 16;
                }
                Screen.drawWrappedText(161, titleY, cardTitles[cardIndex], g, 1, 12);
                TextRenderer.drawText(161, numberY, cardNumbers[cardIndex], g, 3, 1);
            } else
            {
                textAtTop = 0;
                // Same test as the scroll display above; when a bonus scroll shows, the card text
                // starts at the top of the band, otherwise textAtTop stays 0 and it is centred.
                if(bonusTexts[cardIndex].length() > 0 && cardFlags[0] && (cardFlags[1] || cardFlags[2]) && (cardIndex == 0 && ((cardFlags[1] && TarotGame.chosenCards[1] == bonusCardId) || (cardFlags[2] && TarotGame.chosenCards[2] == bonusCardId)) || cardIndex == 1 || cardIndex == 2))
                {
                    Screen.drawWrappedImage(120, (textBottom - TarotAssets.textBackgroundImage.getHeight()) + FontTable.fontHeight[2], cardTexts[cardIndex], g, true, 0, 2, TarotAssets.backgroundImage);
                    textAtTop = 1;
                }
                if(textAtTop == 0)
                {
                    // centre the text vertically inside the text background
                    int textHeight = Screen.ceilDiv(cardTexts[cardIndex].length(), 22) * FontTable.fontHeight[0];
                    // Example: 50 characters give ceilDiv(50, 22) = 3 lines; if fontHeight[0] were
                    // 12, textHeight is 36 and a 60-pixel band starts the text 12 pixels down.
                    int textOffset = (TarotAssets.textBackgroundImage.getHeight() - textHeight) / 2;
                    Screen.drawWrappedImage(120, (textBottom - TarotAssets.textBackgroundImage.getHeight()) + textOffset, cardTexts[cardIndex], g, true, 0, 2, TarotAssets.backgroundImage);
                }
                g.drawImage(TarotAssets.textBackgroundImage, 120, textBottom - TarotAssets.textBackgroundImage.getHeight(), ((Graphics.HCENTER | Graphics.TOP)));
                int titleY = 93;
                int numberY = 108;
                if(cardTitles[cardIndex].length() > 12)
                {
                    titleY -= 9;
                    numberY += 16;
                }
                Screen.drawWrappedText(161, titleY, cardTitles[cardIndex], g, 1, 12);
                TextRenderer.drawText(161, numberY, cardNumbers[cardIndex], g, 3, 1);
            }
            Screen.drawFooterIds(g, -1, 8);
            GameState.drawSparkles(g);
            int frame;
            // Clamps pulseOffset to 0..2 so it indexes one of the three icon sheets; any other
            // value uses sheet 0.
            if(GameState.pulseOffset >= 0 && GameState.pulseOffset <= 2)
                frame = GameState.pulseOffset;
            else
                frame = 0;
            // Categories 4 to 8 pick a 28x26 cell at source x 112, 84, 28, 0 and 56; any other
            // category draws no icon.
            switch(GameState.category)
            {
            case 4:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[frame], 112, 0, 28, 26);
                break;

            case 5:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[frame], 84, 0, 28, 26);
                break;

            case 6:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[frame], 28, 0, 28, 26);
                break;

            case 7:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[frame], 0, 0, 28, 26);
                break;

            case 8:
                Screen.drawImageClipped(g, 147, 46, TarotAssets.iconImages[frame], 56, 0, 28, 26);
                break;
            }
            int starFrame = GameState.sparkleOffset;
            // Scores 3 and 4 give one star, 1 and 5 give two, 0 and 6 give three; the higher score
            // of each pair uses gold stars and the lower uses blue. Other scores draw no stars.
            switch(cardScores[cardIndex])
            {
            case 3:
            case 4:
                Screen.drawImageClipped(g, 149, 144, cardScores[cardIndex] != 4 ? TarotAssets.blueStarsImage : TarotAssets.goldStarsImage, GameState.sparkleOffset, 0, 24, 25);
                break;

            case 1:
            case 5:
                Image twoStars = cardScores[cardIndex] != 5 ? TarotAssets.blueStarsImage : TarotAssets.goldStarsImage;
                for(int star = 0; star < 2; star++)
                {
                    // x is (158 - star*48)/2 + 80, so star 0 lands at 159 and star 1 at 135, 24
                    // pixels apart and moving left.
                    Screen.drawImageClipped(g, ((158 - star * 48) + 0) / 2 + 82 - 2, 144, twoStars, starFrame, 0, 24, 25);
                    // Steps 24 pixels per star through a four-frame strip and wraps at 96; with
                    // sparkleOffset 72, star 0 shows frame 72 and star 1 shows frame 0.
                    starFrame = starFrame + 24 == 96 ? 0 : starFrame + 24;
                }

                break;

            case 0:
            case 6:
            {
                Image threeStars = cardScores[cardIndex] != 6 ? TarotAssets.blueStarsImage : TarotAssets.goldStarsImage;
                for(int star = 0; star < 3; star++)
                {
                    // x is (158 - star*48)/2 + 87, which places the three stars at 166, 142 and
                    // 118.
                    Screen.drawImageClipped(g, ((158 - star * 48) + 0) / 2 + 82 + 5, 144, threeStars, starFrame, 0, 24, 25);
                    starFrame = starFrame + 24 == 96 ? 0 : starFrame + 24;
                }

                break;
            }
            }
            // Set on every draw of this screen for the card shown.
            TarotGame.flipped[cardIndex] = true;
            break;
        }

        // Summary screen with all three texts, in the order card 1, card 0, card 2, each followed
        // by its bonus line or pickHistory entry.
        case 150:
            int extraLines = 0;
            int lineCount = 0;
            // Total line count of all three texts at 22 characters per line, used to centre the
            // block vertically; extraLines is always 0, so it adds nothing.
            for(int card = 0; card < 3; card++)
                lineCount += Screen.ceilDiv(cardTexts[card].length(), 22);

            // Example: 9 lines with fontHeight[0] of 12 give (320 - 108)/2 - 8 = 98.
            int blockY = ((320 - lineCount * FontTable.fontHeight[0]) + extraLines * FontTable.fontHeight[0]) / 2 - 8;
            Screen.drawImageClipped(g, 0, 0, TarotAssets.backgroundImage, 0, TarotAssets.backgroundImage.getHeight() - 320, 240, 320);
            Screen.drawWrappedImage(120, blockY, cardTexts[1], g, true, 0, 2, TarotAssets.backgroundImage);
            if(GameState.cheatEnabled)
                TextRenderer.drawText(120, textY, TarotGame.pickHistory[1][TarotGame.pickCounts[1]], g, 3, 1);
            else
            if(bonusTexts[1].length() > 0)
                TextRenderer.drawText(120, textY, bonusTexts[1], g, 3, 1);
            // textY is a static field that this case only increases by 15 per text, so its value
            // carries over from earlier calls and the constructor.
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
     * Sets cardIndex even when the position is already loaded, so the draw code shows that
     * position. Parsing happens only on the first load of each position, and any exception,
     * including a NumberFormatException from the score, is printed and leaves cardLoaded false.
     */
    public final void loadCard(int cardId, int position)
    {
        try
        {
            cardIndex = position;
            if(!cardLoaded[cardIndex])
            {
                String fileName = "carte" + cardId;
                parseCardData(fileName); //need to load the card
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores imageName for the current position before loading "/S_<name>.png"; if the file cannot
     * be read, the name is still recorded and the previous image stays.
     */
    private static void loadCardImage()
    {
        try
        {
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
     * Each field is found by indexOf of its key plus the key length and runs up to the next ';'.
     * If a key is absent, indexOf gives -1, so the scan starts at the key length minus one.
     * Results go into the slots at cardIndex.
     */
    private void parseCardData(String fileName)
    {
        String cardKey = "";
        String category = "";
        String content = "";
        String bonusIds = "";
        try
        {
            InputStream stream = getClass().getResourceAsStream("/" + fileName + ".txt");
            // Only what one read returns, at most 5000 bytes, is parsed; unused buffer bytes end
            // up as NUL characters at the end of content. If the file cannot be opened, content
            // stays empty and the searches below find nothing.
            byte buffer[] = new byte[5000];
            stream.read(buffer);
            content = new String(buffer);
            stream.close();
        }
        catch(Exception e) { }

        // Only categories 4 to 8 set a category word and text key; for any other category both
        // stay empty.
        switch(GameState.category)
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
        int imageStart;
        for(int end = imageStart = content.indexOf("image:") + 6; end < content.length(); end++)
            if(content.charAt(end) == ';')
            {
                imageName = content.substring(imageStart, end);
                loadCardImage();
                break;
            }

        int numberStart;
        for(int end = numberStart = content.indexOf("number:") + 7; end < content.length(); end++)
            if(content.charAt(end) == ';')
            {
                cardNumbers[cardIndex] = content.substring(numberStart, end);
                break;
            }

        int scoreStart;
        // The score search starts at numberStart and skips the category word plus one character;
        // parseInt of a non-numeric value throws out to loadCard.
        for(int end = scoreStart = content.indexOf(category, numberStart) + category.length() + 1; end < content.length(); end++)
            if(content.charAt(end) == ';')
            {
                cardScores[cardIndex] = Integer.parseInt(content.substring(scoreStart, end));
                break;
            }

        int bonusStart;
        for(int end = bonusStart = content.indexOf("carte-bonus:") + 12; end < content.length(); end++)
            if(content.charAt(end) == ';')
            {
                // A trailing comma is added so every id, the last one included, ends with ','; for
                // example "3,7" becomes "3,7,".
                bonusIds = content.substring(bonusStart, end) + ',';
                break;
            }

        int idStart = 0;
        // For the first card only, keep the bonus ids that equal one of the three selected cards;
        // matches counts them.
        if(cardIndex == 0)
        {
            // matchedIds collects, in bonus-list order, each id that equals a selected card, and
            // each match adds one to matches.
            int matches = 0;
            String matchedIds = "";
            for(int idEnd = 0; idEnd < bonusIds.length(); idEnd++)
                if(bonusIds.charAt(idEnd) == ',')
                {
                    for(int slot = 0; slot < 3; slot++)
                        if(bonusIds.substring(idStart, idEnd).equals(String.valueOf(TarotGame.chosenCards[slot])))
                        {
                            matchedIds = matchedIds.concat(bonusIds.substring(idStart, idEnd)).concat(",");
                            matches++;
                        }

                    idStart = idEnd + 1;
                }

            // several matching bonus cards: keep one of them at random
            if(matches > 1)
            {
                // Positions in matchedIds count from 0 at its first id.
                int chosen = Screen.randomIndex(2, TarotGame.random);
                int count = 0;
                int start = 0;
                // Walks the comma-ended ids in matchedIds and reduces bonusIds to the one at
                // position chosen; if no position matches, bonusIds keeps the full list.
                for(int end = 0; end < matchedIds.length(); end++)
                {
                    if(matchedIds.charAt(end) != ',')
                        continue;
                    if(count == chosen)
                    {
                        bonusIds = matchedIds.substring(start, end).concat(",");
                        break;
                    }
                    count++;
                    start = end + 1;
                }

            }
        }

        // The title and text searches start here, so they take the entries after the language
        // marker instead of earlier ones; a missing marker gives 2.
        int sectionStart = content.indexOf("-" + GameState.langCode + "-") + 3;
        int titleStart;
        for(int end = titleStart = content.indexOf("titre:", sectionStart) + 6; end < content.length(); end++)
            if(content.charAt(end) == ';')
            {
                cardTitles[cardIndex] = content.substring(titleStart, end);
                break;
            }

        int textStart;
        // The text key is "text-<category>:", so the text matches the current reading category.
        for(int end = textStart = content.indexOf(cardKey, sectionStart) + cardKey.length(); end < content.length(); end++)
            if(content.charAt(end) == ';')
            {
                cardTexts[cardIndex] = content.substring(textStart, end);
                break;
            }

        if(GameState.cheatEnabled)
        {
            int entryEnd = sectionStart;
            boolean moreEntries = true;
            int entry = 0;
            while(moreEntries)
            {
                // Collects consecutive bonus-carte entries into TarotGame.pickHistory. The loop goes
                // on while the character three places after the ';' is 'b'; anything else ends it.
                int entryStart = content.indexOf(":", content.indexOf("bonus-carte", entryEnd)) + 1;
                entryEnd = content.indexOf(";", entryStart);
                // entry restarts at 0 on each parse, so this position's pickHistory row is
                // overwritten from its start.
                TarotGame.pickHistory[cardIndex][entry] = content.substring(entryStart, entryEnd);
                moreEntries = content.charAt(entryEnd + 3) == 'b';
                entry++;
            }
        }
        idStart = 0;
        for(int idEnd = 0; idEnd < bonusIds.length(); idEnd++)
            if(bonusIds.charAt(idEnd) == ',')
            {
                // Card 0 accepts any bonus id found among the selected cards and records it as
                // bonusCardId; cards 1 and 2 accept only the id in TarotGame.chosenCards[0].
                for(int slot = 0; slot < 3; slot++)
                    if(bonusIds.substring(idStart, idEnd).equals(String.valueOf(TarotGame.chosenCards[slot])) && ((cardIndex == 1 || cardIndex == 2) && TarotGame.chosenCards[0] == Integer.parseInt(bonusIds.substring(idStart, idEnd)) || cardIndex == 0))
                    {
                        // Only card 0 records bonusCardId; when several ids match, the last one
                        // found wins.
                        if(cardIndex == 0)
                            bonusCardId = Integer.parseInt(bonusIds.substring(idStart, idEnd));
                        String bonusKey = "bonus-carte" + bonusIds.substring(idStart, idEnd) + ":";
                        int bonusTextStart;
                        for(int end = bonusTextStart = content.indexOf(bonusKey, sectionStart) + bonusKey.length(); end < content.length(); end++)
                            if(content.charAt(end) == ';')
                            {
                                // A second or later bonus text is joined to the earlier one with
                                // one space; the text is appended to what the slot already holds,
                                // which only the constructor resets.
                                if (bonusTexts[cardIndex].length() > 0) {
                                    bonusTexts[cardIndex] = bonusTexts[cardIndex].concat(" ");
                                }
                                bonusTexts[cardIndex] = bonusTexts[cardIndex].concat(content.substring(bonusTextStart, end));
                                // Any appended bonus text marks the position revealed and sets
                                // GameState.scrollActive.
                                TarotGame.revealed[cardIndex] = true;
                                GameState.scrollActive = true;
                                break;
                            }

                    }

                idStart = idEnd + 1;
            }

        // Reached only when no exception was thrown, so a failed score parse lets the next
        // loadCard try this position again.
        cardLoaded[cardIndex] = true;
    }

}
