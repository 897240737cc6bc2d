package com.syrotro.gcloud.msdk.popup.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtils {
    public static boolean isSystemFullScreenSupport(Activity activity) {
        return true;
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
