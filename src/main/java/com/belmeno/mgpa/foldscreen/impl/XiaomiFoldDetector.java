package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.util.Locale;

public abstract class XiaomiFoldDetector {
    public static boolean isXiaomiDevice() {
        return "xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

    /**
     * A hinge angle sensor marks a foldable device; false until FoldScreenHelper.init.
     */
    public static boolean hasXiaomiFoldSensor() {
        Context context = FoldScreenHelper.getInstance().getAppContext();
        if (context == null) {
            return false;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) != null;
    }

    /**
     * Unfolded when the screen is tablet wide (smallest width 600 dp or more), else folded.
     */
    public static int getXiaomiFoldStatus(Activity activity) {
        if (activity == null) {
            return FoldScreenHelper.UNKNOWN;
        }
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? FoldScreenHelper.STATUS_FLAT : FoldScreenHelper.STATUS_FOLD;
    }
}
