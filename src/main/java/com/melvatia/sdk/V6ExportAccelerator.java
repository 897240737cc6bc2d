/*
 * Measures delay over an IPv6 export path through native calls, using the proxy address fetched by
 * prepareExport.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.InoJniWrapper;

public class V6ExportAccelerator implements DgnSpeedTester {

    private int probeCount = 0;
    private String exportIp = "0.0.0.0";
    private int exportPort = 0;

    @Override
    public int getV6Delay(int ip) {
        // The pre-increment makes the first sequence number 1, and each call advances it, so
        // successive probes never reuse a number.
        return InoJniWrapper.getV6ExportDelay(ip, ++probeCount, 500);
    }

    @Override
    public String getExportIp() {
        return exportIp;
    }

    @Override
    public int prepareExport() {
        exportIp = ProxyConfigProvider.getIp();
        exportPort = ProxyConfigProvider.getPort();
        return InoJniWrapper.prepareExport(IpUtils.ipToInt(exportIp), exportPort, true);
    }
}
