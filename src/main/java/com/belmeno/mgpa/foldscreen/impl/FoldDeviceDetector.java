/*
 * Decides once per process whether the device is foldable by dispatching on the lower-cased
 * manufacturer name to a vendor-specific probe, then caches the answer in static fields. The
 * probes use system feature flags, the vendor detector classes, or reflection on vendor classes,
 * and each returns false when its check cannot run. Probes that read the app context from
 * FoldScreenHelper need init to have run first, because a false answer is cached too.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.content.pm.PackageManager;
import android.os.Build;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 折叠屏设备判断的具体类
 */
public abstract class FoldDeviceDetector {

    /**
     * Both fields are public and static; the first call to isFoldDevice fills them, and later
     * calls return the cached value without probing again.
     */
    public static boolean isInitialized = false;

    public static boolean cachedFoldResult = false;

    public static boolean isFoldDevice() {
        if (isInitialized) {
            return cachedFoldResult;
        }
        cachedFoldResult = detectFoldDevice();
        isInitialized = true;
        return cachedFoldResult;
    }

    public static boolean detectFoldDevice() {
        // Locale.ROOT keeps the lower-casing independent of the user's locale; any manufacturer
        // outside the listed cases counts as not foldable.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        switch (manufacturer) {
            case "huawei":
                return isHuaweiFold();
            case "xiaomi":
                return isXiaomiFold();
            case "samsung":
                return isSamsungFold();
            case "honor":
                return isHonorFold();
            case "vivo":
                return isVivoFold();
            case "oppo":
                return isOppoFold();
            default:
                return false;
        }
    }

    /**
     * 判断小米折叠屏设备
     */
    public static boolean isXiaomiFold() {
        return XiaomiFoldDetector.hasXiaomiFoldSensor();
    }

    /**
     * 判断Oppo折叠屏设备
     */
    public static boolean isOppoFold() {
        try {
            // Reflection reaches a vendor feature manager singleton; if the class or a method is
            // absent, the exception path returns false.
            Class<?> clazz = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object hasFeatureInstance = getInstanceMethod.invoke(null);
            Method hasFeatureMethod = clazz.getDeclaredMethod("hasFeature", String.class);
            Object isFoldFeature = hasFeatureMethod.invoke(hasFeatureInstance, "oplus.hardware.type.fold");
            // A null or non-Boolean result is treated as not foldable.
            if (isFoldFeature instanceof Boolean) {
                return (boolean) isFoldFeature;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断华为折叠屏设备
     */
    public static boolean isHuaweiFold() {
        return HuaweiFoldDetector.hasPostureSensor();
    }

    /**
     * 判断荣耀折叠屏设备
     */
    public static boolean isHonorFold() {
        // Without an application context from init, this reports not foldable.
        if (FoldScreenHelper.getInstance().getAppContext() != null) {
            PackageManager packageManager = FoldScreenHelper.getInstance().getAppContext().getPackageManager();
            if (packageManager != null) {
                return packageManager.hasSystemFeature("com.hihonor.hardware.sensor.posture");
            }
        }
        return false;
    }

    /**
     * 判断三星折叠屏设备
     */
    public static boolean isSamsungFold() {
        return SamsungFoldDetector.isFoldDisplayType();
    }

    /**
     * 判断Vivo折叠屏设备
     */
    public static boolean isVivoFold() {
        Class<?> clazz;
        try {
            clazz = Class.forName("android.util.FtDeviceInfo");
            Method method = clazz.getMethod("getDeviceType");
            // getDeviceType is static, so the receiver argument is ignored; only a result equal to
            // the string foldable counts.
            Object deviceType = method.invoke(clazz);
            return "foldable".equals(deviceType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
