/*
 * Draws menu and text screens about a centre of x 120 and y 160, with soft-key labels on y 320. It
 * covers title or string rows with a star-framed selected entry, paged text with star-marked lines
 * and blinking scroll arrows, word-wrapped text and a loading gauge, plus small array, random and
 * arithmetic helpers. All text goes through TextRenderer, and every sprite goes through
 * drawImageClipped, which shows one frame of a sheet and then restores the caller's clip.
 * drawPagedText advances GameState.sparkleOffset, the sheet column that drawLabel also reads, and
 * drawWrappedText leaves CardReading.textY just below its last line.
 */
package Tarot;

public final class Screen
{
    /**
     * Moves each byte one slot toward the end and wraps the last one to index 0, so {1, 2, 3}
     * becomes {3, 1, 2}. The downward loop reads each slot before it overwrites it.
     */
    public static void  rotateRight( byte[] params)
    {
        byte tmp= params[( params.length- 1)];
        for( int i= ( params.length- 1); i> 0; i--)
        {
            params[i]= params[( i- 1)];
        }
        params[0]= tmp;
    }

    /**
     * Inverse of rotateRight: {1, 2, 3} becomes {2, 3, 1}, and a one-element array is left
     * unchanged.
     */
    public static void  rotateLeft( byte[] params)
    {
        byte tmp= params[0];
        for( int i= 0; i< ( params.length- 1); i++)
        {
            params[i]= params[( i+ 1)];
        }
        params[( params.length- 1)]= tmp;
    }

    /**
     * Draws rowLength titles, picked by the ids in titleIds from the current language's titleTable
     * row, as a column centred on x 120. Entry selectedTitle gets the star label and font type 1,
     * and the rest get font type 0. When showArrows is set, arrows blink leaderOffset pixels
     * beyond the row.
     */
    public static void  drawTitleRow(javax.microedition.lcdui.Graphics g, byte[] titleIds, int selectedTitle, int spacing, int yoffset, int rowLength, boolean showArrows, int leaderOffset, int clock)
    {
        int topY= 0;
        int bottomY= 0;
        int y= 0;
        for( int i= 0; i< rowLength; i++)
        {
            // The row is centred on 160 minus yoffset. With 3 titles, fontHeight[0] of 10 and
            // spacing 4, the block is 38 high, so the titles sit at 141, 155 and 169 before
            // yoffset is subtracted.
            y= ( 160- yoffset- ( ( ( rowLength* FontTable.fontHeight[0])+ ( ( rowLength- 1)* spacing))>>
                  1)+ ( i* ( spacing+ FontTable.fontHeight[0])));
            if( i== selectedTitle)
            {
                drawLabel( g, y, TarotAssets.titleTable[Tarot.GameState.selectedLang][titleIds[i]]);
            }
            // Anchor 3 centres the text both ways on (120, y), so y is the middle of each title's
            // glyph row.
            TextRenderer.drawTitle( 120, y, titleIds[i], g, 3, ( selectedTitle== i ? 1 : 0));
            // topY keeps the top edge of the first title and bottomY the bottom edge of the
            // last one, for the arrows. With a single title, bottomY stays 0.
            if( i== 0)
            {
                topY= ( y- ( FontTable.fontHeight[0]>> 1));
            }
            else
            {
                if( i== ( rowLength- 1))
                {
                    bottomY= ( y+ ( FontTable.fontHeight[0]>> 1));
                }
            }
        }
        if( showArrows)
        {
            drawArrows( g, topY, bottomY, leaderOffset, clock);
        }
    }

    /**
     * Uses the same layout as drawTitleRow for literal strings, without arrows; selectedButton
     * gets the star label and font type 1.
     */
    public static void  drawStringRow(javax.microedition.lcdui.Graphics g, String[] text, int selectedButton, int spacing, int yoffset, int rowLength)
    {
        int y= 0;
        for( int i= 0; i< rowLength; i++)
        {
            y= ( 160- yoffset- ( ( ( rowLength* FontTable.fontHeight[0])+ ( ( rowLength- 1)* spacing))>>
                  1)+ ( i* ( spacing+ FontTable.fontHeight[0])));
            if( i== selectedButton)
            {
                drawLabel( g, y, text[i]);
            }
            TextRenderer.drawText( 120, y, text[i], g, 3, ( selectedButton== i ? 1 : 0));
        }
    }

