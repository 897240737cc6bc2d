/*
 * Abstract base for a monitoring module. The constructor stores the module name, app id, strategy,
 * reporting helper, session state and device info, and creates four observers keyed by message
 * names. Almost every public entry point is an empty default or returns 0, so a subclass overrides
 * only the calls it supports. Six methods must be implemented: enableDebugMode, setOpenId,
 * markLevelFin, initContext, getErrorMsg and markLevelLoad. setContext should run before
 * addLifeCycleCallbacks, because that method reads the stored context.
 */
package com.valneria.gpm.template;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import com.valneria.gpm.messageobserver.GeneralObserver;
import com.valneria.gpm.messageobserver.IMessageObserver;
import com.valneria.gpm.portal.SessionState;
import com.valneria.gpm.reporter.TDMReportExecStatusHelper;
import com.valneria.gpm.utils.ApplicationProvider;
import com.valneria.gpm.utils.DeviceInfoHelper;

import java.util.Map;

public abstract class GPMModuleTemplate {
	/**
	 * Stays null until setContext is called.
	 */
	protected Context 	mContext 	= null;

	protected DeviceInfoHelper 	mDeviceInfoHelper;
	protected String 			mModuleName = null;
	protected String 			mAppId = null;
	protected CCStrategyTemplate mCCStrategyTemplate = null;
	protected TDMReportExecStatusHelper 	mTdmReporterExecStatusHelper = null;
	protected SessionState 		mSessionState;

	protected IMessageObserver  mMarkLevelActionObserver;
	protected IMessageObserver 	mSetQualityActionObserver;
	protected IMessageObserver	mLogActionObserver;
	protected IMessageObserver 	mFpsActionObserver;
	
	public GPMModuleTemplate(String moduleName, String appId, CCStrategyTemplate ccStrategy,
			TDMReportExecStatusHelper execStatusHelper, SessionState sessionState,
			DeviceInfoHelper deviceInfoHelper)
	{
		mModuleName = moduleName;
		mAppId = appId;
		mCCStrategyTemplate = ccStrategy;
		mTdmReporterExecStatusHelper = execStatusHelper;
		mSessionState = sessionState;
		mDeviceInfoHelper = deviceInfoHelper;
		// All four observers are built with the flag true and differ only in their message name.
		mMarkLevelActionObserver = new GeneralObserver( "GPMOnMarkLevelLoad", true );
		mSetQualityActionObserver = new GeneralObserver( "GPMOnSetQuality", true );
		mLogActionObserver = new GeneralObserver( "GPMOnLog", true );
		mFpsActionObserver = new GeneralObserver( "GPMOnFpsNotify", true );
	}
	
	public void setContext(Context ctx) 
	{
		// Keeps the application context rather than the one passed in, so holding it does not pin
		// an activity. A null ctx throws NullPointerException here.
		mContext = ctx.getApplicationContext();
	}

	public String getModuleName() {
		return mModuleName;
	}

	public abstract void enableDebugMode();
	public abstract void setOpenId(String openId);
	public abstract void markLevelFin();
	public abstract int initContext(String appKey, String channelId,
			boolean isZoneChucked);
	public abstract String getErrorMsg(int errorCode);
	public abstract void markLevelLoad(String levelName);

