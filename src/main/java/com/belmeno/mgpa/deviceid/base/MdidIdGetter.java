/*
 * Reads a device id from a vendor service after checking that its package is installed.
 * startMdidService reports VENDOR_NOT_SUPPORT and stops when the package is absent. Otherwise it
 * binds an explicit component and passes the binder to readIdFromBinder, which reports SUCCESS
 * with a non-empty id, OAID_GET_NULL for a null or empty id, or OAID_GET_EXCEPTION when reading
 * throws.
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
import com.belmeno.mgpa.deviceid.utils.OSUtil;

public class MdidIdGetter extends ServiceBindingGetter {
    /**
     * Called from the bind callback. A failed proxy transaction returns null and so reports
     * OAID_GET_NULL, while a null binder makes asInterface return null, so the next call throws
     * and reports OAID_GET_EXCEPTION.
     */
    public void readIdFromBinder(IBinder iBinder) {
        try {
            MdidInterface mdidInterface = MdidInterface.MdidStub.asInterface(iBinder);
            String oaid = mdidInterface.getOaid();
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

    public void startMdidService() {
        if (!OSUtil.checkAppExsits(context, "com.mdid.msa")) {
            LogUtil.debug("This device is not support for getting device id.");
            getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.mdid.msa", "com.mdid.msa.service.MsaKlService"));
        intent.setAction("com.bun.msa.action.start.service");
        // These extras send this app's package name and a boolean flag to the service along with
        // the bind request.
        intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
        intent.putExtra("com.bun.msa.param.runinset", true);
        bindVendorService(intent, new ServiceBindingGetter.ServiceBinderCallback() {

            @Override
            public void onBinderReceived(IBinder binder) {
                readIdFromBinder(binder);
            }
        });
    }

    public MdidIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }
}
