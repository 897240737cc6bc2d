package com.melvatia.sdk;

/**
 * Measures the delay through the accelerator's IPv6 export.
 */
public interface DgnSpeedTester {
    int getV6Delay(int ip);

    String getExportIp();

    int prepareExport();
}
