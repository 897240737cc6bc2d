package com.syrotro.gcloud.msdk.popup.utils;

/**
 * The device clock corrected by the popup server's time.
 */
public class TimeUtils {
    private static volatile long offset;

    public static void initStart() {
    }

    public static void initEnd(long serverMs) {
        if (serverMs > 0) {
            offset = serverMs - System.currentTimeMillis();
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis() + offset;
    }
}
