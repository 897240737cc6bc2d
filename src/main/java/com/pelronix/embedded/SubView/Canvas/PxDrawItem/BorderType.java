package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

/**
 * How a border is drawn: one width and colour, rounded, or each side its own.
 */
public enum BorderType {
    Simple,
    Round,
    Colorful
}
