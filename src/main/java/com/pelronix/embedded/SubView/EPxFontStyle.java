package com.pelronix.embedded.SubView;

/**
 * Font style; the ordinals are those of Typeface's styles.
 */
public enum EPxFontStyle {
    Normal,
    Bold,
    Italic,
    BoldItalic
}
