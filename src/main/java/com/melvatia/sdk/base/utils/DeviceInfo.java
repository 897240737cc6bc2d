package com.melvatia.sdk.base.utils;

import android.os.Build;

/**
 * Build fields are copied once when the class initializes.
 */
public class DeviceInfo {

    public static final class VersionInfo {
        public static final int sdkInt = Build.VERSION.SDK_INT;
        public static final String release = Build.VERSION.RELEASE;
    }

    public final static String brand = Build.BRAND;
    public final static String manufacturer = Build.MANUFACTURER;
    public final static String cpuAbi = Build.CPU_ABI;
    public final static String device = Build.DEVICE;
    public final static String model = Build.MODEL;
    public final static String fingerprint = Build.FINGERPRINT;
    public final static String product = Build.PRODUCT;

    private static int cachedPreviewSdk = -1;

    public static int getPreviewSdkInt() {
        // -1 marks "not yet read". The fallback 0 used when the field can't be read is cached as
        // well, so the lookup runs at most once.
        if (cachedPreviewSdk != -1) {
            return cachedPreviewSdk;
        }
        try {
            cachedPreviewSdk = Build.VERSION.PREVIEW_SDK_INT;
        } catch (Throwable e) {
            cachedPreviewSdk = 0;
        }
        return cachedPreviewSdk;
    }
}
