/*
 * Reads a device id from a vendor service named by an explicit component and action.
 * startAsusService passes the intent to the inherited bindVendorService, and the callback hands
 * the received binder to readIdFromBinder. That method reports to the shared getter: SUCCESS with
 * the id, OAID_GET_NULL for a null or empty id, or OAID_GET_EXCEPTION when reading throws.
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

public class AsusDeviceIdGetter extends ServiceBindingGetter {
    public void startAsusService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        intent.setAction("com.asus.msa.action.ACCESS_DID");
        bindVendorService(intent, new ServiceBindingGetter.ServiceBinderCallback() {

            @Override
            public void onBinderReceived(IBinder binder) {
                readIdFromBinder(binder);
            }
        });
    }


    private void readIdFromBinder(IBinder iBinder) {
        try {
            // A null binder makes asInterface return null, so the next call throws and the catch
            // reports OAID_GET_EXCEPTION.
            AsusDidInterface didInterface = AsusDidInterface.AsusDidStub.asInterface(iBinder);
            String oaid = didInterface.getDid();
            // The proxy returns null when its transaction fails, so a failed remote call ends up
            // here as OAID_GET_NULL rather than as an exception.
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

    public AsusDeviceIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }
}
