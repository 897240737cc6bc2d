package com.belmeno.mgpa.vendor.utils;

/**
 * Values the app hands to the bridges: the binder service name (VendorBridgeManager key 1) and the
 * socket name (key 2).
 */
public class ConfigUtil {
    private static volatile String sVivoPermissionCode;
    private static volatile String sVivoGameFlags;

    public static void setVivoPermissionCode(String code) {
        sVivoPermissionCode = code;
    }

    public static String getVivoPermissionCode() {
        return sVivoPermissionCode;
    }

    public static void setVivoGameFlags(String flags) {
        sVivoGameFlags = flags;
    }

    public static String getVivoGameFlags() {
        return sVivoGameFlags;
    }
}
