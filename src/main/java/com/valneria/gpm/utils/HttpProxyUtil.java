package com.valneria.gpm.utils;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class HttpProxyUtil {
    /** The proxy that the system properties http.proxyHost/http.proxyPort name, else null. */
    public static Proxy getHttpProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (Utils.isEmpty(host) || Utils.isEmpty(port)) {
            return null;
        }
        try {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port.trim())));
        } catch (IllegalArgumentException e) {
            GPMLogger.e("http proxy error: " + e.getMessage());
            return null;
        }
    }
}
