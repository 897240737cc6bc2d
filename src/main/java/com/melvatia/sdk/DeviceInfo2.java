package com.melvatia.sdk;

import com.melvatia.sdk.base.utils.DeviceInfo;

import java.util.Locale;

/**
 * The SDK's own constants: version, number locale, directory name and the app's target SDK.
 */
public class DeviceInfo2 {
    public static final Locale locale = Locale.US;
    public static final String sdkDirName = "mna";
    /**
     * The app's target SDK, set by AppContext.init.
     */
    public static volatile int sdkLevel = DeviceInfo.VersionInfo.sdkInt;

    /**
     * No version number of the SDK is in the tree.
     */
    public static String getSdkVersion() {
        return "unknown";
    }
}
