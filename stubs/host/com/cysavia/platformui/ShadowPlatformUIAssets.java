// Plays the platform UI library's asset hook behind com.cysavia.platformui.PlatformUIAssets (printed).
package com.cysavia.platformui;

import android.content.res.AssetManager;

import host.NativeLine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformUIAssets.class)
public class ShadowPlatformUIAssets {
    @Implementation
    protected static void nativeSetAssetManager(AssetManager assetManager) {
        NativeLine.print("PlatformUIAssets.nativeSetAssetManager", assetManager);
    }
}
