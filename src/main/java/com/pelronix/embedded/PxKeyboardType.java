package com.pelronix.embedded;

/**
 * Cover: a floating editor over the game; NoCover: a hidden field that takes the IME's input.
 */
public enum PxKeyboardType {
    Cover,
    NoCover
}