    private static void  drawLabel( javax.microedition.lcdui.Graphics g, int y, String text)
    {
        // Stars frame the label on both sides. The left 13 px of sprite end 3 px before the text
        // and the right 12 px start 4 px after it. Both are 25 high and centred on y.
        drawImageClipped( g, 120- TextRenderer.measureWidth( text, 1)/ 2- 13- 3, y- 12, TarotAssets.goldStarsImage, Tarot.GameState.sparkleOffset, 0, 13, 25);
        // With text 50 px wide, the text spans x 95 to 145, so the left piece covers 79 to 91 and
        // the right piece starts at 149. The right piece reads sheet column sparkleOffset + 12, so
        // both halves animate together.
        drawImageClipped( g, 120+ TextRenderer.measureWidth( text, 1)/ 2+ 1+ 3, y- 12, TarotAssets.goldStarsImage, ( Tarot.GameState.sparkleOffset+ 12), 0, 12, 25);
    }

    // Counts the lines of the text.
    private static int  countLines( String text)
    {
        // Starting at 1 counts text without a newline as one line; a trailing newline adds an
        // empty line, so "a\nb\n" counts 3.
        int subCount= 1;
        for( int i= 0; i< text.length(); i++)
        {
            if( text.charAt(i)== '\n')
            {
                subCount++;
            }
        }
        return subCount;
    }

    /**
     * Rebuilds text[stringIndex] with one slot per line of stringArray[stringIndex][stringLine]
     * and fills it from the newline-separated pieces. Only pieces that end in a newline are
     * copied, so the slot after the last newline stays null: "ab\ncd\n" gives {"a", "c", null}.
     * With ignoreFormatting, a copied line that starts with '<' loses its first 7 characters.
     */
    public static void  splitLines( String[][] text, String[][] stringArray, int stringLine, boolean ignoreFormatting, int stringIndex)
    {
        text[stringIndex]= new String[Screen.countLines( stringArray[stringIndex][stringLine])];
        int offset= 0;
        int position= 0;
        for( int i= 0; i< ( text[stringIndex].length- 1); i++)
        {
            // the character before each line break is dropped
            position= ( stringArray[stringIndex][stringLine].indexOf("\n", offset)- 1);
            String line= stringArray[stringIndex][stringLine].substring(offset, position);
            if( ignoreFormatting)
            {
                if( ( line.length()!= 0&& line.charAt(0)== '<'))
                {
                    line= line.substring(7);
                }
            }
            text[stringIndex][i]= line;
            offset= ( stringArray[stringIndex][stringLine].indexOf("\n", offset)+ 1);
        }
    }

    private static void  drawArrows(javax.microedition.lcdui.Graphics g, int topY, int bottomY, int offset, int clock)
    {
        // Arrows show while clock % 10 is 0 to 4 and hide for 5 to 9, so they blink every ten
        // ticks.
        if( ( clock% 10)< 5)
        {
            // The up arrow is the first 12 px of the sheet and the down arrow the next 12. Each
            // sits offset pixels beyond the edge of the row.
            drawImageClipped( g, 114, topY- 13- offset, TarotAssets.arrowsImage, 0, 0, 12, 13);
            drawImageClipped( g, 114, bottomY+ offset, TarotAssets.arrowsImage, 12, 0, 12, 13);
        }
    }

    /**
     * Draws title ids as soft-key labels in font type 0, with glyph bottoms on y 320. leftId
     * starts at x 0, rightId is right-aligned to end at x 240, and -1 leaves that side empty.
     */
    public static void  drawFooterIds(javax.microedition.lcdui.Graphics g, int leftId, int rightId)
    {
        if( leftId!= -1)
        {
            TextRenderer.drawTitle( 0, 320, leftId, g, 0, 0);
        }
        if( rightId!= -1)
        {
            TextRenderer.drawTitle( ( 240-
              TextRenderer.titleWidth( rightId, 0)), 320, rightId, g, 0, 0);
        }
    }

    /**
     * Works like drawFooterIds for strings, with null meaning no label.
     */
    public static void  drawFooter(javax.microedition.lcdui.Graphics g, String buttonLeft, String buttonRight)
    {
        if( buttonLeft!= null)
        {
            TextRenderer.drawText( 0, 320, buttonLeft, g, 0, 0);
        }
        if( buttonRight!= null)
        {
            TextRenderer.drawText( ( 240-
              TextRenderer.textWidth( buttonRight, 0)), 320, buttonRight, g, 0, 0);
        }
    }

