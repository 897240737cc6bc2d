/*
 * A transparent floating panel that requests one runtime permission from the game activity,
 * reports the outcome to an OnCheckPermissionListener, then finishes itself. startActivity builds
 * and shows it on the main thread. onCreate reports success early if the permission is already
 * held, onStart requests it on API 23 and above with a fresh request code, and
 * onRequestPermissionsResult reports the first result.
 */
package com.tencent.pandora.srp.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.LinearLayout;

import com.tencent.pandora.srp.ui.component.FloatPanel;
import com.tencent.pandora.srp.util.PermissionUtil;
import com.tencent.pandora.srp.util.PermissionUtil.OnCheckPermissionListener;
import com.tencent.pandora.srp.util.SRCommon;
import com.tencent.pandora.srp.util.log.LogUtil;

public class RuntimePermissionDialog extends FloatPanel {
	private static final String TAG = "PSR RuntimePermissionDialog";

	/**
	 * Static counter increased before each request, so every request from any instance gets a new
	 * code, starting at 2.
	 */
	private static int mRetCode = 1;

	private Context mContext;
	private OnCheckPermissionListener mPermissionListener;
	private String mPermission;

	/**
	 * Holds the most recently created dialog; each startActivity call overwrites it.
	 */
	public static RuntimePermissionDialog mPermissionDialog;

	public RuntimePermissionDialog(Context context,
			OnCheckPermissionListener listener, String permission) {
		super(context);
		this.mContext = context;
		this.mPermissionListener = listener;
		this.mPermission = permission;
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		if (PermissionUtil.hasPermission(mContext, mPermission)) {
			if (mPermissionListener != null) {
				mPermissionListener.onResult(mPermission, true);
			}
			finish();
		} else {
			setContentView(new LinearLayout(mContext));
			setBackgroundResource(android.R.color.transparent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		String[] permissions = null;
		// Below API 23, or when the permission is already held, no request is made.
		if (Build.VERSION.SDK_INT >= 23 && !PermissionUtil.hasPermission(mContext, mPermission)) {
			permissions = new String[] {mPermission};
			mRetCode++;
			SRCommon.getGameActivity().requestPermissions(permissions, mRetCode);
		}

		// A null array means nothing was requested, which is reported as granted.
		if (permissions == null) {
			if (mPermissionListener != null) {
				mPermissionListener.onResult(mPermission, true);
			}
			finish();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	/**
	 * Activity and panel results finish the dialog without notifying the listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	protected void onFloatPanelResult(int requestCode, int resultCode, Intent data) {
		super.onFloatPanelResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// for Android 6.0
		LogUtil.w(TAG, "onRequestPermissionsResult is called");
		if (mPermissionListener != null) {
			// Empty result arrays, which Android returns when the request is interrupted, are
			// reported as a denial under a fixed name.
			if (permissions.length > 0 && grantResults.length > 0) {
				mPermissionListener.onResult(permissions[0],
						grantResults[0] == PackageManager.PERMISSION_GRANTED);
			}else{
				mPermissionListener.onResult("permission not found",false);
			}
		}

		finish();
	}

	public static void startActivity(final Context context,
			final OnCheckPermissionListener listener,
			final String permission) {
		// Creation and display run on the main thread. The panel is shown and then immediately
		// hidden.
		SRCommon.runOnMain(new Runnable() {
			@Override
			public void run() {
				mPermissionDialog = new RuntimePermissionDialog(context, listener, permission);
				mPermissionDialog.show();
				mPermissionDialog.hide();
			}});
	}
}
