package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Device and app identity for the reports: the device id, its numeric key, the app version and
 * the emulator check that keeps ping off emulators.
 */
public class DeviceUtils {

    /**
     * The device's ANDROID_ID, or "" when it cannot be read. The mode chooses among id sources;
     * the settings id is the one source here.
     */
    public static String getDeviceId(Context context, int mode) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context, boolean cached) {
        return getDeviceId(context, 0);
    }

    public static String getInnerId(Context context, int mode) {
        return getDeviceId(context, mode);
    }

    /**
     * The CRC32 of the id's UTF-8 bytes.
     */
    public static long devKeyOf(String deviceId) {
        CRC32 crc = new CRC32();
        crc.update((deviceId == null ? "" : deviceId).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    public static long getDevKey(Context context, boolean cached) {
        return devKeyOf(getDeviceId(context, cached));
    }

    public static long getVersionCode(Context context, boolean cached) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getHardwareOs() {
        return "Android " + DeviceInfo.VersionInfo.release;
    }

    public static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic")
                || hardware.equals("goldfish") || hardware.equals("ranchu")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || product.equals("sdk") || product.startsWith("sdk_gphone");
    }
}
