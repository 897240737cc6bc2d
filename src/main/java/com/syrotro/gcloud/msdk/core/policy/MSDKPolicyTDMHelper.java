/*
 * Reports policy-activity events to TDM and switches its device-info collection on or off. The
 * native library is loaded once in the static initializer. init must run before reportEvent, so
 * that the meta-data switch is applied; after that, each public call checks tdmReportDisabled and
 * looks the singleton up again. Each event is a map keyed by action, sent under a fixed source id
 * and event name. enableDeviceInfo also sets a flag on a separate sensitive-info class whether or
 * not reporting is disabled.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reaches MinoMex only through reflection. Every failure is logged and swallowed, and some set
 * tdmReportDisabled.
 */
public class MSDKPolicyTDMHelper {

  /**
   * Passed as the first argument to every reportEvent call.
   */
  private static final int TDM_SRC_ID = 2003;
  private static final String TDM_CLASS_NAME = "com.minomex.tdm.MinoMex";
  private static final String MSDK_SENSITIVE_CLASS_PIX =
      "com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive";
  private static final String MSDK_POLICY_TDM_REPORT_DISABLE = "MSDK_POLICY_TDM_REPORT_DISABLE";
  private static final String MSDK_POLICY_ACTIVITY_EVENT = "MSDK_POLICY_ACTIVITY_EVENT";
  private static final String MSDK_POLICY_ACTIVITY_EVENT_KEY = "action";
  /**
   * Starts false. It is set true by a library load failure, by the meta-data switch, or by any
   * failed singleton lookup, and only initTDM can reset it, when the load succeeded and the
   * meta-data does not disable reporting.
   */
  private static boolean tdmReportDisabled = false;
  /**
   * Set only in the static block, so once true it stays true for the life of the process.
   */
  private static boolean tdmLoadFailed = false;

  static {
    try {
      // Throwable is caught because a missing native library raises UnsatisfiedLinkError, which is
      // an Error rather than an Exception.
      System.loadLibrary("MinoMex");
    } catch (Throwable throwable) {
      Log.w("MSDKPolicy", "load TDM failed : " + throwable.getMessage());
      tdmLoadFailed = true;
      tdmReportDisabled = true;
    }
  }

  /**
   * Calls the static no-argument getInstance reflectively, which is why invoke gets null. A
   * failure disables all further reporting calls.
   */
  private static Object getTDMInstance() {
    Object tdmInstance = null;
    try {
      Class<?> clazz = Class.forName(TDM_CLASS_NAME);
      Method getInstance = clazz.getMethod("getInstance");
      tdmInstance = getInstance.invoke(null);
    } catch (Exception e) {
      MSDKPolicyLog.w("get TDM failed : " + e.getMessage());
      tdmReportDisabled = true;
    }
    return tdmInstance;
  }

  public static void init(Context context) {
    boolean tdmInitSuccess = initTDM(context);
    // Reporting is switched on only after initialize succeeded.
    if (tdmInitSuccess) {
      enableReport(true);
    }
  }

  private static boolean initTDM(Context context) {
    Bundle bundle = MSDKPolicyHelper.getMetaDataInActivity(context);
    // A missing key reads as false, so reporting stays on unless the library failed to load.
    tdmReportDisabled = tdmLoadFailed || bundle.getBoolean(MSDK_POLICY_TDM_REPORT_DISABLE);
    MSDKPolicyLog.d(MSDK_POLICY_TDM_REPORT_DISABLE + " : " + tdmReportDisabled);
    if (tdmReportDisabled) {
      return false;
    } else {
      MSDKPolicyLog.i("initTDM start");
    }
    Object tdmInstance;
    boolean tdmInitSuccess = false;
    try {
      tdmInstance = getTDMInstance();
      if (tdmInstance != null) {
        // getMethod finds only public methods on the instance's runtime class.
        Method initialize = tdmInstance.getClass().getMethod("initialize");
        initialize.invoke(tdmInstance);
        tdmInitSuccess = true;
      } else {
        MSDKPolicyLog.d(" tdm is null");
      }
    } catch (Exception e) {
      // Fallback text for exceptions whose message is null.
      String errorMsg = "failed with invocation of initialize";
      if (e.getMessage() != null) {
        errorMsg = e.getMessage();
      }
      MSDKPolicyLog.w(errorMsg);
    }
    return tdmInitSuccess;
  }

