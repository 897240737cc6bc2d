/*
 * Decides which APM features may run. The constructor hands the object to native code through
 * GPMNativeHelper, optionally dumps every declared field by reflection, and then logs the three
 * intervals. After that, checkModuleEnabled and isFeatureEnabled map rule names onto the boolean
 * fields, and the getters expose the intervals. This Java code reads the fields but never assigns
 * them beyond their initializers, so any other value must come from the native call, which runs
 * before the object can be queried.
 */
package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Field;

public class APMCCStrategy extends CCStrategyTemplate {

    /**
     * Every switch starts false, so a rule backed by a field stays off unless the native call sets
     * that field.
     */
    private boolean mEnabledModule = false;
    private boolean mEnabledInitFunc = false;
    private boolean mEnabledLevelFunc = false;
    private boolean mEnabledDCLSFunc = false;
    private boolean mEnabledDyeingEventFunc = false;
    private boolean mEnabledStepEventFunc = false;
    private boolean mEnabledPostValueXXFunc = false;
    private boolean mEnabledTagFunc = false;
    private boolean mEnabledPostFrameFunc = false;
    private boolean mEnabledDebugModeFunc = false;
    private boolean mEnabledExternalFlashFunc = false;
    private boolean mEnabledLifeCycle = false;
    private boolean mEnabledBroadcastReceiver = false;
    private boolean mEnabledLaunchMsg = false;
    private boolean mEnableLocalSettle = false;
    private boolean mExnableArchx86 = false;

    /**
     * The getters return 8, 2 and 1 when the native call leaves these fields unchanged.
     */
    private int mPssIntervals = 8;
    private int mBatteryIntervals = 2;
    private int mNetTrafficIntervals = 1;


    // when the param is true, every field's value is logged after native initialization
    public APMCCStrategy(boolean isShowAllIsEnabled) {
        // native side fills in the switches and intervals of this strategy
        GPMNativeHelper.initNativeCCStrategy(this);

        if (isShowAllIsEnabled) {
            // getDeclaredFields includes the private fields, and f.get can read them because the
            // caller is this same class. Primitive values come back boxed, so toString never meets
            // null.
            Field[] fields = APMCCStrategy.class.getDeclaredFields();
            if (fields != null) {
                for (Field f : fields) {
                    try {
                        GPMLogger.d("CC VLAUE: " + f.getName() + "  " + f.get(this).toString());
                    } catch (IllegalAccessException e) {
                        // A failed read only prints the trace, so the loop still logs the
                        // remaining fields.
                        e.printStackTrace();
                    }
                }
            }
        }

        // This line logs whether or not the flag is set.
        GPMLogger.i("intervals: " + mPssIntervals + " " + mBatteryIntervals + " " + mNetTrafficIntervals);
    }

    @Override
    public boolean checkModuleEnabled() {
        return mEnabledModule;
    }

    @Override
    public boolean isFeatureEnabled(String targetRule) {
        // A string switch calls hashCode on its argument, so a null rule throws
        // NullPointerException instead of reaching the default branch.
        switch (targetRule) {
            case "INIT":
                return mEnabledInitFunc;

            case "MARK_LEVEL_LOAD":
            case "MARK_LEVEL_LOAD_COMPLETED":
            case "MARK_LEVEL_FIN":
                return mEnabledLevelFunc;

            case "CHECK_DECLS_BY_QCC":
            case "CHECK_DECLS_BY_QCC_SYNC":
                return mEnabledDCLSFunc;

            case "TAG_FUNC":
                return mEnabledTagFunc;

            case "POST_EVENT":
                return mEnabledDyeingEventFunc;

            case "POST_STEP_EVENT":
                return mEnabledStepEventFunc;

            case "POST_VALUE_XX":
                return mEnabledPostValueXXFunc;

            // This rule and DETECH_IN_TIMEOUT are off whatever native code sets.
            case "SET_SERVERINFO":
                return false;

            case "DETECH_IN_TIMEOUT":
                return false;

            case "POST_FRAME":
                return mEnabledPostFrameFunc;

            // This rule and the other cases returning a literal true are on regardless of native
            // settings.
            case "POST_TRACK_STATE":
                return true;

            case "DEF_DCLS":
                return true;

            case "SET_OPENID":
                return true;

            case "SET_QUALITY":
                return true;

            case "POST_NETWORK_LATENCY":
                return true;

            case "ENABLED_DEBUG_MODE":
                return mEnabledDebugModeFunc;

            case "EXTERNAL_FLASH":
                return mEnabledExternalFlashFunc;

            case "LIFECYCLE":
                return mEnabledLifeCycle;

            case "BOARDCAST_RECEIVER":
                return mEnabledBroadcastReceiver;

            case "LAUNCH_MSG":
                return mEnabledLaunchMsg;

            case "LOCAL_SETTLE":
                return mEnableLocalSettle;

            case "SET_VERSION_IDEN":
                return true;
            case "X86_OPEN_COLLECT":
                return mExnableArchx86;

            default:
                break;
        }

        // Rules without a case end here. For example, "SAVE_FPS", which GemCCStrategy accepts, is
        // logged as an error and refused by this class.
        GPMLogger.e("cannot find target rule: " + targetRule);
        return false;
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
}
