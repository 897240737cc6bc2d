/*
 * Detects the device vendor family and reads system properties and installed packages. Most vendor
 * checks compare the lower-cased manufacturer, then the lower-cased brand, against fixed names,
 * and some fall back to a vendor-specific system property read through getSysProperty.
 * Manufacturer and brand come from the injected OS tool if one is set, else from Build. Each is
 * cached on first use, so setProxy must be called before any vendor check for the proxy's values
 * to take effect.
 */
package com.belmeno.mgpa.deviceid.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

import java.lang.reflect.Method;

public class OSUtil {
    /**
     * Consulted only when manufacturer or brand is first read; later changes do not reach values
     * that are already cached.
     */
    private static IDeviceIDGetter.OSTool sOSTool;

    public static void setProxy(IDeviceIDGetter.OSTool osTool) {
        sOSTool = osTool;
    }

    public static boolean isZTE() {
        if (getManufacturer().toLowerCase().equals("zte")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("zte")) {
            return true;
        }
        return false;
    }

    public static boolean isXiaomi() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("xiaomi") || manufacturer.equals("blackshark")) {
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("xiaomi") || brand.equals("redmi") || brand.equals("blackshark")) {
            return true;
        }
        // The property defaults to the empty string, so a device without it falls through to
        // false, while any non-empty value counts as a match.
        return !TextUtils.isEmpty(getSysProperty("ro.miui.ui.version.name", ""));
    }

    public static boolean isVivo() {
        if (getManufacturer().toLowerCase().equals("vivo")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("vivo")) {
            return true;
        }
        return !TextUtils.isEmpty(getSysProperty("ro.vivo.os.version", ""));
    }

    public static boolean isSamsung() {
        if (getManufacturer().toLowerCase().equals("samsung")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("samsung")) {
            return true;
        }
        return false;
    }

    public static boolean isOppo() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("oppo") || manufacturer.equals("realme") || manufacturer.equals("oneplus")) {
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus")) {
            return true;
        }
        return !TextUtils.isEmpty(getSysProperty("ro.build.version.opporom", ""));
    }

    public static boolean isNubia() {
        if (getManufacturer().toLowerCase().equals("nubia")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("nubia")) {
            return true;
        }
        return false;
    }

    public static boolean isMeizu() {
        if (getManufacturer().toLowerCase().equals("meizu")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("meizu")) {
            return true;
        }
        return false;
    }

    public static boolean isLenovo() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("lenovo") || manufacturer.equals("motorola")) {
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("lenovo") || brand.equals("zuk") || brand.equals("motorola")) {
            return true;
        }
        return false;
    }

    /**
     * Honor names match here as well as in isHonor, so such a device answers true to both checks.
     */
    public static boolean isHuawei() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("huawei") || manufacturer.equals("honor")) {
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("huawei") || brand.equals("honor")) {
            return true;
        }
        return !TextUtils.isEmpty(getSysProperty("ro.build.version.emui", ""));
    }

    public static boolean isHonor() {
        if (getManufacturer().toLowerCase().equals("honor")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("honor")) {
            return true;
        }
        return false;
    }

    public static boolean isFreemeOS() {
        return !TextUtils.isEmpty(getSysProperty("ro.build.freeme.label", ""));
    }

    /**
     * Detection rests only on whether a given package is installed: getPackageInfo throws when it
     * is absent, and the catch turns that into false.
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
        if (getManufacturer().toLowerCase().equals("asus")) {
            return true;
        }
        if (getBrand().toLowerCase().equals("asus")) {
            return true;
        }
        return false;
    }

    /**
     * Calls the hidden SystemProperties.get(String, String) by reflection because it is not public
     * API. Any reflection failure is logged at debug level and the default is returned instead of
     * propagating.
     */
    public static String getSysProperty(String property, String defaultV) {
        String ret = null;

        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getMethod("get", new Class[]{String.class, String.class});
            ret = (String) getMethod.invoke(clz, new Object[]{property, defaultV});
        } catch (Exception e) {
            LogUtil.debug("get system property invoke error: %s", property);
        }

        // A null result, like a failure, is replaced by defaultV, so callers get null only if they
        // passed null as the default.
        return ret != null ? ret : defaultV;
    }

    /**
     * Filled lazily with double-checked locking; volatile makes the stored string visible to other
     * threads without taking the lock.
     */
    private static volatile String sCacheManufacturer;
    private static volatile String sCacheBrand;

    private static String getManufacturer() {
        if (sCacheManufacturer == null) {
            synchronized (OSUtil.class) {
                if (sCacheManufacturer == null) {
                    // If the proxy or Build yields null, the cache stays null and the lookup runs
                    // again on the next call.
                    sCacheManufacturer = sOSTool != null ? sOSTool.getManufacturer() : Build.MANUFACTURER;
                }
            }
        }
        return sCacheManufacturer;
    }

    private static String getBrand() {
        if (sCacheBrand == null) {
            synchronized (OSUtil.class) {
                if (sCacheBrand == null) {
                    sCacheBrand = sOSTool != null ? sOSTool.getBrand() : Build.BRAND;
                }
            }
        }

        return sCacheBrand;
    }

    /**
     * Returns true only when the package manager finds the package; a lookup failure is logged and
     * yields false.
     */
    public static boolean checkAppExsits(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.debug("check app exsit exception! app: " + pkgName);
        }
        return false;
    }
}
