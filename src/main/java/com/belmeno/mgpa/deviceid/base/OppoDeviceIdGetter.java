/*
 * Obtains an identifier from a vendor service by binding to it and calling its binder interface
 * with this app's package name and certificate hash. fetchOpenId first checks that the service
 * package is installed with a version code of at least 1, then binds through the base class. Once
 * connected, fetchOuidFromBinder wraps the binder in IOpenId and requests the "OUID" key. Empty
 * results and exceptions are reported to the getter as failures, and unbinding follows the
 * callback in the base class.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

import java.security.MessageDigest;

public class OppoDeviceIdGetter extends ServiceBindingGetter {

    public OppoDeviceIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }

    public void fetchOpenId() {
        if (!isOpenIdServiceInstalled()) {
            LogUtil.debug("This device is not support for getting oppo device id.");
            getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }

        // The result arrives later, from onServiceConnected; bindVendorService reports a failed
        // bind itself.
        bindVendorService(buildServiceIntent(), new ServiceBinderCallback() {
            @Override
            public void onBinderReceived(IBinder binder) {
                fetchOuidFromBinder(binder);
            }
        });
    }

    /**
     * The explicit component picks the service to bind; the action is set on the same intent
     * alongside it.
     */
    private Intent buildServiceIntent() {
        Intent mIntent = new Intent();
        mIntent.setComponent(
                new ComponentName("com.heytap.openid",
                        "com.heytap.openid.IdentifyService"));
        mIntent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        return mIntent;
    }

    private boolean isOpenIdServiceInstalled() {
        PackageInfo packageInfo = null;
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }

            packageInfo = pm.getPackageInfo("com.heytap.openid", 0);
            if (packageInfo == null) {
                return false;
            }

            // A version code below 1 counts as not installed; for example, 0 returns false and 1
            // returns true.
            long oaidVersionCode = packageInfo.getLongVersionCode();
            if (oaidVersionCode < 1) {
                installed = false;
            } else {
                installed = true;
            }
        } catch (Exception e) {
            // package missing: treated as not installed
        }
        return installed;
    }

    private void fetchOuidFromBinder(IBinder binder) {
        try {
            IOpenId openID = IOpenId.Stub.asInterface(binder);
            // If hashing fails the signature is null, and that null is still sent as the second
            // argument.
            String ouid = openID.getOuid(context.getPackageName(),
                    getSignatureSha1(), "OUID");
            if (TextUtils.isEmpty(ouid)) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }
            getter.onComplete(DeviceIDResult.SUCCESS, ouid);
        } catch (Exception exception) {
            LogUtil.error("get device id exception!", exception);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }

    /**
     * Returns the lowercase hex SHA-1 of the first signing certificate, which is 40 characters for
     * the 20-byte digest. Returns null when package info, signatures or the digest are
     * unavailable.
     */
    private String getSignatureSha1() {
        String pkgName = context.getPackageName();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String signature = null;
        if (pkgInfo != null && pkgInfo.signatures != null && pkgInfo.signatures.length > 0) {
            byte[] cert = pkgInfo.signatures[0].toByteArray();
            try {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] publicKey = md.digest(cert);
                StringBuilder hexString = new StringBuilder();
                for (byte b : publicKey) {
                    // & binds tighter than |, so the byte is masked to 0..255 and 0x100 is added
                    // to force three hex digits, of which the last two are kept. For example, b =
                    // 0x0A gives 0x10A, "10a" and then "0a"; b = -1 gives 0x1FF and "ff".
                    String appendString = Integer.toHexString(0xFF & b | 0x100).substring(1, 3);
                    hexString.append(appendString);
                }
                signature = hexString.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return signature;
    }
}
