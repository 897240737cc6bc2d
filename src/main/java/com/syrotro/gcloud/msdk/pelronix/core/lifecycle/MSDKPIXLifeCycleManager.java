package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Platform life cycle manager
 *
 * Hands the activity's events to the observers of MSDKPIXLifeCycleDispatcher.
 */
public class MSDKPIXLifeCycleManager {
	/**
	 * Forwards the events of MSDKPlatform.getActivity() only; registered once per process.
	 */
	public static Application.ActivityLifecycleCallbacks mMSDKPIXActivityLifeCycleCallback = null;

	/**
	 * Initialization
	 */
	public void initialize(Activity activity){
		// Static, so the callback is registered once per process. Later calls with other
		// activities do nothing.
		if(mMSDKPIXActivityLifeCycleCallback == null){
			mMSDKPIXActivityLifeCycleCallback = new Application.ActivityLifecycleCallbacks() {
				private void dispatch(Activity activity, LifeCycleMethod method, Bundle bundle) {
					if (activity != MSDKPlatform.getActivity()) {
						return;
					}
					HashMap<String, Object> info = new HashMap<>();
					info.put("bundle", bundle);
					MSDKPIXLifeCycleDispatcher.getInstance().dispatch(method, info);
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					dispatch(activity, LifeCycleMethod.onActivityCreated, savedInstanceState);
				}

				@Override
				public void onActivityStarted(Activity activity) {
					dispatch(activity, LifeCycleMethod.onActivityStarted, null);
				}

				@Override
				public void onActivityResumed(Activity activity) {
					dispatch(activity, LifeCycleMethod.onActivityResumed, null);
				}

				@Override
				public void onActivityPaused(Activity activity) {
					dispatch(activity, LifeCycleMethod.onActivityPaused, null);
				}

				@Override
				public void onActivityStopped(Activity activity) {
					dispatch(activity, LifeCycleMethod.onActivityStopped, null);
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					dispatch(activity, LifeCycleMethod.onActivitySaveInstanceState, outState);
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					dispatch(activity, LifeCycleMethod.onActivityDestroyed, null);
				}
			};
			activity.getApplication().registerActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
		}
	}

	/**
	 * Perform onActivityResult callback
	 *
	 * @param requestCode
	 *            code
	 * @param resultCode
	 *            Result code
	 * @param data
	 *            data
	 */
	public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
		HashMap<String, Object> info = new HashMap<>();
		info.put("requestCode", requestCode);
		info.put("resultCode", resultCode);
		info.put("intent", data);
		MSDKPIXLifeCycleDispatcher.getInstance().dispatch(LifeCycleMethod.onActivityResult, info);
	}

	/**
	 * Exec onCreate
	 *
	 * */
	public void execOnCreate(Intent intent){
		// With a null intent, observers get a null Bundle and no intent is reported.
		if(intent == null){
			MSDKLog.e("", "exec on create Intent is null");
		}

		// Observers run in registration order, before the wakeup report.
		HashMap<String, Object> info = new HashMap<>();
		info.put("intent", intent);
		MSDKPIXLifeCycleDispatcher.getInstance().dispatch(LifeCycleMethod.onCreate, info);

		//Report intent
		didReceiveIntent(intent);
	}

	/**
	 * Exec execOnNewIntent
	 *
	 * */
	public void execOnNewIntent(Intent intent){

		HashMap<String, Object> info = new HashMap<>();
		info.put("intent", intent);
		MSDKPIXLifeCycleDispatcher.getInstance().dispatch(LifeCycleMethod.onNewIntent, info);

		//Report intent
		didReceiveIntent(intent);
	}

	public void execOnRequestPermissionsResult(int requestCode,
                                               String[] permissions,
                                               int[] grantResults) {

		HashMap<String, Object> info = new HashMap<>();
		info.put("requestCode", requestCode);
		ArrayList<String> permissionList = new ArrayList<>();
		if (permissions != null) {
			for (String permission : permissions) {
				permissionList.add(permission);
			}
		}
		ArrayList<Integer> grantResultList = new ArrayList<>();
		if (grantResults != null) {
			for (int grantResult : grantResults) {
				grantResultList.add(grantResult);
			}
		}
		info.put("permissions", permissionList);
		info.put("grantResults", grantResultList);
		MSDKPIXLifeCycleDispatcher.getInstance().dispatch(LifeCycleMethod.onRequestPermissionsResult, info);
	}

	/**
	 * Report received intent event
	 *
	 * */
	private void didReceiveIntent(Intent data){
		if (data == null) {
			return;
		}
		MSDKLog.d("", "didReceiveIntent(add try) param is:"+ IT.bundleToJson(data.getExtras()));
		try{
			// Only observers that also implement IWakeup are notified. One that throws stops
			// the rest, because the try wraps the whole dispatch.
			HashMap<String, Object> info = new HashMap<>();
			info.put("intent", data);
			MSDKPIXLifeCycleDispatcher.getInstance().dispatch(LifeCycleMethod.onReceiveIntent, info);
		}catch(Exception e){
			MSDKLog.e("", e.getMessage());
		}
	}

}
