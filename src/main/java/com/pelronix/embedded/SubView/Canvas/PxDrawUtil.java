package com.pelronix.embedded.SubView.Canvas;

/**
 * Helpers of the draw items.
 */
public class PxDrawUtil {
    /**
     * The ARGB colour of four unsigned bytes.
     */
    public static int GetColor(byte r, byte g, byte b, byte a) {
        return ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    /**
     * True when the first n values are not all equal.
     */
    public static boolean HasDiffElement(int[] values, int n) {
        for (int i = 1; i < n; i++) {
            if (values[i] != values[0]) {
                return true;
            }
        }
        return false;
    }
}
