package com.valneria.gpm.qcc;

import android.content.Context;

import com.valneria.gpm.utils.DeviceInfoHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Judges the device class from rules handed in as text (the rule file's format). */
public class QccHandlerString {
    private final Context mContext;
    private final DeviceInfoHelper mDeviceInfoHelper;

    public QccHandlerString(Context context, DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        mDeviceInfoHelper = deviceInfoHelper;
    }

    public int checkDCLSByString(String rules, String config, String vendor, String renderer) {
        if (rules == null) {
            return -1007;
        }
        return QccHandlerSync.judge(new ByteArrayInputStream(rules.getBytes(StandardCharsets.UTF_8)), config,
                QccHandlerSync.deviceParam(mContext, mDeviceInfoHelper, vendor, renderer));
    }
}
