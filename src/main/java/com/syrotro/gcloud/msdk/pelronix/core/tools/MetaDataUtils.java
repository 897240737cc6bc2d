package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {
    /**
     * The application's meta-data value for key as text, else def.
     */
    public static String readFromAppLN(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(key)) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.e("", "readFromAppLN " + key + " : " + e.getMessage());
        }
        return def;
    }
}
