/*
 * Gives apps one shared entry point to a network policy service. Almost every public method logs
 * its arguments, forwards them to NetworkPolicyManager.getDefaultInstance(), and returns that
 * result unchanged. The one piece of local logic is capability negotiation. Building an instance
 * runs checkAPKCapability, which reads the SDK's capability and the server's comma-separated
 * capability string and compares them as floats. It records the outcome in the static
 * sSupportedAPKCapability and in the instance's apkCapability. Because the status is static, each
 * instance's check overwrites the value seen by all callers.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class NOSManager {

    /**
     * Feature names published as constants. Nothing in this class reads them.
     */
    public static final String JXNPS_FAST_SWITCH = "JXNPS_FAST_SWITCH";
    public static final String JXNPS_APK_BOOSTER = "JXNPS_APK_BOOSTER";

    private static final String TAG = "NOSManager";

    /**
     * Outcome codes stored in sSupportedAPKCapability. The negative ones are set when the check
     * finds no usable capability or finds the SDK too old. 20 means the SDK's own capability is
     * used, and 10 means the server's lower capability is used instead.
     */
    public static final int CAPABILITY_NOT_SUPPORT_SDK_TOO_OLD = -10;
    public static final int CAPABILITY_NOT_SUPPORT_MAX_IS_NULL = -20;
    public static final int CAPABILITY_SUPPORT = 20;

    public static final int CAPABILITY_SUPPORT_BACK_COMPATIBILITY = 10;

    /**
     * Stays at CAPABILITY_NOT_SUPPORT_MAX_IS_NULL until a check completes. A check that fails to
     * parse returns before assigning, leaving the previous outcome in place.
     */
    public static int sSupportedAPKCapability = CAPABILITY_NOT_SUPPORT_MAX_IS_NULL;

    // Created after sSupportedAPKCapability so the constructor's result is not overwritten.
    private static NOSManager sInstance = new NOSManager();

    /**
     * Recomputes on every call, querying both capabilities again, rather than returning the stored
     * apkCapability.
     */
    public String getAPKCapability() {
        String sdkCapability = getSDKCapability();
        String apkCapability = calculateAPKCapability(sdkCapability);
        logi("[FastSwitch]: calculateAPKCapability, SDK Capability = " + sdkCapability
                    + ", APK Capability = " + apkCapability);
        return apkCapability;
    }

    public String getNOSServerCapability(Bundle extras) {
        return NetworkPolicyManager.getDefaultInstance().getNOSServerCapability(extras);
    }

    /**
     * Runs the capability check only for its effect on sSupportedAPKCapability and discards the
     * string it produces.
     */
    public int checkAPKCapability() {
        getAPKCapability();
        logi("Call getAPKCapability iCalculateAPKCapability:" + sSupportedAPKCapability);
        return sSupportedAPKCapability;
    }

    public void addINOSListener(INOSListener listener, String caller_pkg_name, Bundle extras) {
        logi("Call addINOSListener capability:" + caller_pkg_name);
        NetworkPolicyManager.getDefaultInstance().addINOSListener(listener, caller_pkg_name,
                extras);
    }

    public void removeINOSListener(INOSListener listener) {
        logi("Call removeINOSListener");
        NetworkPolicyManager.getDefaultInstance().removeINOSListener(listener);
    }

    public String getSDKCapability() {
        return NetworkPolicyManager.getDefaultInstance().getSDKCapability();
    }

    public int versionSupported(String apkCapability) {
        logi("Call versionSupported:" + apkCapability);
        return NetworkPolicyManager.getDefaultInstance().versionSupported(apkCapability);
    }

    public int getLocalLinkQuality(int monitor_type, Bundle extras) {
        logi("Call getLocalLinkQuality networkType:" + monitor_type);
        return NetworkPolicyManager.getDefaultInstance().getLocalLinkQuality(monitor_type, extras);
    }

    public int getFullLinkQuality(int monitor_type, Bundle extras) {
        logi("Call getFullLinkQuality networkType:" + monitor_type);
        return NetworkPolicyManager.getDefaultInstance().getFullLinkQuality(monitor_type, extras);
    }

    public void setMonitorSensitivity(int monitor_type, int sensitivity, Bundle extras) {
        logi("Call setMonitorSensitivity networkType:" + monitor_type + " sensitivity:"
                + sensitivity);
        NetworkPolicyManager.getDefaultInstance().setMonitorSensitivity(monitor_type, sensitivity,
                extras);
    }

    public int getMonitorSensitivity(int monitor_type, Bundle extras) {
        logi("Call getMonitorSensitivity networkType:" + monitor_type);
        return NetworkPolicyManager.getDefaultInstance().getMonitorSensitivity(monitor_type,
                extras);
    }

    public int getMonitorState(int monitor_type, Bundle extras) {
        logi("Call getMonitorState networkType:" + monitor_type);
        return NetworkPolicyManager.getDefaultInstance().getMonitorState(monitor_type, extras);
    }

    public boolean addUidToBooster(int booster_level, int uid) {
        logi("Call addUidToBooster level:" + booster_level + " uid:" + uid);
        return NetworkPolicyManager.getDefaultInstance().addUidToBooster(booster_level, uid);
    }

    public boolean deleteUidFromBooster(int booster_level, int uid) {
        logi("Call addUidToBooster level:" + booster_level + " uid:" + uid);
        return NetworkPolicyManager.getDefaultInstance().deleteUidFromBooster(booster_level, uid);
    }

    public boolean deleteAllUidsFromBooster(int booster_level) {
        logi("Call deleteAllUidsFromBooster level:" + booster_level);
        return NetworkPolicyManager.getDefaultInstance().deleteAllUidsFromBooster(booster_level);
    }

    public boolean deleteAllFromBooster(int booster_level) {
        logi("Call deleteAllFromBooster level:" + booster_level);
        return NetworkPolicyManager.getDefaultInstance().deleteAllFromBooster(booster_level);
    }

    public boolean addLinkInfoToBooster(int booster_level, String src_address, String dst_address,
            int src_port, int dst_port, int protocol) {
        logi("Call addLinkInfoToBooster level:" + booster_level);
        return NetworkPolicyManager.getDefaultInstance().addLinkInfoToBooster(booster_level,
                src_address, dst_address, src_port, dst_port, protocol);
    }

    public boolean deleteLinkInfoFromBooster(int booster_level, String src_address,
            String dst_address, int src_port, int dst_port, int protocol) {
        logi("Call deleteLinkInfoFromBooster level:" + booster_level);
        return NetworkPolicyManager.getDefaultInstance().deleteLinkInfoFromBooster(booster_level,
                src_address, dst_address, src_port, dst_port, protocol);
    }

    public boolean deleteAllLinkInfoFromBooster(int booster_level) {
        logi("Call deleteAllLinkInfoFromBooster level:" + booster_level);
        return NetworkPolicyManager.getDefaultInstance().deleteAllLinkInfoFromBooster(booster_level);
    }

    public void stopMonitor(int monitor_type, Bundle extras) {
        logi("Call stopMonitor networkType:" + monitor_type);
        NetworkPolicyManager.getDefaultInstance().stopMonitor(monitor_type, extras);
    }

    /**
     * The interface name is read only for the log line. It falls back to "default" when extras is
     * null or lacks BK_IF_NAME, and extras is forwarded untouched.
     */
    public void startMonitor(int monitor_type, Bundle extras) {

        String szInterfaceName = "default";
        if (extras != null) {
            szInterfaceName = extras.getString(BK_IF_NAME, "default");
        }

        logi("Call startMonitor networkType:" + monitor_type + ", Interface name:"
                + szInterfaceName);
        NetworkPolicyManager.getDefaultInstance().startMonitor(monitor_type, extras);
    }

    public void setUidForMonitor(int monitor_type, int uid, Bundle extras) {
        logi("Call setUidForMonitor networkType:" + monitor_type + " uid:" + uid);
        NetworkPolicyManager.getDefaultInstance().setUidForMonitor(monitor_type, uid, extras);
    }

    public void resumeMonitor(int monitor_type, Bundle extras) {
        logi("Call resumeMonitor networkType:" + monitor_type);
        NetworkPolicyManager.getDefaultInstance().resumeMonitor(monitor_type, extras);
    }

    public void removeUidFromMonitor(int monitor_type, int uid, Bundle extras) {
        logi("Call removeUidFromMonitor networkType:" + monitor_type + " uid:" + uid);
        NetworkPolicyManager.getDefaultInstance().removeUidFromMonitor(monitor_type, uid, extras);
    }

    public void removeAllLinkInfoFromMonitor(int monitor_type, Bundle extras) {
        logi("Call removeAllLinkInfoFromMonitor networkType:" + monitor_type);
        NetworkPolicyManager.getDefaultInstance().removeAllLinkInfoFromMonitor(monitor_type, extras);
    }

    public void pauseMonitor(int monitor_type, Bundle extras) {
        logi("Call pauseMonitor networkType:" + monitor_type);
        NetworkPolicyManager.getDefaultInstance().pauseMonitor(monitor_type, extras);
    }

    public void removeAllUidsFromMonitor(int monitor_type, Bundle extras) {
        logi("Call removeAllUidsFromMonitor networkType:" + monitor_type);
        NetworkPolicyManager.getDefaultInstance().removeAllUidsFromMonitor(monitor_type, extras);
    }

    public void setLinkInfoForMonitor(int monitor_type, String src_address, String dst_address,
            int src_port, int dst_port, int protocol, Bundle extras) {
        logi("Call setLinkInfoForMonitor networkType:" + monitor_type);
        NetworkPolicyManager.getDefaultInstance().setLinkInfoForMonitor(monitor_type, src_address,
                dst_address, src_port, dst_port, protocol, extras);
    }

    public void removeLinkInfoFromMonitor(int monitor_type, String src_address, String dst_address,
            int src_port, int dst_port, int protocol, Bundle extras) {
        logi("Call removeLinkInfoFromMonitor networkType:" + monitor_type);
        NetworkPolicyManager.getDefaultInstance().removeLinkInfoFromMonitor(monitor_type,
                src_address, dst_address, src_port, dst_port, protocol, extras);
    }

    /**
     * Keys for the extras Bundles passed through to NetworkPolicyManager. In this class only
     * BK_IF_NAME is read, by startMonitor.
     */
    public static final String BK_NW_TYPE = "networktype";
    public static final String BK_IF_INDEX = "interfaceindex";
    public static final String BK_IF_NAME = "interfacename";
    public static final String BK_APK_CAP = "apkcapability";
    public static final String BK_PF_CAP = "platformcapability";
    public static final String BK_ERR_REASON = "errorreason";
    public static final String BK_APK_PID = "apkpid";

    /**
     * Levels run from 1 for the fastest to 4 for normal and are passed to the booster calls
     * unchanged.
     */
    public static final int BOOSTER_LEVEL_FASTEST = 1;
    public static final int BOOSTER_LEVEL_FASTER = 2;
    public static final int BOOSTER_LEVEL_FAST = 3;
    public static final int BOOSTER_LEVEL_NORMAL = 4;

    /**
     * Set only when a check ends in CAPABILITY_SUPPORT or CAPABILITY_SUPPORT_BACK_COMPATIBILITY.
     * It stays null until then, and a later unsupported or failed check leaves the earlier value
     * in place.
     */
    public String apkCapability = null;

    /**
     * Every construction, including the shared instance built at class load, runs a capability
     * check through NetworkPolicyManager, so creating an instance also updates the static status.
     */
    public NOSManager() {
        checkAPKCapability();
    }

    public String calculateAPKCapability(String sdkCapability) {
        logi("Call calculateAPKCapability sdkCapability:" + sdkCapability);
        // The server string holds one or two comma-separated numbers. Only the first is parsed
        // here, and the whole string is kept in serverCap for the second field.
        String cap = getNOSServerCapability(null);
        String serverCap = cap;
        float currentCapability = -1f;

        // A null or empty server capability becomes -1, which the check below maps to
        // CAPABILITY_NOT_SUPPORT_MAX_IS_NULL.
        if (TextUtils.isEmpty(cap)) {
            cap = null;
        } else {
            cap = cap.split(",")[0];
        }
        try {
            // A non-numeric first field, such as "abc,1.0", returns null without touching
            // sSupportedAPKCapability or apkCapability.
            currentCapability = (cap == null) ? (float) -1.0 : Float.valueOf(cap);
        } catch (NumberFormatException e) {
            logi("calculateAPKCapability (cap == null) ? (float) -1.0 : Float.valueOf(cap) NumberFormatException" + e);
            return null;
        } catch (NullPointerException e) {
            logi("calculateAPKCapability (cap == null) ? (float) -1.0 : Float.valueOf(cap) NullPointerException" + e);
            return null;
        }

        // Example with SDK capability "1.8". Server "1.5" takes the back-compatible branch, and
        // apkCapability becomes "1.5". Server "2.0" or "2.0,1.5" ends in CAPABILITY_SUPPORT with
        // "1.8". Server "2.0,1.9" gives CAPABILITY_NOT_SUPPORT_SDK_TOO_OLD. sdkCapability is
        // parsed outside any try, so a non-numeric SDK value throws to the caller instead of
        // returning null.
        if (currentCapability <= 0) {
            sSupportedAPKCapability = CAPABILITY_NOT_SUPPORT_MAX_IS_NULL;
        } else if (!(currentCapability >= Float.valueOf(sdkCapability))) {
            sSupportedAPKCapability = CAPABILITY_SUPPORT_BACK_COMPATIBILITY;
            // String.valueOf renders the parsed float, so a server value "2" becomes "2.0".
            sdkCapability = String.valueOf(currentCapability);
            this.apkCapability = sdkCapability;
        } else {
            if (serverCap.split(",").length > 1) {
                try {
                    // The second server field acts as a floor. When it exceeds the SDK capability,
                    // the SDK is reported too old and apkCapability is left as it was.
                    if (Float.valueOf(serverCap.split(",")[1]) > Float.valueOf(sdkCapability)) {
                        sSupportedAPKCapability = CAPABILITY_NOT_SUPPORT_SDK_TOO_OLD;
                    } else {
                        sSupportedAPKCapability = CAPABILITY_SUPPORT;
                        this.apkCapability = sdkCapability;
                    }

                } catch (NumberFormatException e) {
                    logi("calculateAPKCapability Float.valueOf(cap.split(\",\")[1]) NumberFormatException" + e);
                    return null;
                } catch (NullPointerException e) {
                    logi("calculateAPKCapability Float.valueOf(cap.split(\",\")[1]) NullPointerException" + e);
                    return null;
                }
            } else {
                sSupportedAPKCapability = CAPABILITY_SUPPORT;
                this.apkCapability = sdkCapability;
            }
        }
        // May return a value from an earlier check, because the two unsupported outcomes do not
        // assign the field in this call.
        return this.apkCapability;
    }

    /**
     * Each message is tagged with TAG and prefixed with "JXNPSSDK: " plus the getMethodName result
     * and a colon.
     */
    private static void logd(String msg) {
        Log.d(TAG, "JXNPSSDK: " + getMethodName(false) + ":" + msg);
    }

    private static void loge(String msg) {
        Log.e(TAG, "JXNPSSDK: " + getMethodName(false) + ":" + msg);
    }

    private static void logi(String msg) {
        Log.i(TAG, "JXNPSSDK: " + getMethodName(false) + ":" + msg);
    }

    private static void loge(boolean bIsSuperMethod, String msg) {
        Log.e(TAG, "JXNPSSDK: " + getMethodName(bIsSuperMethod) + ":" + msg);
    }

    // Caller name lookup is disabled; always yields null.
    private static String getMethodName(boolean bIsSuperMethod) {
        return null;
    }

    /**
     * Returns the instance built during class initialization, which is never rebuilt. Its
     * apkCapability changes only when getAPKCapability or checkAPKCapability runs on it again.
     */
    public static NOSManager getInstance() {
        return sInstance;
    }
}