  /**
   * The sensitive-info step runs regardless of tdmReportDisabled, and its failure is logged at
   * info level without stopping the TDM step below.
   */
  public static void enableDeviceInfo(boolean enable) {
    try {
      MSDKPolicyLog.i("enable device info : " + enable);
      Class<?> clazz = Class.forName(MSDK_SENSITIVE_CLASS_PIX);
      Method enableDeviceInfo =
          clazz.getMethod("setCouldCollectSensitiveInfo", boolean.class);
      enableDeviceInfo.invoke(null, enable);
    } catch (Exception e) {
      MSDKPolicyLog.i("enable v3 device info failed : " + e.getMessage());
    }
    if (!tdmReportDisabled) {
      MSDKPolicyLog.i("enableDeviceInfo start with " + enable);
      Object tdmInstance;
      try {
        tdmInstance = getTDMInstance();
        if (tdmInstance != null) {
          Method enableDeviceInfo =
              tdmInstance.getClass().getMethod("enableDeviceInfo", boolean.class);
          enableDeviceInfo.invoke(tdmInstance, enable);
        } else {
          MSDKPolicyLog.d(" tdm is null");
        }
      } catch (Exception e) {
        String errorMsg = "failed with invocation of enableDeviceInfo";
        if (e.getMessage() != null) {
          errorMsg = e.getMessage();
        }
        MSDKPolicyLog.w(errorMsg);
      }
    }
  }

  /**
   * evenInfo must be non-null while reporting is enabled, because toString is called on it; when
   * disabled, the map is not touched.
   */
  public static void reportEvent(Map<String, String> evenInfo) {
    if (!tdmReportDisabled) {
      MSDKPolicyLog.i("reportEvent start with srcID: " + TDM_SRC_ID + " evenInfo: " + evenInfo.toString());
      Object tdmInstance;
      try {
        tdmInstance = getTDMInstance();
        if (tdmInstance != null) {
          Method reportEvent =
              tdmInstance.getClass().getMethod("reportEvent", int.class, String.class, Map.class);
          // Sends the fixed event name with the map as its payload.
          reportEvent.invoke(tdmInstance, TDM_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, evenInfo);
        } else {
          MSDKPolicyLog.d("tdm is null");
        }
      } catch (Exception e) {
        String errorMsg = "failed with invocation of reportEvent";
        if (e.getMessage() != null) {
          errorMsg = e.getMessage();
        }
        MSDKPolicyLog.w(errorMsg);
      }
    }
  }

  public static void enableReport(boolean enable) {
    if (!tdmReportDisabled) {
      MSDKPolicyLog.i("enableReport start with " + enable);
      Object tdmInstance;
      try {
        tdmInstance = getTDMInstance();
        if (tdmInstance != null) {
          Method enableReport = tdmInstance.getClass().getMethod("enableReport", boolean.class);
          enableReport.invoke(tdmInstance, enable);
        } else {
          MSDKPolicyLog.d("tdm is null");
        }
      } catch (Exception e) {
        String errorMsg = "failed with invocation of enableReport";
        if (e.getMessage() != null) {
          errorMsg = e.getMessage();
        }
        MSDKPolicyLog.w(errorMsg);
      }
    }
  }

  /**
   * Returns a new mutable HashMap, so callers can add keys before reporting, as the activity does
   * with permissionsPending.
   */
  public static Map<String, String> getEventMap(String action) {
    Map<String, String> eventMap = new HashMap<>();
    eventMap.put(MSDK_POLICY_ACTIVITY_EVENT_KEY, action);
    return eventMap;
  }
}
