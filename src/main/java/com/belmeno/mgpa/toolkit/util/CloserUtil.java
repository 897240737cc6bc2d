package com.belmeno.mgpa.toolkit.util;

public class CloserUtil {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do
        }
    }
}
