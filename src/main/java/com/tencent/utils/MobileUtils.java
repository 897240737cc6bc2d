/*
 * Loads the native "mvg" library and performs a one-time initialisation that passes the Unity
 * player of an lgame activity to Mvg.InitUnity. Both methods report status as an int: 0 when no
 * failure is detected, -1 otherwise.
 */
package com.tencent.utils;

import android.app.Activity;
import android.util.Log;

import com.cysavia.mvg.Mvg;
import com.tencent.lolm.lgame;

public class MobileUtils {
    private static final String TAG = "MobileUtils";
    /**
     * Static, so it is shared by every instance; it is set before the init attempt, so any call
     * after the first returns 0 at once, whatever the first call's outcome.
     */
    private static Boolean isCalledMInit = false;

    /**
     * Returns 0 when the load call returns normally and -1 when it throws an Exception or a link error.
     */
    public int loadMLibrary() {
        try {
            Log.i(TAG, "[M] load m so");
            System.loadLibrary("mvg");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, "[M][Exception] msg: " + e.getMessage());
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    public int Mobile_M_Init(Activity activity) {
        if (isCalledMInit) {
            return 0;
        }
        isCalledMInit = true;

        Log.i(TAG, "[M_Init] start");
        try {
            // The cast requires the activity to be an lgame; a null activity casts to null and is
            // caught by the check below.
            lgame lolm = (lgame) activity;
            if (lolm == null) {
                Log.e(TAG, "[M_Init] M.InitUnity type casting failure!");
                return -1;
            }
            // Any nonzero result from InitUnity is treated as failure.
            long ret = Mvg.InitUnity(lolm.getUnityPlayer());
            if (ret != 0) {
                Log.e(TAG, "[M_Init] M.InitUnity failure!");
                return -1;
            }
            Log.i(TAG, "[M_Init] M.Init success");
        } catch (Exception e) {
            Log.e(TAG, "[M_Init][Exception] msg: " + e.getMessage());
            e.printStackTrace();
        }

        return 0;
    }
}
