package com.tencent.lolm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what lgame must hold back until the engine's scripts are listening, and the small device queries
 * the permission checks read.
 */
public class lgameCustom extends lgameFeatureLifeCycle {
    protected boolean isPlatformListenerReady;
    protected List<lgameCustomDataCache> lcdcs = new ArrayList<>();

    /** Called by the engine's scripts once their listener is ready: sends what was held back, in order. */
    public void setPlatformListenerReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPlatformListenerReady = true;
                for (lgameCustomDataCache c : lcdcs) {
                    UnityPlayer.UnitySendMessage("RootScripts", c.funcName, c.data);
                }
                lcdcs.clear();
            }
        });
    }

    protected SharedPreferences GetSP() {
        return getSharedPreferences("lgame_custom", Context.MODE_PRIVATE);
    }

    public int GetAndroidSDKLevel() {
        return Build.VERSION.SDK_INT;
    }

    public int GetAndroidTargetSDKLevel() {
        return getApplicationInfo().targetSdkVersion;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SharedPreferences.Editor editor = GetSP().edit();
        for (String p : permissions) {
            editor.putBoolean(p, true);
        }
        editor.apply();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
