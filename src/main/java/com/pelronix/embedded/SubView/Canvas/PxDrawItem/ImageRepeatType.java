package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

/**
 * How an image fills its box; the byte in the draw data is the ordinal.
 */
public enum ImageRepeatType {
    NoRepeat,
    RepeatX,
    RepeatY,
    RepeatXAndY
}
