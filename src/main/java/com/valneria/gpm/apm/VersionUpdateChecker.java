package com.valneria.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.gpm.utils.DeviceInfoHelper;

/** Tells whether the app's version differs from the one seen last (a first run counts as updated). */
public class VersionUpdateChecker {
    private final Context mContext;
    private final DeviceInfoHelper mDeviceInfoHelper;

    public VersionUpdateChecker(Context context, DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        mDeviceInfoHelper = deviceInfoHelper;
    }

    public boolean isVersionUpdated() {
        String version = mDeviceInfoHelper.mAppDistVersion + "#" + mDeviceInfoHelper.mAppBuildVersion;
        SharedPreferences sp = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (version.equals(sp.getString("qcc_version_check", null))) {
            return false;
        }
        sp.edit().putString("qcc_version_check", version).commit();
        return true;
    }
}
