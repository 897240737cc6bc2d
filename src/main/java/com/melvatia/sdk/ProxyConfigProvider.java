package com.melvatia.sdk;

/**
 * The configured export address of the accelerator.
 */
public class ProxyConfigProvider {
    public static String getIp() {
        return Config.getExportIp();
    }

    public static int getPort() {
        return Config.getExportPort();
    }
}
