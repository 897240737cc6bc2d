/*
 * Drives the performance-monitoring module on the Java side by checking each public call and
 * passing it on to GPMNativeHelper. initContext runs once: it reads the cloud-control strategy,
 * restores the cached open id, starts the networking and startup-message threads, and builds
 * Routine and the lifecycle observers. Only at its end does it set mApmModelInit and release
 * mInitSem. Every scene and tag call passes validCheck, so nothing is forwarded until that init
 * has succeeded and the matching feature switch is on. Scene calls go markLevelLoad, then
 * optionally markLevelLoadCompleted, pause/continue and tags, then markLevelFin. They share
 * mCurrentSceneName, sBackwardStartIdx, mTagStack and mScenePause.
 */
package com.valneria.gpm.apm;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.valneria.gpm.apm.app.AppFrameRate;
import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.matrix.backtrace.Backtrace;
import com.valneria.gpm.portal.SessionState;
import com.valneria.gpm.qcc.QccAgent;
import com.valneria.gpm.receiver.ReceiverMgr;
import com.valneria.gpm.reporter.RequestCosImp;
import com.valneria.gpm.reporter.RequestImp;
import com.valneria.gpm.reporter.TDMReportExecStatusHelper;
import com.valneria.gpm.service.ServiceAgent;
import com.valneria.gpm.stepevent.StepEventPortal;
import com.valneria.gpm.template.CCStrategyTemplate;
import com.valneria.gpm.template.GPMModuleTemplate;
import com.valneria.gpm.utils.ActivityHelper;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.FileUtil;
import com.valneria.gpm.utils.GPMLogger;
import com.valneria.gpm.utils.WeSightConnection;
import com.valneria.gpm.wifi.WifiScanner;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class ApmModule extends GPMModuleTemplate{

    private String mOpenId = null;
    private APMCCStrategy mAPMCCStrategy = null;
    /**
     * Index for the next scene. Each markLevelLoad copies it into sBackwardStartIdx and then
     * increments it, so the first scene uses 30000, the second 30001, and so on. Despite the s
     * prefix, both are instance fields.
     */
    private int sForwardStartIdx = 30000;
    /**
     * Index of the current scene. markLevelLoadCompleted, markLevelFin and every tag call pass it
     * to levelControl, so native code ties them to that scene.
     */
    private int sBackwardStartIdx = 30000;
    /**
     * Name of the open scene, or null when none is open. markLevelFin resets it to null, and the
     * tag, pause and completion calls refuse to run while it is null.
     */
    private String mCurrentSceneName = null;
    private boolean mIsLevelLoaded = false;
    private boolean mIsLevelFin = false;
    /**
     * Last quality given to setQulaity; it is sent with each markLevelLoad.
     */
    private int mFusionQuality = 0;
    private QccAgent mQccAgent = null;
    /**
     * Set once markLevelLoad has pushed GPU info to native and reset the graphics feature switch,
     * so that work runs at most once per instance.
     */
    private boolean mIsGpuInfoNativeSet = false;
    /**
     * Nesting of beginTag names within the current scene. It is capped at 8, emptied by
     * markLevelLoad and popped by endTag.
     */
    private Stack<String> mTagStack = new Stack<>();
    private Routine mRoutine = null;
    private ReceiverMgr mReceiverMgr = null;
    private TrimMemMgr mTrimMemMgr = null;
    private StepEventPortal mStepPortal = null;
    /**
     * True only after initContext reaches its end. validCheck, enablePostEventFunc and TraceRoute
     * reject calls until then.
     */
    private boolean mApmModelInit = false;
    /**
     * Set on the first initContext call before any check can fail, so a second call returns -1
     * even when the first stopped with 10003.
     */
    private boolean mApmModelDuplicateInit = false;
    /**
     * Set only when buglyShare writes its preference entry; later calls then skip the file.
     */
    private boolean mBuglySet = false;
    private long mSyncServerTime = 0;
    private long mSyncLocalTime = 0;
    private ServiceAgent mServiceAgent = new ServiceAgent();
    private long mSceneLoadTimestamp = 0;
    private int mSceneLoadTime = 0;
    private WifiScanner mWifiScanner = null;
    private VirtualDisplayListener mDisplayListener = null;
    /**
     * Stays empty until WeSightConnection returns a non-empty id. GetCSDeviceId retries during
     * init and on every markLevelLoad while it is empty.
     */
    private String mCrashSightDeviceId = "";
    /**
     * Starts with zero permits. initContext releases one on success, and the thread started by
     * startUpFinish blocks on it, so the startup time is posted only after init, whichever of the
     * two is called first. It is static because startUpFinish is static.
     */
    private static Semaphore mInitSem = new Semaphore(0);
    /**
     * Set during init and whenever markLevelLoad refreshes networking; markLevelLoad measures its
     * 30-hour refresh interval from this value.
     */
    private long mInitTimeInMills = 0;
    private AppFrameRate mAppFrameRate = null;
    /**
     * Result of checkFirstLaunch. It is written before mInitSem is released, so the startup thread
     * reads the value that init computed.
     */
    private static boolean sIsFirstLaunch = false;
    /**
     * Elapsed-realtime value at the first startUpFinish call. Zero means startUpFinish has not
     * been called yet; later calls return early.
     */
    private static long mStartUpTIme = 0;
    /**
     * True between markLevelPause and markLevelContinue. Tag calls and markLevelLoadCompleted are
     * refused while it is set, and markLevelFin resumes the scene before ending it.
     */
    private boolean mScenePause = false;
    private ScreenBrightnessMgr mScreenBrightnessMgr = null;
    private CellularMgr mCellularMgr = null;

    /**
     * Creates an empty private "tri_init" file and the "valneria" folder under the files
     * directory. MODE_PRIVATE truncates an existing file. Errors are printed and ignored.
     */
    private void preCreateFile()
    {
        FileOutputStream fos = null;
        try {
            fos = mContext.openFileOutput("tri_init", Context.MODE_PRIVATE);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Clearing fos after the close keeps the finally block from closing the stream a
                // second time.
                fos = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
        }

        // The folder is created even when opening the file failed, because that exception is
        // caught above.
        FileUtil.CreateFolder(mContext.getFilesDir(), "valneria");
    }


    /**
     * Logs, at debug level, the most recent recorded exit of this package when FEATURE_EXIT_INFO
     * is on. The API exists only from Android 11 (SDK 30). Any exception is swallowed, so it
     * cannot affect initContext, which calls it last.
     */
    private void PostExitReason()
    {
        if (!mAPMCCStrategy.isFeatureEnabled("FEATURE_EXIT_INFO"))
        {
            return;
        }
        if (Build.VERSION.SDK_INT < 30)
        {
            return;
        }
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                // A pid of 0 matches any process of the package, and a maxNum of 1 returns at most
                // the newest record, which is why the size check below accepts exactly one entry.
                List<ApplicationExitInfo> exitReasons = activityManager.getHistoricalProcessExitReasons(mDeviceInfoHelper.mBundleId, 0, 1);
                if (exitReasons == null || exitReasons.size() != 1) {
                    return;
                }

                ApplicationExitInfo exitInfo = exitReasons.get(0);
                if (exitInfo != null) {
                    GPMLogger.d("ExitReason " + exitInfo.getReason() + " " + exitInfo.getStatus() + " " + (int) exitInfo.getPss() + " " + (int) exitInfo.getRss() + " " + exitInfo.getTimestamp());
                }
            }
        }
        catch (Exception e)
        {
            // exit info is only logged, failures are ignored
        }
    }


    /**
     * Only forwards its arguments to the base class; monitoring starts later, in initContext.
     */
    public ApmModule(String appId, String appKey, CCStrategyTemplate CCStrategyTemplate, TDMReportExecStatusHelper tdmReportExecStatusHelper, SessionState sessionState, DeviceInfoHelper deviceInfoHelper){
        super(appId, appKey, CCStrategyTemplate, tdmReportExecStatusHelper, sessionState, deviceInfoHelper);
    }

    /**
     * Shared gate for the public calls. It returns false, with a log line, when the strategy is
     * missing, init has not completed, the feature switch named by mccmsg is off, or the local
     * strategy reports collection stopped. The checks run in that order, so before init a disabled
     * feature still logs the init error. funcname appears only in log text.
     */
    private boolean validCheck(String funcname, String mccmsg)
    {
        if (mAPMCCStrategy == null)
        {
            GPMLogger.e("funcname: " + funcname + " cc is null");
            return false;
        }

        if(!mApmModelInit){
            GPMLogger.e("APM module inited failed");
            return false;
        }

        if (!mAPMCCStrategy.isFeatureEnabled(mccmsg))
        {
            GPMLogger.v("funcname: " + funcname + " disabled by qcc");
            return false;
        }

        /* 如果已经停止了采集则拒绝所有上报接口 */
        if (!ApmLocalStrategy.getInstance().IsValneRiaEnable())
        {
            GPMLogger.w("APM module stop");
            return false;
        }

        return true;
    }

    /**
     * Enable post event to apm.
     */
    @Override
    public void enablePostEventFunc(){
        // Skips validCheck, so it works even while POST_EVENT is still off; it needs only a
        // finished init.
        if(!mApmModelInit){
            GPMLogger.e("APM module inited failed");
            return;
        }

        if (mAPMCCStrategy == null)
        {
            return;
        }
        mAPMCCStrategy.enableApmStepEvent();
    }

    /**
     * Post dyeing event.
     * @param mode, dyeing mode.
     * @param tag, dyeing tag.
     */
    @Override
    public void postDyeingEvent(int mode, String tag) {
        if (!validCheck("postDyeingEvent", "POST_EVENT"))
        {
            return;
        }

        // Blank tags and tags exactly equal to "NA" are sent to native as null. For example, "  "
        // and "NA" become null, while "na" and " NA " pass unchanged, because the NA test is
        // case-sensitive and untrimmed.
        if (tag != null && (tag.trim().length() == 0 || "NA".equals(tag)))
        {
            tag = null;
        }
        GPMNativeHelper.postEvent(mode, tag);
    }

    /**
     * 当 BuglySdkInfos 中记录的版本号与当前版本不同时，写入当前版本号
     */
    private void buglyShare(){

        if (mContext == null) {
            return;
        }

        if (mBuglySet) {
            return;
        }

        SharedPreferences shared = mContext.getSharedPreferences("BuglySdkInfos", 0);
        if (shared == null) {
            return;
        }

        String currentVersion = shared.getString("b563002ef4", "N/A");
        // A missing entry reads as "N/A" and fails the equality test, so the first run also writes
        // it. When the stored value already matches, nothing is written and mBuglySet stays false,
        // so later calls re-read the file.
        if (currentVersion == null || currentVersion.equals("N/A") || !currentVersion.equals("8.3.9.2.3.3")){
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("b563002ef4", "8.3.9.2.3.3");
            editor.commit();
            mBuglySet = true;
        }
    }

    /**
     * Ties the open id to the "apm_cfg" preferences. An id set through setOpenId before init is
     * saved again; otherwise the last saved id is restored and sent to native. It must run before
     * RequestImp.initOnce, which receives mOpenId.
     */
    private void initCachedOpenId()
    {
        if (mOpenId != null)
        {
            SharedPreferences shared = mContext.getSharedPreferences("apm_cfg", 0);
            if (shared != null) {
                SharedPreferences.Editor editor = shared.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", mOpenId);
                    editor.commit();
                }
            }
        }

        if (mOpenId == null) {
            SharedPreferences shared = mContext.getSharedPreferences("apm_cfg", 0);
            if (shared != null) {
                // With no stored entry, the default "APM_HN" becomes the open id.
                String userName = shared.getString("apm_user_name", "APM_HN");
                GPMLogger.d("retrive last login name : " + userName);
                mOpenId = userName;
                if (mOpenId != null) {
                    GPMNativeHelper.setOpenId(mOpenId);
                }
            }
        }
    }

    /**
     * Set server host and port.
     * @param host, server host.
     * @param port, server port.
     */
    @Override
    public void setServerInfo(String host, String port)
    {
    }

    @Override
    public void syncServerTime(long serverTime)
    {
        // Records the server time together with the local wall clock in whole seconds at the
        // moment of the call, then hands both to native. For example, 1,700,000,123,456 ms becomes
        // 1,700,000,123. There is no validCheck, so this also works before init.
        mSyncServerTime = serverTime;
        mSyncLocalTime = System.currentTimeMillis() / 1000;
        GPMNativeHelper.syncServerTime(mSyncServerTime, mSyncLocalTime, 1);
    }

    /**
     * True only when a strategy exists and FEATURE_NETWORKING_MIN is on. It gates both the
     * networking thread started by init and the refresh in markLevelLoad.
     */
    private boolean NeedNetworking() {
        if (mAPMCCStrategy == null) {
            return false;
        }

        if (mAPMCCStrategy.isFeatureEnabled("FEATURE_NETWORKING_MIN")) {
            return true;
        }

        return false;
    }

    /**
     * APM module init, runs only once.
     */
    @Override
    public int initContext(String appID, String appKey, boolean debug){

        // Returns -1 on any call after the first, whether or not the first succeeded. Returns
        // 10003 when x86 collection, the module or INIT is disabled by the strategy, and 0 after a
        // full start.
        if (mApmModelDuplicateInit)
        {
            return -1;
        }

        // buglyShare
        buglyShare();

        // Set before the steps that can fail, so a failed init is not retried by a later call.
        mApmModelDuplicateInit = true;

        if (mQccAgent == null) {
            mQccAgent = new QccAgent(mContext, appID, mDeviceInfoHelper);
        }
        // mAPMCCStrategy stays null when the template is of another type, and validCheck then
        // rejects every call.
        if (mCCStrategyTemplate instanceof APMCCStrategy) {
            mAPMCCStrategy = (APMCCStrategy)mCCStrategyTemplate;
        }
        if (debug == true) {
            enableDebugMode();
        }

        initCachedOpenId();

        // The request classes are set up before the networking thread starts, because that thread
        // reports through RequestImp. They take mOpenId, so initCachedOpenId has to come first.
        RequestImp.initOnce(this.mContext, this.mAppId, this.mOpenId, mDeviceInfoHelper);
        RequestCosImp.initOnce(this.mContext);

        if (NeedNetworking()) {
            // The networking report runs on its own thread so init does not wait for it; failures
            // are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GPMLogger.w("ValneRia Init Networking");
                        RequestImp.reportNetWorkByValneRia(true);

                    } catch (Exception e) {
                        GPMLogger.e("get server info failed: " +e.getMessage());
                    }

                }
            }).start();
        }

        // The file and folder are created before the x86 and strategy checks, so they exist even
        // when init stops with 10003.
        preCreateFile();

        //set GPU Info
        EngineMetaInfoHandler.GpuInfo GPUInfo = EngineMetaInfoHandler.getGpuInfo(mContext, true);
        try {
            GPMNativeHelper.nativeSetGfxInfo(GPUInfo.getVendor(), GPUInfo.getRender(), GPUInfo.getVersion());
        }
        catch (Exception e)
        {
            GPMLogger.e("NativeSetGfxInfo Error");
        }

        // On x86 devices init stops here with 10003 unless X86_OPEN_COLLECT is on, so the device
        // id and startup message below are skipped for them.
        if (DeviceInfoHelper.isArch86()) {
            if (!mAPMCCStrategy.isFeatureEnabled("X86_OPEN_COLLECT")) {
                GPMLogger.e("x86 collection disabled by cc");
                return 10003;
            }
        }

        GetCSDeviceId();

        // The startup message carries the network state, a random int, both session ids and the
        // device id. It is sent from a named background thread before the module and INIT checks,
        // so it goes out even when init then returns 10003.
        if (mAPMCCStrategy.isFeatureEnabled("LAUNCH_MSG")) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Random random = new Random();
                        GPMNativeHelper.packetAndSendByTDM("apm_startup", 0, 0, 0,
                                "NA", NetworkUtil.getNetworkState(mContext).getLeft(),
                                System.currentTimeMillis(), 0, random.nextInt(),
                                mSessionState.getSessionId(),
                                mCrashSightDeviceId, mSessionState.getUniversalSessionId(),
                                "NA");
                    } catch (Exception e) {
                        GPMLogger.e("SendbootMsg error: " + e.getMessage());
                    }
                }
            };

            Thread thread = new Thread(runnable);
            thread.setName("APM-startupThread");
            thread.start();
        }
        if(!mAPMCCStrategy.checkModuleEnabled()) {
            GPMLogger.e("disabled by CC Strategy, init failed");
            return 10003;
        }

        if(!mAPMCCStrategy.isFeatureEnabled("INIT")){
            GPMLogger.e("init disabled by CC strategy, init failed");
            return 10003;
        }

        GPMLogger.v("APM SDK VERSION: 839");

        // From here on, init has passed every strategy check.
        FileUtil.cleanSpace(mContext);

        mInitTimeInMills = System.currentTimeMillis();

        // Each component is built only if absent. Together with the duplicate guard above, each
        // one is built once per instance.
        if (mReceiverMgr == null) {
            mReceiverMgr = new ReceiverMgr();
            mReceiverMgr.registerStatusReceiver(mContext);
        }

        if (mRoutine == null) {
            mRoutine = new Routine(mContext, mAPMCCStrategy, mDeviceInfoHelper.mBrand);
        }

        if (mTrimMemMgr == null) {
            mTrimMemMgr = new TrimMemMgr(mContext, mAPMCCStrategy);
        }

        if (mWifiScanner == null) {
            mWifiScanner = new WifiScanner(mContext, mAPMCCStrategy);
        }

        if (mDisplayListener == null) {
            mDisplayListener = new VirtualDisplayListener(mContext, mAPMCCStrategy);
        }

        if (mCellularMgr == null)
        {
            mCellularMgr = new CellularMgr(mContext, mAPMCCStrategy);
        }

        GPMNativeHelper.setGameActivity(ActivityHelper.getCurrentActivityName());

        // Each component in this list receives lifecycle changes through LifeCycleMgr; a component
        // left out would not see them. The screen-brightness manager is added only under its
        // switch, so mScreenBrightnessMgr stays null otherwise.
        List<ActivityStatusChangedInterface> obs = new ArrayList<ActivityStatusChangedInterface>();
        obs.add(mRoutine);
        obs.add(mReceiverMgr);
        obs.add(mTrimMemMgr);
        obs.add(mWifiScanner);
        obs.add(mDisplayListener);
        obs.add(mCellularMgr);

        if (mAPMCCStrategy.isFeatureEnabled("FEATURE_SCREEN_BRIGHTNESS")) {
            mScreenBrightnessMgr = new ScreenBrightnessMgr(mContext);
            obs.add(mScreenBrightnessMgr);
        }
        LifeCycleMgr.registerLifeCycle(mContext, obs);

        // Routine and native monitoring start only after the observers are registered.
        mRoutine.start();
        GPMNativeHelper.startNativeMonitoring();
        // Loading ApmBacktrace can throw UnsatisfiedLinkError, which is an Error rather than an
        // Exception, hence the catch of Throwable; init carries on without backtraces.
        if (mAPMCCStrategy.isFeatureEnabled("TRACE_THREAD")) {
            try {
                // Init backtrace
                GPMLogger.i("init with backtrace");
                System.loadLibrary("ApmBacktrace");

                Backtrace.Mode mode = Backtrace.Mode.Fp;
                int jstMode = Backtrace.Mode.values().length;
                // getJstMode selects a backtrace mode by its position in Backtrace.Mode.values().
                // A value outside 0 to length-1, such as -1 or the length itself, keeps the Fp
                // default.
                if (mAPMCCStrategy.getJstMode() < jstMode && mAPMCCStrategy.getJstMode() >= 0)
                {
                    mode = Backtrace.Mode.values()[mAPMCCStrategy.getJstMode()];
                }
                Backtrace.instance().configure(mContext.getApplicationContext()).setBacktraceMode(mode).commit();
            } catch (Throwable e) {
                GPMLogger.i("failed to find backtrace lib");
            }
        }

        GPMLogger.i("ValneRia INIT SUCCESSED");
        // The order matters: the init flag is set, then sIsFirstLaunch is computed, then the
        // semaphore releases the waiting startup thread, so that thread sees the final launch
        // flag.
        mApmModelInit = true;
        sIsFirstLaunch = checkFirstLaunch();
        mInitSem.release();

        // The service agent and exit reason run after the flag is set. PostExitReason swallows its
        // own errors, so init still returns 0.
        mServiceAgent.init(mContext, mAPMCCStrategy);

        PostExitReason();

        return 0;
    }

    /**
     * Compares "dist#build", for example "1.4.0#210", with the value saved by the previous run,
     * then saves the current one. It returns true on first install (stored default "N/A") and
     * after any version or build change, and false otherwise. Without a context it returns false
     * and saves nothing.
     */
    private boolean checkFirstLaunch() {
        String currentVersion = mDeviceInfoHelper.mAppDistVersion + "#" + mDeviceInfoHelper.mAppBuildVersion;
        String previousVersion = "";
        Boolean isFirst = false;
        if (mContext != null) {
            SharedPreferences shared = mContext.getSharedPreferences("apm_cfg", 0);
            if (shared != null) {
                previousVersion = shared.getString("apm_version_check", "N/A");
                isFirst = !previousVersion.equals(currentVersion);
                SharedPreferences.Editor editor = shared.edit();
                if (editor != null) {
                    editor.putString("apm_version_check", currentVersion);
                    editor.commit();
                }
            }
        }
        GPMLogger.d("currentVersion :" + currentVersion + " " + previousVersion + " " + isFirst);
        return isFirst;
    }

    /**
     * enable debug log.
     */
    @Override
    public void enableDebugMode(){
        // Turns on debug output in both the Java logger and native code. Several methods here
        // dispatch extra messages only in this mode.
        GPMLogger.enableDebugMode();
        GPMNativeHelper.enableDebugMode();
    }

    private void GetCSDeviceId() {
        if (mCrashSightDeviceId.isEmpty()) {
            mCrashSightDeviceId = WeSightConnection.GetCSDeviceId();
            // Native is told only once a non-empty id arrives.
            if (!mCrashSightDeviceId.isEmpty()) {
                GPMNativeHelper.SetCsDeviceId(mCrashSightDeviceId);
            }
        }
    }

    /**
     * mark the start of a new level with its sceneName.
     * @param sceneName, the name of scene.
     */
    @Override
    public void markLevelLoad(String sceneName){
        if (!validCheck("markLevelLoad", "MARK_LEVEL_LOAD"))
        {
            return;
        }
        // 置为新的场景ID
        UUID uuid = UUID.randomUUID();
        // A fresh UUID per call identifies the scene. The same string goes to WeSightConnection
        // with both session ids and, below, to levelControl. It is generated before the
        // repeated-name filter, so a filtered call still updates the connection ids.
        WeSightConnection.setConnectionUUids(mSessionState.getUniversalSessionId(), mSessionState.getSessionId(), uuid.toString());
        GetCSDeviceId();
        // 清除tag标签
        if (mTagStack != null) {
            mTagStack.clear();
        }

        if (!mIsGpuInfoNativeSet) {
            EngineMetaInfoHandler.GpuInfo GPUInfo = EngineMetaInfoHandler.getGpuInfo(mContext, false);
            GPMNativeHelper.nativeSetGfxInfo(GPUInfo.getVendor(), GPUInfo.getRender(), GPUInfo.getVersion());
            GPMLogger.d( GPUInfo.getVendor() + " " + GPUInfo.getRender() + "  " + GPUInfo.getVersion());
            // The graphics switch is reset to true only on SDK 29 or later when the vendor string
            // matches the literal ignoring case. Routine's EGL PSS collection then follows the
            // resulting feature.
            mAPMCCStrategy.resetEnabledQualcommGfx(
                    android.os.Build.VERSION.SDK_INT >= 29 && "qualcomm".equalsIgnoreCase(GPUInfo.getVendor()));
            mRoutine.setEglPssEnable(mAPMCCStrategy.isFeatureEnabled("QUALCOMM_GFX"));
            mIsGpuInfoNativeSet = true;
        }

        // A repeated load of the already open scene name is dropped and reported through dispatch
        // with -1. A different name, or any name after markLevelFin, proceeds.
        if (mCurrentSceneName != null && mCurrentSceneName.equals(sceneName) && !mIsLevelFin) {
            GPMLogger.e("MarkLevelLoad: scene name is the same, sceneName : " + mCurrentSceneName);
            GPMLogger.dispatch(-1, "markLevelLoad repeated: " + sceneName + ", filtered");
            return;
        }

        // 30*60*60*1000 ms is 108,000,000 ms, which is 30 hours. Once that long has passed since
        // init or the last refresh, and networking is enabled, the report is re-sent on a new
        // thread and the clock restarts.
        if (System.currentTimeMillis() - mInitTimeInMills > 30*60*60*1000L && NeedNetworking()) {
            mInitTimeInMills = System.currentTimeMillis();
            GPMLogger.d("re-connect server info");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RequestImp.reportNetWorkByValneRia(true);

                    } catch (Exception e) {
                        GPMLogger.e("get server info failed: " +e.getMessage());
                    }

                }
            }).start();
        }

        // An open scene is finished first, so native and Routine see its end before the new start;
        // dispatch then reports the automatic finish.
        if (mCurrentSceneName != null) {
            markLevelFin();
            GPMLogger.dispatch(0, "markLevelLoad without markLevelFin: " + sceneName + " , auto markLevelFin");
        }
        // Both flags are reset so markLevelLoadCompleted can run once for the new scene.
        mIsLevelFin = false;
        mIsLevelLoaded = false;
        // A null or empty name becomes "A_DEF_NULL_" so the scene still has a name.
        if(sceneName == null || sceneName.length() == 0){
            sceneName = "A_DEF_NULL_";
        }
        mCurrentSceneName = sceneName;

        // For example, the first load sets sBackwardStartIdx to 30000 and leaves sForwardStartIdx
        // at 30001; the next load uses 30001.
        sBackwardStartIdx = sForwardStartIdx;
        sForwardStartIdx ++;

        String mainActivity = ActivityHelper.getCurrentActivityName();
        GPMLogger.d(" main activity :" + mainActivity);
        GPMNativeHelper.setGameActivity(mainActivity);

        // Mode 1 opens the scene and carries the quality from setQulaity and the scene UUID.
        GPMNativeHelper.levelControl(sBackwardStartIdx, 1, mFusionQuality, sceneName, uuid.toString());

        if (mAPMCCStrategy != null && mAPMCCStrategy.isFeatureEnabled("LOW_MEM_STATE_REPORT"))
        {
            GPMNativeHelper.readLowMemInfoMmap();
        }

        GPMLogger.i("MarkLevelLoad, Level : " + sceneName);

        // 根据 markLevel 开开关采集的采集
        if (mRoutine != null) {
            mRoutine.markLevel();
        }
        // The timestamp is taken last, so markLevelLoadCompleted measures from the end of this
        // setup.
        mSceneLoadTimestamp = System.currentTimeMillis();
        GPMLogger.dispatch(0, "markLevelLoad: " + sceneName);
    }


    /**
     * mark this level load completed
     */
    @Override
    public void markLevelLoadCompleted(){
        if (!validCheck("markLevelLoadCompleted", "MARK_LEVEL_LOAD_COMPLETED"))
        {
            return;
        }

        // The call is refused while paused, without an open scene, or when the scene is already
        // completed. Only the first completion per scene is sent, as mode 2 on the scene index.
        if (mScenePause)
        {
            GPMLogger.w("markLevelLoadCompleted ERROR, scene is suspended");
            return;
        }

        if(mCurrentSceneName == null) {
            GPMLogger.e("MarkLevelloadCompleted:  no current scene marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  no current scene marked");
            }
            return;
        }

        if (mIsLevelLoaded) {
            GPMLogger.e("MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName);
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "MarkLevelloadCompleted:  the current level is loaded, " + mCurrentSceneName);
            }
            return;
        }

        mIsLevelLoaded = true;

        GPMNativeHelper.levelControl(sBackwardStartIdx, 2, 0, mCurrentSceneName, "");
        // Load time is the gap in ms since markLevelLoad's timestamp. A load at 10,000 completed
        // at 12,500 gives 2500, stored as an int.
        mSceneLoadTime = (int)(System.currentTimeMillis() - mSceneLoadTimestamp);
        GPMLogger.i("scene loaded time: " + mCurrentSceneName + " " + mSceneLoadTime);
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "MarkLevelloadCompleted:  " + mCurrentSceneName);
        }
    }

    /**
     * mark this scene completed.
     */
    @Override
    public void markLevelFin(){
        if (!validCheck("markLevelFin", "MARK_LEVEL_FIN"))
        {
            return;
        }
        if(null == mCurrentSceneName) {
            GPMLogger.e("markLevelFin, no scene marked");
            GPMLogger.dispatch(-1, "markLevelFin, no scene marked");
            return;
        }

        // A paused scene is resumed first, so the continue notice reaches Routine and native
        // before mode 3 ends the scene.
        if (mScenePause)
        {
            markLevelContinue();
        }

        mIsLevelFin = true;
        mIsLevelLoaded = false;

        GPMNativeHelper.levelControl(sBackwardStartIdx, 3, 0, mCurrentSceneName, "");
        GPMLogger.i("markLevelFin, Level : " + mCurrentSceneName);
        // The name is copied before it is cleared so the final dispatch can report it. With
        // mCurrentSceneName null, tag, pause and completion calls are refused until the next
        // markLevelLoad.
        String endSceneName = mCurrentSceneName;
        mCurrentSceneName = null;

        if (mRoutine != null) {
            mRoutine.markLevelFin();
        }

        GPMLogger.dispatch(0, "markLevelFin, sceneName: " + endSceneName);
    }


    /**
     *  * @param openId, id to set
     */
    @Override
    public void setOpenId(String openId){
        // Null ids are ignored. The id is saved under apm_user_name in apm_cfg so initCachedOpenId
        // can restore it on the next start. It skips validCheck, so it works before init.
        if(openId != null){
            mOpenId = openId;

            if (mContext != null) {
                SharedPreferences shared = mContext.getSharedPreferences("apm_cfg", 0);
                if (shared != null) {
                    SharedPreferences.Editor editor = shared.edit();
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
    }

    /**
     * set the quality if using quality control.
     * @param quality, quality g define.
     */
    @Override
    public void setQulaity(int quality, int type){
        // The quality is stored as well as sent, so the next markLevelLoad passes it with the
        // scene start.
        mFusionQuality= quality;
        GPMNativeHelper.setQuality(quality, type);
    }

    @Override
    public void postEvent(String LogEvent, Map<String, String> map) {
    }

    @Override
    public void postStepEvent(String key, int stepType, int stepId,
                              int stepValue, String deviceId, String sessionInfo,
                              boolean b, boolean b1) {

        if (!validCheck("postStepEvent", "POST_STEP_EVENT"))
        {
            return ;
        }

        // StepEventPortal is created on first use by either step method and then shared by both.
        // The two trailing booleans are not used here.
        if (mStepPortal == null)
        {
            mStepPortal = new StepEventPortal(mContext, mSessionState);
        }
        mStepPortal.postStepEvent(key, stepType, stepId, stepValue, deviceId, sessionInfo);
    }

    @Override
    public void linkStepEventSession(String userAction) {
        // Uses the same POST_STEP_EVENT switch as postStepEvent.
        if (!validCheck("linkStepEventSession", "POST_STEP_EVENT"))
        {
            return ;
        }
        if (mStepPortal == null)
        {
            mStepPortal = new StepEventPortal(mContext, mSessionState);
        }
        if (mStepPortal != null) {
            mStepPortal.linkSession(userAction);
        } else {
            GPMLogger.e("linkStepEventSession error, portal is null");
        }
    }

    @Override
    public void postCoordinates(float vtotalX, float vtotalY, float totalDelta, float gyroX, float gyroY, float gyroZ) {
        // Gated by POST_TRACK_STATE; the values are passed through unchanged.
        if (!validCheck("postCoordinates", "POST_TRACK_STATE")) {
            return ;
        }

        GPMNativeHelper.postCoordinates(vtotalX, vtotalY, totalDelta, gyroX, gyroY, gyroZ);
    }

    @Override
    public void PostFrame() {
    }


    /**
     * check the error type.
     * @param errId, return value by initContext/markLevelLoad/markLevelLoadCompleted/markLevelFin interface.
     * @return String, return the error detail.
     */
    @Override
    public String getErrorMsg(int errId){
        // Maps codes to fixed texts. 0 gives an empty string, and any unlisted code, such as the
        // -1 or 10003 that initContext returns, gives "unknown error: " followed by the number.
        switch (errId){

            case 100 :
                return "MarkLevelLoad, AppId is null";

            case 101 :
                return "MarkLevelLoad, context is null";

            case 102 :
                return "MarkLevelLoad, SceneName is null";

            case 103 :
                return "MarkLevelLoad, CC disabled";

            case 104 :
                return "MarkLevelLoad, Same scene name";

            case 110 :
                return "MarkLevelLoadCompleted, AppId is null";

            case 111 :
                return "MarkLevelLoadCompleted, apm disabled";

            case 112 :
                return "MarkLevelloadCompleted, no scene set";

            case 113 :
                return "MarkLevelloadCompleted, current level is loaded";

            case 120 :
                return "MarkLevelFin, appid is null";

            case 121 :
                return "MarkLevelFin, apm disabled";

            case 122 :
                return "MarkLevelFin, no scene set";

            case 123 :
                return "MarkLevelFin, context is null";

            case 131:
                return "InitContext, context is null";

            case 132:
                return "InitContext, CC disabled";

            case 133:
                return "InitContext, exception occurred";

            case 130:
                return "InitContext, init more than once";

            case 0:
                return "";

            default:
                return "unknown error: " + errId;
        }
    }

    /**
     * check the dcls cache.
     * @param key, dcls key.
     * @param value, dcls value type.
     * @param reportScene, dcls scene
     * @param extensionBasic dcls extensionBasic info
     * @return int, -1 when the check is disabled or unavailable.
     */
    @Override
    public int checkDCLSByString(String key, String value, String reportScene, String extensionBasic) {
        if (!validCheck("checkDCLSByString", "DEF_DCLS"))
        {
            return -1;
        }

        // mQccAgent is created in initContext, so before init these checks return -1, from
        // validCheck or here.
        if (mQccAgent == null) {
            return -1;
        }
        return mQccAgent.checkDCLSByString(key, value, reportScene, extensionBasic);
    }

    @Override
    public int checkDCLSByQcc(String key, String value, String reportScene) {
        // Same DEF_DCLS gate and -1 results as checkDCLSByString; only the agent method differs.
        if (!validCheck("checkDCLSByQcc", "DEF_DCLS"))
        {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }
        return mQccAgent.checkDCLSByQcc(key, value, reportScene);
    }

    @Override
    public int checkDCLSByQccSync(String key, String value, String reportScene) {
        // Synchronous variant with the same DEF_DCLS gate and -1 results.
        if (!validCheck("checkDCLSByQccSync", "DEF_DCLS"))
        {
            return -1;
        }

        if (mQccAgent == null) {
            return -1;
        }
        return mQccAgent.checkDCLSByQccSync(key, value, reportScene);
    }

    @Override
    public void setTargetFramerate(int framerate)
    {
        // Not gated, so it is forwarded even before init; setDefinedDeviceClass behaves the same
        // way.
        GPMNativeHelper.setTargetFramerate(framerate);
    }

    @Override
    public void setDefinedDeviceClass(int deviceclass)
    {
        GPMNativeHelper.setDeviceClass(deviceclass);
    }

    @Override
    public void beginExtTag(String tag){
        // Extended tags need an open, unpaused scene and a non-null name. Unlike beginTag they
        // bypass mTagStack, so there is no depth limit or duplicate check, and endExtTag must name
        // the tag it closes. They use modes 15 and 16 on the scene index.
        if (!validCheck("beginExtTag", "EXT_TAG_FUNC"))
        {
            return;
        }
        if (mCurrentSceneName == null) {
            GPMLogger.e("beginExtTag error, there's no scene been marked");
            return ;
        }
        if (mScenePause)
        {
            GPMLogger.w("beginExtTag ERROR, scene is suspended");
            return;
        }
        if (tag == null)
        {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }
        GPMNativeHelper.levelControl(sBackwardStartIdx, 15, 0, tag, "");

        GPMLogger.i("beginExtTag: " + tag + " in Level " +mCurrentSceneName);
    }

    @Override
    public void endExtTag(String tag){
        if (!validCheck("endExtTag", "EXT_TAG_FUNC"))
        {
            return;
        }
        if (mCurrentSceneName == null) {
            GPMLogger.e("endExtTag error, there's no scene been marked");
            return ;
        }
        if (mScenePause)
        {
            GPMLogger.w("endExtTag ERROR, scene is suspended");
            return;
        }
        if (tag == null)
        {
            GPMLogger.e("endExtTag ERROR, TagName is null");
            return;
        }
        GPMNativeHelper.levelControl(sBackwardStartIdx, 16, 0, tag, "");

        if (GPMLogger.isDebugMode()){
            GPMLogger.dispatch(0, "endTag");
        }
    }

    /**
     * set the new tag
     * @param tag, tag name.
     */
    @Override
    public void beginTag(String tag){
        if (!validCheck("beginTag", "TAG_FUNC"))
        {
            return;
        }
        if (mCurrentSceneName == null) {
            GPMLogger.e("AddTag ERROR, no current scene marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "beginTagError, no scene marked");
            }
            return;
        }

        if (mScenePause)
        {
            GPMLogger.w("beginTag ERROR, scene is suspended");
            return;
        }
        if (tag == null)
        {
            GPMLogger.e("AddTag ERROR, TagName is null");
            return;
        }
        // At most 8 tags nest; a ninth is refused until endTag pops one.
        if (mTagStack.size() >= 8)
        {
            GPMLogger.e("AddTag ERROR, reaches max limit 8, return");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AddTag ERROR, reaches max limit 8");
            }
            return;
        }

        // Only a repeat of the top tag is refused: A, then B, then A is accepted, but A followed
        // by A is not.
        if (mTagStack.size() != 0 && mTagStack.peek().equals(tag))
        {
            GPMLogger.e("AddTag ERROR, equals the last TagName : " + tag);
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AddTag ERROR, equals the last TagName : " + tag);
            }
            return;
        }

        // The name is pushed before the native call so endTag can later send the same name.
        mTagStack.push(tag);
        GPMNativeHelper.levelControl(sBackwardStartIdx, 11, 0, tag, "");

        GPMLogger.i("BeginTag: " + tag + " in Level " +mCurrentSceneName);
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "BeginTag: " + tag);
        }
    }

    /**
     * remove the latest tag.
     */
    @Override
    public void endTag(){
        if (!validCheck("endTag", "TAG_FUNC"))
        {
            return;
        }
        if (mTagStack.size() == 0)
        {
            GPMLogger.e("EndTag ERROR, there's no tag marked");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "EndTag ERROR, there's no tag marked");
            }
            return ;
        }
        if (mScenePause)
        {
            GPMLogger.w("EndTag ERROR, scene is suspended");
            return;
        }

        // Pops the most recent beginTag name and sends it with mode 13, so tags close in reverse
        // order of opening.
        String endTag = mTagStack.pop();
        GPMNativeHelper.levelControl(sBackwardStartIdx, 13, 0, endTag, "");

        if (GPMLogger.isDebugMode()){
            GPMLogger.dispatch(0, "endTag");
        }
    }

    /**
     * set the revised version to backend.
     * @param identiy, version name.
     */
    @Override
    public void setVersionIden(String identiy){
        // A null or empty value is only logged; it is still passed to native.
        if (identiy == null || identiy.isEmpty())
        {
            GPMLogger.e("VersionName is NULL or is empty");
        }

        GPMNativeHelper.setRevisedVersion(identiy);
    }

    /**
     *  call it when startup finished
     */
    public static void startUpFinish(){
        // Only the first call counts; mStartUpTIme keeps the elapsed-realtime value at that
        // moment.
        if (mStartUpTIme != 0) {
            return;
        }
        mStartUpTIme = SystemClock.elapsedRealtime();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The process start time uses the same elapsed-realtime clock, so native
                    // receives two comparable values. The thread blocks on mInitSem until
                    // initContext succeeds, and an interrupt during acquire is caught and logged.
                    long firststartTime = android.os.Process.getStartElapsedRealtime();
                    mInitSem.acquire();
                    GPMNativeHelper.postStartUpTime(mStartUpTIme, firststartTime, sIsFirstLaunch);
                } catch (Exception e) {
                    GPMLogger.e("post startUpTime error: " + e.getMessage());
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.setName("APM-startUpFinishThread");
        thread.start();
    }

    @Override
    public void ScanWifiInfo()
    {
        // mWifiScanner exists only after initContext has passed its strategy checks; before that,
        // the call does nothing.
        if (mWifiScanner != null)
        {
            mWifiScanner.ScanWifi();
        }
    }

    @Override
    public void TraceRoute(String ip)
    {
        // Needs a finished init but, unlike the validCheck callers, no feature switch.
        if(!mApmModelInit){
            GPMLogger.e("APM module inited failed");
            return;
        }
        GPMNativeHelper.traceRoute(ip);

    }

    @Override
    public void AutoEndScene(boolean isAutoEndScene)
    {
        // false ends the open scene at once through markLevelFin; true, or having no open scene,
        // does nothing here.
        if (!isAutoEndScene && (mCurrentSceneName != null))
        {
            markLevelFin();
        }
    }

    @Override
    public void markLevelPause()
    {
        // Gated by the TAG_FUNC switch, as markLevelContinue is.
        if (!validCheck("markLevelPause", "TAG_FUNC"))
        {
            return;
        }

        if(mCurrentSceneName == null) {
            GPMLogger.e("markLevelPause ERROR, no current scene marked");
            return;
        }

        // Repeated pauses are ignored, so Routine and native get one notice per pause.
        // markLevelPause sends 1 to postPause and markLevelContinue sends 2.
        if (mScenePause)
        {
            return;
        }

        mScenePause = true;

        if (mRoutine != null) {
            mRoutine.markLevelPause();
        }

        GPMNativeHelper.postPause(1);
    }

    @Override
    public void markLevelContinue()
    {
        if (!validCheck("markLevelContinue", "TAG_FUNC"))
        {
            return;
        }

        if(mCurrentSceneName == null) {
            GPMLogger.e("markLevelContinue ERROR, no current scene marked");
            return;
        }

        // Does nothing unless paused; markLevelFin relies on this when it resumes a paused scene
        // before ending it.
        if (!mScenePause)
        {
            return;
        }

        mScenePause = false;

        if (mRoutine != null) {
            mRoutine.markLevelContinue();
        }

        GPMNativeHelper.postPause(2);
    }
}
