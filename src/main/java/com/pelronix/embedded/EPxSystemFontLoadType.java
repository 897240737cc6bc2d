package com.pelronix.embedded;

/**
 * Which system fonts the engine loads; the ordinal crosses JNI.
 */
public enum EPxSystemFontLoadType {
    EPxSystemFontLoadAll,
    EPxSystemFontLoadDefault
}
