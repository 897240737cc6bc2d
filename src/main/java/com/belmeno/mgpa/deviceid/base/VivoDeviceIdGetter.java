/*
 * Reads the identifier from a content provider whose URI path names the identifier directly. A
 * system property check is logged but does not gate the query. A null cursor means not supported,
 * an empty cursor or empty value column gives a null result, and exceptions give an exception
 * result. The cursor is closed in finally.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;
import com.belmeno.mgpa.deviceid.utils.OSUtil;

public class VivoDeviceIdGetter extends BaseIdGetter {

    public VivoDeviceIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }

    public void queryOaidFromProvider() {
        Cursor cursor = null;
        try {
            LogUtil.debug("the device support to get id: " + isVivoIdentifierSupported());
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
                return;
            }

            // On a fresh cursor moveToNext lands on the first row, the same as moveToFirst.
            if (!cursor.moveToNext()) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }

            String oaid = cursor.getString(cursor.getColumnIndex("value"));
            if (TextUtils.isEmpty(oaid)) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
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

    private boolean isVivoIdentifierSupported() {
        // Only the exact string "1" counts as supported; "true" or an absent property returns
        // false.
        String support = OSUtil.getSysProperty("persist.sys.identifierid.supported", "");
        if (TextUtils.isEmpty(support) || !support.equals("1")) {
            return false;
        }
        return true;
    }

}
