/*
 * resolve logs the requested host, runs a first-call init that only logs and sets isInit, and
 * returns an empty string on every call, so no address is ever produced.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

public class MSDKHttpDNS {

    private static volatile boolean isInit;

    /**
     * HTTP DNS解析入口，当前不做解析
     *
     * @param tag  日志TAG
     * @param host 待解析域名
     * @return 固定返回空字符串
     */
    public static String resolve(String tag, String host) {
        MSDKLog.d(tag,"dns resolve : " + host);
        checkAndInit(tag);

        MSDKLog.d(tag,"DNS resolve result : ");
        return "";
    }

    private static void checkAndInit(String tag) {
        if (!isInit) {
            MSDKLog.d(tag,"http dns init");
            isInit = true;
        }
    }
}
