/*
 * Identifies the device maker from system information. Each maker check first compares the
 * lowercased manufacturer, then the lowercased brand. For some makers it finally treats a
 * non-empty vendor ROM system property as a match. Manufacturer and brand come from an optional
 * OSTool proxy or from android.os.Build, and are read once and cached. System properties are read
 * by reflection, falling back to the supplied default.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.IVendorBridge;

import java.lang.reflect.Method;

@SuppressWarnings("WeakerAccess")
public class OSUtil {
    /**
     * Must be set before the first getManufacturer or getBrand call; after that the cached values
     * are used and the proxy is no longer asked.
     */
    private static IVendorBridge.OSTool sOSTool;
    /**
     * volatile, so a value written inside the synchronized block is visible to threads that read
     * it without taking the lock.
     */
    private static volatile String sCacheManufacturer;
    private static volatile String sCacheBrand;

    public static void setProxy(IVendorBridge.OSTool osTool) {
        sOSTool = osTool;
    }

    public static boolean isZTE() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("zte")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        return brand.equals("zte");
    }

    public static boolean isXiaomi() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("xiaomi")
                || cacheManufacturer.equals("blackshark")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        if (brand.equals("xiaomi")
                || brand.equals("redmi")
                || brand.equals("blackshark")) {
            return true;
        }

        // Any non-empty property value counts as a match; a failed lookup yields the empty
        // default, which counts as no match.
        return !TextUtils.isEmpty(getSysProperty("ro.miui.ui.version.name", ""));
    }

    public static boolean isVivo() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("vivo")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        if (brand.equals("vivo")) {
            return true;
        }

        return !TextUtils.isEmpty(getSysProperty("ro.vivo.os.version", ""));
    }

    public static boolean isSamsung() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("samsung")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        return brand.equals("samsung");
    }

    public static boolean isOppo() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("oppo")
                || cacheManufacturer.equals("realme")
                || cacheManufacturer.equals("oneplus")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        if (brand.equals("oppo")
                || brand.equals("realme")
                || brand.equals("oneplus")) {
            return true;
        }

        return !TextUtils.isEmpty(getSysProperty("ro.build.version.opporom", ""));
    }

    public static boolean isNubia() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("nubia")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        return brand.equals("nubia");
    }

    public static boolean isMeizu() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("meizu")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        return brand.equals("meizu");
    }

    public static boolean isLenovo() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("lenovo")
                || cacheManufacturer.equals("motorola")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        // The brand list has one value more than the manufacturer list, so a device reporting that
        // brand matches even when its manufacturer string does not.
        return brand.equals("lenovo")
                || brand.equals("zuk")
                || brand.equals("motorola");
    }

    public static boolean isHuawei() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("huawei") || cacheManufacturer.equals("honor")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        if (brand.equals("huawei") || brand.equals("honor")) {
            return true;
        }
        return !TextUtils.isEmpty(getSysProperty("ro.build.version.emui", ""));
    }

    public static boolean isFreemeOS() {
        // Decided only by the system property, without looking at manufacturer or brand.
        return !TextUtils.isEmpty(getSysProperty("ro.build.freeme.label", ""));
    }

    /**
     * Tests whether one package is installed. getPackageInfo throws when it is not, and any
     * exception, including one from a null context, yields false.
     */
    public static boolean isCoolpad(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.coolpad.deviceidsupport", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isASUS() {
        String cacheManufacturer = getManufacturer().toLowerCase();
        if (cacheManufacturer.equals("asus")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        return brand.equals("asus");
    }

    /**
     * Calls SystemProperties.get(key, defaultValue) by reflection, since that class is not in the
     * public SDK. Any reflection or invocation failure is logged at debug level and the default is
     * returned, as it is for a null result.
     */
    public static String getSysProperty(String key, String defaultValue) {
        String prop = null;
        try {
            Class<?> clazzSystemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = clazzSystemProperties.getMethod("get", new Class<?>[]{String.class, String.class});
            prop = (String) methodGet.invoke(clazzSystemProperties, key, defaultValue);
        } catch (Exception e) {
            LogUtil.debug("get system property invoke error: %s", key);
        }

        if (prop == null) {
            prop = defaultValue;
        }

        return prop;
    }

    /**
     * Double-checked lazy init: the first caller fills the cache under the class lock, and later
     * callers return it without locking. A null from the source is not cached, so the next call
     * asks again.
     */
    public static String getManufacturer() {
        if (sCacheManufacturer == null) {
            synchronized (OSUtil.class) {
                if (sCacheManufacturer == null) {
                    sCacheManufacturer = (sOSTool != null)
                            ? sOSTool.getManufacturer()
                            : Build.MANUFACTURER;
                }
            }
        }
        return sCacheManufacturer;
    }

    /**
     * Same lazy caching as getManufacturer, using the proxy's brand or Build.BRAND.
     */
    public static String getBrand() {
        if (sCacheBrand == null) {
            synchronized (OSUtil.class) {
                if (sCacheBrand == null) {
                    sCacheBrand = (sOSTool != null)
                            ? sOSTool.getBrand()
                            : Build.BRAND;
                }
            }
        }
        return sCacheBrand;
    }
}
