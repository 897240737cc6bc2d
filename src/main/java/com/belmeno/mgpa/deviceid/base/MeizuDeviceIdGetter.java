/*
 * Looks up the identifier with a content provider query and reports the outcome to the getter
 * callback. A null cursor means the vendor is not supported. An empty cursor or an empty value
 * column gives a null result, a thrown exception gives an exception result, and a non-empty value
 * gives success. isProviderSupported only feeds a debug log line and does not gate the query, and
 * the cursor is closed in finally on every path.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

public class MeizuDeviceIdGetter extends BaseIdGetter {

    public MeizuDeviceIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }

    public void queryOaidFromProvider() {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        Cursor cursor = null;
        try {
            // The support check is evaluated only for this log message; the query still runs when
            // no provider resolves.
            LogUtil.debug("the device support to get id: " + isProviderSupported());
            // The "oaid" string goes in the selection-args slot, with no projection, selection or
            // sort order.
            cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
            if (cursor == null) {
                getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
                return;
            }
            if (!cursor.moveToFirst()) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }

            // Only the first row is read; any further rows are ignored.
            String oaid = cursor.getString(cursor.getColumnIndex("value"));
            if (TextUtils.isEmpty(oaid)) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }

            // The code and expired columns are only logged and do not change the reported result.
            // They are read before the result is reported, and only where the column exists, so
            // logging cannot report a second result.
            int codeIndex = cursor.getColumnIndex("code");
            int expiredIndex = cursor.getColumnIndex("expired");
            if (codeIndex >= 0 && expiredIndex >= 0) {
                LogUtil.debug("get device info code: %d, expired: %d", cursor.getInt(codeIndex), cursor.getLong(expiredIndex));
            }
            getter.onComplete(DeviceIDResult.SUCCESS, oaid);
        } catch (Exception exception) {
            LogUtil.error("get device id exception.", exception);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Resolves the provider authority through the package manager; a null ProviderInfo and a
     * lookup exception both yield false.
     */
    private boolean isProviderSupported() {
        boolean supported = false;
        try {
            ProviderInfo providerInfo = context.getPackageManager().
                    resolveContentProvider("com.meizu.flyme.openidsdk", 0);
            if (providerInfo != null) {
                supported = true;
            }
        } catch (Exception e) {
            // provider lookup failed: treated as not supported
        }
        return supported;
    }
}
