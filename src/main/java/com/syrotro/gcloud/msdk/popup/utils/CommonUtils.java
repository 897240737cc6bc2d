package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

public class CommonUtils {
    /**
     * An empty list allows every channel; otherwise the comma-separated ids must hold channelID.
     */
    public static boolean checkValidPlatform(String validPlatform, int channelID) {
        if (TextUtils.isEmpty(validPlatform)) {
            return true;
        }
        for (String id : validPlatform.split(",")) {
            if (id.trim().equals(String.valueOf(channelID))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSystemScheme(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "tel":
            case "mailto":
            case "sms":
            case "market":
                return true;
            default:
                return false;
        }
    }
}
