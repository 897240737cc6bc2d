/*
 * Asks for one Android runtime permission through a floating panel with empty, transparent
 * content. The static startActivity creates the panel on the main thread, keeps it in a static
 * field, and shows it and then hides it. If the permission is already held when the panel is
 * created or started, the listener gets true and the panel finishes. Otherwise onStart calls
 * requestPermissions on the game activity with a new request code. onRequestPermissionsResult
 * reports the first permission and its grant result to the listener, and then finishes.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import com.rallaria.pandora.srp.ui.component.FloatPanel;
import com.rallaria.pandora.srp.util.PermissionUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class RuntimePermissionDialog extends FloatPanel {
    private static final String TAG = "PSR" + " " + RuntimePermissionDialog.class.getSimpleName();

    /**
     * Holds the most recently created panel; each startActivity call replaces it.
     */
    public static RuntimePermissionDialog mPermissionDialog;
    private Context mContext;
    private PermissionUtil.OnCheckPermissionListener mPermissionListener;
    private String mPermission;
    /**
     * Static and shared by all instances, and incremented before each request, so the first
     * request uses code 2.
     */
    private static int mRetCode = 1;

    public RuntimePermissionDialog(
            Context context,
            PermissionUtil.OnCheckPermissionListener listener,
            String permission) {
        super(context);

        mContext = context;
        mPermissionListener = listener;
        mPermission = permission;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (PermissionUtil.hasPermission(mContext, mPermission)) {  /* 检测是否授予了权限 */
            if (mPermissionListener != null) {
                mPermissionListener.onResult(mPermission, true);
            }
            finish();  /* 关闭悬浮窗 */
            return;
        }

        // An empty LinearLayout on a transparent background keeps the panel from showing any
        // visible content.
        setContentView(new LinearLayout(mContext));
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void onStart() {
        super.onStart();

        String[] permission = null;
        // Checked again here because the permission may have been granted since onCreate; if so,
        // the listener gets true and the panel finishes.
        if (!PermissionUtil.hasPermission(mContext, mPermission)) {
            permission = new String[]{mPermission};
            mRetCode++;
            SRCommon.getGameActivity().requestPermissions(permission, mRetCode);
        }

        if (permission == null) {
            if (mPermissionListener != null) {
                mPermissionListener.onResult(mPermission, true);
            }
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result arriving here closes the panel without calling the listener.
        finish();
    }

    @Override
    public void onFloatPanelResult(int requestCode, int resultCode, Intent data) {
        super.onFloatPanelResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.w(TAG, "onRequestPermissionsResult is called");

        if (mPermissionListener != null) {
            // Empty result arrays are reported to the listener as a denial under a placeholder
            // name.
            if (permissions.length > 0 && grantResults.length > 0) {
                mPermissionListener.onResult(permissions[0], grantResults[0] == PackageManager.PERMISSION_GRANTED);
            } else {
                mPermissionListener.onResult("permission not found", false);
            }
        }

        finish();
    }

    public static void startActivity(final Context context,
                                     final PermissionUtil.OnCheckPermissionListener listener,
                                     final String permission) {
        SRCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Created on the main thread, shown and then hidden at once; the request and its
                // result are handled in the lifecycle callbacks above.
                mPermissionDialog = new RuntimePermissionDialog(context, listener, permission);
                mPermissionDialog.show();
                mPermissionDialog.hide();
            }
        });
    }

}
