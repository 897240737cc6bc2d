// Stands in for the Facebook SDK's set-up (no Facebook app or network here): initialising keeps the app context
// and answers on the main looper; the app id is the app's manifest meta-data com.facebook.sdk.ApplicationId.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static Context applicationContext;
    private static boolean initialized;
    private static boolean autoInitEnabled;
    private static boolean fullyInitialized;

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        applicationContext = context.getApplicationContext();
        initialized = true;
        new Handler(Looper.getMainLooper()).post(callback::onInitialized);
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isFullyInitialized() {
        return initialized && (autoInitEnabled || fullyInitialized);
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
    }

    public static String getApplicationId() {
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                    applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
