/*
 * initialize runs at most once, under double-checked locking: it loads the native core, registers
 * the given activity with the lifecycle manager and configures logging from the INI values.
 * registerMSDKLifeCycle caches the activity, creates the manager on first use, registers the
 * observers named in the config and dispatches onCreate. The onActivityResult, onNewIntent and
 * onRequestPermissionsResult forwarders do nothing while the manager is null, which is the case
 * before registration and after releaseActivity. A separate handshake under the class lock
 * delivers the init result to a single observer, whether it is set before or after completion.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.account.MSDKAccount;
import com.syrotro.gcloud.msdk.api.config.MSDKConfig;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriend;
import com.syrotro.gcloud.msdk.api.game.MSDKGame;
import com.syrotro.gcloud.msdk.api.group.MSDKGroup;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.minors.MSDKMinors;
import com.syrotro.gcloud.msdk.api.notice.MSDKNotice;
import com.syrotro.gcloud.msdk.api.push.MSDKPush;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.tools.NetworkLifeCycleCallback;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

/**
 * Static state shared by the PelroNix layer: the current and cached activity, the lifecycle manager
 * and the init result.
 */
public class MSDKPlatform {
	/**
	 * Created on first use by registerMSDKLifeCycle and set back to null by releaseActivity; every
	 * forwarder checks it for null.
	 */
	public static MSDKPIXLifeCycleManager mMSDKPIXLifeCycleManager = null;

	private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";


	private static MSDKInitObserver sdkInitObserver = null;

	private static Object initLock = new Object();
	/**
	 * volatile, so the unlocked first check in initialize sees an init completed on another
	 * thread; it is set only after all setup, so concurrent callers wait on initLock until then.
	 */
	private static volatile boolean isInited = false;
	/**
	 * A current activity set by setActivityCur takes precedence over the cached one in
	 * getActivityCur.
	 */
	private static volatile Activity mActivityCur = null;
	private static volatile Activity mActivityCached = null;
	private static boolean sdkInitialized = false;
	/**
	 * Result handed to observers when completion is reported with a null ret.
	 */
	private static MSDKRet initCacheRet = new MSDKRet(101, -1);

	public static long param;


	public static boolean initialize(Activity activity) {

		if (!isInited) {

			synchronized (initLock) {
				if (!isInited) {
					// NDKHelper.loadSO swallows load failures, so initialize carries on and still
					// returns true if the native library is missing.
					NDKHelper.loadSO();
					// MSDKPIXINI reads through getActivityCur(), which this sets.
					registerMSDKLifeCycle(activity);

					{

						MSDKLog.initForceDebug(activity);
						MSDKLog.setIsDebug(MSDKPIXINI.isDebug());
						MSDKLog.setIsCloseLog(MSDKPIXINI.isClose());
						MSDKLog.setIsUseXLog(MSDKPIXINI.isUseXLog());
						// The same game ID goes to both loggers.
						int gameID = MSDKPIXINI.getGameID();
						MSDKLog.setGameID(gameID);
						MSDKPIXLogger.setGameID(gameID);
						MSDKLog.d("","get activity : " + activity);

					}

					isInited = true;
				}
			}
		}

		// Always true, also on repeated calls and when an earlier call did the setup.
		return true;
	}

