/*
 * Holds the cloud-control switches and sampling intervals for the APM module and answers feature
 * queries by name. Every switch starts false and every interval starts at its default. The
 * constructor passes this object to GPMNativeHelper.initNativeCCStrategy before doing anything
 * else. In this class, only enableApmStepEvent and resetEnabledQualcommGfx change fields after
 * construction. isFeatureEnabled maps feature names to these flags, with some names fixed to true
 * or false, and the getters expose the intervals.
 */
package com.valneria.gpm.cloudcontrol;

import android.content.Context;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.template.CCStrategyTemplate;
import com.valneria.gpm.utils.GPMLogger;

import java.lang.reflect.Field;

public class APMCCStrategy extends CCStrategyTemplate {

    /**
     * Returned by checkModuleEnabled, which answers for the module as a whole rather than for one
     * feature.
     */
    private boolean mEnabledModule = false;

    private boolean mEnabledInitFunc = false;
    private boolean mEnabledLevelFunc = false;
    private boolean mEnabledDCLSFunc = false;
    private boolean mEnabledDyeingEventFunc = false;
    private boolean mEnabledStepEventFunc = false;
    private boolean mEnabledPostValueXXFunc = false;
    private boolean mEnabledTagFunc = false;
    private boolean mEnabledExtTagFunc = false;
    private boolean mEnabledPostFrameFunc = false;
    private boolean mEnabledDebugModeFunc = false;
    private boolean mEnabledExternalFlashFunc = false;
    private boolean mEnabledLifeCycle = false;
    private boolean mEnabledBroadcastReceiver = false;
    private boolean mEnabledLaunchMsg = false;
    private boolean mEnableLocalSettle = false;
    private boolean mExnableArchx86 = false;
    private boolean mEnabledLowMemStateReport = false;
    private boolean mEnabledProcessAliveMonitor = false;
    private boolean mEnabledThermalStatusChange = false;
    private boolean mEnabledQualcommGfx = false;
    private boolean mEnableJankStackTrace = false;
    private boolean mEnabledBatteryEnergy = false;
    private boolean mEnabledBatterySaveMode = false;
    private boolean mEnabledDisplayListener = false;
    private boolean mEnabledExitInfo = false;
    private boolean mEnabledScreenBrightness = false;
    private boolean mNetworkingMin = false;
    private boolean mEnabledCellSignal = false;

    /**
     * Default intervals returned by the getters below; the constructor logs the first three after
     * native initialization.
     */
    private int mPssIntervals = 8;
    private int mBatteryIntervals = 2;
    private int mNetTrafficIntervals = 1;
    private int mOomMemFactorIntervals = 2;
    private int mFreshRateIntervals = 10;
    private int mScanInterval = 10;
    private int mJstMode = 0;
    /**
     * Set only by enableApmStepEvent; POST_STEP_EVENT needs both this flag and
     * mEnabledStepEventFunc.
     */
    private boolean mEnableStepEventFuncByApi = false;

