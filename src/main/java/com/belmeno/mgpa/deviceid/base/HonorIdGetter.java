/*
 * Gets a device id through a chain of sources. requestOaid first reads global and then secure
 * settings, and a non-empty value completes the getter at once. Otherwise, when the vendor package
 * has a service for the action, it binds that service and, on a new thread, registers a callback
 * whose onResult reports the id and then unbinds. When neither source is available it hands off to
 * HuaweiIdGetter's settings lookup with the same context and getter. cachedId holds the latest
 * value found by either path.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

import java.util.List;

public class HonorIdGetter extends ServiceBindingGetter {

    /**
     * Starts empty and is overwritten by every loadIdFromSettings call, so it becomes null when
     * the setting is absent.
     */
    private String cachedId = "";

    /**
     * Each branch ends in a completion or a hand-off. For example, a non-empty settings value
     * fires SUCCESS, and no binding is tried.
     */
    public void requestOaid() {
        loadIdFromSettings();
        if (!TextUtils.isEmpty(cachedId)) {
            LogUtil.debug(" get device token success from honor provider.");
            getter.onComplete(DeviceIDResult.SUCCESS, cachedId);
        } else if (isHonorServiceAvailable()) {
            Intent intent = new Intent();
            intent.setAction("com.hihonor.id.HnOaIdService");
            intent.setPackage("com.hihonor.id");

            // Set before bindVendorService is called. The id arrives later through onResult, and
            // both that path and the catch in bindHonorService call unbindVendorService.
            unbindLater = true;
            bindVendorService(intent, new ServiceBindingGetter.ServiceBinderCallback() {
                @Override
                public void onBinderReceived(IBinder binder) {
                    // Registration is a synchronous binder transaction, so it runs on a new thread
                    // rather than in the connection callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            bindHonorService(binder);
                        }
                    }).start();
                }
            });
        } else {
            // Reached when neither the settings nor the service are present. The new getter
            // reports through the same getter callback, and its settings lookup may in turn bind a
            // service.
            HuaweiIdGetter huaweiIdGetter = new HuaweiIdGetter(context, getter);
            huaweiIdGetter.tryGetIdFromSettings();
        }
    }

    /**
     * Global settings win, and secure settings are read only when the global value is null or
     * empty. A throw keeps whatever was read before it, starting from an empty string.
     */
    private void loadIdFromSettings() {
        String oaid = "";
        try {
            Settings.Global.getString(context.getContentResolver(), "oa_id_limit_state");
            oaid = Settings.Global.getString(context.getContentResolver(), "oaid");
            if (TextUtils.isEmpty(oaid)) {
                Settings.Secure.getString(context.getContentResolver(), "oa_id_limit_state");

                oaid = Settings.Secure.getString(context.getContentResolver(), "oaid");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        cachedId = oaid;
    }

    /**
     * Returns true only when the context and package manager exist, the package is installed and
     * at least one service resolves for the action in that package. getPackageInfo throws for a
     * missing package, and the catch turns that into false.
     */
    private boolean isHonorServiceAvailable() {
        if (context == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return false;
            }
            if (packageManager.getPackageInfo("com.hihonor.id", 0) == null) {
                return false;
            }
            Intent intent = new Intent("com.hihonor.id.HnOaIdService");
            intent.setPackage("com.hihonor.id");
            //查询关联服务
            List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
            if (list == null || list.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            LogUtil.error(" [isSupport]: ", e);
            return false;
        }

    }

    private void bindHonorService(IBinder iBinder) {
        try {
            // asInterface returns null only for a null binder, and that case reports
            // OAID_SERVICE_BIND_EXCEPTION.
            final HonorOaidStub.HonorOaidProxy honorOaidProxy = HonorOaidStub.asInterface(iBinder);
            if (honorOaidProxy == null) {
                getter.onComplete(DeviceIDResult.OAID_SERVICE_BIND_EXCEPTION, null);
            } else {
                // The id arrives later, when the remote side calls this listener. If registration
                // fails, the catch below completes the getter instead.
                honorOaidProxy.registerCallback(new HonorOaidCallback.HonorOaidCallbackStub() {
                    @Override
                    public void onResult(int code, Bundle bundle) {
                        // Code 0 carries the id. Any other code is reported as OAID_GET_NULL.
                        if (code == 0) {
                            try {
                                // The id is read from the bundle key oa_id_flag; a null bundle
                                // throws here and is reported as OAID_SERVICE_BIND_EXCEPTION.
                                String f = bundle.getString("oa_id_flag");
                                if (TextUtils.isEmpty(f)) {
                                    getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                                } else {
                                    cachedId = f;
                                    LogUtil.debug(" get device token success from honor service.");
                                    getter.onComplete(DeviceIDResult.SUCCESS, cachedId);
                                }
                            } catch (Exception e) {
                                getter.onComplete(DeviceIDResult.OAID_SERVICE_BIND_EXCEPTION, null);
                            }

                        } else {
                            getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                        }
                        // Runs after every result code and after the inner catch, so the
                        // connection is released once the callback has fired.
                        unbindVendorService();
                    }

                    @Override
                    public void onResult(int code, long longValue, boolean boolValue, float floatValue, double doubleValue, String stringValue) {

                    }
                });
            }

        } catch (Exception exception) {
            // A registration failure arrives here as the RuntimeException thrown by
            // registerCallback.
            exception.printStackTrace();
            getter.onComplete(DeviceIDResult.OAID_SERVICE_BIND_EXCEPTION, null);
            unbindVendorService();
        }
    }

    public HonorIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }
}
