package com.pelronix.embedded.SubView;

/**
 * Pixel layout of image data; the ordinal crosses JNI.
 */
public enum EPxPixelFormat {
    RGBA8888,
    RGB888,
    A8
}
