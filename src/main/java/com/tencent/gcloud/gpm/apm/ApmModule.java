/*
 * Implements the performance-monitoring module: a Java front end that checks cloud-control
 * switches and forwards scene, tag, value and event data to the native layer through
 * GPMNativeHelper. initContext must run first and must succeed, because validCheck gates most
 * reporting methods on its success flag. A scene runs through markLevelLoad,
 * markLevelLoadCompleted and markLevelFin, and tags are nested inside it with beginTag and endTag.
 * Each scene is sent to native code under a per-scene index taken from a shared counter. The
 * module also persists the openid in the "apm_cfg" shared preferences and restores it from there.
 */
package com.tencent.gcloud.gpm.apm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.qcc.QccAgent;
import com.tencent.gcloud.gpm.receiver.ReceiverMgr;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.stepevent.StepEventPortal;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

@SuppressLint("NewApi")
public class ApmModule extends GPMModuleTemplate {
	/**
	 * openid
	 */
	private String mOpenId = null;
	private APMCCStrategy mAPMCCStrategy = null;
	/**
	 * Counter for the next scene index, starting at 30000, and advanced once by every
	 * markLevelLoad that opens a new scene.
	 */
	private int sForwardStartIdx = 30000;
	/**
	 * Index of the current scene, passed as the first argument of every levelControl call.
	 * Example: the first markLevelLoad sets this to 30000 and the counter to 30001, and the second
	 * sets this to 30001.
	 */
	private int sBackwardStartIdx = sForwardStartIdx;
	private String mCurrentSceneName = null;
	/**
	 * True once markLevelLoadCompleted has reported the current scene, so a repeated completion is
	 * rejected. markLevelLoad and markLevelFin reset it to false.
	 */
	private boolean mIsLevelLoaded = false;
	/**
	 * Set by markLevelFin; lets markLevelLoad open a scene again even when it has the same name as
	 * the last one.
	 */
	private boolean mIsLevelFin = false;
	private int mFusionQuality = 0;
	private QccAgent mQccAgent = null;
	private boolean mIsGpuInfoNativeSet = false;
	/**
	 * Open tags of the current scene, at most 8 deep; markLevelLoad clears it, but markLevelFin
	 * does not.
	 */
	private Stack<String> mTagStack = new Stack<String>();
	private Routine mRoutine = null;
	/**
	 * 负责注册接收APM所依赖的广播
	 */
	private ReceiverMgr mReceiverMgr = null;
	private StepEventPortal mStepPortal = null;
	/**
	 * True only after initContext has reached its end; validCheck refuses every gated call while
	 * it is false.
	 */
	private boolean mApmModelInit = false;
	/**
	 * Set early in initContext, before the cloud-control checks, so any second call returns -1
	 * even when the first call failed with 10003.
	 */
	private boolean mApmModelDuplicateInit = false;
	private boolean mBuglySet = false;
	/**
	 * Start time of the current scene load; markLevelLoadCompleted subtracts it to get
	 * mSceneLoadTime in milliseconds.
	 */
	private long mSceneLoadTimestamp = 0L;
	private int mSceneLoadTime = 0;

	public ApmModule(String gameName, String gameVersion,
			CCStrategyTemplate ccStrategy, TDMReportExecStatusHelper tdmrefector,
			SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
		super(gameName, gameVersion, ccStrategy, tdmrefector, sessionState, deviceInfoHelper);
	}

