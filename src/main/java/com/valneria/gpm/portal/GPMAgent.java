/*
 * Exposes one facade through which a game drives its monitoring modules. initContext resolves an
 * application context, prepares device info and the shared session, then creates and initializes
 * the enabled modules in mSDKKitList. Most other public methods fan a call out over that list.
 * They first ask the agent-level cloud-control strategy, then each module's own strategy, whether
 * the named feature is enabled. Until initContext succeeds the list is empty, so those calls do
 * nothing and the query methods return their fallback values. Loading the class also loads the
 * native library.
 */
package com.valneria.gpm.portal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.gpm.apm.ApmInfoMgr;
import com.valneria.gpm.apm.ApmLocalStrategy;
import com.valneria.gpm.apm.ApmModule;
import com.valneria.gpm.apm.EngineMetaInfoHandler;
import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.cloudcontrol.GPMCCStrategy;
import com.valneria.gpm.cloudcontrol.GemCCStrategy;
import com.valneria.gpm.gem.GemModule;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.messageobserver.GeneralObserver;
import com.valneria.gpm.reporter.RequestImp;
import com.valneria.gpm.reporter.TDMReportExecStatusHelper;
import com.valneria.gpm.template.CCStrategyTemplate;
import com.valneria.gpm.template.GPMModuleTemplate;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.GPMLogger;
import com.valneria.gpm.utils.WeSightConnection;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GPMAgent {
    /**
     * Cache filled by getApplication the first time the reflective lookup succeeds; it stays null
     * while lookups fail, so each later call retries.
     */
    private static Application mApplication = null;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed agent to
     * other threads.
     */
    private static volatile GPMAgent sInstance = null;

    /**
     * Set once a usable context is found in initContext; it blocks a second initialization that
     * would add a second set of modules to the list.
     */
    private boolean mIsInitContext = false;
    /**
     * Holds the application context, not the caller's context, so the agent does not keep an
     * activity alive; null until initContext succeeds, which several getters test for.
     */
    private Context mContext;
    private DeviceInfoHelper mDeviceInfoHelper;
    private SessionState mSessionState = null;

    /**
     * Modules in creation order, APM before GEM; every fan-out method walks them in this order.
     */
    private List<GPMModuleTemplate> mSDKKitList = new ArrayList<>();
    /**
     * Agent-level gate consulted before any module is asked; initContext checks it even before the
     * double-init guard.
     */
    private CCStrategyTemplate mCCStrategy = new GPMCCStrategy();
    /**
     * Singleton handed to every module at creation so all of them share one execution-status
     * reporter.
     */
    private TDMReportExecStatusHelper mTdmReporterExecStatusHelper = TDMReportExecStatusHelper.getInstance();

    static {
        // Runs when the class is first loaded, so the native helpers are bound before any instance
        // exists; a missing library fails class loading itself.
        System.loadLibrary("GPM");
    }

    /**
     * Static pass-through that needs no instance or prior initContext.
     */
    public static void startUpFinish() {
        ApmModule.startUpFinish();
    }

    /**
     * Lazy singleton: the unsynchronized first check skips the lock once the instance exists, and
     * the second check inside the lock stops two racing threads from both creating one.
     */
    public static GPMAgent getInstance() {
        if (sInstance == null) {
            synchronized (GPMAgent.class) {
                if (sInstance == null) {
                    sInstance = new GPMAgent();
                }
            }
        }
        return sInstance;
    }

    /**
     * Writes the SDK id and version into a shared-preferences file only when the stored value is
     * missing or different, so repeated starts do not rewrite it.
     */
    private void initBuglyShareReport() {
        // Needs mContext, so it is only useful after initContext has set it; otherwise it logs and
        // returns.
        if(mContext == null) {
            GPMLogger.e("Init Bugly failed");
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences("BuglySdkInfos", 0);
        if (sp != null) {
            String sdkId = "b563002ef4";
            String sdkVersion = "8.3.9.2.3.3";
            String savedVer = sp.getString(sdkId, "N/A");
            if (savedVer == null || savedVer.equals("N/A") || !savedVer.equals(sdkVersion)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(sdkId, sdkVersion);
                // commit writes synchronously, so the value is on disk before initialization
                // continues.
                editor.commit();
            }
        }
    }

    public String getSDKVersion() {
        GPMLogger.v("GetSDKVersion");
        return "8.3.9.2.3.3";
    }

    /**
     * Not gated by cloud control; every module receives the server time.
     */
    public void syncServerTime(long serverTimeUtcMSec) {
        GPMLogger.d("syncServerTime");
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            mTemplate.syncServerTime(serverTimeUtcMSec) ;
        }
    }

    /**
     * Works without initContext because it fetches the session singleton itself and stores it in
     * mSessionState.
     */
    public void disableDomCDNDomain() {
        mSessionState = SessionState.getInstance();
        mSessionState.disableDomCDNURL();
        GPMLogger.v( "Overseas URL" );
    }

    /**
     * Resolves the running Application by reflection on the platform ActivityThread when no
     * context was supplied. Each failure is logged and leaves the cached value null, so the caller
     * must handle a null result.
     */
    public static Application getApplication() {
        GPMLogger.e("begin to call get  context");
        if (mApplication == null) {
            try {
                Class<?> activityThreadClass =
                        Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentActivityThread");
                Object currentActivityThread = method.invoke(null);
                Method getApplicationMethod =
                        activityThreadClass.getMethod("getApplication");
                mApplication = (Application) getApplicationMethod.invoke(currentActivityThread);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context "
                        + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context " + e.getMessage());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context "
                        + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                GPMLogger.e("begin to call get  context "
                        + e.getMessage());
            }
        }
        return mApplication;
    }

    /**
     * Turns on debug and verbose logging on both the Java logger and the native side together, so
     * the two layers log at the same level.
     */
    private static void manualOpenVerboseMode() {
        GPMLogger.v("verbose mode");

        GPMLogger.enableDebugMode();
        GPMLogger.enableVerboseMode();

        GPMNativeHelper.enableDebugMode();
        GPMNativeHelper.enableVerboseMode();
    }

    /**
     * Fallback check for a marker file in the device-wide temp directory; only its existence
     * matters, not its contents.
     */
    private static void checkVerboseMode() {
        File f = new File("/data/local/tmp/__apmtmode");
        if (f.exists()) {
            manualOpenVerboseMode();
        }
    }

    /**
     * Checks the app-private marker file first and only falls back to the device-wide one when it
     * is absent; either one enables verbose mode.
     */
    private void doCheckVerboseMode(Context ctx) {
        File f = ctx.getFileStreamPath("__apmtmode");
        if (f != null && f.exists()) {
            manualOpenVerboseMode();
        } else {
            checkVerboseMode();
        }
    }

    // the first function application should invoke
    public int initContext(Context pContext, String appId, String appKey, boolean isDaily, int disableFlag) {
        // Stays 0 if no module runs initContext; otherwise each enabled module overwrites it, so
        // the last one decides the return value.
        int res = 0;

        // The log observer is installed before any early return, so even rejected calls have their
        // logging routed.
        GeneralObserver log_observer = new GeneralObserver("GPMOnLog", false);
        GPMLogger.setLogObserver(log_observer);

        // Returns 10003 without touching any state when the agent-level strategy disables INIT, so
        // a later call may still succeed.
        if (!mCCStrategy.isFeatureEnabled("INIT")) {
            GPMLogger.e("ignored by cc");
            return 10003;
        }

        // A second call after success returns 10001 and leaves the existing modules and session
        // untouched.
        if (mIsInitContext) {
            GPMLogger.e("InitContext has benn invoked");
            return 10001;
        }

        Context context = pContext;
        // A null argument falls back to the reflective lookup; if that also fails, 10002 is
        // returned and mIsInitContext stays false, so the call can be retried.
        if (context == null) {
            context = getApplication();
            if (context == null) {
                GPMLogger.e("get Context is null");
                return 10002;
            }
        }
        // Set only after a context is secured, so the earlier failure paths do not lock out a
        // retry.
        mIsInitContext = true;
        // get Application context
        mContext = context.getApplicationContext();

        // Verbose mode is decided before the rest of setup so the following steps already log at
        // the chosen level.
        doCheckVerboseMode(mContext);
        initBuglyShareReport();

        // init deviceInfo helper
        mDeviceInfoHelper = new DeviceInfoHelper(mContext, "1.0");

        // init session
        mSessionState = SessionState.getInstance();
        // The session must exist before the modules are built, because the same SessionState
        // instance is passed to each of them.
        mSessionState.initSessionState(
                mContext, appId, mDeviceInfoHelper.mBundleId,
                mDeviceInfoHelper.mAppDistVersion,
                mDeviceInfoHelper.mAppBuildVersion,
                appKey, isDaily);
        // The universal and per-session ids are forwarded to the connection layer right after the
        // session is created.
        WeSightConnection.setConnectionUUids(
                mSessionState.getUniversalSessionId(),
                mSessionState.getSessionId(),
                "");

        // Daily mode turns on native debug output only; the Java logger is left as configured.
        if (isDaily) {
            GPMNativeHelper.enableDebugMode();
        }

        // APM
        if ((disableFlag & GPMComponentDisableOption.GPMComponentDisableAPM.ordinal()) == 0) {
            // APM gets its own cloud-control strategy built from the daily flag and context,
            // unlike GEM, whose strategy takes no arguments.
            ApmModule apm = new ApmModule("APM",
                    appId,
                    new APMCCStrategy(isDaily, mContext),
                    mTdmReporterExecStatusHelper,
                    mSessionState,
                    mDeviceInfoHelper);
            mSDKKitList.add(apm);
        }

        // GEM
        if ((disableFlag & GPMComponentDisableOption.GPMComponentDisableGEM.ordinal()) == 0) {
            GemModule Gem = new GemModule("GEM",
                    appId,
                    new GemCCStrategy(),
                    mTdmReporterExecStatusHelper,
                    mSessionState,
                    mDeviceInfoHelper);
            mSDKKitList.add(Gem);
        }

        // Each module sets its context and initializes only if its own strategy allows INIT; a
        // skipped module stays in the list and still receives the calls that other methods make
        // without a gate.
        for (GPMModuleTemplate template : mSDKKitList) {
            if (template.getCCStrategy().isFeatureEnabled("INIT")) {
                template.setContext(mContext);
                res = template.initContext(appId, appKey, isDaily);
            } else {
                GPMLogger.e("initContext ignored by " + template.getModuleName());
            }
        }

        GPMLogger.w("GPM init finished");

        return res;
    }

    /**
     * Two-level gate: the agent strategy must allow the feature, then each module is asked
     * separately; modules refused here are skipped silently.
     */
    public void enableDebugMode() {
        if (mCCStrategy.isFeatureEnabled("ENABLED_DEBUG_MODE")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("ENABLED_DEBUG_MODE")) {
                    mTemplate.enableDebugMode();
                }
            }
        }
    }

    public void setServerInfo(String ip, String port) {
        if (mCCStrategy.isFeatureEnabled("SET_SERVERINFO")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("SET_SERVERINFO")) {
                    mTemplate.setServerInfo(ip, port);
                }
            }
        }
    }

    /**
     * Unlike most fan-out methods, a refusal by the agent-level strategy is logged as an error
     * before returning.
     */
    public void markLevelLoad(String levelName) {
        if (!mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD")) {
            GPMLogger.e("MarkLevelLoad disabled by cc");
            return;
        }
        GPMLogger.v("MarkLevelLoad: " + levelName);

        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            if (mTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")) {
                mTemplate.markLevelLoad(levelName);
            } else {
                GPMLogger.e("MarkLevelLoad ignored by " + mTemplate.getModuleName());
            }
        }
    }

    public void markLevelFin() {
        if (mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            GPMLogger.v("MarkLevelFin: ");
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                    mTemplate.markLevelFin();
                } else {
                    GPMLogger.e(
                            "markLevelFin ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * The frame statistics pass unchanged to every module whose strategy allows SAVE_FPS; only the
     * summary string is logged.
     */
    public void saveFps(
            float dFPS,
            int dStutter,
            int dStutterMs,
            int dMinFrameMs,
            int dMaxFrameMs,
            int dMaxCpuMs,
            int targetFPS,
            int dAAQuality,
            int dAFQuality,
            int dGameControl,
            String dsSummaryString) {
        if (mCCStrategy.isFeatureEnabled("SAVE_FPS")) {
            GPMLogger.v("SaveFps: " + dsSummaryString);
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("SAVE_FPS")) {
                    mTemplate.saveFps(
                            dFPS, dStutter, dStutterMs,
                            dMinFrameMs, dMaxFrameMs,
                            dMaxCpuMs,
                            targetFPS,
                            dAAQuality, dAFQuality,
                            dGameControl, dsSummaryString);
                } else {
                    GPMLogger.w(
                            "saveFps ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Gated by the MARK_LEVEL_LOAD feature at both levels, not by a feature of its own, so
     * disabling level-load marking also stops GPU info from being forwarded.
     */
    public void saveGpuInfo(String dsGpuInfo) {
        if (mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD")) {
            GPMLogger.i("SaveGpuInfo: " + dsGpuInfo);
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD")) {
                    mTemplate.saveGpuInfo(dsGpuInfo);
                } else {
                    GPMLogger.i("saveFps ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    public void setOpenId(String openId) {
        if (mCCStrategy.isFeatureEnabled("SET_OPENID")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("SET_OPENID")) {
                    mTemplate.setOpenId(openId);
                }
            }
        }
    }

    /**
     * Both quality values are forwarded unchanged; refusing modules are logged at debug level
     * only.
     */
    public void setQulaity(int Collect_Fps_Quality, int Net_Quality) {
        if (mCCStrategy.isFeatureEnabled("SET_QUALITY")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("SET_QUALITY")) {
                    mTemplate.setQulaity(Collect_Fps_Quality, Net_Quality);
                } else {
                    GPMLogger.d("setQulaity ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Map overload; it shares the POST_EVENT gate with the string and step overloads below.
     */
    public void postEvent(String eventID, Map<String, String> customParams) {
        if (mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                    mTemplate.postEvent(eventID, customParams);
                } else {
                    GPMLogger.d("postEvent map ignored by "
                            + mTemplate.getModuleName());
                }
            }
        }
    }

    public void postEvent(String dsEventID, String dsStringValue) {
        if (mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                    mTemplate.postEvent(dsEventID, dsStringValue);
                } else {
                    GPMLogger.d("postEvent ss ignored by "
                            + mTemplate.getModuleName());
                }
            }
        }
    }
    public void initStepEventContext() {
    }
    public void releaseStepEventContext() {
    }

    /**
     * Integer-step overload; it reaches modules through postDyeingEvent rather than postEvent,
     * under the same POST_EVENT gate.
     */
    public void postEvent(int dStep, String dsStringValue) {
        if (mCCStrategy.isFeatureEnabled("POST_EVENT")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_EVENT")) {
                    mTemplate.postDyeingEvent(dStep, dsStringValue);
                } else {
                    GPMLogger.d("postEvent is ignored by "
                            + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * All eight arguments go unchanged to every module whose strategy allows POST_STEP_EVENT.
     */
    public void postStepEvent(
            String dsEventID, int dEventType,
            int dEventSubType, int dStep,
            String dsFilterName, String dsFilterVal,
            boolean dEventOnce, boolean dLinkGC) {
        if (mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                    mTemplate.postStepEvent(
                            dsEventID, dEventType,
                            dEventSubType,
                            dStep, dsFilterName,
                            dsFilterVal, dEventOnce, dLinkGC);
                } else {
                    GPMLogger.d("postStepEvent ignored by "
                            + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Feature key spelled DETECH_IN_TIMEOUT; it must match the strategy's key exactly to be
     * enabled.
     */
    public void detectInTimeout() {
        if (mCCStrategy.isFeatureEnabled("DETECH_IN_TIMEOUT")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("DETECH_IN_TIMEOUT")) {
                    mTemplate.detectInTimeout();
                }
            }
        }
    }

    public void markLevelLoadCompleted() {
        if (mCCStrategy.isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED")) {
                    mTemplate.markLevelLoadCompleted();
                } else {
                    GPMLogger.e("markLevelLoadCompleted ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Map overload, gated by the MARK_LEVEL_FIN feature at both levels, as is the string overload
     * below.
     */
    public void addCustomParamsInGame(Map<String, String> customParams) {
        if (mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                    mTemplate.addCustomParamsInGame(customParams);
                } else {
                    GPMLogger.e("addCustomParamsInGame ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    public void addCustomParamsInGame(String dsCustomParams) {
        if (mCCStrategy.isFeatureEnabled("MARK_LEVEL_FIN")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("MARK_LEVEL_FIN")) {
                    mTemplate.addCustomParamsInGame(dsCustomParams);
                } else {
                    GPMLogger.e(
                            "addCustomParamsInGame ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Gated by POST_STEP_EVENT, like postStepEvent and linkStepEventSession, so one switch
     * controls all step-event calls.
     */
    public void addCustomParamsInStepEvent(String stCustomParams, Map<String, String> mapCustomParams) {
        if (mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                    mTemplate.addCustomParamsInStepEvent(stCustomParams, mapCustomParams);
                } else {
                    GPMLogger.e("addCustomParamsInStepEvent ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    public void addCustomParamsInStepEvent(String stCustomParams, String dsCustomParams) {
        if (mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                    mTemplate.addCustomParamsInStepEvent(stCustomParams, dsCustomParams);
                } else {
                    GPMLogger.e(
                            "addCustomParamsInStepEvent ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }



    /**
     * Position and direction go to each module allowed POST_TRACK_STATE; the six floats are passed
     * through in the same order.
     */
    public void postCoordinates(float fPosX, float fPosY, float fPosZ,
                                float fDirX, float fDirY, float fDirZ) {
        if (mCCStrategy.isFeatureEnabled("POST_TRACK_STATE")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_TRACK_STATE")) {
                    mTemplate.postCoordinates(fPosX, fPosY, fPosZ,
                            fDirX, fDirY, fDirZ);
                } else {
                    GPMLogger.d("postCoordinates ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Returns the result of the first module whose strategy allows the feature; later modules are
     * not asked. -1 means the agent gate is off, no module is allowed, or initContext has not run.
     */
    public int checkDCLSByQcc(String stGpuRender, String stGpuVendor, String stRom) {
        if (!mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
            return -1;
        }
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            if (mTemplate.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC")) {
                return mTemplate.checkDCLSByQcc(stGpuRender, stGpuVendor, stRom);
            } else {
                GPMLogger.d("checkDCLSByQcc ignored by " + mTemplate.getModuleName());
            }
        }
        return -1;
    }

    /**
     * Same first-allowed-module rule as checkDCLSByQcc, but under the key
     * FEATURE_CHECK_DECLS_BY_STRING; -1 is the fallback in every refused case.
     */
    public int checkDCLSByString(String strString, String stGpuRender, String stGpuVendor, String stRom) {
        if (!mCCStrategy.isFeatureEnabled("FEATURE_CHECK_DECLS_BY_STRING")) {
            return -1;
        }
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            if (mTemplate.getCCStrategy().isFeatureEnabled("FEATURE_CHECK_DECLS_BY_STRING")) {
                return mTemplate.checkDCLSByString(strString, stGpuRender, stGpuVendor, stRom);
            } else {
                GPMLogger.d("checkDCLSByString ignored by " + mTemplate.getModuleName());
            }
        }
        return -1;
    }

    /**
     * Synchronous variant under its own key; it returns the first allowed module's answer or -1.
     */
    public int checkDCLSByQccSync(String sGPUName, String sGPUVendor, String sRAM) {
        if (!mCCStrategy.isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")) {
            return -1;
        }
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            if (mTemplate.getCCStrategy().isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC")) {
                return mTemplate.checkDCLSByQccSync(sGPUName, sGPUVendor, sRAM);
            } else {
                GPMLogger.d("checkDCLSByQccSync ignored by " + mTemplate.getModuleName());
            }
        }
        return -1;
    }

    public void postNetLatency(int nLatency) {
        if (mCCStrategy.isFeatureEnabled("POST_NETWORK_LATENCY")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_NETWORK_LATENCY")) {
                    mTemplate.postNetLatency(nLatency);
                } else {
                    GPMLogger.d("postNetLatency ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Modules refused by their own strategy are skipped without logging.
     */
    public void setDefinedDeviceClass(int dclass) {
        if (mCCStrategy.isFeatureEnabled("DEF_DCLS")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("DEF_DCLS")) {
                    mTemplate.setDefinedDeviceClass(dclass);
                }
            }
        }
    }

    /**
     * Not gated; every module receives the target frame rate, including modules whose INIT was
     * refused.
     */
    public void setTargetFramerate(int target) {
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            mTemplate.setTargetFramerate(target);
        }
    }

    /**
     * Ext tags and plain tags use separate features, EXT_TAG_FUNC and TAG_FUNC, so each pair can
     * be switched off alone.
     */
    public void beginExtTag(String dsLayoutName) {
        if (mCCStrategy.isFeatureEnabled("EXT_TAG_FUNC")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("EXT_TAG_FUNC")) {
                    mTemplate.beginExtTag(dsLayoutName);
                } else {
                    GPMLogger.d("beginExtTag ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    public void endExtTag(String dsLayoutName) {
        if (mCCStrategy.isFeatureEnabled("EXT_TAG_FUNC")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("EXT_TAG_FUNC")) {
                    mTemplate.endExtTag(dsLayoutName);
                } else {
                    GPMLogger.d("endExtTag ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    public void beginTag(String dsLayoutName) {
        if (mCCStrategy.isFeatureEnabled("TAG_FUNC")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("TAG_FUNC")) {
                    mTemplate.beginTag(dsLayoutName);
                } else {
                    GPMLogger.d("beginTag ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Takes no name, so each module closes its own current tag.
     */
    public void endTag() {
        if (mCCStrategy.isFeatureEnabled("TAG_FUNC")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("TAG_FUNC")) {
                    mTemplate.endTag();
                } else {
                    GPMLogger.d("endTag ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    public void setVersionIden(String version) {
        if (mCCStrategy.isFeatureEnabled("SET_VERSION_IDEN")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("SET_VERSION_IDEN")) {
                    mTemplate.setVersionIden(version);
                }
            }
        }
    }

    /**
     * Shares the POST_STEP_EVENT gate with the other step-event calls.
     */
    public void linkStepEventSession(String dsCustomParams) {
        if (mCCStrategy.isFeatureEnabled("POST_STEP_EVENT")) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                if (mTemplate.getCCStrategy().isFeatureEnabled("POST_STEP_EVENT")) {
                    mTemplate.linkStepEventSession(dsCustomParams);
                } else {
                    GPMLogger.d("linkStepEventSession ignored by " + mTemplate.getModuleName());
                }
            }
        }
    }

    /**
     * Not gated; every module's post-event function is enabled regardless of cloud control.
     */
    public void enableApmStepEvent() {
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            mTemplate.enablePostEventFunc();
        }
    }

    /**
     * Only the first module in the list is asked, because the loop returns on its first pass; the
     * fallback string is used only when the list is empty, such as before initContext.
     */
    public String getErrorMsg(int dErrorCode) {
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            return mTemplate.getErrorMsg(dErrorCode);
        }

        return "unknow error: " + dErrorCode;
    }

    public void setEngineMetaInfo(
            int engine_type,
            String version,
            int engine_version_major,
            String render_api,
            String engine_info,
            String sys_major_info,
            int cpu_level,
            int gpu_level,
            int memory_level,
            int graphics_level_auto,
            int graphics_level) {

        // Maps the numeric engine code: 1 becomes Unity, 2 becomes Unreal, and any other value
        // stays UnKnow.
        EngineMetaInfoHandler.EngineType engineType = EngineMetaInfoHandler.EngineType.UnKnow;
        switch (engine_type) {
            case 1: {
                engineType = EngineMetaInfoHandler.EngineType.Unity;
                break;
            }
            case 2: {
                engineType = EngineMetaInfoHandler.EngineType.Unreal;
                break;
            }
            default:
                break;
        }

        EngineMetaInfoHandler.getEngineMetaInfo();
        EngineMetaInfoHandler.setEngineMetaInfo(
                engineType,
                version,
                engine_version_major,
                render_api,
                engine_info,
                sys_major_info,
                cpu_level,
                gpu_level,
                memory_level,
                graphics_level_auto,
                graphics_level);
    }

    /**
     * Returns -1 before initContext and -2 if the lookup throws.
     */
    public int getDiskStorageAvailableSizeInKiB() {
        if (null == mContext) {
            return -1;
        }

        try {
            // Shifting left by 10 multiplies by 1024 in int arithmetic; for example 2048 becomes
            // 2097152. Values of 2097152 or more exceed the int range and wrap.
            int nFreeKBytes =  DeviceInfoHelper.getInternalFlashSz(mContext).getRight().intValue() << 10;
            GPMLogger.d("FreeDisk size: " + nFreeKBytes);
            return nFreeKBytes;
        } catch(Exception e) {
            GPMLogger.e("getDiskStorageAvailableSizeInKiB: " + e.getMessage());
            return -2;
        }
    }

    /**
     * Returns -1 before initContext; otherwise the singleton info manager computes the value from
     * the context, the frame type and the cumulative flag.
     */
    public int getApmInfo(int frame_type, boolean is_cumulative) {
        if (null == mContext) {
            return -1;
        }

        return ApmInfoMgr.getInstance().getInfo(mContext, frame_type, is_cumulative);
    }

    /**
     * Not gated; every module is asked to scan.
     */
    public void scanWifiInfo() {
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            mTemplate.ScanWifiInfo();
        }
    }

    public void TraceRoute(String dsIPAddr) {
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            mTemplate.TraceRoute(dsIPAddr);
        }
    }

    /**
     * When the type equals the kMain ordinal, every module first gets AutoEndScene with the same
     * flag. The local strategy singleton then stores the setting for every type, main or not.
     */
    public void SetLocalStrategy(int dStrategyType, boolean dContent) {
        if (dStrategyType == ApmLocalStrategy.StrategyType.kMain.ordinal()) {
            for (GPMModuleTemplate mTemplate : mSDKKitList) {
                mTemplate.AutoEndScene(dContent);
            }
        }

        ApmLocalStrategy.getInstance().SetLocalStrategy(dStrategyType, dContent);
    }

    /**
     * Static and needs no instance, so the upload URL can be set before initContext.
     */
    public static void SetValneRiaUploadURL(String dURL) {
        RequestImp.SetUploadURL(dURL);
    }

    /**
     * Returns an empty string before initContext; afterwards it returns the universal session id
     * that initContext also passed to the connection layer.
     */
    public String getSDKDefinedDeviceID() {
        if (null == mContext) {
            return "";
        }

        return SessionState.getInstance().getUniversalSessionId();
    }

    /**
     * Not gated; every module is notified of each frame.
     */
    public void PostFrame() {
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            mTemplate.PostFrame();
        }
    }

    public void markLevelPause() {
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            mTemplate.markLevelPause();
        }
    }

    public void markLevelContinue() {
        for (GPMModuleTemplate mTemplate : mSDKKitList) {
            mTemplate.markLevelContinue();
        }
    }

    /**
     * Only the ordinals matter: initContext ANDs them with disableFlag, so None (0) never disables
     * anything, APM uses bit value 1 and GEM uses bit value 2.
     */
    enum GPMComponentDisableOption {
        GPMComponentDisableNone,
        GPMComponentDisableAPM,
        GPMComponentDisableGEM,
    }

}
