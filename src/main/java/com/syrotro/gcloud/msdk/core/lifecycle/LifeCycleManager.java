package com.syrotro.gcloud.msdk.core.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.core.interfaces.IWakeup;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Platform life cycle manager
 *
 *
 */
public class LifeCycleManager {
	/**
	 * Copy-on-write, so the exec loops iterate a snapshot and observers may add or remove
	 * themselves during a callback without a ConcurrentModificationException.
	 */
	protected static List<ILifeCycle> mLifeCycleObservers = new CopyOnWriteArrayList<ILifeCycle>();
	public static ActivityLifeCycleCallback mActivityLifeCycleCallback = null;

	/**
	 * Initialization
	 */
	@SuppressLint("NewApi")
	public void initialize(Activity activity){
		// API 14 and up uses the application's lifecycle callbacks. Older versions fall back to
		// swapping Instrumentation by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Static, so the callback is registered once per process. Later calls with other
			// activities do nothing.
			if(mActivityLifeCycleCallback == null){
				mActivityLifeCycleCallback = new ActivityLifeCycleCallback();
				activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifeCycleCallback);
			}
		}else{
			replaceInstrumentation(activity);
		}
	}

	/**
	 * Add observer registration
	 *
	 * @param observer
	 *            Observer
	 */
	public void addActivityLifeMonitor(ILifeCycle observer) {
		synchronized (this) {
			if (observer != null) {
				if (!mLifeCycleObservers.contains(observer)) {
					// Skip the observer if one of the same class is already registered
					boolean hasAdded = true;
					// An observer is rejected if any registered one is an instance of its class.
					// For example, with B extending A: if B is registered, adding A is rejected,
					// but if A is registered, adding B is accepted.
					for (ILifeCycle lifeCycle : mLifeCycleObservers){
						if (observer.getClass().isInstance(lifeCycle)) {
							hasAdded = false;
						}
					}

					if (hasAdded) {
						mLifeCycleObservers.add(observer);
					}
				} else {
					MSDKLog.d("already contain,no need add again");
				}
			}
		}

	}

	/**
	 * Remove observer registration
	 *
	 * @param observer
	 *            observer
	 */
	public void removeActivityLifeMonitor(ILifeCycle observer) {
		synchronized (this) {
			mLifeCycleObservers.remove(observer);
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
		for (ILifeCycle observer : mLifeCycleObservers) {
			observer.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Exec onCreate
	 *
	 * */
	public void execOnCreate(Intent intent){
		// With a null intent, observers get a null Bundle and no intent is reported.
		Bundle args = null;
		if(intent != null){
			args = intent.getExtras();
		}
		else {
			MSDKLog.e("exec on create Intent is null");
		}

		// Observers run in registration order, before the wakeup report.
		for (ILifeCycle observer : mLifeCycleObservers) {
			observer.onCreate(args);
		}

		//Report intent
		didReceiveIntent(intent);
	}

	/**
	 * Exec execOnNewIntent
	 *
	 * */
	public void execOnNewIntent(Intent intent){

		for (ILifeCycle observer : mLifeCycleObservers) {
			observer.onNewIntent(intent);
		}

		//Report intent
		didReceiveIntent(intent);
	}

	public void execOnRequestPermissionsResult(int requestCode,
                                               String[] permissions,
                                               int[] grantResults) {

		for (ILifeCycle observer : mLifeCycleObservers) {
			observer.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}



	/**
	 * Replace Instrumentation via the mInstrumentation field in Activity
	 *
	 * @param activity
	 *            context
	 */
	private void replaceInstrumentation(Activity activity) {
		// The same instance goes into the activity's field and the ActivityThread's field. If the
		// second step fails, the activity keeps the replacement.
		MSDKInstrumentation msdkInstrumentation = new MSDKInstrumentation(activity);
		setFieldValue(activity, msdkInstrumentation);
		try {
			Class<?> cc = Class.forName("android.app.ActivityThread");
			java.lang.reflect.Method currentActivityThread = cc.getDeclaredMethod("currentActivityThread");
			// currentActivityThread is static, so it is invoked with a null receiver.
			Object activityThread = currentActivityThread.invoke(null);
			Field mInstrumentation = cc.getDeclaredField("mInstrumentation");
			mInstrumentation.setAccessible(true);
			mInstrumentation.set(activityThread, msdkInstrumentation);
		} catch (Exception e) {
			MSDKLog.e("Lifecycle replaceInstrumentation" + e.getMessage());
		}
	}


    /**
	 * Get the field string "mInstrumentation" from Activity
	 *
	 * @param object The object with field name "mInstrumentation"
	 * @return The field
	 */
	private Field getDeclaredField(Object object) {
		// Walks up the hierarchy, because the field is declared on a platform superclass rather
		// than on the app's activity class. Returns null if nothing up to Object declares it.
		Class<?> clz = object.getClass();
		while (clz != Object.class) {
			try {
				return clz.getDeclaredField("mInstrumentation");
			} catch (Exception e) {
				// not declared here, try the superclass
			}
			clz = clz.getSuperclass();
		}
		return null;
	}

	/**
	 * Replace field value
	 *
	 * @param object The object with field name
	 * @param newFieldObject New value
	 */
	private void setFieldValue(Object object, Object newFieldObject) {
		try {
			Field f = getDeclaredField(object);
			if (f != null) {
				f.setAccessible(true);
				f.set(object, newFieldObject);
			} else {
				MSDKLog.e("unknown error occur while getDeclaredField");
			}
		} catch (Exception e) {
			MSDKLog.e(e.getMessage());
		}

	}

	/**
	 * Report received intent event
	 *
	 * */
	private void didReceiveIntent(Intent data){
		if (data == null) {
			return;
		}
		MSDKLog.d("didReceiveIntent(add try) param is:"+ IT.bundleToJson(data.getExtras()));
		try{
			for (ILifeCycle observer : mLifeCycleObservers) {
				// Only observers that also implement IWakeup are notified. One that throws stops
				// the rest, because the try wraps the whole loop.
				if (IWakeup.class.isAssignableFrom(observer.getClass())) {
					IWakeup wakeupObserver = (IWakeup) observer;
					wakeupObserver.notifyReceiveIntent(data);
				}
			}
		}catch(Exception e){
			MSDKLog.e(e.getMessage());
		}
	}

}
