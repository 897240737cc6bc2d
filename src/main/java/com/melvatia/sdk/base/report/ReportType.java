package com.melvatia.sdk.base.report;

import java.util.Locale;

/**
 * The events the SDK reports; each goes out under the name "ino_<type>_p".
 */
public enum ReportType {
    NORMAL, PING, SMOBA_SPEED, PRECISE_KARTIN, CACHED_TOUCH_UPLOAD;

    public String getName() {
        return "ino_" + name().toLowerCase(Locale.US) + "_p";
    }

    public boolean isRealTime() {
        return false;
    }
}
