/*
 * Mutable holder for the addresses and settings of one network endpoint. The kind-only constructor
 * fills in placeholder addresses, while the full constructor takes them all from the caller.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.entity.TCallExportInfo;

/**
 * 网络信息
 */
public class NetworkEndpoint {
    public String localIp;
    public String serverIp;
    public String proxyIp;
    public String gatewayIp;
    public TCallExportInfo exportInfo = null;
    public int kind;

    public int port;

    public String channelName;

    public String channelType = "default";

    public String token = null;

    public int timeout = 1000;

    public NetworkEndpoint(int kind) {
        localIp = "0.0.0.0";
        serverIp = "0.0.0.0";
        proxyIp = "0.0.0.0";
        gatewayIp = "0.0.0.0";
        port = 1000;
        channelName = "default";
        this.kind = kind;
    }

    /**
     * Fields not passed here keep their initializers: exportInfo and token null, channelType
     * "default", timeout 1000.
     */
    public NetworkEndpoint(int kind, String locIp, String svrIp, String prxyIp, String gwyIp, int p, String chName) {
        this.kind = kind;
        localIp = locIp;
        serverIp = svrIp;
        proxyIp = prxyIp;
        gatewayIp = gwyIp;
        port = p;
        channelName = chName;
    }
}
