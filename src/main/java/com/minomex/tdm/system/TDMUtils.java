package com.minomex.tdm.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Java side of the data reporting SDK needed at start: keeps the application context and records
 * the app's package and version in private preferences "tdm_config".
 */
public class TDMUtils {
    private static final String TAG = "TDM";
    private static final String CONFIG_PREFS = "tdm_config";

    private static TDMUtils mInstance;

    private Context mContext;

    private TDMUtils() {
    }

    public static synchronized TDMUtils GetInstance() {
        if (mInstance == null) {
            mInstance = new TDMUtils();
        }
        return mInstance;
    }

    /**
     * Keeps the application context; later calls change nothing.
     */
    public synchronized void Initialize(Activity activity) {
        if (mContext != null) {
            return;
        }
        mContext = activity.getApplicationContext();
    }

    /**
     * Writes package name, versionName and versionCode to the "tdm_config" preferences.
     */
    public void SaveConfigInfo(Activity activity) {
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            SharedPreferences sp = activity.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
            sp.edit()
                    .putString("package", pi.packageName)
                    .putString("versionName", pi.versionName)
                    .putLong("versionCode", pi.getLongVersionCode())
                    .apply();
        } catch (PackageManager.NameNotFoundException e) {
            TDMLog.Error(TAG, "SaveConfigInfo failed: " + e.getMessage());
        }
    }
}
