package com.pelronix.embedded.SubView;

/**
 * The font measure the engine asks for; the ordinal crosses JNI.
 */
public enum EPxFontInfo {
    EPxFontInfoAscent,
    EPxFontInfoDescent,
    EPxFontInfoHeight,
    EPxFontInfoXHeight,
    EPxFontInfoDrawSpaces
}
