/*
 * Checks whether a FastSwitchInfo is usable before it is acted on: a null info is logged and
 * rejected, and its group must fall in 1 to 31 inclusive. For example, group 0 or group 32 is
 * logged as unsupported and returns false.
 */
package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.util.Log;

import com.mediatek.networkpolicymanager.sdk.INetworkPolicyService;

public final class FastSwitchHelper {
  public static FastSwitchHelper instance;

  public static final Object instanceLock = new Object();

  public static boolean validateInfo(FastSwitchInfo info, INetworkPolicyService service) {
    if (info == null) {
      StringBuilder sb = new StringBuilder();
      sb.append("[FastSwitch]: info is null:");
      sb.append(true);
      sb.append(", service is null:false");
      Log.e("NPMFastSwitch", "JXNPSSDK: null:" + sb.toString());
      return false;
    }
    if (info.group < 32 && info.group >= 1)
      return true;
    String str = "[FastSwitch]: Unsupported group " + info.group;
    Log.e("NPMFastSwitch", "JXNPSSDK: null:" + str);
    return false;
  }
}
