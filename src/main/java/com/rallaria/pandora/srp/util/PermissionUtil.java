package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rallaria.pandora.srp.ui.dialog.RuntimePermissionDialog;

/**
 * Runtime permission checks. A missing permission is requested through RuntimePermissionDialog,
 * and the game activity's result is routed back with dispatchPermissionResult.
 */
public class PermissionUtil {

    public interface OnCheckPermissionListener {
        void onResult(String permission, boolean granted);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A granted permission is answered at once. Otherwise the answer comes once the user has
     * decided.
     */
    public static void checkSystemPermission(Context context, OnCheckPermissionListener listener, String permission) {
        if (hasPermission(context, permission)) {
            listener.onResult(permission, true);
        } else {
            RuntimePermissionDialog.startActivity(context, listener, permission);
        }
    }

    /**
     * Hands the result to the pending permission dialog once; later results find none.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimePermissionDialog dialog = RuntimePermissionDialog.mPermissionDialog;
        if (dialog != null) {
            RuntimePermissionDialog.mPermissionDialog = null;
            dialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
