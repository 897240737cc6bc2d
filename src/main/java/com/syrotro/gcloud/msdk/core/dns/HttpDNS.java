/*
 * Logs the domain, sets an init flag on first use, reports plugin use and returns an empty string
 * as the address for every domain.
 */
package com.syrotro.gcloud.msdk.core.dns;

import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

/**
 * HttpDNS decorator
 *
 *
 */
public class HttpDNS {
    /**
     * Volatile so the flag set on one thread is seen by others.
     */
    private static volatile boolean isInit = false;

    /**
     * resolve
     *
     * @param domain
     *            dns domain, ex. www.google.com
     * @return resolved ip address
     */
    public static String resolve(String domain) {
        MSDKLog.d("dns resolve:" + domain);

        checkAndInit();

        String returnIp = "";

        MSDKLog.d("DNS resolve result:" + returnIp);

        IT.reportPlugin("5.26.000", "HttpDns", "", "", "");

        return returnIp;
    }

     /** Initialization */
    private static void checkAndInit() {
        if (!isInit) {
            MSDKLog.d("http dns init");
            isInit = true;
        }
    }
}
