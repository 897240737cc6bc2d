package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;

import com.pelronix.embedded.PxEmbedMgr;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

public class PxVMUtils {
    /**
     * The key of the engine's scripts: the tree holds none.
     */
    public static String getPixEncryptKey() {
        return "";
    }

    /**
     * Starts the engine on the SDK's current activity, or moves it to that activity when it runs on another.
     */
    public static void checkPxEnv() {
        Activity activity = MSDKPlatform.getActivityCur();
        if (activity == null) {
            return;
        }
        if (!PxEmbedMgr.IsStartUp()) {
            PxEmbedMgr.StartUp(activity, 0, getPixEncryptKey());
        } else if (PxEmbedMgr.GetActivity() != activity) {
            PxEmbedMgr.SetActivity(activity);
        }
    }
}
