// Stand-in for the SDK's native report API: the one call the Java side makes (the native library sends it).
package com.syrotro.gcloud.msdk.api.report;

public class MSDKReport {
    public static native void reportNative(String reportType, String channel, String event, String reportData,
                                           String className, String methodName, int lineNum, String extensionFiled,
                                           String remark);
}
