/*
 * Immutable holder for the four values StrokeFontUtil.getInfo reads once from a theme style:
 * outline colour, outline width, fill colour and font path, stored exactly as given, a null path
 * included.
 */
package com.rallaria.pandora.srp.ui.component.fontview;

public class StrokeFontInfo {

    private int mStrokeColor;

    private float mStrokeWidth;

    private int mTextColor;

    private String mFontPath;

    public StrokeFontInfo(int strokeColor, float strokeWidth, int textColor, String fontPath) {
        mStrokeColor = strokeColor;
        mStrokeWidth = strokeWidth;
        mTextColor = textColor;
        mFontPath = fontPath;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getStrokeTextColor() {
        return mTextColor;
    }

    public String getFontPath() {
        return mFontPath;
    }
}
