/*
 * Reads a vendor-specific integer field from the application's Configuration by reflection and
 * treats two of its values as a foldable display. getDisplayDeviceType returns -1 when there is no
 * app context, the field is absent or not an Integer, or reflection fails, so isFoldDisplayType
 * then returns false.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.content.res.Configuration;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.lang.reflect.Field;

/**
 * 折叠屏三星设备判断的具体类
 */
public abstract class SamsungFoldDetector {

    public static int getDisplayDeviceType() {
        try {
            int displayDeviceType = -1;
            if (FoldScreenHelper.getInstance().getAppContext() != null) {
                Configuration configuration = FoldScreenHelper.getInstance().getAppContext().getResources().getConfiguration();
                if (configuration != null) {
                    Class<?> configClass = configuration.getClass();
                    Field declaredField = configClass.getDeclaredField("semDisplayDeviceType");
                    // The field is not part of the public Configuration API, so access checks are
                    // lifted before reading it.
                    declaredField.setAccessible(true);
                    Object o = declaredField.get(configuration);
                    if (o instanceof Integer) {
                        displayDeviceType = (int) o;
                    }
                }
            }
            return displayDeviceType;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean isFoldDisplayType() {
        int displayDeviceType = getDisplayDeviceType();
        // semDisplayDeviceType 为 0 或 5 时视为折叠屏
        return displayDeviceType == 0 || displayDeviceType == 5;
    }
}
