package com.syrotro.gcloud.msdk.popup.utils;

import android.view.Window;
import android.view.WindowManager;

public class MSDKWindowUtils {
    public static void focusNotAle(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void clearFocusNotAle(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
