/*
 * Caches the device manufacturer and model from android.os.Build, reading each on the first
 * request and returning the cached value afterwards.
 */
package com.belmeno.mgpa.toolkit.privacy;

import android.os.Build;

public class PrivacyDeviceInfo {

    private static volatile String sCacheManufacturer = null;
    private static volatile String sCachedModel = null;

    public static String getManufacturer() {
        synchronized (PrivacyDeviceInfo.class) {
            // The class lock makes the check and store atomic, so concurrent callers get the same
            // cached value; if Build gives null, the field stays null and is read again on the
            // next call.
            if (sCacheManufacturer == null) {
                sCacheManufacturer = Build.MANUFACTURER;
                return sCacheManufacturer;
            } else {
                return sCacheManufacturer;
            }
        }
    }

    public static String getModel() {
        synchronized (PrivacyDeviceInfo.class) {
            if (sCachedModel == null) {
                sCachedModel = Build.MODEL;
                return sCachedModel;
            } else {
                return sCachedModel;
            }
        }
    }
}