    /**
     * Draws page textPage of pagedText, linesPerPage lines to a page, centred on x 120 about y 160
     * minus yOffset; the last array element is never drawn. Line k of the page has its glyph
     * bottom at 160 - blockOffset + k * (lineSpacing + fontHeight) + fontHeight / 2. In states 60,
     * 70 and 85, blinking arrows mark earlier and later pages.
     */
    public static void  drawPagedText( int textPage, String[] pagedText, int lineSpacing, javax.microedition.lcdui.Graphics g, int linesPerPage, int yOffset, int arrowUpY, int arrowDownY, int fontIndex, int textMode, int clock)
    {
        // With 12 elements, 5 lines per page and page 2, pageLines is min(15, 11) - 10 = 1.
        int pageLines= Math.min(
          ( textPage* linesPerPage+ linesPerPage), ( pagedText.length-
          1))- textPage* linesPerPage;
        // This is half the block height plus yOffset. For example, 5 lines of height 10 with
        // spacing 4 give (50 + 16) / 2 = 33, so with yOffset 0 the first glyph bottom is at 160 -
        // 33 + 5 = 132.
        int blockOffset= ( pageLines* FontTable.fontHeight[fontIndex]+ ( pageLines-
          1)* lineSpacing)/ 2+ yOffset;
        int x= 0;
        for( int i= ( textPage* linesPerPage); ( i< ( pagedText.length- 1)
          && i< ( ( textPage* linesPerPage)+ linesPerPage)); i++)
        {
            if( textMode!= -50)
            {
                if( textMode== 70)
                {
                    if( i== 0)
                    {
                        TextRenderer.drawText( 120, ( 160- blockOffset+ ( ( i- ( textPage* linesPerPage))* ( lineSpacing+
                          FontTable.fontHeight[fontIndex]))+ FontTable.fontHeight[fontIndex]/ 2),
                          ( pagedText[i]+ " "+ Tarot.GameState.appVersion), g, 33, fontIndex);
                        continue;
                    }
                    TextRenderer.drawText( 120, ( 160- blockOffset+ ( ( i- ( textPage* linesPerPage))* ( lineSpacing+
                      FontTable.fontHeight[fontIndex]))+ FontTable.fontHeight[fontIndex]/ 2), pagedText[i], g, 33, fontIndex);
                    continue;
                }
                if( i== 1)
                {
                    if( textMode== 160)
                    {
                        TextRenderer.drawText( 120, ( 160- blockOffset+ ( ( i- ( textPage* linesPerPage))* ( lineSpacing+
                          FontTable.fontHeight[fontIndex]))+ FontTable.fontHeight[fontIndex]/ 2),
                          ( pagedText[i]+ Tarot.GameState.appTag), g, 33, fontIndex);
                        continue;
                    }
                    TextRenderer.drawText( 120, ( 160- blockOffset+ ( ( i- ( textPage* linesPerPage))* ( lineSpacing+
                      FontTable.fontHeight[fontIndex]))+ FontTable.fontHeight[fontIndex]/ 2), pagedText[i], g, 33, fontIndex);
                    continue;
                }
                // A line of the form "<d>text" is a star line. The three-character marker is
                // dropped, digit 1 draws three blue stars, digit 2 draws three gold ones, and the
                // text is left-aligned 72 px after the first star.
                if( pagedText[i].length()> 2&& pagedText[i].substring(
                  0, 1).equals("<")&& pagedText[i].substring(2, 3).equals(">"))
                {
                    if( pagedText[i].substring(
                      1, 2).equals("1"))
                    {
                        // The stars and the text are centred as one group: text 96 px wide gives x
                        // = (240 - 168) / 2 = 36, with stars at 36, 60 and 84 and the text from
                        // 108.
                        x= ( ( 240- ( ( 3* 24)+
                          TextRenderer.textWidth( pagedText[i].substring(
                          3), fontIndex)))/ 2);
                        for( int j= 0; j< 3; j++)
                        {
                            drawImageClipped( g, x+ ( j* 24), ( 160- blockOffset+
                              ( ( i- ( textPage* linesPerPage))* ( lineSpacing+ FontTable.fontHeight[fontIndex]))+
                              FontTable.fontHeight[fontIndex]/ 2)- 25, TarotAssets.blueStarsImage, Tarot.GameState.sparkleOffset, 0, 24, 25);
                        }
                    }
                    else
                    {
                        if( pagedText[i].substring(
                          1, 2).equals("2"))
                        {
                            for( int k= 0; k< 3; k++)
                            {
                                drawImageClipped( g, x+ ( k* 24), ( 160- blockOffset+ ( ( i- ( textPage*
                                  linesPerPage))* ( lineSpacing+ FontTable.fontHeight[fontIndex]))+
                                  FontTable.fontHeight[fontIndex]/ 2)- 25, TarotAssets.goldStarsImage, Tarot.GameState.sparkleOffset, 0, 24, 25);
                            }
                        }
                    }
                    // Each star line moves sparkleOffset on by one 24 px frame, cycling 0, 24, 48,
                    // 72, which animates both these stars and drawLabel's.
                    Tarot.GameState.sparkleOffset= ( Tarot.GameState.sparkleOffset+
                      24== 96 ? 0 : ( Tarot.GameState.sparkleOffset+ 24));
                    // Anchor 36 falls to TextRenderer's default case, so the text is left-aligned
                    // at x + 72 with its glyph bottom on the line's y.
                    TextRenderer.drawText( ( x+ 72), ( 160- blockOffset+
                      ( ( i- ( textPage* linesPerPage))* ( lineSpacing+ FontTable.fontHeight[fontIndex]))+
                      FontTable.fontHeight[fontIndex]/ 2), pagedText[i].substring(
                      3), g, 36, fontIndex);
                    continue;
                }
            }
            TextRenderer.drawText( 120, ( 160- blockOffset+ ( ( i- ( textPage* linesPerPage))* ( lineSpacing+
              FontTable.fontHeight[fontIndex]))+ FontTable.fontHeight[fontIndex]/ 2), pagedText[i], g, 33, fontIndex);
        }
        // Scroll arrows appear only in states 60, 70 and 85, and they blink like drawArrows.
        switch( Tarot.GameState.state)
        {
            case 70:
            case 60:
                {
                    if( ( clock% 10)< 5)
                    {
                        if( textPage> 0)
                        {
                            drawImageClipped( g, 114, arrowUpY, TarotAssets.arrowsImage, 0, 0, 12, 13);
                        }
                        // With 12 elements at 5 per page, (12 - 2) / 5 = 2, so the down arrow
                        // shows on pages 0 and 1 but not on the last page, 2.
                        if( textPage< ( ( pagedText.length- 2)/ linesPerPage))
                        {
                            drawImageClipped( g, 114, arrowDownY, TarotAssets.arrowsImage, 12, 0, 12, 13);
                        }
                    }
                    break;
                }
            case 85:
                {
                    if( ( clock% 10)< 5)
                    {
                        if( textPage> 0)
                        {
                            drawImageClipped( g, 114, arrowUpY, TarotAssets.arrowsImage, 0, 0, 12, 13);
                        }
                        if( textPage< ( ( pagedText.length- 2)/ linesPerPage))
                        {
                            drawImageClipped( g, 114, arrowDownY, TarotAssets.arrowsImage, 12, 0, 12, 13);
                        }
                    }
                    break;
                }
        }
    }

