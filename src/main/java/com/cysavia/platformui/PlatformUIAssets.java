package com.cysavia.platformui;

import android.content.Context;
import android.content.res.AssetManager;

/** Hands the app's assets to the platform UI library once, so it can read its UI files from them. */
class PlatformUIAssets {
    private static AssetManager assetManager;
    private static boolean installed;

    static void registerAssetHandlerContext(Context context) {
        assetManager = context.getApplicationContext().getAssets();
    }

    /** Throws UnsatisfiedLinkError while the library is absent; it is tried again on the next call. */
    static synchronized void ensureAssetHandler() {
        if (!installed) {
            nativeSetAssetManager(assetManager);
            installed = true;
        }
    }

    private static native void nativeSetAssetManager(AssetManager assetManager);
}
