package Tarot;

/**
 * Metrics of the three bitmap fonts (font1.png to font3.png) and the points of the icon ring in
 * state 80.
 */
public final class FontTable {

    /**
     * Glyph height of each font strip.
     */
    public static final int[] fontHeight = { 10, 12, 10 };

    /**
     * glyphs[character - 32][font] holds the glyph's x position in the font strip and its width.
     * Every font strip holds the 95 printable ASCII characters side by side, each glyph of one
     * fixed width per font.
     */
    public static final int[][][] glyphs = new int[95][3][2];

    private static final int[] glyphWidth = { 6, 7, 6 };

    /**
     * The 15 points of the icon ring, top left corner of a 28x26 icon. Position 0 lies inside the
     * selection frame drawn at (97, 195); the five icons rest on every third point.
     */
    public static final int[][] positions = {
            { 106, 203 }, { 139, 200 }, { 165, 190 }, { 182, 175 }, { 186, 159 },
            { 175, 143 }, { 153, 131 }, { 123, 124 }, { 89, 124 }, { 59, 131 },
            { 37, 143 }, { 26, 159 }, { 30, 175 }, { 47, 190 }, { 73, 200 }
    };

    static {
        for (int i = 0; i < glyphs.length; i++) {
            for (int font = 0; font < glyphWidth.length; font++) {
                glyphs[i][font][0] = i * glyphWidth[font];
                glyphs[i][font][1] = glyphWidth[font];
            }
        }
    }
}