	/**
	 * registerActivityLifecycleCallbacks first appeared in API level 14, which the annotation
	 * records.
	 */
	@TargetApi(14)
	public void addLifeCycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
		Application app = ApplicationProvider.get(mContext);
		// When no Application is found for the stored context, the callback is dropped without any
		// error.
		if (null != app)
		{
			app.registerActivityLifecycleCallbacks( callback );
		}
	}

	/**
	 * Empty default that subclasses may override.
	 */
	public void detectInTimeout() {

	}

	public void postStepEvent(String evCat, int stepId, int stepStatus,
			int stepCode, String stepMsg, String extInfo, boolean isLinked, boolean report) {
	}
	
	/**
	 * Returns 0 by default, as do the sync and string-based checks.
	 */
	public int checkDCLSByQcc(String dcls, String keyBases, String qccNameSpace) 
	{
		return 0;		
	}
	
	public int checkDCLSByQccSync(String dcls, String keyBases, String qccNameSpace) 
	{
		return 0;
	}
	
	public CCStrategyTemplate getCCStrategy() {
		return mCCStrategyTemplate;
	}

	/**
	 * Default ignores the server host and scope.
	 */
	public void setServerInfo(String host, String scope) {
	}

	public void postEvent(String eventCategory, String eventKey) {
	}

	public void linkStepEventSession(String evCat) {
	}

	public void postValueI(String category, String word, int n) {
	}

	public void postValueF(String category, String word, float f) {
	}

	/**
	 * The postValueI and postValueF overloads differ only in how many numbers they carry, and all
	 * of them ignore their input here.
	 */
	public void postValueI(String category, String word, int n1, int n2) {
	}

	public void postValueF(String category, String word, float f1,
			float f2) {
	}

	public void postValueI(String category, String word, int n1, int n2,
			int n3) {
	}

	public void postValueF(String category, String word, float f1, float f2,
			float f3) {
	}

	public void postValueS(String category, String word, String s) {
	}


	public void postNetLatency(int latency) {
	}

	public void setVersionIden(String versionIden) {
	}

	public void postFrame(float frameTime) {
	}

	/**
	 * Default ignores both the quality and its type.
	 */
	public void setQulaity(int q, int type) {
	}

	public void enablePostEventFunc() {
	}

	public void syncServerTime(long serverTime) {
	}

	public void postCoordinates(float vtotalX, float vtotalY, float totalDelta, float gyroX, float gyroY,
			float gyroZ) {
	}

	/**
	 * Distinct from postFrame(float); Java picks between them by arguments, and neither does
	 * anything here.
	 */
	public void PostFrame() {
	}

	public int checkDCLSByString(String device, String model, String socInfo, String gpuInfo) {
		return 0;
	}

	public void setTargetFramerate(int target) {
	}

	public void beginExtTag(String tag) {
	}

	public void endExtTag(String tag) {
	}

	public void ScanWifiInfo() {
	}

	public void TraceRoute(String ip) {
	}

	public void AutoEndScene(boolean enable) {
	}

	public void markLevelPause() {
	}

	public void markLevelContinue() {
	}

	public void postDyeingEvent(int result, String recommendJSONStr) {
	}

	/**
	 * Map-based overload of postEvent, kept separate from the single-key form; it does nothing by
	 * default.
	 */
	public void postEvent(String eventCategory, Map<String, String> eventKeys){}

	public void markLevelLoadCompleted() {
	}

	public void addCustomParamsInStepEvent(String evCat,
			Map<String, String> params) {
	}

	/**
	 * Single key and value form of the step-event parameter call; the per-category Map form above
	 * is a separate override.
	 */
	public void addCustomParamsInStepEvent(String paramKey, String paramValue){}

	public void addCustomParamsInGame(String paramKey) {
	}

	public void addCustomParamsInGame(
			Map<String, String> params) {
	}

	public void postTrackState(float mat11, float mat12, float mat13,
			float mat14, float mat21, float mat22) {
	}

	// 上报引擎渲染设置信息
	public void saveGpuInfo(String gpu) {

	}

	/**
	 * Takes a whole FPS sample in one call, and the default discards all of it.
	 */
	public void saveFps(float fps, int sceneId, int fpsLevel, int fpsLevelA,
			int fpsLevelB, int fpsLevelC, int fpsLevelD, int battery, int accTime,
			int temp, String action) {
	}

	/**
	 * Default ignores every engine setting passed in.
	 */
	public void setEngineMetaInfo(int disabled, String game_engine_id, int txMaxNum, String txMaxSize,
			String abandonTx, String glVersion, int resolX, int resolY, int sdkVersion, int depth) {
	}

	public void setDefinedDeviceClass(int deviceClass) {

	}
	
	/**
	 * Called as a pair with endTag; both are no-ops here.
	 */
	public void beginTag(String str)
	{
		
	}
	
	public void endTag()
	{
		
	}
	
	/**
	 * Pairs with endExclude; neither does anything by default.
	 */
	public void beignExclude()
	{
		
	}
	
	public void endExclude()
	{
		
	}
	
	/**
	 * Pairs with endTupleWrap, and both are empty defaults.
	 */
	public void beginTupleWrap(String tag)
	{
		
	}
	
	public void endTupleWrap()
	{
		
	}
}
