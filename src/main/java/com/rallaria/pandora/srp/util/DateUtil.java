package com.rallaria.pandora.srp.util;

import java.util.Locale;

public class DateUtil {

    /**
     * Formats a duration in seconds as "mm:ss", e.g. 65 gives "01:05".
     */
    public static String getVideoRecordDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