    /**
     * Shows the width-by-height frame found at (x2, y2) in sprite at position (x0, y0). It sets
     * the clip to the destination rectangle and draws the whole sheet shifted by -x2, -y2. setClip
     * replaces the caller's clip, so the old clip is saved first and restored afterward. A null
     * sprite draws nothing.
     */
    public static final void  drawImageClipped(javax.microedition.lcdui.Graphics g, int x0, int y0, javax.microedition.lcdui.Image sprite, int x2, int y2, int width, int height)
    {
        int clipX= g.getClipX();
        int clipY= g.getClipY();
        int clipW= g.getClipWidth();
        int clipH= g.getClipHeight();
        g.setClip(x0, y0, width, height);
        if( sprite!= null)
        {
            g.drawImage(sprite, ( x0- x2), ( y0- y2), ( javax.microedition.lcdui.Graphics.TOP|
              javax.microedition.lcdui.Graphics.LEFT));
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * r.nextInt() % bound lies strictly between -bound and bound, so the result is in 0 to bound -
     * 1: -7 % 5 is -2, which gives 2. A bound of 0 throws ArithmeticException.
     */
    public static final int  randomIndex(int bound, java.util.Random r)
    {
        return Math.abs(( r.nextInt()% bound));
    }

    /**
     * Rounds the quotient up for non-negative x and positive y: (7 + 2) / 3 = 3, and (6 + 2) / 3 =
     * 2.
     */
    public static final int  ceilDiv(int x, int y)
    {
        return ( x+ ( y- 1))/ y;
    }

    public static final void  runGc()
    {
        System.gc();
    }

    public static final void  drawWrappedImage(int x, int y, String text, javax.microedition.lcdui.Graphics g, boolean flip, int transform, int fontIndex, javax.microedition.lcdui.Image image)
    {
        Screen.drawWrappedText(x, y, text, g, fontIndex, -1);
    }

    /**
     * Breaks text at spaces into lines of about numChars characters, each centred on x and 15 px
     * below the one before, starting at y; wrapLength -1 means 22. Text within numChars, or with
     * no space at all, stays on one line. CardReading.textY ends 15 px below the last line.
     */
    public static final void  drawWrappedText(int x, int y, String text, javax.microedition.lcdui.Graphics g, int fontIndex, int wrapLength)
    {
        boolean noSpace= true;
        int lineIndex= 0;
        int numChars= 22;
        if( wrapLength!= -1)
        {
            numChars= wrapLength;
        }
        if( ( text.length()> numChars))
        {
            //longer than presumed string line length
            for( int i= 0; i< text.length(); i++)
            {
                if( text.charAt(i)== ' ')
                {
                    noSpace= false;
                }
            }
            if( !noSpace)
            {
                //spaces found
                while( ( text.length()> numChars))
                {
                    //longer than string length in parameter
                    if( ( text.toUpperCase()).charAt(( numChars- 1))== ' ')
                    {
                        //last char a space
                        for( int i= ( numChars- 1); i> 0; i--)
                        {
                            if( ( text.toUpperCase()).charAt(i)== ' ')
                            {
                                TextRenderer.drawText( x, ( y+ ( lineIndex* 15)), text.substring(0, i), g, 3, fontIndex);
                                text= text.substring(( i+ 1), text.length());
                                break;
                            }
                        }
                    }
                    else
                    {
                        // This branch is taken when no space lies at indexes 1 to numChars - 1 and
                        // the character at numChars is not a space, so the first word overruns the
                        // line.
                        if( text.lastIndexOf(' ', ( numChars- 1))<= 0&& text.charAt(numChars)!= ' ')
                        {
                            // With no such space the first word takes a line of its own, and text
                            // with no later space is left whole for the last line.
                            int next= text.indexOf(' ', numChars);
                            if( next== -1)
                            {
                                break;
                            }
                            TextRenderer.drawText( x, ( y+ ( lineIndex* 15)), text.substring(0, next), g, 3, fontIndex);
                            text= text.substring(( next+ 1), text.length());
                        }
                        else if( ( text.toUpperCase()).charAt(numChars)
                          != ' ')
                        {
                            for( int j= ( numChars- 1); j> 0; j--)
                            {
                                if( ( text.toUpperCase()).charAt(j)== ' ')
                                {
                                    TextRenderer.drawText( x, ( y+ ( lineIndex* 15)), text.substring(0, j), g, 3, fontIndex);
                                    text= text.substring(( j+ 1), text.length());
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // Here the character at numChars is a space, so exactly numChars
                            // characters fit and the space is dropped: "abcde fg" draws "abcde"
                            // and keeps "fg".
                            TextRenderer.drawText( x, ( y+ ( lineIndex* 15)), text.substring(0, numChars), g, 3, fontIndex);
                            text= text.substring(( numChars+ 1), text.length());
                        }
                    }
                    lineIndex++;
                }
                // The remainder becomes the last line; three lines starting at y 100 leave textY
                // at 145.
                TextRenderer.drawText( x, ( y+ ( lineIndex* 15)), text, g, 3, fontIndex);
                Tarot.CardReading.textY= ( y+ ( ( lineIndex+ 1)* 15));
                return;
            }
        }
        TextRenderer.drawText( x, y, text, g, 3, fontIndex);
        Tarot.CardReading.textY= ( y+ 15);
    }

    /**
     * Fills a backColor box, outlines it in borderColor and fills gauge percent of width in
     * barColor, clamped to the full width. For example, width 200 at gauge 37 gives 74, which is a
     * 73 px fill inside the border. The loading label is centred at (120, 290) whatever x and y
     * are.
     */
    public static final void  drawGauge(javax.microedition.lcdui.Graphics g, int x, int y, int width, int height, int gauge, int borderColor, int backColor, int barColor)
    {
        int j= ( ( gauge* width)/ 100);
        g.setColor(backColor);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        g.drawRect(x, y, width, ( height- 1));
        if( j>= width)
        {
            j= width;
        }
        g.setColor(barColor);
        g.fillRect( ( x+ 1), ( y+ 1), ( j- 1), ( height- 2));
        TextRenderer.drawText( 120, 290, TarotAssets.loadingLabels[Tarot.GameState.selectedLang], g, 3, 0);
    }
}
