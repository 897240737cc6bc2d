/*
 * Requests a device identifier from a vendor system service over a binder. requestDeviceId checks
 * through OSUtil that the service package is present, then binds to it with an explicit component.
 * When connected, extractDeviceId wraps the binder in IDeviceIdService and reports success only
 * for a non-empty string. Because the proxy returns null on a failed transaction, such failures
 * are reported as a null result rather than an exception.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;
import com.belmeno.mgpa.deviceid.utils.OSUtil;

public class SamsungDeviceIdGetter extends ServiceBindingGetter {

    public SamsungDeviceIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }

    public void requestDeviceId() {
        // A missing package returns before any binding, so no connection is created.
        if (!OSUtil.checkAppExsits(context, "com.samsung.android.deviceidservice")) {
            Log.d("MTGPA_IDGetter", "This device is not support for getting device id.");
            getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }

        // Only a component is set, with no action.
        Intent mIntent = new Intent();
        mIntent.setComponent(
                new ComponentName("com.samsung.android.deviceidservice",
                        "com.samsung.android.deviceidservice.DeviceIdService"));

        bindVendorService(mIntent, new ServiceBinderCallback() {
            @Override
            public void onBinderReceived(IBinder binder) {
                extractDeviceId(binder);
            }
        });
    }

    private void extractDeviceId(IBinder binder) {
        try {
            IDeviceIdService deviceIdService = IDeviceIdService.Stub.asInterface(binder);
            // A failed transaction comes back from the proxy as null and is reported as
            // OAID_GET_NULL, not as an exception.
            String oaid = deviceIdService.getDeviceId();
            if (TextUtils.isEmpty(oaid)) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }
            getter.onComplete(DeviceIDResult.SUCCESS, oaid);
        } catch (Exception exception) {
            LogUtil.error("get device id exception!", exception);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
