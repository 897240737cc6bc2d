/*
 * Identifies one vendor's devices by manufacturer name and checks for that vendor's posture sensor
 * feature. It also converts the vendor's global fold display setting into FoldScreenHelper status
 * constants, using the mapping in the class comment.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.util.Locale;

/**
 * 折叠屏华为设备判断的具体类
 * 华为的posture属性值规范如下：
 * 1---平展
 * 2---全折叠
 * 3---半折叠
 */
public abstract class HuaweiFoldDetector {
    public static boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return "huawei".equals(manufacturer);
    }

    public static boolean hasPostureSensor() {
        // Needs FoldScreenHelper.init to have supplied a context; otherwise it reports no sensor.
        if (FoldScreenHelper.getInstance().getAppContext() != null) {
            PackageManager packageManager = FoldScreenHelper.getInstance().getAppContext().getPackageManager();
            if (packageManager != null) {
                return packageManager.hasSystemFeature("com.huawei.hardware.sensor.posture");
            }
        }
        return false;
    }

    public static int getHuaweiFoldStatus(Activity activity) {
        if (activity == null) {
            return FoldScreenHelper.UNKNOWN;
        }
        try {
            // Throws when the setting does not exist, and the catch turns that into UNKNOWN.
            int posture = Settings.Global.getInt(activity.getContentResolver(),
                    "hw_fold_display_mode_prepare");
            if (posture == 1) {
                return FoldScreenHelper.STATUS_FLAT;
            } else if (posture == 2) {
                return FoldScreenHelper.STATUS_FOLD;
            } else if (posture == 3) {
                return FoldScreenHelper.STATUS_HALF_FOLD;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for any value outside 1 to 3, or when reading the setting fails.
        return FoldScreenHelper.UNKNOWN;
    }
}
