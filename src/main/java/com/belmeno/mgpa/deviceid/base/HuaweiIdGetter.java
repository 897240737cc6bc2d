/*
 * Gets a device id for one vendor, either directly or as the last hand-off from HonorIdGetter.
 * tryGetIdFromSettings reads a global key and completes the getter when the value is non-empty.
 * Otherwise fallbackToHuaweiService picks an installed package, binds the open-id action and, on a
 * new thread, reads the id through HuaweiOpenIdInterface and then unbinds. The limit flag is read
 * on both paths but only logged.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;
import com.belmeno.mgpa.deviceid.utils.OSUtil;

/**
 * Tries a global setting first. The open-id service is bound only when that setting gives null or empty.
 */
public class HuaweiIdGetter extends ServiceBindingGetter {

    /**
     * The package candidates are tried in order, and the third is used without an install check.
     * For example, if neither of the first two is installed, the intent targets com.huawei.hms.
     */
    public void fallbackToHuaweiService() {
        LogUtil.print("get huawei device id by setting failed! now try service.");
        String packageNameFragment = "com.huawei.hwid";
        if (!OSUtil.checkAppExsits(context, packageNameFragment)) {
            packageNameFragment = "com.huawei.hwid.tv";
            if (!OSUtil.checkAppExsits(context, packageNameFragment)) {
                packageNameFragment = "com.huawei.hms";
            }
        }
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage(packageNameFragment);

        // Set before binding; the worker thread below calls unbindVendorService after reading.
        unbindLater = true;
        bindVendorService(intent, new ServiceBindingGetter.ServiceBinderCallback() {
            @Override
            public void onBinderReceived(IBinder binder) {
                LogUtil.print("huawei device id service connected success! start to check oaid!");
                // Both reads are synchronous binder transactions, so they run off the connection
                // callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readIdFromBinder(binder);
                        // Runs whatever readIdFromBinder reported, since that method catches its
                        // own exceptions.
                        unbindVendorService();
                    }
                }).start();
            }
        });
    }


    public void tryGetIdFromSettings() {
        boolean limited = isTrackLimited();
        String oaid = getOaidFromSettings();
        LogUtil.debug("get device id by setting, limit: " + limited + " , oaid: " + oaid);
        // A null or empty value triggers the service fallback. Any other value is passed on as
        // SUCCESS.
        if (!TextUtils.isEmpty(oaid)) {
            LogUtil.print("get huawei device id by setting success!");
            getter.onComplete(DeviceIDResult.SUCCESS, oaid);
        } else {
            fallbackToHuaweiService();
        }
    }

    private boolean isTrackLimited() {
        // parseBoolean gives false for a null value, so an absent setting reads as not limited.
        return Boolean.parseBoolean(Settings.Global.getString(context.getContentResolver(), "pps_track_limit"));
    }

    /**
     * isLimited and getOaid are separate transactions, and each returns a default (false or null)
     * on failure. A failed getOaid therefore reports OAID_GET_NULL, while a null binder throws and
     * reports OAID_GET_EXCEPTION.
     */
    private void readIdFromBinder(IBinder binder) {
        try {
            HuaweiOpenIdInterface huaweiOpenidInterface = HuaweiOpenIdInterface.HuaweiOpenIdStub.asInterface(binder);
            String oaid = huaweiOpenidInterface.getOaid();
            LogUtil.debug("huawei device limit status: " + huaweiOpenidInterface.isLimited() + " , oaid: " + oaid);
            if (TextUtils.isEmpty(oaid)) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }
            getter.onComplete(DeviceIDResult.SUCCESS, oaid);

        } catch (Exception e) {
            LogUtil.error("get device id exception!", e);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }


    public HuaweiIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }

    /**
     * Returns null when the read throws, and tryGetIdFromSettings treats that like an empty value
     * and falls back to the service.
     */
    private String getOaidFromSettings() {
        try {
            return Settings.Global.getString(context.getContentResolver(), "pps_oaid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
