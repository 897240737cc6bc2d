/*
 * Reads a device id from a vendor service named by an explicit component, with no action set.
 * startZuiService passes the intent to bindVendorService, and the callback gives the binder to
 * readIdFromBinder. That method reports SUCCESS with a non-empty id, OAID_GET_NULL for a null or
 * empty id, or OAID_GET_EXCEPTION when reading throws.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

public class ZuiIdGetter extends ServiceBindingGetter {
    public void startZuiService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"));
        bindVendorService(intent, new ServiceBindingGetter.ServiceBinderCallback() {

            @Override
            public void onBinderReceived(IBinder binder) {
                readIdFromBinder(binder);
            }
        });
    }

    private void readIdFromBinder(IBinder iBinder) {
        try {
            ZuiDeviceIdInterface deviceId = ZuiDeviceIdInterface.ZuiDeviceIdStub.asInterface(iBinder);
            // Runs on the thread that delivers the bind callback, since no thread is started here.
            // A null binder throws at this call and reports OAID_GET_EXCEPTION.
            String oaid = deviceId.getId();
            if (TextUtils.isEmpty(oaid)) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
            } else {
                getter.onComplete(DeviceIDResult.SUCCESS, oaid);
            }
        } catch (Exception exception) {
            LogUtil.error("get device id exception!", exception);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }

    public ZuiIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }
}
