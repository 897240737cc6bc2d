/*
 * Facade over the performance-monitoring SDK: one shared GPMAgent loads the native GPM library,
 * and initContext builds the session state and device info and registers an APM module and a GEM
 * module, in that order. Almost every public call then passes two feature checks before it reaches
 * a module. The first is the agent's own GPMCCStrategy, and the second is each module's own
 * strategy. Only enabled modules receive the call. Until initContext has succeeded, the module
 * list is empty, so forwarding calls do nothing, getErrorMsg falls back to its default text, and
 * the check methods return -1.
 */
package com.tencent.gcloud.gpm.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.cloudcontrol.GPMCCStrategy;
import com.tencent.gcloud.gpm.cloudcontrol.GemCCStrategy;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.messageobserver.GeneralObserver;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.template.GPMModuleTemplate;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GPMAgent {

	/**
	 * Application context, not the caller's context. It is null until initContext passes its
	 * checks, and initBuglyShareReport refuses to run while it is null.
	 */
	private Context mContext;

	/**
	 * Shared SessionState singleton. It is fetched lazily by disableDomCDNDomain or initContext,
	 * so either can be called first.
	 */
	private SessionState mSessionState = null;

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed agent
	 * to other threads.
	 */
	private static volatile GPMAgent sInstance = null;

	/**
	 * Filled once by initContext with APM first, then GEM. That order decides which module answers
	 * getErrorMsg and the checkDCLSByQcc calls.
	 */
	private List<GPMModuleTemplate> mSDKKitList = new ArrayList<GPMModuleTemplate> ();

	private TDMReportExecStatusHelper mTdmReporterExecStatusHelper;

	/**
	 * Set to true before the modules are created, so a second initContext call returns 10001 even
	 * if the first one produced a nonzero module result.
	 */
	private boolean mIsInitContext;

	private DeviceInfoHelper mDeviceInfoHelper;

	/**
	 * Agent-level gate. If it rejects a feature name, the call returns before any module's own
	 * strategy is consulted.
	 */
	private CCStrategyTemplate mCCStrategy = new GPMCCStrategy();

	static {
		// Runs once when the class is first loaded, before any instance exists. If the library is
		// missing, an UnsatisfiedLinkError is thrown and class initialization fails.
		System.loadLibrary("GPM");
	}

	/**
	 * The lock is taken only while sInstance is null, and it is checked again inside the lock, so
	 * two racing threads still create just one agent.
	 */
	public static GPMAgent getInstance(){
		if(sInstance == null){
			synchronized(GPMAgent.class) {
				if(sInstance == null){
					sInstance = new GPMAgent();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Public, so code calling new gets a separate agent with its own empty module list. Only
	 * getInstance hands out the shared one.
	 */
	public GPMAgent(){
		mTdmReporterExecStatusHelper = TDMReportExecStatusHelper.getInstance();
		mIsInitContext = false;
	}

	/**
	 * Stores the version string that getSDKVersion also returns in the "BuglySdkInfos" private
	 * preferences (mode 0). It skips the write when that exact value is already stored.
	 */
	private void initBuglyShareReport(){
		if (mContext == null) {
			GPMLogger.e("Init Bugly failed");
			return;
		}

		SharedPreferences sp = mContext.getSharedPreferences("BuglySdkInfos", 0);
		if(sp != null) {
			// A missing key reads as "N/A", which never equals the version string, so the first
			// run always writes it.
			String lastVersion = sp.getString("b563002ef4", "N/A");
			if(lastVersion!= null && !lastVersion.equals("N/A") && lastVersion.equals("7.6.0.20200923")) {
				return;
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("b563002ef4", "7.6.0.20200923");
			// commit writes synchronously on the calling thread, so initContext waits for the disk
			// write.
			editor.commit();
		}
	}

	public String getSDKVersion(){
		GPMLogger.v("GetSDKVersion");
		return "7.6.0.20200923";
	}

	/**
	 * Acts on the SessionState singleton directly and is not gated by any feature check, so it
	 * works before initContext.
	 */
	public void disableDomCDNDomain(){
		mSessionState = SessionState.getInstance();
		mSessionState.disableDomCDNURL();
		GPMLogger.v("Overseas URL");
	}

	/**
	 * Checks run in a fixed order: x86 gate, INIT gate, repeat call, null context. For example, on
	 * an x86 device with X86_OPEN_COLLECT disabled, the result is 10003 even on a repeat call. The
	 * return value is the result of the last module whose INIT is enabled, or 0 if no module is
	 * enabled.
	 */
	public int initContext(Context context, String appId, String appChannel, boolean isCN){

		// The log observer is installed first, so the error logs on the early-return paths below
		// already reach it.
		GPMLogger.setLogObserver(new GeneralObserver("GPMOnLog", false));

		if(DeviceInfoHelper.isArch86()){
			if(!mCCStrategy.isFeatureEnabled("X86_OPEN_COLLECT")){
				GPMLogger.e("x86 collection disabled by cc");
				return 10003;
			}
		}

		
		if(!mCCStrategy.isFeatureEnabled("INIT")){
			GPMLogger.e("ignored by cc");
			return 10003;
		}

		if(mIsInitContext){
			GPMLogger.e("InitContext has benn invoked");
			return 10001;
		}

		if(context == null){
			GPMLogger.e("Context is null");
			return 10002;
		}else {
			mIsInitContext = true;
		}
		// The application context is kept so the agent and modules do not hold an Activity beyond
		// its lifetime.
		mContext = context.getApplicationContext();

		int ret = 0;
		// Needs mContext, so it must follow the assignment above.
		initBuglyShareReport();

		// Must precede initSessionState, which reads the bundle id and the app versions from this
		// helper.
		mDeviceInfoHelper = new DeviceInfoHelper(mContext, "1.0");

		mSessionState = SessionState.getInstance();
		mSessionState.initSessionState(mContext, appId, mDeviceInfoHelper.mBundleId, mDeviceInfoHelper.mAppDistVersion, mDeviceInfoHelper.mAppBuildVersion, appChannel);

		// Native debug mode is switched on whenever isCN is true, independently of the
		// enableDebugMode method below.
		if(isCN){
			GPMNativeHelper.enableDebugMode();
		}

		// Both modules share the reporter, session state and device info created above, but each
		// gets its own strategy. Only APM receives isCN.
		ApmModule apmSDK = new ApmModule("APM", appId, new APMCCStrategy(isCN),mTdmReporterExecStatusHelper,mSessionState,mDeviceInfoHelper);
		GemModule gemSDK = new GemModule("GEM", appId, new GemCCStrategy(),mTdmReporterExecStatusHelper,mSessionState,mDeviceInfoHelper);

		
		mSDKKitList.add(apmSDK);
		mSDKKitList.add(gemSDK);

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("INIT")){
				temp.setContext(mContext);
				// ret is overwritten on each pass. If APM fails and GEM succeeds, the method
				// returns GEM's result.
				ret = temp.initContext(appId, appChannel, isCN);
			}else{
				GPMLogger.e("initContext ignored by "+temp.getModuleName());
			}
			
		}

		GPMLogger.w("GPM init finished");

		return ret;
	}

	public void InitStepEventContext(){
	}

	public void ReleaseStepEventContext(){
	}

	/**
	 * Same two-level gate as the other forwarding methods below: if the agent rejects
	 * ENABLED_DEBUG_MODE, no module is asked. A module whose own strategy rejects it is skipped
	 * without a log.
	 */
	public void enableDebugMode(){
		
		if(!mCCStrategy.isFeatureEnabled("ENABLED_DEBUG_MODE")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("ENABLED_DEBUG_MODE")){
				temp.enableDebugMode();
			}
		}
	}

	/**
	 * Passes the server codes to every module whose strategy allows SET_SERVERINFO. Each skipped
	 * module is logged by name.
	 */
	public void setServerInfo(String serverCode, String subServerCode){
		if(!mCCStrategy.isFeatureEnabled("SET_SERVERINFO")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("SET_SERVERINFO")){
				temp.setServerInfo(serverCode, subServerCode);
			}else{
				GPMLogger.e("setServerInfo ignored by "+temp.getModuleName());
			}
		}
	}

	/**
	 * A disabled global gate is logged here, unlike most methods, which return silently.
	 */
	public void markLevelLoad(String levelId){

		if(!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD")){
			GPMLogger.e("MarkLevelLoad disabled by cc");
			return;
		}

		GPMLogger.w("MarkLevelLoad: "+levelId);
		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")){
				temp.markLevelLoad(levelId);
			}else{
				GPMLogger.e("MarkLevelLoad ignored by "+temp.getModuleName());
			}
		}
	}

	public void markLevelFin(){

		if(!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")){
			return;
		}

		GPMLogger.w("MarkLevelFin: ");
		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")){
		  		temp.markLevelFin();
			}else{
				GPMLogger.e("markLevelFin ignored by "+temp.getModuleName());
			}
		}
	}

	/**
	 * Only scene_id is logged. All eleven values go unchanged to each enabled module.
	 */
	public void saveFps(float fps, int timeconsume, int gpu, int cpu_total ,int gpu_total, int memory_total, int cpu_game, int video_memory, int fps5, int fps_stability, String scene_id){
		
		if(!mCCStrategy.isFeatureEnabled("SAVE_FPS")){
			return;
		}
		
		GPMLogger.w("SaveFps: "+ scene_id);
		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("SAVE_FPS")){
				temp.saveFps(fps, timeconsume, gpu, cpu_total, gpu_total, memory_total, cpu_game, video_memory, fps5, fps_stability, scene_id);
			}else{
				GPMLogger.w("saveFps ignored by "+temp.getModuleName());
			}
		}
	}

	/**
	 * Gated by the MARK_LEVEL_LOAD feature name, both globally and per module, so turning off
	 * level-load marking also stops GPU info forwarding.
	 */
	public void saveGpuInfo(String info){

		if(!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD")){
			return;
		}

		GPMLogger.i("SaveGpuInfo: "+info);
		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")){
				temp.saveGpuInfo(info);
			}else{
				GPMLogger.i("saveFps ignored by "+temp.getModuleName());
			}
		}
	}

	/**
	 * Modules whose strategy rejects SET_OPENID are skipped without a log.
	 */
	public void setOpenId(String openId){

		if(!mCCStrategy.isFeatureEnabled("SET_OPENID")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("SET_OPENID")){
				temp.setOpenId(openId);
			}
		}
	}

	public void setQulaity(int Quality){
		if(!mCCStrategy.isFeatureEnabled("SET_QUALITY")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("SET_QUALITY")){
				temp.setQulaity(Quality);
			}else{
				GPMLogger.d("setQulaity ignored by "+temp.getModuleName());
			}
		}
	}

	public void postEvent(String eventCategory, Map<String,String> eventKeys){

		if(!mCCStrategy.isFeatureEnabled("POST_EVENT")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_EVENT")){
				temp.postEvent(eventCategory, eventKeys);
			}else{
				GPMLogger.d("postEvent map ignored by "+temp.getModuleName());
			}
		}
	}

	public void postEvent(String eventCategory, String eventKey){
		if(!mCCStrategy.isFeatureEnabled("POST_EVENT")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_EVENT")){
				temp.postEvent(eventCategory, eventKey);
			}else{
				GPMLogger.d("postEvent ss ignored by "+temp.getModuleName());
			}
		}
	}

	/**
	 * The int and String overload is routed to postDyeingEvent, not postEvent, but it shares the
	 * POST_EVENT gate with the other two overloads.
	 */
	public void postEvent(int result, String recommendJSONStr){
		if(!mCCStrategy.isFeatureEnabled("POST_EVENT")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_EVENT")){
				temp.postDyeingEvent(result, recommendJSONStr);
			}else{
				GPMLogger.d("postEvent is ignored by "+temp.getModuleName());
			}
		}
	}

	/**
	 * All eight arguments go unchanged to each module that allows POST_STEP_EVENT.
	 */
	public void postStepEvent(String evCat, int stepId, int stepStatus, int stepCode, String stepMsg, String extInfo, boolean isLinked, boolean report){
		
		if(!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")){
				temp.postStepEvent(evCat, stepId, stepStatus, stepCode, stepMsg, extInfo, isLinked, report);
			}else{
				GPMLogger.d("postStepEvent ignored by "+temp.getModuleName());
			}
		}

	}

	public void detectInTimeout(){
		if(!mCCStrategy.isFeatureEnabled("DETECH_IN_TIMEOUT")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("DETECH_IN_TIMEOUT")){
				temp.detectInTimeout();
			}
		}

	}

	public void markLevelLoadCompleted(){

		if(!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")){
				temp.markLevelLoadCompleted();
			}else{
				GPMLogger.e("markLevelLoadCompleted ignored by "+temp.getModuleName());
			}
		}

	}

	/**
	 * Gated by MARK_LEVEL_FIN, the same feature name that markLevelFin checks, so both follow one
	 * switch.
	 */
	public void addCustomParamsInGame(Map<String,String> params){

		if(!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")){
				temp.addCustomParamsInGame(params);
			}else{
				GPMLogger.e("addCustomParamsInGame ignored by "+temp.getModuleName());
			}
		}

	}

	public void addCustomParamsInGame(String paramKey){

		if(!mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")){
				temp.addCustomParamsInGame(paramKey);
			}else{
				GPMLogger.e("addCustomParamsInGame ignored by "+temp.getModuleName());
			}
		}

	}

	/**
	 * Shares the POST_STEP_EVENT gate with postStepEvent and linkStepEventSession.
	 */
	public void addCustomParamsInStepEvent(String evCat, Map<String, String> params){

		if(!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")){
				temp.addCustomParamsInStepEvent(evCat, params);
			}else{
				GPMLogger.e("addCustomParamsInStepEvent ignored by "+temp.getModuleName());
			}
		}

	}

	public void addCustomParamsInStepEvent(String paramKey, String paramValue){
		if(!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")){
				temp.addCustomParamsInStepEvent(paramKey, paramValue);
			}else{
				GPMLogger.e("addCustomParamsInStepEvent ignored by "+temp.getModuleName());
			}
		}

	}

	public void postTrackState(float mat11, float mat12, float mat13,
							   float mat14, float mat21, float mat22){

		if(!mCCStrategy.isFeatureEnabled("POST_TRACK_STATE")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_TRACK_STATE")){
				temp.postTrackState(mat11, mat12, mat13, mat14, mat21, mat22);
			}else{
				GPMLogger.d("postTrackState ignored by "+temp.getModuleName());
			}
		}

	}

	/**
	 * Returns the result of the first module that allows CHECK_DECLS_BY_QCC. With APM first, GEM
	 * is asked only if APM rejects it. The result is -1 when the global gate or every module
	 * rejects it.
	 */
	public int checkDCLSByQcc(String dcls, String keyBases, String qccNameSpace){
		
		if(!mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC")){
			return -1;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC")){
				return temp.checkDCLSByQcc(dcls, keyBases, qccNameSpace);
			}else{
				GPMLogger.d("checkDCLSByQcc ignored by "+temp.getModuleName());
			}
		}
		return -1;
	}

	/**
	 * Same first-match rule as checkDCLSByQcc, under a separate CHECK_DECLS_BY_QCC_SYNC feature
	 * name.
	 */
	public int checkDCLSByQccSync(String dcls, String keyBases, String qccNameSpace){
		if(!mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")){
			return -1;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")){
				return temp.checkDCLSByQccSync(dcls, keyBases, qccNameSpace);
			}else{
				GPMLogger.d("checkDCLSByQccSync ignored by "+temp.getModuleName());
			}
		}
		return -1;
	}

	/**
	 * Modules that reject POST_FRAME are skipped silently.
	 */
	public void postFrame(float frameTime){

		if(!mCCStrategy.isFeatureEnabled("POST_FRAME")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_FRAME")){
				temp.postFrame(frameTime);
			}
		}
	}

	public void postNetLatency( int netTime ){
		if(!mCCStrategy.isFeatureEnabled("POST_NETWORK_LATENCY")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_NETWORK_LATENCY")){
				temp.postNetLatency(netTime);
			}else{
				GPMLogger.d("postNetLatency ignored by "+temp.getModuleName());
			}
		}
	}

	/**
	 * Tuple wrapping and every postValue overload share the POST_VALUE_XX gate. Changing that flag
	 * between beginTupleWrap and endTupleWrap can leave a module with a begin and no matching end.
	 */
	public void beginTupleWrap(String key){
		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.beginTupleWrap(key);
			}else{
				GPMLogger.d("beginTupleWrap ignored by "+temp.getModuleName());
			}
		}
	}

	public void endTupleWrap(){
		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.endTupleWrap();
			}else{
				GPMLogger.d("endTupleWrap ignored by "+temp.getModuleName());
			}
		}
	}

	public void postValueF(String category, String word, float f){

		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.postValueF(category, word, f);
			}else{
				GPMLogger.d("postValueF ignored by "+temp.getModuleName());
			}
		}

	}

	public void postValueF(String category, String word, float f1, float f2){
		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.postValueF(category, word, f1, f2);
			}else{
				GPMLogger.d("postValueF ignored by "+temp.getModuleName());
			}
		}
	}

	public void postValueF(String category, String word, float f1, float f2, float f3){
		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.postValueF(category, word, f1, f2, f3);
			}else{
				GPMLogger.d("postValueF ignored by "+temp.getModuleName());
			}
		}
	}

	public void postValueI(String category, String word, int n){

		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.postValueI(category, word, n);
			}else{
				GPMLogger.d("postValueI ignored by "+temp.getModuleName());
			}
		}

	}

	public void postValueI(String category, String word, int n1, int n2){

		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.postValueI(category, word, n1, n2);
			}else{
				GPMLogger.d("postValueI ignored by "+temp.getModuleName());
			}
		}

	}

	public void postValueI(String category, String word, int n1, int n2, int n3){

		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.postValueI(category, word, n1, n2, n3);
			}else{
				GPMLogger.d("postValueI ignored by "+temp.getModuleName());
			}
		}
	}

	public void postValueS(String category, String word, String s){

		if(!mCCStrategy.isFeatureEnabled("POST_VALUE_XX")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_VALUE_XX")){
				temp.postValueS(category, word, s);
			}else{
				GPMLogger.d("postValueS ignored by "+temp.getModuleName());
			}
		}
	}

	/**
	 * Modules that reject DEF_DCLS are skipped without a log.
	 */
	public void setDefinedDeviceClass(int deviceClass){

		if(!mCCStrategy.isFeatureEnabled("DEF_DCLS")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("DEF_DCLS")){
				temp.setDefinedDeviceClass(deviceClass);
			}
		}

	}

	/**
	 * beginTag and endTag share the TAG_FUNC gate, so both are forwarded to the same set of
	 * modules while that flag is unchanged.
	 */
	public void beginTag(String str){

		if(!mCCStrategy.isFeatureEnabled("TAG_FUNC")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("TAG_FUNC")){
				temp.beginTag(str);
			}else{
				GPMLogger.d("beginTag ignored by "+temp.getModuleName());
			}
		}

	}

	public void endTag(){
		if(!mCCStrategy.isFeatureEnabled("TAG_FUNC")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("TAG_FUNC")){
				temp.endTag();
			}else{
				GPMLogger.d("endTag ignored by "+temp.getModuleName());
			}
		}

	}

	public void setVersionIden(String versionIden){

		if(!mCCStrategy.isFeatureEnabled("SET_VERSION_IDEN")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("SET_VERSION_IDEN")){
				temp.setVersionIden(versionIden);
			}
		}

	}

	/**
	 * The exclude pair is gated by SET_VERSION_IDEN, the same feature name as setVersionIden.
	 */
	public void beignExclude(){
		if(!mCCStrategy.isFeatureEnabled("SET_VERSION_IDEN")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("SET_VERSION_IDEN")){
				temp.beignExclude();
			}
		}

	}

	public void endExclude(){
		if(!mCCStrategy.isFeatureEnabled("SET_VERSION_IDEN")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("SET_VERSION_IDEN")){
				temp.endExclude();
			}
		}

	}

	public void linkStepEventSession(String session_id){
		if(!mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")){
			return;
		}

		for(GPMModuleTemplate temp : mSDKKitList){
			if(temp.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")){
				temp.linkStepEventSession(session_id);
			}else{
				GPMLogger.d("linkStepEventSession ignored by "+temp.getModuleName());
			}
		}
	}
	
	// Only the first registered module resolves error messages
	public String getErrorMsg(int id){
		// The loop returns on its first pass, so this is the first registered module's message
		// whatever its strategy allows.
		for(GPMModuleTemplate temp : mSDKKitList){
			return temp.getErrorMsg(id);
		}
		// Reached only when the module list is empty, for example before initContext. An id of 5
		// gives "unknow error: 5".
		return "unknow error: "+id;
	}

	public void setEngineMetaInfo(int enginType, 
								String unityGPUInfo,
								int unityCPUCount,
								String strDataFolder,
								String strTempDataFolder,
								String strBuildGuid,
								int iDataType,
								int iGraphicApi,
								int iPlatformType,
								int cacheServerEnabled){

		// Maps the engine code: 1 gives Unity, 2 gives Unreal, and any other value, such as 0 or
		// 3, stays UnKnow. No feature gate applies, and no module is involved.
		EngineMetaInfoHandler.EngineType eType = EngineMetaInfoHandler.EngineType.UnKnow;
		switch (enginType) {
			case 1:
				eType = EngineMetaInfoHandler.EngineType.Unity;
				break;
			case 2:
				eType = EngineMetaInfoHandler.EngineType.Unreal;
				break;
			default:
				break;
		}

		// Its return value is not kept. The static setter below then stores the mapped type and
		// the remaining arguments unchanged.
		EngineMetaInfoHandler.getEngineMetaInfo();
		EngineMetaInfoHandler.setEngineMetaInfo(eType, unityGPUInfo, unityCPUCount, strDataFolder, strTempDataFolder, strBuildGuid, iDataType, iGraphicApi, iPlatformType, cacheServerEnabled);
	}
}
