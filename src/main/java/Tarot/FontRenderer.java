/*
 * Draws and measures text in bitmap fonts. Each font type is one strip image in
 * Resources.fontImages, and FontData gives each character's slice and each font's row height.
 * Every string is upper-cased first, and a character's slot is its code minus 32, so a space is
 * slot 0. The public methods take either literal text or an index into Resources.texts for the
 * current Game.language. They turn the alignment into a bottom-left pen position and hand off to
 * drawGlyphs, and measureText supplies the widths for centred and right-aligned text.
 */
package Tarot;

import javax.microedition.lcdui.Graphics;

public final class FontRenderer {

    /**
     * The y handed down is treated as the text's bottom edge, because drawGlyphs subtracts the
     * font height. With a font 8 pixels high and y of 20, ALIGN_TOP_CENTER puts the glyph tops at
     * 20, ALIGN_CENTER at 16 and ALIGN_BOTTOM_CENTER at 12. ALIGN_NONE, ALIGN_BOTTOM_LEFT and any
     * unlisted value put the bottom-left corner at (x, y).
     */
    public static final void drawFormattedText(int x, int y, String text,
            Graphics g, int align, int drawcolor) {
        if (align == FontRenderer.ALIGN_BOTTOM_CENTER
                || align == FontRenderer.ALIGN_TOP_CENTER
                || align == FontRenderer.ALIGN_CENTER) {
            if (align == FontRenderer.ALIGN_TOP_CENTER) {
                drawCentered(g, text.toUpperCase(), x,
                        y + FontData.heights[drawcolor], drawcolor);
            } else if (align == FontRenderer.ALIGN_CENTER) {
                drawCentered(g, text.toUpperCase(), x,
                        y + FontData.heights[drawcolor] / 2, drawcolor);
            } else {
                drawCentered(g, text.toUpperCase(), x, y,
                        drawcolor);
            }
        } else if (align == FontRenderer.ALIGN_RIGHT) {
            // Subtracting the full measured width makes the text end at x.
            drawGlyphs(g, text.toUpperCase(), x
                    - FontRenderer.measureText(text.toUpperCase(), drawcolor), y,
                    drawcolor);
        } else if (align == FontRenderer.ALIGN_LEFT) {
            drawGlyphs(g, text.toUpperCase(), x, y + FontData.heights[drawcolor],
                    drawcolor);
        } else {
            drawGlyphs(g, text.toUpperCase(), x, y, drawcolor);
        }
    }

    public static final int getTextWidth(String text, int drawcolor) {
        return FontRenderer.measureText(text.toUpperCase(), drawcolor);
    }

    public static final int getStringWidthAt(int whichstring, int drawcolor) {
        String actualstring = "";
        // A negative language falls back to table 0, as in drawStringAt.
        if (Game.language >= 0) {
            actualstring = Resources.texts[Game.language][whichstring];
        } else {
            actualstring = Resources.texts[0][whichstring];
        }
        return FontRenderer.getTextWidth(actualstring, drawcolor);
    }

    public static final void drawStringAt(int x, int y, int whichstring,
            Graphics g, int align, int drawcolor) {
        String s = Resources.texts[Game.language >= 0 ? Game.language : 0][whichstring];
        FontRenderer.drawFormattedText(x, y, s, g, align, drawcolor);
    }

    private static void drawCentered(Graphics g, String text, int x, int y,
            int fonttype) {
        // Shifting left by half the measured width puts the text's centre on x. The width leaves
        // out the gap after the last glyph, so the text is not pushed off centre by it.
        drawGlyphs(g, text, x
                - FontRenderer.measureText(text, fonttype) / 2, y, fonttype);
    }

    private static void drawGlyphs(Graphics g, String text, int x, int y,
            int fonttype) {
        // Glyphs are drawn from their top edge, so the bottom-anchored y becomes a top row here.
        int ypos = y - getFontHeight(fonttype);
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipwidth = g.getClipWidth();
        int clipheight = g.getClipHeight();

        if (x < clipx && x < (clipx + clipwidth) && ypos >= clipy && ypos <= (clipy + clipheight)
                && (ypos < g.getClipY() || ypos > (g.getClipY() + g.getClipHeight()))) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            // ypos does not change within the string, so this test either drops the whole string
            // at its first character or never fires. It drops it when the row starts at or below
            // 128 or lies wholly above 0.
            if (ypos >= 128 || ypos <= -FontData.heights[fonttype]) {
                break;
            }
            int currentCharCode = 0;
            // Characters below code 32, and slots with no glyph entry, are skipped without moving
            // the pen.
            if ((currentCharCode = text.charAt(i) - 32) >= 0
                    && FontData.glyphs[currentCharCode] != null) {
                // A space draws nothing and advances by its slot width with no extra gap.
                if (currentCharCode == 0) {
                    x += FontData.glyphs[currentCharCode][fonttype][1];
                } else {
                    try {
                        // The slice starts at the glyph's x offset in the strip and spans its
                        // width and the font height. If the copy fails it is logged, and the pen
                        // still advances.
                        g.drawRegion(Resources.fontImages[fonttype],
                                FontData.glyphs[currentCharCode][fonttype][0], 0,
                                FontData.glyphs[currentCharCode][fonttype][1],
                                FontData.heights[fonttype], 0, x, ypos, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("text = " + text);
                        System.out.println("fontType = " + fonttype);
                        System.out.println("index = " + currentCharCode);
                    }
                    x += FontData.glyphs[currentCharCode][fonttype][1] + 1;
                }
            }
        }
        g.setClip(clipx, clipy, clipwidth, clipheight);
    }

    /**
     * Adds up slice widths the way drawGlyphs advances, but leaves out the one-pixel gap after the
     * final character, and a space adds no gap. For "AB" with widths 5 and 6 the result is 5 + 1 +
     * 6 = 12. A character whose lookup throws, such as one with no glyph entry, adds nothing.
     */
    public static int measureText(String text, int fonttype) {
        int currentwidth = 0;
        int currentCharCode = 0;

        for (int i = 0; i < text.length(); i++) {
            try {
                if ((currentCharCode = text.charAt(i) - 32) >= 0) {
                    if (currentCharCode > 0 && i < text.length() - 1) {
                        currentwidth += FontData.glyphs[currentCharCode][fonttype][1] + 1;
                    } else {
                        currentwidth += FontData.glyphs[currentCharCode][fonttype][1];
                    }
                }
            } catch (Exception e) {
            }
        }
        return currentwidth;
    }

    private static int getFontHeight(int fonttype) {
        return FontData.heights[fonttype];
    }
    public static final int ALIGN_NONE = 0;
    public static final int ALIGN_LEFT = 20;
    public static final int ALIGN_RIGHT = 40;
    public static final int ALIGN_BOTTOM_LEFT = 36;

    public static final int ALIGN_BOTTOM_CENTER = 33;

    public static final int ALIGN_TOP_CENTER = 17;

    public static final int ALIGN_CENTER = 3;
}
