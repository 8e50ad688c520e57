/*
 * Draws the screen's recurring layouts, centred on x 64: vertical menus with an animated marker
 * around the selected entry, paged and word-wrapped text, bottom-edge captions and a progress bar.
 * All text goes through FontRenderer. Sprite frames go through drawImageClipped, which crops a
 * sheet by moving the clip rectangle. State is shared through statics: Game.animFrame picks marker
 * frames and is advanced by drawPagedText, and drawWrappedText stores where its text ended in
 * Layout.textBottom.
 */
package Tarot;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenRenderer {

    /**
     * Moves each element one slot right and wraps the last one to the front, so {1, 2, 3} becomes
     * {3, 1, 2}. The array must hold at least one element.
     */
    public static void rotateRight(byte[] byteArray) {
        byte tempByte = byteArray[byteArray.length - 1];
        for (int r = byteArray.length - 1; r > 0; r--) {
            byteArray[r] = byteArray[r - 1];
        }
        byteArray[0] = tempByte;
    }

    /**
     * The inverse of rotateRight: {1, 2, 3} becomes {2, 3, 1}.
     */
    public static void rotateLeft(byte[] byteArray) {
        byte tempByte = byteArray[0];
        for (int r = 0; r < byteArray.length - 1; r++) {
            byteArray[r] = byteArray[r + 1];
        }
        byteArray[byteArray.length - 1] = tempByte;
    }

    /**
     * Each deck entry is an index into the text tables. The whichcard row is drawn in font 1
     * between markers, and the other rows in font 0.
     */
    public static void drawCardSpread(Graphics g, byte[] deck, int whichcard, int gap, int shift, int cards, boolean animated, int animation1, int animation2) {
        int loopcounter = 0;
        int xstart = 0;
        int xend = 0;
        int xpos = 0;
        for (loopcounter = 0; loopcounter < cards; loopcounter++) {
            // xpos is the vertical centre of row loopcounter. The whole block of rows and gaps is
            // centred on 64 minus shift. With 3 cards, a font height of 8 and a gap of 4, the
            // block is 32 high and the rows sit at 48, 60 and 72.
            xpos = 64 - shift - (((cards * FontData.heights[0]) + ((cards - 1) * gap)) >> 1) + (loopcounter * (gap + FontData.heights[0]));
            if (loopcounter == whichcard) {
                // Here Game.language indexes texts directly, with no fallback to table 0, so it
                // must not be negative.
                drawArrowLabel(g, xpos, new String(Resources.texts[Game.language][deck[loopcounter]]));
            }
            // card name
            FontRenderer.drawStringAt(64, xpos, deck[loopcounter], g,
                    FontRenderer.ALIGN_CENTER, (whichcard == loopcounter) ? 1 : 0);
            // xstart and xend hold the top edge of the first row and the bottom edge of the last,
            // where the blinking arrows go. With a single card only xstart is set, and xend stays
            // 0.
            if (loopcounter == 0) {
                xstart = xpos - (FontData.heights[0] >> 1);
            } else if (loopcounter == cards - 1) {
                xend = xpos + (FontData.heights[0] >> 1);
            }
        }
        if (animated) {
            drawBlinkArrows(g, xstart, xend, animation1, animation2);
        }
    }

    /**
     * Uses the same vertical layout as drawCardSpread, but takes literal labels and draws no
     * arrows.
     */
    public static void drawOptionRow(Graphics g, String[] options, int whichoption, int gap, int shift, int opts) {
        int loopcounter = 0;
        int xpos = 0;
        for (loopcounter = 0; loopcounter < opts; loopcounter++) {
            xpos = 64 - shift - (((opts * FontData.heights[0]) + ((opts - 1) * gap)) >> 1) + (loopcounter * (gap + FontData.heights[0]));
            if (loopcounter == whichoption) {
                drawArrowLabel(g, xpos, options[loopcounter]);
            }
            FontRenderer.drawFormattedText(64, xpos, options[loopcounter], g,
                    FontRenderer.ALIGN_CENTER, (whichoption == loopcounter) ? 1 : 0);
        }
    }

    /**
     * A 7-pixel frame ends 2 pixels left of the label's font-1 width, and a 6-pixel frame starts 3
     * pixels right of it. Both are 11 high and centred on ypos.
     */
    private static void drawArrowLabel(Graphics g, int ypos, String text) {
        drawImageClipped(g, 64 - (FontRenderer.measureText(text, 1) / 2) - 7 - 2, ypos - 5, Resources.markerImage, Game.animFrame, 0, 7, 11);
        drawImageClipped(g, 64 + (FontRenderer.measureText(text, 1) / 2) + 1 + 2, ypos - 5, Resources.markerImage, Game.animFrame + 6, 0, 6, 11);
    }

    /**
     * Counts newlines plus one, so "" gives 1 and "a\nb" gives 2.
     */
    private static int countLines(String text) {
        int linecount = 1;
        for (int s = 0; s < text.length(); s++) {
            if (text.charAt(s) == '\n') {
                linecount++;
            }
        }
        return linecount;
    }

    /**
     * Fills every slot except the last one of the new array. Each line ends one character before
     * its newline, so that character is dropped, and a line must hold at least one character
     * before its newline. The slot after the last newline stays null, which matches drawPagedText
     * stopping before an array's final slot. With cutbrackets, a line starting with '<' loses its
     * first 7 characters.
     */
    public static void splitLines(String[][] stringarray, String[][] sourcearray, int arraypos, boolean cutbrackets, int setup) {
        int nextoffset = 0;
        stringarray[setup] = new String[ScreenRenderer.countLines(sourcearray[setup][arraypos])];
        for (int i = 0; i < stringarray[setup].length - 1; i++) {
            String s = sourcearray[setup][arraypos].substring(nextoffset, sourcearray[setup][arraypos].indexOf("\n", nextoffset) - 1);
            if (cutbrackets == true && s.length() != 0 && s.charAt(0) == '<') {
                s = s.substring(7);
            }
            stringarray[setup][i] = s;
            nextoffset = sourcearray[setup][arraypos].indexOf("\n", nextoffset) + 1;
        }
    }

    /**
     * Here ypos is an extra offset that pushes both arrows outward from the list's edges. The
     * 4-pixel arrows at x 62 are centred on 64 and show for counts 0 to 4 of every 10, which makes
     * them blink.
     */
    private static void drawBlinkArrows(Graphics g, int xstart, int xend, int ypos, int animcount) {
        if (animcount % 10 < 5) {
            // up
            drawImageClipped(g, 62, xstart - 4 - ypos, Resources.arrowImage, 0, 0, 4, 4);
            // down
            drawImageClipped(g, 62, xend + ypos, Resources.arrowImage, 4, 0, 4, 4);
        }
    }

    /**
     * -1 skips a side. The left caption starts at x 2, the right one ends 2 pixels before 128, and
     * ALIGN_NONE makes 128 their bottom edge.
     */
    public static void drawEdgeTexts(Graphics g, int yTL, int yBR) {
        if (yTL != -1) {
            FontRenderer.drawStringAt(2, 128, yTL, g,
                    FontRenderer.ALIGN_NONE, 0);
        }
        if (yBR != -1) {
            FontRenderer.drawStringAt(128 - FontRenderer.getStringWidthAt(yBR, 0) - 2, 128, yBR, g,
                    FontRenderer.ALIGN_NONE, 0);
        }
    }

    public static void drawEdgeTextStrings(Graphics g, String yTL, String yBR) {
        if (yTL != null) {
            FontRenderer.drawFormattedText(2, 128, yTL, g,
                    FontRenderer.ALIGN_NONE, 0);
        }
        if (yBR != null) {
            FontRenderer.drawFormattedText(128 - FontRenderer.getTextWidth(yBR, 0) - 2, 128, yBR, g,
                    FontRenderer.ALIGN_NONE, 0);
        }
    }

    /**
     * Shows page number page with rows lines per page. The visible block is centred on 64 and
     * moved down by ybase, and each line's bottom sits half a font height below its row start.
     */
    public static void drawPagedText(int page, String[] textarray, int spacing, Graphics g, int rows, int ybase, int yTLA, int yBRA, int fonttype, int lastkey, int animcount) {
        int loopcounter = 0;
        int ypos = 0;
        int animsize = 12;
        // lastpage is the page's exclusive end index. With rows 4, page 0, 7 entries, font height
        // 8, spacing 2 and ybase 0, lastpage is 4, the block is 38 high, ypos is 19, and the first
        // line's bottom is 64 - 19 + 4 = 49.
        int lastpage = Math.min(page * rows + rows, textarray.length - 1);
        ypos = (((lastpage - (page * rows)) * FontData.heights[fonttype]) + ((lastpage - (page * rows) - 1) * spacing)) / 2 + ybase;
        int xcoordinate = 0;
        for (loopcounter = page * rows; loopcounter < textarray.length - 1 && loopcounter < (page * rows) + rows; loopcounter++) {
            String text = textarray[loopcounter];
            // With lastkey -50 every line is drawn plainly. With 70, the first entry gets
            // Game.appVersion appended. Otherwise the second entry gets Game.gmgProperty when
            // lastkey is 160, and lines shaped like "<d>text" get a marker strip.
            if (lastkey != -50) {
                if (lastkey == 70) {
                    if (loopcounter == 0) {
                        text = text + " " + Game.appVersion;
                        FontRenderer.drawFormattedText(64, 64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1),
                                text, g, FontRenderer.ALIGN_BOTTOM_CENTER, fonttype);
                    } else {
                        FontRenderer.drawFormattedText(64, 64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1),
                                text, g, FontRenderer.ALIGN_BOTTOM_CENTER, fonttype);
                    }
                } else if (loopcounter == 1) {
                    if (lastkey == 160) {
                        text = text + Game.gmgProperty;
                        FontRenderer.drawFormattedText(64, 64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1),
                                text, g, FontRenderer.ALIGN_BOTTOM_CENTER, fonttype);
                    } else {
                        FontRenderer.drawFormattedText(64, 64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1),
                                text, g, FontRenderer.ALIGN_BOTTOM_CENTER, fonttype);
                    }
                } else if (text.length() > 2 && text.substring(0, 1).equals("<") && text.substring(2, 3).equals(">")) {
                    // Tag 1 centres a 36-pixel strip of three 12-pixel frames together with the
                    // text after the tag, and stores the strip's left edge in xcoordinate. Tag 2
                    // reuses that edge from an earlier tag-1 line in this call, or 0 if there was
                    // none.
                    if (text.substring(1, 2).equals("1")) {
                        xcoordinate = (128 - (36 + FontRenderer.getTextWidth(text.substring(3), fonttype))) / 2;
                        for (int i = 0; i < 3; i++) {
                            drawImageClipped(g, xcoordinate + (i * animsize),
                                    64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1) - 11,
                                    Resources.markerImageAlt, Game.animFrame, 0, animsize, 11);
                        }
                    } else if (text.substring(1, 2).equals("2")) {
                        for (int i = 0; i < 3; i++) {
                            drawImageClipped(g, xcoordinate + i * animsize,
                                    64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1) - 11,
                                    Resources.markerImage, Game.animFrame, 0, animsize, 11);
                        }
                    }
                    // Each tagged line advances the shared frame by 12 and wraps it to 0 at 48, so
                    // it cycles through 0, 12, 24 and 36.
                    Game.animFrame = ((Game.animFrame + animsize) == 48) ? 0 : Game.animFrame + animsize;
                    FontRenderer.drawFormattedText(xcoordinate + 36, 64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1),
                            text.substring(3), g, FontRenderer.ALIGN_BOTTOM_LEFT, fonttype);
                } else {
                    FontRenderer.drawFormattedText(64, 64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1),
                            text, g, FontRenderer.ALIGN_BOTTOM_CENTER, fonttype);
                }
            } else {
                FontRenderer.drawFormattedText(64, 64 - ypos + ((loopcounter - (page * rows)) * (spacing + FontData.heights[fonttype])) + (FontData.heights[fonttype] >> 1),
                        text, g, FontRenderer.ALIGN_BOTTOM_CENTER, fonttype);
            }
        }
        // Page arrows show only in sub-states 60, 70 and 85. The down arrow shows while page is
        // below (length - 2) / rows. With 7 entries and 4 rows that limit is 1, so page 0 shows it
        // and page 1 does not.
        switch (Game.subState) {
            case 60:
            case 70:
            case 85:
                if (animcount % 10 < 5) {
                    if (page > 0) {
                        drawImageClipped(g, 62, yTLA, Resources.arrowImage, 0, 0, 4, 4);
                    }
                    if (page < (textarray.length - 2) / (rows)) {
                        drawImageClipped(g, 62, yBRA, Resources.arrowImage, 4, 0, 4, 4);
                    }
                }
                break;
        }
    }

    /**
     * Draws the w by h region at (u, v) of a sheet at (x, y) by clipping to the destination and
     * offsetting the whole image. A null image draws nothing.
     */
    public final static void drawImageClipped(Graphics g, int x, int y,
            Image img, int u, int v, int w, int h) {
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipwidth = g.getClipWidth();
        int clipheight = g.getClipHeight();
        g.setClip(x, y, w, h);
        if (img != null) {
            g.drawImage(img, x - u, y - v, Graphics.LEFT | Graphics.TOP);
        }
        // restore the orig cliprect
        g.setClip(clipx, clipy, clipwidth, clipheight);
    }

    /**
     * The remainder lies strictly between -bound and bound, so its absolute value is in 0 to bound
     * - 1. For example, -7 with bound 5 gives 2. bound must not be 0.
     */
    public final static int randomIndex(int bound, Random randomseed) {
        return Math.abs(randomseed.nextInt() % bound);
    }

    /**
     * Rounds up for positive operands, so 7 and 3 give 3.
     */
    public final static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    public final static void collectGarbage() {
        System.gc();
    }

    /**
     * A maxwidth of -1 selects the default of 25 characters per line.
     */
    public final static void drawTextSimple(int x, int y, String text, Graphics g,
            boolean animation, int whichline, int drawcolor, Image speechBubble) {
        drawWrappedText(x, y, text, g, drawcolor, -1);
    }

    public final static void drawWrappedText(int x, int y, String text, Graphics g, int drawcolor, int maxwidth) {
        String sysmsg = null;
        int linecount = 0;
        int charsize = 25;
        boolean nospace = true;
        if (maxwidth != -1) {
            charsize = maxwidth;
            // ...otherwise 25 characters per line
        }
        if (text.length() > charsize) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    nospace = false;
                }
            }
            if (nospace == false) {
                while (text.length() > charsize) {
                    // A space at the last allowed index ends the line just before it. A space just
                    // past the limit ends the line at the limit. Otherwise the last earlier space
                    // is used. With 25 and "THE QUICK BROWN FOX JUMPS OVER", index 25 is a space,
                    // so "THE QUICK BROWN FOX JUMPS" is drawn and "OVER" remains.
                    if (text.toUpperCase().charAt(charsize - 1) == ' ') {
                        for (int n = charsize - 1; n > 0; n--) {
                            if ((text.toUpperCase().charAt(n) == ' ')) {
                                sysmsg = text.substring(0, n);
                                FontRenderer.drawFormattedText(x, y + linecount * 8,
                                        sysmsg, g, FontRenderer.ALIGN_CENTER, drawcolor);
                                text = text.substring(n + 1, text.length());
                                break;
                            }
                        }
                    } else if (text.toUpperCase().charAt(charsize) == ' ') {
                        sysmsg = text.substring(0, charsize);
                        FontRenderer.drawFormattedText(x, y + linecount * 8,
                                sysmsg, g, FontRenderer.ALIGN_CENTER, drawcolor);
                        text = text.substring(charsize + 1, text.length());
                    } else if (text.lastIndexOf(' ', charsize - 1) <= 0) {
                        // With no space before the limit the first word takes a line of its own,
                        // and text with no later space is left whole for the last line.
                        int next = text.indexOf(' ', charsize);
                        if (next == -1) {
                            break;
                        }
                        sysmsg = text.substring(0, next);
                        FontRenderer.drawFormattedText(x, y + linecount * 8,
                                sysmsg, g, FontRenderer.ALIGN_CENTER, drawcolor);
                        text = text.substring(next + 1, text.length());
                    } else {
                        for (int n = charsize - 1; n > 0; n--) {
                            if (text.toUpperCase().charAt(n) == ' ') {
                                sysmsg = text.substring(0, n);
                                FontRenderer.drawFormattedText(x, y + linecount * 8,
                                        sysmsg, g, FontRenderer.ALIGN_CENTER, drawcolor);
                                text = text.substring(n + 1, text.length());
                                break;
                            }
                        }
                    }
                    linecount++;
                }
                sysmsg = text;
                FontRenderer.drawFormattedText(x, y + linecount * 8,
                        sysmsg, g, FontRenderer.ALIGN_CENTER, drawcolor);
                linecount += 1;
                // The recorded value is the y just past the last line, so y 40 with three lines
                // gives 64.
                Layout.textBottom = y + linecount * 8;
            } else {
                sysmsg = text;
                FontRenderer.drawFormattedText(x, y, sysmsg, g,
                        FontRenderer.ALIGN_CENTER, drawcolor);
                Layout.textBottom = y + 8;
            }
        } else {
            sysmsg = text;
            FontRenderer.drawFormattedText(x, y, sysmsg, g,
                    FontRenderer.ALIGN_CENTER, drawcolor);
            Layout.textBottom = y + 8;
        }
    }

    public final static void drawProgressBar(Graphics g, int x, int y, int width, int height,
            int progress, int framecolor, int fillcolor, int screencolor) {
        // The fill is the given percent of the width and is capped at the full width. For example,
        // 50 with width 100 gives 50, drawn inset by one pixel.
        int fillwidth = progress * (width) / 100;
        g.setColor(screencolor);
        g.fillRect(x, y, width, height);
        g.setColor(framecolor);
        g.drawRect(x, y, width, height - 1);
        if (fillwidth >= width) {
            fillwidth = width;
        }
        g.setColor(fillcolor);
        g.fillRect(x + 1, y + 1, fillwidth - 1, height - 2);
        // The label is always drawn at (64, 109), whatever x and y are.
        FontRenderer.drawFormattedText(64, 109, Resources.progressText[Game.language], g, FontRenderer.ALIGN_CENTER, 0);
    }
}
