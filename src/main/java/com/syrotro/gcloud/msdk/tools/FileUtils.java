package com.syrotro.gcloud.msdk.tools;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.File;

public class FileUtils {
    /**
     * The SDK's directory MSDK in the current activity's external files directory (external) or files directory,
     * created when missing; null without an activity or directory.
     */
    public String filePathForMSDK(boolean external) {
        Activity activity = MSDKPlatform.getActivityCur();
        if (activity == null) {
            return null;
        }
        File base = external ? activity.getExternalFilesDir(null) : activity.getFilesDir();
        if (base == null) {
            return null;
        }
        File dir = new File(base, "MSDK");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
