package com.rallaria.pandora.srp.util;

import android.app.Activity;

import com.rallaria.pandora.srp.sdk.MMCodecSdk;

/**
 * JNI entry of the native recorder for its system paths. The libraries are loaded by MMCodecSdk.
 */
public class NDKHelper {

    public NDKHelper(Activity activity) {
    }

    public static boolean checkSOLoaded() {
        return MMCodecSdk.getInstance().isSystemLoadSuccess();
    }

    public native void nativeSetSystemPath(Activity activity, String intFilesDir, String extFilesDir);
}