	/**
	 * Caches the activity and dispatches onCreate to the lifecycle manager.
	 *
	 * @param activity
	 */
	public static void registerMSDKLifeCycle(Activity activity) {
		// Passing null, or the activity already cached, does nothing; a different activity
		// replaces the cache and repeats observer registration and the onCreate dispatch on the
		// existing manager.
		if (activity != null && activity != mActivityCached) {
			mActivityCached = activity;

			if (mMSDKPIXLifeCycleManager == null) {
				mMSDKPIXLifeCycleManager = new MSDKPIXLifeCycleManager();
			}

			// pre load from config
			String lifeCycleStr = MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS, "");
			// With no configured value the observer preload is skipped, and with it the network
			// callback. "A,B" gives channels A and B and so the classes
			// com.syrotro.gcloud.msdk.ALifeCycleObserver and
			// com.syrotro.gcloud.msdk.BLifeCycleObserver; "," splits to an empty array, which logs
			// the empty-channels message but still registers the network callback.
			if (!lifeCycleStr.isEmpty()) {
				preLifeCycleMonitor(activity, lifeCycleStr.split(","));
			}

			// The manager gets the activity before the onCreate dispatch, which passes that
			// activity's launch intent.
			mMSDKPIXLifeCycleManager.initialize(mActivityCached);

			Intent intent = mActivityCached.getIntent();
			mMSDKPIXLifeCycleManager.execOnCreate(intent);
		}
	}

	private static void preLifeCycleMonitor(Activity activity, String[] channels) {
		synchronized (MSDKPlatform.class) {
			if (channels != null && channels.length > 0) {
				// Exceptions are caught per channel, so one observer that cannot be resolved does
				// not stop the rest from registering.
				for (String channel : channels) {
					try {
						String tag = String.format("com.syrotro.gcloud.msdk.%sLifeCycleObserver", channel);

						ILifeCycle lifeCycle = (ILifeCycle) MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, tag);
						if (lifeCycle != null) {
							MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(lifeCycle);
						} else {
							MSDKLog.w("", "'" + tag + "' hook lifecycle error, make sure there is such class !!!");
						}
					} catch (Exception e) {
						MSDKLog.d("", "addActivityLifeMonitor for channel : " + channel + " failed : " + e.getMessage());
					}
				}
			} else {
				MSDKLog.d("", "addActivityLifeMonitor with empty channels");
			}

			//add network monitor
			NetworkLifeCycleCallback networkLifeCycleCallback = new NetworkLifeCycleCallback();
			// Registered on every call, whatever the channels are.
			MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(networkLifeCycleCallback);
		}
	}

	public static void releaseActivity() {


		// The application callbacks are unregistered through getActivity(), so this step must run
		// before mActivityCached is cleared below.
		if (MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback != null) {
			Activity activity = MSDKPlatform.getActivity();
			if (activity != null) {
				activity.getApplication().unregisterActivityLifecycleCallbacks(MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback);
			}
			MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback = null;
		}
		if (mActivityCached != null) {
			mActivityCached = null;
		}

		if (mActivityCur != null) {
			mActivityCur = null;
		}

		// isInited is not reset, so a later initialize does no registration; only
		// registerMSDKLifeCycle creates a new manager.
		if (mMSDKPIXLifeCycleManager != null) {
			mMSDKPIXLifeCycleManager = null;
		}


	}

	/**
	 * Falls back to the cached activity when no current one has been set or after releaseActivity
	 * cleared it.
	 */
	public static Activity getActivityCur() {
		if (mActivityCur == null)
			return mActivityCached;
		else
			return mActivityCur;
	}

	public static void setActivityCur(Activity activity) {
		mActivityCur = activity;
	}

	public static Activity getActivity() {
		return mActivityCached;
	}

	/**
	 * should be invoked at activity.onActivityResult
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (mMSDKPIXLifeCycleManager == null) {
			return;
		}
		mMSDKPIXLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);

	}

	/**
	 * should be invoked at activity.onNewIntent
	 *
	 * @param intent
	 */
	public static void onNewIntent(Intent intent) {

		if (mMSDKPIXLifeCycleManager == null) {
			return;
		}
		mMSDKPIXLifeCycleManager.execOnNewIntent(intent);

	}

	/**
	 * should be invoked at activity.onRequestPermissionsResult
	 *
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (mMSDKPIXLifeCycleManager == null) {
			return;
		}
		mMSDKPIXLifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Marks completion, keeps the previous result when ret is null, and notifies an observer that
	 * was registered before completion.
	 */
	private static void onMSDKInitComplete(MSDKRet ret){
		synchronized (MSDKPlatform.class) {
			sdkInitialized = true;
			if (ret != null) {
				initCacheRet = ret;
			}
			if (sdkInitObserver != null) {
				sdkInitObserver.onInitCompleteNotify(initCacheRet);
			}
		}
	}

	/*
	 * 设置 MSDK 初始化监听器，若已初始化完成则立即回调
	 * @param msdkInitObserver
	 *        MSDK 初始化监听器
	 */
	public static void setMSDKInitObserver(MSDKInitObserver msdkInitObserver) {
		synchronized (MSDKPlatform.class) {
			// Because the flag check and the store share a lock with onMSDKInitComplete, an
			// observer is either notified at once or stored before completion is marked, so it is
			// never missed. After completion the observer is called immediately and not kept;
			// before it, a later call replaces an earlier observer.
			if (sdkInitialized) {
				if (msdkInitObserver != null) {
					msdkInitObserver.onInitCompleteNotify(initCacheRet);
				}
			} else {
				sdkInitObserver = msdkInitObserver;
			}
		}
	}



	/**
	 * Empty subclasses that expose each API as a nested name of MSDKPlatform, such as
	 * MSDKPlatform.Login, with everything inherited from its base.
	 */
	public static class Game extends MSDKGame {
	};

	public static class Login extends MSDKLogin {
	};

	public static class Account extends MSDKAccount {
	};

	public static class Friend extends MSDKFriend {
	};

	public static class WebView extends MSDKWebView {
	};

	public static class Tools extends MSDKTools {
	};

	public static class Config extends MSDKConfig {
	};

	public static class Push extends MSDKPush {
	};

	public static class Notice extends MSDKNotice {
	};

	public static class Minors extends MSDKMinors {
	};

	public static class Group extends MSDKGroup {
	};
}
