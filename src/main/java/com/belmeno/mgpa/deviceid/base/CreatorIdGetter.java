/*
 * Reads a device id from a service found by action and package rather than by an explicit
 * component. startCreatorService passes the intent to bindVendorService, and the callback's binder
 * goes to readIdFromBinder. That method reports SUCCESS with a non-empty id, OAID_GET_NULL for a
 * null or empty id, or OAID_GET_EXCEPTION when reading throws.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

public class CreatorIdGetter extends ServiceBindingGetter {
    public void startCreatorService() {
        Intent intent = new Intent("android.service.action.msa");
        intent.setPackage("com.android.creator");
        bindVendorService(intent, new ServiceBindingGetter.ServiceBinderCallback() {

            @Override
            public void onBinderReceived(IBinder binder) {
                readIdFromBinder(binder);
            }
        });
    }

    private void readIdFromBinder(IBinder iBinder) {
        try {
            CreatorIdsInterface creatorIds = CreatorIdsInterface.CreatorIdsStub.asInterface(iBinder);
            // A failed transaction returns null from the proxy and so reports OAID_GET_NULL; a
            // null binder makes creatorIds null, so this call throws and lands in the catch.
            String oaid = creatorIds.getId();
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

    public CreatorIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }
}
