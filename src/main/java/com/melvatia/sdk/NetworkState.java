package com.melvatia.sdk;

/**
 * Whether the process's traffic goes through an HTTP proxy, and whether that proxy is on this
 * device.
 */
public class NetworkState {
    private static final NetworkState INSTANCE = new NetworkState();

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    public boolean isProxyEnabled() {
        String host = System.getProperty("http.proxyHost");
        return host != null && !host.isEmpty();
    }

    public boolean isLocalProxy() {
        String host = System.getProperty("http.proxyHost");
        return "127.0.0.1".equals(host) || "localhost".equals(host);
    }
}
