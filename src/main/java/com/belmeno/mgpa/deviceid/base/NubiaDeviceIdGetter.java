/*
 * Fetches the identifier by invoking a named method on a content provider client rather than by
 * querying rows. The client is acquired, used for a single call, and closed in an inner finally
 * before the returned Bundle is examined. A code of 0 with a non-empty id reports success. Any
 * other code logs the provider's message and reports an exception result.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

public class NubiaDeviceIdGetter extends BaseIdGetter {

    public NubiaDeviceIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }

    public void queryOaidFromClient() {
        final String uri = "content://cn.nubia.identity/identity";
        try {
            Uri uri2 = Uri.parse(uri);
            ContentProviderClient mNubiaClient = context.getContentResolver()
                    .acquireContentProviderClient(uri2);
            // acquireContentProviderClient gives null when no provider matches the URI, and that
            // is reported as not supported.
            if (mNubiaClient == null) {
                LogUtil.debug("the device get id failed, uri get null.");
                getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
                return;
            }

            Bundle querybundle;
            try {
                querybundle = mNubiaClient.call("getOAID", null, null);
            } finally {
                mNubiaClient.close();
            }
            if (querybundle == null) {
                LogUtil.debug("get device id failed, bundle is null!.");
                getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
                return;
            }

            // A missing code defaults to -1 and takes the failure branch. For example, code 0 with
            // id "" gives OAID_GET_NULL, and code 2 logs the message and gives OAID_GET_EXCEPTION.
            int code = querybundle.getInt("code", -1);
            if (code == 0) {
                String oaid = querybundle.getString("id");
                if (!TextUtils.isEmpty(oaid)) {
                    getter.onComplete(DeviceIDResult.SUCCESS, oaid);
                } else {
                    getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                }
            } else {
                LogUtil.debug("get device id failed, msg: " + querybundle.getString("message"));
                getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
            }
        } catch (Exception exception) {
            LogUtil.error("get device id exception.", exception);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
