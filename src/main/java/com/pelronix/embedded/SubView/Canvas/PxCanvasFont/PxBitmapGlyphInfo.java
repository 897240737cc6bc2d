package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

/**
 * Measures of one glyph of a bitmap font, relative to the pen position on the baseline.
 */
public class PxBitmapGlyphInfo {
    public int mIntAdvance;
    public int mIntLeftSideBearingRate;
    public int mIntLeftTopX;
    public int mIntLeftTopY;
    public int mIntRightBottomX;
    public int mIntRightBottomY;
}
