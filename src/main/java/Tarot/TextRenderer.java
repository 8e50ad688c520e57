/*
 * Draws text in upper case from a bitmap font. Character c uses glyph c - 0x20 in
 * FontTable.glyphs, whose entry for each font type holds that glyph's x offset and width in
 * TarotAssets.fontImages; all glyphs share the font's height. drawText turns an anchor into a
 * start point, and every path ends in drawGlyphs, which takes y as the bottom of the glyph row.
 * measureWidth counts the same 2 px gaps between characters, so centring matches what is drawn.
 * Title ids are resolved through titleTable for the current language.
 */
package Tarot;

public final class TextRenderer
{
    /**
     * Anchor 3 centres the text on both x and y. Anchor 17 centres it on x with the top at y, and
     * 33 centres it on x with the bottom at y. Anchor 40 ends the text at x with the bottom at y,
     * and 20 starts it at x with the top at y. Any other value starts the text at x with the
     * bottom at y.
     */
    public static final void  drawText( int x, int y, String text, javax.microedition.lcdui.Graphics g, int anchor, int fontType)
    {
        switch( anchor)
        {
            case 33:
            case 17:
            case 3:
                {
                    if( anchor== 17)
                    {
                        TextRenderer.drawCentered( g, text.toUpperCase(), x, ( y+
                          FontTable.fontHeight[fontType]), fontType);
                    }
                    else
                    {
                        if( anchor== 3)
                        {
                            TextRenderer.drawCentered( g, text.toUpperCase(), x, ( y+
                              FontTable.fontHeight[fontType]/ 2), fontType);
                        }
                        else
                        {
                            TextRenderer.drawCentered( g, text.toUpperCase(), x, y, fontType);
                        }
                    }
                    break;
                }
            case 40:
                {
                    TextRenderer.drawGlyphs( g, text.toUpperCase(), ( x-
                      TextRenderer.measureWidth( text.toUpperCase(), fontType)), y, fontType);
                    break;
                }
            case 20:
                {
                    TextRenderer.drawGlyphs( g, text.toUpperCase(), x, ( y+
                      FontTable.fontHeight[fontType]), fontType);
                    break;
                }
            default:
                {
                    TextRenderer.drawGlyphs( g, text.toUpperCase(), x, y, fontType);
                }
        }
    }

    public static final int  textWidth( String text, int fontType)
    {
        return TextRenderer.measureWidth(
          text.toUpperCase(), fontType);
    }

    public static final int  titleWidth( int titleId, int fontType)
    {
        String text;
        // A negative selectedLang falls back to the first title row.
        if( Tarot.GameState.selectedLang>= 0)
        {
            text= Tarot.TarotAssets.titleTable[Tarot.GameState.selectedLang][titleId];
        }
        else
        {
            text= Tarot.TarotAssets.titleTable[0][titleId];
        }
        return TextRenderer.textWidth( text, fontType);
    }

    public static final void  drawTitle( int x, int y, int titleId, javax.microedition.lcdui.Graphics g, int anchor, int fontType)
    {
        TextRenderer.drawText( x, y, Tarot.TarotAssets.titleTable[Tarot.GameState.selectedLang>= 0 ? Tarot.GameState.selectedLang : 0][titleId],
          g, anchor, fontType);
    }

    /**
     * Starts the text half its measured width left of x, so 51 px of text starts at x - 25.
     */
    private static void  drawCentered(javax.microedition.lcdui.Graphics g, String text, int x, int y, int fontType)
    {
        TextRenderer.drawGlyphs( g, text, ( x- TextRenderer.measureWidth( text, fontType)/
          2), y, fontType);
    }

    private static void  drawGlyphs( javax.microedition.lcdui.Graphics g, String text, int x, int y, int fontType)
    {
        // Callers pass the bottom of the row, and this moves y to the top edge that drawRegion
        // needs.
        y -= TextRenderer.lineHeight( fontType);
        int cx= g.getClipX();
        int cy= g.getClipY();
        int cw= g.getClipWidth();
        int ch= g.getClipHeight();
        if( x < cx && x < cx + cw && y >= cy && y <= cy + ch &&
            ( y < g.getClipY() || y > g.getClipY() + g.getClipHeight()))
        {
            return;
        }
        // y never changes inside the loop, so a row starting at or below 320, or lying wholly
        // above 0, draws nothing.
        for( int i= 0; i < text.length() && y < 320 &&
                y > -FontTable.fontHeight[fontType]; i++)
        {
            int idx = text.charAt(i) - 0x20;
            // Characters below space, or with no glyph entry, are skipped without advancing.
            if (idx < 0 || FontTable.glyphs[idx] == null) continue;
            if(idx == 0)
            {
                // space: advance without drawing
                x += FontTable.glyphs[idx][fontType][1];
                continue;
            }
            try
            {
                // Copies the glyph's cell, at its x offset and width and the full font height,
                // untransformed to top-left (x, y). A failure is logged and the pen still
                // advances.
                g.drawRegion(TarotAssets.fontImages[fontType], FontTable.glyphs[idx][fontType][0],0, FontTable.glyphs[idx][fontType][1],FontTable.fontHeight[fontType],0, x, y,0);
            }
            catch( Exception e2)
            {
                (e2).printStackTrace();
                System.out.println(( "text = "+ text));
                System.out.println(
                  "fontType = "+
                  fontType);
                System.out.println(
                  ( "index = "+ idx));
            }
            // Glyph 14 advances by its width alone, and every other glyph by its width plus 2.
            x = x + (( idx == 14 ) ?  FontTable.glyphs[idx][fontType][1] :
                           FontTable.glyphs[idx][fontType][1]+ 2);
        }
        g.setClip( cx, cy, cw, ch);
    }

    public static int  measureWidth( String text, int fontType)
    {
        int width= 0;
        for( int i= 0; i< text.length(); i++)
        {
            int idx2 = 0;
            try
            {
                idx2 = (text.charAt(i) - 0x20);
                // Characters below space add nothing to the width.
                if (idx2 < 0) continue;
                // Each glyph adds its width plus 2 px, except the space, glyph 14 and the last
                // character, which add no gap, as in drawGlyphs. Widths 8 and 9 give 8 + 2 + 9 = 19.
                width += (( idx2 > 0 && idx2 != 14 && i < text.length() - 1) ?
               FontTable.glyphs[idx2][fontType][1] + 2 : FontTable.glyphs[idx2][fontType][1]);
            }
            catch( Exception e)
            {
                // characters without a glyph add no width
            }
        }
        return width;
    }

    private static int  lineHeight( int fontType)
    {
        return FontTable.fontHeight[fontType];
    }
}
