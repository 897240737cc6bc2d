// Stand-in for the crash-reporting SDK's CrashReport (the real one is a native plugin that catches crashes and uploads
// them). Nothing is caught or uploaded here: each call is kept in the public fields below and printed as
// "native CrashReport.METHOD ARGS".
package com.dravovik.crashsight.crashreport;

import android.content.Context;

import java.util.Map;

public class CrashReport {
    public static String appId;
    public static boolean debug;
    public static UserStrategy strategy;
    public static String userId;
    public static String serverUrl;
    public static boolean closed;

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy userStrategy) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
        CrashReport.strategy = userStrategy;
        closed = false;
        print("initCrashReport", appId, isDebug);
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
        print("setUserId", userId);
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
        print("setServerUrl", url);
    }

    public static String getBuglyVersion(Context context) {
        return "";
    }

    public static void putUserData(Context context, String key, String value) {
        print("putUserData", key, value);
    }

    public static void closeCrashReport() {
        closed = true;
        print("closeCrashReport");
    }

    public static void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
        print("postException", category, errorType, errorMsg, stack, extraInfo);
    }

    static void print(String method, Object... args) {
        StringBuilder sb = new StringBuilder("native CrashReport.").append(method);
        for (Object a : args) {
            sb.append(' ').append(a);
        }
        System.out.println(sb);
    }

    public static class UserStrategy {
        public long appReportDelay;
        public boolean closeErrorCallback;
        public CrashHandleCallback crashHandleCallback;
        public String appVersion;
        public String appChannel;

        public UserStrategy(Context context) {
        }

        public void setAppReportDelay(long delay) {
            appReportDelay = delay;
        }

        public void setCloseErrorCallback(boolean close) {
            closeErrorCallback = close;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }
    }

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