	/**
	 * create dummy file
	 */
	private void preCreateFile() {
		// Opens the private file "tri_init" and closes it right away, which creates it if it is
		// absent; a FileNotFoundException is ignored, and any other Throwable is rethrown.
		FileOutputStream out;
		try {
			out = mContext.openFileOutput("tri_init", Context.MODE_PRIVATE);
			if (out == null) {
				return;
			}
		} catch (FileNotFoundException e) {
			return;
		} catch (Throwable t) {
			throw t;
		}

		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Common gate for the reporting methods; it passes only when a strategy is present,
	 * initContext has finished, and the given cloud-control feature id is enabled. Each failure is
	 * logged and returns false.
	 */
	private boolean validCheck(String funcName, String qccId) {
		if (mAPMCCStrategy == null) {
			GPMLogger.e("funcname: " + funcName + " cc is null");
			return false;
		}
		if (!mApmModelInit){
			GPMLogger.e("APM module inited failed");
			return false;
		}
		if (!mAPMCCStrategy.isFeatureEnabled(qccId)) {
			GPMLogger.e("funcname: " + funcName + " disabled by qcc");
			return false;
		}
		return true;
	}

	@Override
	public void postEvent(String eventName, Map<String, String> extras) {

	}

	@Override
	public void postDyeingEvent(int code, String sutInfo) {
		if (!validCheck("postDyeingEvent", "POST_EVENT"))
			return;

		// A blank or "NA" value is sent as null, so "  " and "NA" both reach native code as null,
		// while a null value stays null.
		if (sutInfo != null && ((sutInfo.trim().length() == 0) || sutInfo.equals("NA"))) {
			sutInfo = null;
		}

		GPMNativeHelper.postEvent(code, sutInfo);
	}

	private void buglyShare() {
		if (mContext == null) {
			return;
		}

		if (!mBuglySet) {
			SharedPreferences localSharedPreferences = mContext
					.getSharedPreferences("BuglySdkInfos", 0);

			if (localSharedPreferences == null)
				return;

			String buglyVersion = localSharedPreferences.getString(
					"b563002ef4", "N/A");

			// Writes the fixed value under the fixed key when the stored value is missing or
			// differs. mBuglySet becomes true only after a write, so when the value already
			// matches, the check runs again on every call.
			if (buglyVersion == null || buglyVersion.equals("N/A") || !buglyVersion.equals("7.6.0.20200923")) {
				SharedPreferences.Editor edt = localSharedPreferences.edit();
				edt.putString("b563002ef4", "7.6.0.20200923");
				edt.commit();

				mBuglySet = true;
			}
		}
	}

	/**
	 * When an openid is held, it is written to the preferences. Otherwise the cached name is read
	 * back, defaulting to "APM_HN", and passed to native code, so native code gets a user name
	 * even when setOpenId was not called first.
	 */
	private void initCachedOpenId() {
		// if we set an openid
		if (mOpenId != null) {
			SharedPreferences pref = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					editor.putString("apm_user_name", mOpenId);
					editor.commit();
				}
			}
		}