    public APMCCStrategy(boolean isDebug, Context context) {
        // Runs first so that the debug dump and the interval log below show values as they stand
        // after native initialization.
        GPMNativeHelper.initNativeCCStrategy(this);
        if (isDebug) {
            // In debug mode, every declared field is logged by name with its boxed value; the
            // reflective read works without setAccessible because the caller is the declaring
            // class.
            Field[] myFields = APMCCStrategy.class.getDeclaredFields();
            if (myFields != null) {
                for (Field field : myFields) {
                    try {
                        GPMLogger.d("CC VLAUE: " + field.getName() + "  " + field.get(this).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Logs the PSS, battery and network-traffic intervals, in that order.
        GPMLogger.i(String.format("intervals:  %d %d %d  ",
                mPssIntervals,
                mBatteryIntervals,
                mNetTrafficIntervals
        ));
    }

    /**
     * An opt-in through the API that takes effect only when the cloud flag mEnabledStepEventFunc
     * is also true.
     */
    public void enableApmStepEvent(){
        mEnableStepEventFuncByApi = true;
    }

    @Override
    public boolean checkModuleEnabled() {
        return mEnabledModule;
    }

    @Override
    public boolean isFeatureEnabled(String name) {
        // Names are matched exactly and case-sensitively; a null name throws NullPointerException
        // from the string switch.
        switch (name) {
            case "INIT":
                return mEnabledInitFunc;
            case "LIFECYCLE":
                return mEnabledLifeCycle;
            case "BOARDCAST_RECEIVER":
                return mEnabledBroadcastReceiver;
            case "DISPLAY_LISTENER":
                return mEnabledDisplayListener;
            case "TRACE_THREAD":
                return mEnableJankStackTrace;
            // These two names report disabled whatever the configuration holds.
            case "DETECH_IN_TIMEOUT":
            case "SET_SERVERINFO":
                return false;

            // These names always report enabled, and no flag controls them.
            case "SET_QUALITY":
            case "SET_OPENID":
            case "SET_VERSION_IDEN":
            case "DEF_DCLS":
            case "POST_NETWORK_LATENCY":
            case "POST_TRACK_STATE":
                return true;

            case "POST_FRAME":
                return mEnabledPostFrameFunc;
            case "POST_STEP_EVENT":
                // Non-short-circuit AND of two booleans: cloud on with the API not called gives
                // false, and only both true gives true.
                return (mEnabledStepEventFunc & mEnableStepEventFuncByApi);
            case "POST_EVENT":
                return mEnabledDyeingEventFunc;
            case "POST_VALUE_XX":
                return mEnabledPostValueXXFunc;
            // The three level-marking names share one flag, so they are turned on or off together.
            case "MARK_LEVEL_FIN":
            case "MARK_LEVEL_LOAD":
            case "MARK_LEVEL_LOAD_COMPLETED":
                return mEnabledLevelFunc;
            case "LAUNCH_MSG":
                return mEnabledLaunchMsg;
            case "X86_OPEN_COLLECT":
                return mExnableArchx86;
            case "THERMAL_STATUS_CHANGE":
                return mEnabledThermalStatusChange;
            case "PROCESS_ALIVE_MONITOR":
                return mEnabledProcessAliveMonitor;
            case "LOW_MEM_STATE_REPORT":
                return mEnabledLowMemStateReport;
            // The three names for the DCLS checks all depend on mEnabledDCLSFunc.
            case "CHECK_DECLS_BY_QCC_SYNC":
            case "CHECK_DECLS_BY_QCC":
            case "FEATURE_CHECK_DECLS_BY_STRING":
                return mEnabledDCLSFunc;
            case "EXT_TAG_FUNC":
                return mEnabledExtTagFunc;
            case "TAG_FUNC":
                return mEnabledTagFunc;
            case "EXTERNAL_FLASH":
                return mEnabledExternalFlashFunc;
            case "ENABLED_DEBUG_MODE":
                return mEnabledDebugModeFunc;
            case "QUALCOMM_GFX":
                return mEnabledQualcommGfx;
            case "LOCAL_SETTLE":
                return mEnableLocalSettle;
            case "BATTERY_ENERGY":
                return mEnabledBatteryEnergy;
            case "BATTERY_SAVE_MODE":
                return mEnabledBatterySaveMode;
            case "FEATURE_SCREEN_BRIGHTNESS":
                return mEnabledScreenBrightness;
            case "FEATURE_EXIT_INFO":
                return mEnabledExitInfo;
            case "FEATURE_NETWORKING_MIN":
                return mNetworkingMin;
            case "FEATURE_CELL_SIGNAL":
                return mEnabledCellSignal;

            // Unknown names are logged as errors and reported as disabled.
            default:
                GPMLogger.e("cannot find target rule: " + name);
                return false;
        }
    }

    public int getPssIntervals() {
        return mPssIntervals;
    }

    public int getBatteryIntervals() {
        return mBatteryIntervals;
    }

    public int getNetTrafficIntervals() {
        return mNetTrafficIntervals;
    }

    public int getOomMemFactorIntervals() {
        return mOomMemFactorIntervals;
    }

    public int getFreshRateIntervals() {
        return mFreshRateIntervals;
    }

    public void resetEnabledQualcommGfx(boolean bSupport){
        // Can only turn support off: true &= false gives false, and once false, passing true
        // leaves it false.
        mEnabledQualcommGfx &= bSupport;
    }
    /**
     * Returns mScanInterval, which defaults to 10.
     */
    public int getWifiScanInterval() {
        return mScanInterval;
    }

    public int getJstMode() {
        return mJstMode;
    }

}
