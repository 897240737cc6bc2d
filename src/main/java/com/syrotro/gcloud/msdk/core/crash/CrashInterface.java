package com.syrotro.gcloud.msdk.core.crash;

import java.util.HashMap;

/**
 * A crash-reporting plugin, built by MSDKPluginCrash through its no-argument constructor.
 */
public interface CrashInterface {
    void init();

    void logInfo(int level, String tag, String log);

    void setUserValue(String key, String value);

    void setUserId(String userId);

    void reportException(int type, String exceptionName, String exceptionMsg, String exceptionStack, HashMap<String, String> extInfo);
}