		// no openid set or openid set faild, we look cache name first
		if (mOpenId == null) {
			SharedPreferences pref = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
			if (pref != null) {
				String lastname = pref.getString("apm_user_name", "APM_HN");
				GPMLogger.d("retrive last login name : " + lastname);
				if (lastname != null) {
					GPMNativeHelper.setOpenId(lastname);
				}
			}
		}
	}

	private static void manualOpenVerboseMode() {
		GPMLogger.w("Verbose mode");
		GPMLogger.enableDebugMode();
		GPMLogger.enableVerboseMode();
		GPMNativeHelper.enableDebugMode();
		GPMNativeHelper.enableVerboseMode();
	}

	private static void checkVerboseMode() {
		File f = new File("/data/local/tmp/__apmtmode");
		if (f.exists()) {
			manualOpenVerboseMode();
		}
	}

	/**
	 * Turns on debug and verbose logging on both the Java and native sides if a marker file
	 * exists, checking the app's private files first and then the fixed path under
	 * /data/local/tmp.
	 */
	private void doCheckVerboseMode(Context ctx) {
		final String vmfile = "__apmtmode";
		File f = ctx.getFileStreamPath(vmfile);
		if (f != null && f.exists()) {
			manualOpenVerboseMode();
		}
		else {
			checkVerboseMode();
		}
	}

	@Override
	public int initContext(String appId, String sessionId, boolean debugMode) {
		// Returns -1 on any call after the first, whatever the first call returned.
		if (mApmModelDuplicateInit)
			return -1;

		buglyShare();

		mApmModelDuplicateInit = true;

		if (mQccAgent == null) {
			mQccAgent = new QccAgent(mContext, appId, mDeviceInfoHelper);
		}

		doCheckVerboseMode(mContext);

		if (debugMode) {
			enableDebugMode();
		}

		preCreateFile();

		// preSet gpuinfo
		EngineMetaInfoHandler.getGpuInfo(mContext, true);
		// The strategy is taken only when the template is an APMCCStrategy; the calls below use it
		// without a null check.
		if (mCCStrategyTemplate instanceof APMCCStrategy) {
			mAPMCCStrategy = (APMCCStrategy) (mCCStrategyTemplate);
		}
		if (mAPMCCStrategy.isFeatureEnabled("LAUNCH_MSG")){

			// The startup report is built and sent on its own thread, so initContext does not wait
			// on it; errors are only logged.
			Runnable task = new Runnable() {
				public void run() {
					try {
							//sendbootMsg
							Random rd = new Random();
							GPMNativeHelper.packetAndSendByTDM(
							"apm_startup", 0, 0, 0, "NA",
							NetworkUtil.getNetworkState(mContext),
							System.currentTimeMillis(), 0, rd.nextInt(), mSessionState.getSessionId(),
							mSessionState.getUniversalSessionId(),
							mSessionState.getLinkedSessionId(),
							"NA");
					} catch (Exception e) {
						GPMLogger.e("SendbootMsg error: " + e.getMessage());
					}
				}
			};

			Thread t = new Thread(task);
			t.start();
		}
		// Both refusals return 10003 and leave mApmModelInit false, so every gated method is
		// disabled for the life of this instance.
		if (!mAPMCCStrategy.checkModuleEnabled()) {
			GPMLogger.e("disabled by CC Strategy, init failed");
			GPMNativeHelper.postFunctionStatus("InitContext", "", 1, 1, "DisabledByCC", 0);
			return 10003;
		} else if (!mAPMCCStrategy.isFeatureEnabled("INIT")) {
			GPMLogger.e("init disabled by CC Strategy, init failed");
			GPMNativeHelper.postFunctionStatus("InitContext", "", 1, 2, "DisabledByCC", 0);
			return 10003;
		} else { //Init success
			GPMLogger.w("APM SDK VERSION: 760");
		}

		// clean space
		FileUtil.cleanSpace(mContext);

		// set Openid
		initCachedOpenId();

		// internal broadcast;
		if (mReceiverMgr == null) {
			mReceiverMgr = new ReceiverMgr();
			mReceiverMgr.registerStatusReceiver(mContext);
		}
		if (mRoutine == null) {
			mRoutine = new Routine(mContext, mAPMCCStrategy);
		}
		// Routine and ReceiverMgr are registered together for activity lifecycle changes before
		// the routine is started.
		List<ActivityStatusChangedInterface> lifecycleCallback = new ArrayList<ActivityStatusChangedInterface>();
		lifecycleCallback.add(mRoutine);
		lifecycleCallback.add(mReceiverMgr);
		LifeCycleMgr.registerLifeCycle(mContext, lifecycleCallback);
		mRoutine.start();

		GPMNativeHelper.startNativeMonitoring();

		GPMLogger.i("APM INIT SUCCESSED");

		// Set last, so validCheck passes only after the receivers, the routine and native
		// monitoring are all running.
		mApmModelInit = true;

		return 0;
	}

	@Override
	public void enableDebugMode() {
		GPMLogger.enableDebugMode();
		GPMNativeHelper.enableDebugMode();
	}

	@Override
	public void setServerInfo(String nodeInfo, String serverInfo) {
	}

	@Override
	public void setOpenId(String openId) {
		if (openId == null) {
			return;
		}
		// A null openid is ignored. Otherwise it is kept, persisted when a context exists, and
		// always pushed to native code.
		mOpenId = openId;

		if (mContext != null) {
			SharedPreferences pref = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
			if (pref != null) {
				SharedPreferences.Editor editor = pref.edit();
				if (editor != null) {
					editor.putString("apm_user_name", mOpenId);
					editor.commit();
				}
			}
		}
		GPMNativeHelper.setOpenId(openId);
		if (GPMLogger.isDebugMode()) {
			GPMLogger.dispatch(0, "setOpenId: " + openId);
		}
	}

	@Override
	public void markLevelLoad(String sceneName) {

		if (!validCheck("markLevelLoad", "MARK_LEVEL_LOAD"))
			return;
		if (mTagStack != null) {
			mTagStack.clear();
		}

		if (!mIsGpuInfoNativeSet) {
			EngineMetaInfoHandler.GpuInfo info = EngineMetaInfoHandler.getGpuInfo(mContext, false);
			GPMNativeHelper.nativeSetGfxInfo(info.getVendor(), info.getRender(), info.getVersion());
			GPMLogger.d(info.getVendor() + " " + info.getRender() + "  " + info.getVersion());

			mIsGpuInfoNativeSet = true;
		}

		// scene not the same, or there's no fin;
		if (mCurrentSceneName == null || !mCurrentSceneName.equals(sceneName) || mIsLevelFin) {
			// A new scene is opened when no scene is active, when the name differs, or after a
			// finish. If an unfinished scene is still active, it is finished first so that native
			// code sees its end before the next begin.
			if (mCurrentSceneName != null) {
				// previous scene not finished, finish it automatically
				markLevelFin();
				GPMLogger
						.dispatch(0, "markLevelLoad without markLevelFin: " + sceneName +
								" , auto markLevelFin");
			}

			// no scene fin, set new scene.
			mIsLevelFin = false;
			// A load for the new scene has not been reported yet, so markLevelLoadCompleted must
			// be allowed again.
			mIsLevelLoaded = false;

			// A null or empty name is replaced with "A_DEF_NULL_" before it is stored and sent.
			if (sceneName == null || sceneName.length() == 0) {
				sceneName = "A_DEF_NULL_";
			}
			mCurrentSceneName = sceneName;

			// The new scene takes the counter's value, and the counter moves on; this index stays
			// fixed until the next new scene.
			sBackwardStartIdx = sForwardStartIdx;
			sForwardStartIdx++;
			int networkState = NetworkUtil.getNetworkState(mContext);
			// cc check done outside
			{
				GPMNativeHelper.setNativeNetworkType(networkState);
				// Sends code 1 with the scene index, the last quality set by setQulaity, and the
				// scene name; the network type is set first so native code has it with the load.
				GPMNativeHelper.levelControl(sBackwardStartIdx, 1,
						mFusionQuality, sceneName);
				GPMNativeHelper.beginScene();
			}

			GPMLogger.i("MarkLevelLoad, Level : " + sceneName);

			if (mRoutine != null) {
				mRoutine.markLevel();
			}

			// Records the load start time; mSceneLoadTime is reset until markLevelLoadCompleted
			// measures it.
			mSceneLoadTimestamp = System.currentTimeMillis();
			mSceneLoadTime = 0;

			GPMLogger.dispatch(0, "markLevelLoad: " + sceneName);
		}
		else {
			//scene the same, and there's no fin.
			GPMLogger.e("MarkLevelLoad: scene name is the same, sceneName : " + sceneName);
			GPMLogger
					.dispatch(-1, "markLevelLoad repeated: " + sceneName +
							", filtered");
		}
	}

	@Override
	public void markLevelLoadCompleted() {

		if (!validCheck("markLevelLoadCompleted", "MARK_LEVEL_LOAD_COMPLETED"))
			return;

		if (mCurrentSceneName != null) {
			// Only the first completion after a load is reported; later calls only log an error
			// until the next scene is opened.
			if (!mIsLevelLoaded) {
				mIsLevelLoaded = true;

				// cc check done outside
				{
					GPMNativeHelper.levelControl(sBackwardStartIdx, 2,
							0, mCurrentSceneName);
				}

				// The elapsed milliseconds are cast to int. Example: a load at 1000 ms that
				// completes at 3500 ms gives 2500.
				mSceneLoadTime = (int) (System.currentTimeMillis() -
						mSceneLoadTimestamp);

				if (GPMLogger.isDebugMode()) {
					GPMLogger.dispatch(0, "MarkLevelloadCompleted:  " +
							mCurrentSceneName);
				}
			}
			else {
				GPMLogger.e("MarkLevelloadCompleted:  the current level is loaded, " +
						mCurrentSceneName);

				if (GPMLogger.isDebugMode()) {
					GPMLogger
							.dispatch(-1, "MarkLevelloadCompleted:  the current level is loaded, " +
 mCurrentSceneName);
				}

			}
		}
		else {
			GPMLogger.e("MarkLevelloadCompleted:  no current scene marked");
			if (GPMLogger.isDebugMode()) {
				GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  no current scene marked");
			}
		}

	}

	@Override
	public void markLevelFin() {

		if (!validCheck("markLevelFin", "MARK_LEVEL_FIN"))
			return;

		if (mCurrentSceneName != null) {
			// Marks the scene finished and clears the loaded flag, so a following markLevelLoad
			// with the same name opens a new scene.
			mIsLevelFin = true;
			mIsLevelLoaded = false;

			int networkState = NetworkUtil.getNetworkState(mContext);
			GPMNativeHelper.levelControl(sBackwardStartIdx, 3,
					networkState, mCurrentSceneName);

			GPMLogger.i("markLevelFin, Level : " + mCurrentSceneName + " " + networkState);

			GPMNativeHelper.endScene();

			// The name is kept locally because the field is cleared before the final log message.
			String sceneName = mCurrentSceneName;
			mCurrentSceneName = null;

			if (mRoutine != null) {
				mRoutine.markLevelFin();
			}

			GPMLogger.dispatch(0, "markLevelFin, sceneName: " + sceneName);

		}
		else {
			GPMLogger.e("markLevelFin, no scene marked");

            GPMLogger.dispatch(-1, "markLevelFin, no scene marked");
        }
	}

	@Override
	public void setQulaity(int quality) {

		// Stored so the next markLevelLoad passes it to levelControl, and also sent to native code
		// now.
		mFusionQuality = quality;
		GPMNativeHelper.setQuality(quality);
	}

	@Override
	public void postStepEvent(String eventName, int eventId, int eventCategory, int quality,
			String statusString, String extraString, boolean enableGecco, boolean enableBase) {
		if (!validCheck("postStepEvent", "POST_STEP_EVENT"))
			return;

		// The step portal is created lazily on first use and shared with linkStepEventSession.
		if (mStepPortal == null) {
			mStepPortal = new StepEventPortal(mContext, mSessionState);
		}

		mStepPortal.postStepEvent(eventName, eventId, eventCategory, quality, statusString,
				extraString);
	}

	@Override
	public void linkStepEventSession(String sessionId) {
		if (!validCheck("linkStepEventSession", "POST_STEP_EVENT"))
			return;

		if (mStepPortal == null) {
			mStepPortal = new StepEventPortal(mContext, mSessionState);
		}

		if (mStepPortal != null) {
			mStepPortal.linkSession(sessionId);
		}
		else {
			GPMLogger.e("linkStepEventSession error, portal is null");
		}
	}

	@Override
	public void postTrackState(float px, float py, float pz, float rx, float ry, float rz) {

		if (!validCheck("postTrackState", "POST_TRACK_STATE"))
			return;

		GPMNativeHelper.postTrackState(px, py, pz, rx, ry, rz);
	}

	@Override
	public void postFrame(float curSecond) {
		GPMNativeHelper.postFrame(curSecond);
	}

	@Override
	public void postNetLatency(int millisecond) {

		GPMNativeHelper.postNTL(millisecond);
		if (GPMLogger.isDebugMode())
			GPMLogger.dispatch(0, "Post NetworkLatency " + millisecond);

	}

	/**
	 * Returns -1 when there is no strategy, when "DEF_DCLS" is disabled, or when no agent exists.
	 * It does not require a finished initContext, only that initContext created the agent;
	 * otherwise it returns the agent's result.
	 */
	@Override
	public int checkDCLSByQcc(String name, String version, String md5) {
		if (mAPMCCStrategy == null) {
			GPMLogger.e("checkDCLSByQcc: cc is null");
			return -1;
		}

		if (!mAPMCCStrategy.isFeatureEnabled("DEF_DCLS")) {
			GPMLogger.e("checkDCLSByQcc: disabled by qcc");
			return -1;
		}

		if (mQccAgent == null)
			return -1;
		return mQccAgent.checkDCLSByQcc(name, version, md5);
	}

	@Override
	public int checkDCLSByQccSync(String name, String version, String md5) {
		if (mAPMCCStrategy == null) {
			GPMLogger.e("checkDCLSByQcc: cc is null");
			return -1;
		}

		if (!mAPMCCStrategy.isFeatureEnabled("DEF_DCLS")) {
			GPMLogger.e("checkDCLSByQcc: disabled by qcc");
			return -1;
		}

		if (mQccAgent == null)
			return -1;
		return mQccAgent.checkDCLSByQccSync(name, version, md5);
	}

	@Override
	public void postValueF(String domain, String key, float val) {

		if (!validCheck("postValueF", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.postValue1F(domain, key, val);
	}

	@Override
	public void postValueF(String domain, String key, float valA, float valB) {

		if (!validCheck("postValueF", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.postValue2F(domain, key, valA, valB);
	}

	@Override
	public void postValueF(String domain, String key, float valA, float valB, float valC) {

		if (!validCheck("postValueF", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.postValue3F(domain, key, valA, valB, valC);
	}

	@Override
	public void postValueI(String domain, String key, int val) {

		if (!validCheck("postValueI", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.postValue1I(domain, key, val);
	}

	@Override
	public void postValueI(String domain, String key, int valA, int valB) {

		if (!validCheck("postValueI", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.postValue2I(domain, key, valA, valB);
	}

	@Override
	public void postValueI(String domain, String key, int valA, int valB, int valC) {

		if (!validCheck("postValueI", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.postValue3I(domain, key, valA, valB, valC);
	}

	@Override
	public void postValueS(String domain, String key, String val) {

		if (!validCheck("postValueI", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.postValueS(domain, key, val);
	}

	@Override
	public void setEngineMetaInfo(int val, String desc, int verCode, String verStr,
			String subVer, String revisedVer, int Major, int Minor, int Incremental, int Release) {
		com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler.EngineType eType = com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler.EngineType.UnKnow;
		// Maps the engine code: 1 means Unity, 2 means Unreal, and any other value is left as
		// UnKnow.
		switch (val) {
		case 1:
			eType = com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler.EngineType.Unity;
			break;
		case 2:
			eType = com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler.EngineType.Unreal;
			break;
		default:
			break;
		}
		EngineMetaInfoHandler.setEngineMetaInfo(eType, desc, verCode, verStr, subVer, revisedVer, Major,
				Minor, Incremental, Release);
	}

	@Override
	public void beginTupleWrap(String tuple) {

		if (!validCheck("postValueI", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.beginTupleWrap(tuple);

		if (GPMLogger.isDebugMode())
			GPMLogger.dispatch(0, "beginTupleWrap");
	}

	@Override
	public void endTupleWrap() {

		if (!validCheck("postValueI", "POST_VALUE_XX"))
			return;

		GPMNativeHelper.endTupleWrap();

		if (GPMLogger.isDebugMode())
			GPMLogger.dispatch(0, "endTupleWrap");
	}

	@Override
	public void setDefinedDeviceClass(int clz) {
		GPMNativeHelper.setDeviceClass(clz);
	}

	@Override
	public void beginTag(String tagName) {

		if (!validCheck("beginTag", "TAG_FUNC"))
			return;

		// current scene tag
		String currentScene = mCurrentSceneName;

		// A tag is accepted only inside an active scene, with a non-null name, while fewer than 8
		// tags are open, and when it differs from the tag on top.
		if (currentScene == null) {
			GPMLogger.e("AddTag ERROR, no current scene marked");
			if (GPMLogger.isDebugMode()) {
				GPMLogger.dispatch(-1, "beginTagError, no scene marked");
			}
			return;
		}

		if (null == tagName) {
			GPMLogger.e("AddTag ERROR, TagName is null");
			return;
		}

		// limit tag to 8
		if (mTagStack.size() >= 8) {
			GPMLogger.e("AddTag ERROR, reaches max limit 8, return");
			if (GPMLogger.isDebugMode()) {
				GPMLogger.dispatch(-1, "AddTag ERROR, reaches max limit 8");
			}
			return;
		}

		// quit early if equals the last tag name;
		if (mTagStack.size() != 0) {
			// Only the top tag is compared, so the sequence A, B, A is accepted, while A followed
			// by A is rejected.
			String lastName = mTagStack.peek();
			if (lastName.equals(tagName)) {
				GPMLogger.e("AddTag ERROR, equals the last TagName : " + tagName);
				if (GPMLogger.isDebugMode()) {
					GPMLogger.dispatch(-1, "AddTag ERROR, equals the last TagName : " +
							tagName);
				}
				return;
			}
		}

		// push
		mTagStack.push(tagName);

		// Code 11 marks a tag's start under the current scene index; endTag sends code 13 for the
		// tag it removes.
		GPMNativeHelper.levelControl(sBackwardStartIdx, 11,
				0, tagName);

		GPMLogger.i("BeginTag: " + tagName + " in Level " + currentScene);

		if (GPMLogger.isDebugMode()) {
			GPMLogger.dispatch(0, "BeginTag: " + tagName);
		}
	}

	@Override
	public void endTag() {

		if (!validCheck("endTag", "TAG_FUNC"))
			return;

		// endTag does not check for an active scene; after markLevelFin, tags left on the stack
		// can still be ended until the next markLevelLoad clears them.
		if (mTagStack.size() == 0) {

			GPMLogger.e("EndTag ERROR, there's no tag marked");
			if (GPMLogger.isDebugMode()) {
				GPMLogger.dispatch(-1, "EndTag ERROR, there's no tag marked");
			}
			return;
		}
		// Tags close in last-in, first-out order, so the most recently begun tag is ended.
		String tagName = mTagStack.pop();

		GPMNativeHelper.levelControl(sBackwardStartIdx, 13, 0, tagName);

		if (GPMLogger.isDebugMode())
			GPMLogger.dispatch(0, "endTag");
	}

	@Override
	public String getErrorMsg(int errcode) {

		// Maps codes 100 to 133 to fixed messages, returns an empty string for 0, and returns
		// "unknown error: " plus the code for anything else, including -1 and 10003 from
		// initContext.
		String msg = "";
		switch (errcode) {
		case 0:
		    break;

		// markLevelLoad
		case 100:
			msg = "MarkLevelLoad, AppId is null";
			break;
		case 101:
			msg = "MarkLevelLoad, context is null";
			break;
		case 102:
			msg = "MarkLevelLoad, SceneName is null";
			break;
		case 103:
			msg = "MarkLevelLoad, CC disabled";
			break;
		case 104:
			msg = "MarkLevelLoad, Same scene name";
			break;

		// MarkLevelLoadCompleted
		case 110:
			msg = "MarkLevelLoadCompleted, AppId is null";
			break;
		case 111:
			msg = "MarkLevelLoadCompleted, apm disabled";
			break;
		case 112:
			msg = "MarkLevelloadCompleted, no scene set";
			break;
		case 113:
			msg = "MarkLevelloadCompleted, current level is loaded";
			break;

		// markLevelFin
		case 120:
			msg = "MarkLevelFin, appid is null";
			break;
		case 121:
			msg = "MarkLevelFin, apm disabled";
			break;
		case 122:
			msg = "MarkLevelFin, no scene set";
			break;
		case 123:
			msg = "MarkLevelFin, context is null";
			break;
		// initcontext
		case 130:
			msg = "InitContext, init more than once";
			break;
		case 131:
			msg = "InitContext, context is null";
			break;
		case 132:
			msg = "InitContext, CC disabled";
			break;
		case 133:
			msg = "InitContext, exception occurred";
			break;

		default:
			msg = "unknown error: " + errcode;
			break;
		}
		return msg;
	}


	@Override
	public void setVersionIden(String muid) {
		// A null or empty value is only logged; it is still passed to native code.
		if (muid == null || muid.isEmpty()) {
			GPMLogger.e("VersionName is NULL or is empty");
		}

		GPMNativeHelper.setRevisedVersion(muid);
	}


	@Override
	public void beignExclude() {
		GPMNativeHelper.beignExclude();
	}

	@Override
	public void endExclude() {
		GPMNativeHelper.endExclude();
	}
	
}
