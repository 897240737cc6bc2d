/*
 * Wraps a native acceleration library behind the Accelerator interface and keeps the proxy
 * settings most recently applied. connectWithFallback reads the proxy addresses, ports and mode
 * from Config, passes them to configure, then records the result code in lastResult and logs it.
 * configure stores the values in this object's fields, checks which proxies are usable and calls
 * the native prepare step only when at least one is. getIpAddress, getPort, getLinkInfo and the
 * probe sessions made by openSession read that stored state.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.InoJniWrapper;

import java.util.Locale;

public class InoAccelerator implements Accelerator {

    @Override
    public int getCurrentStatus() {
        // Returns whatever InoJniWrapper.endInoSpeed reports, unchanged.
        return InoJniWrapper.endInoSpeed();
    }

    @Override
    public InoHandles getConfig() {
        // Gathers seven native handles and returns null unless every one is non-zero, so a caller
        // gets either a full set or nothing.
        InoHandles handles = new InoHandles();
        handles.sendToPtr = InoJniWrapper.getInoSendToPtr();
        handles.recvFromPtr = InoJniWrapper.getInoRecvFromPtr();
        handles.sendMsgPtr = InoJniWrapper.getInoSendMsgPtr();
        handles.recvMsgPtr = InoJniWrapper.getInoRecvMsgPtr();
        handles.connectPtr = InoJniWrapper.getInoConnectPtr();
        handles.sendPtr = InoJniWrapper.getInoSendPtr();
        handles.recvPtr = InoJniWrapper.getInoRecvPtr();

        // All handles must be valid
        if (handles.sendToPtr == 0 || handles.recvFromPtr == 0) return null;
        if (handles.sendMsgPtr == 0 || handles.recvMsgPtr == 0) return null;
        if (handles.connectPtr == 0 || handles.sendPtr == 0 || handles.recvPtr == 0) return null;

        return handles;
    }

    private String proxyIp1 = "0.0.0.0";
    private int proxyPort1 = 0;
    private String proxyIp2 = "0.0.0.0";
    private int proxyPort2 = 0;
    private String proxyIp3 = "0.0.0.0";
    private String proxyIp4 = "0.0.0.0";
    private int proxyPort4 = 0;
    /**
     * Starts non-null and is only ever replaced by a new endpoint, so getLinkInfo never returns
     * null, even before connectWithFallback.
     */
    private NetworkEndpoint lastResult = new NetworkEndpoint(1);

    @Override
    public NetworkEndpoint getLinkInfo() {
        return lastResult;
    }

    @Override
    public String getIpAddress() {
        return proxyIp1;
    }

    @Override
    public int getPort() {
        return proxyPort1;
    }

    @Override
    public int connectWithFallback(String sourceIp, String targetIp, int targetPort) {
        String ip1 = Config.getProxyIp1();
        int port1 = Config.getProxyPort1();
        String ip2 = Config.getProxyIp2();
        int port2 = Config.getProxyPort2();
        String ip3 = Config.getProxyIp3();
        String ip4 = Config.getProxyIp4();
        int port4 = Config.getProxyPort4();
        int mode = Config.getMode();

        int ret = configure(ip1, port1, ip2, port2, ip3, ip4, port4, mode);

        // Rebuilt after every attempt, so getLinkInfo reflects the latest configure result code,
        // including failures.
        lastResult = new NetworkEndpoint(1, "0.0.0.0", "0.0.0.0",
                proxyIp1 + ";" + proxyIp2 + ";" + proxyIp3,
                proxyIp4, ret, "");

        Logger.info(String.format(DeviceInfo2.locale, "[N]START_SPEED [InoAcc] errCode:%d, proxyIp1:[%s], proxyIp2:[%s], proxyIp3:[%s]",
                lastResult.port, proxyIp1, proxyIp2, proxyIp3));

        return ret;
    }

    /**
     * The fields are overwritten before any check, so even a rejected or mode-2 call changes what
     * getIpAddress, getPort and the probes see.
     */
    public int configure(String ip1, int port1, String ip2, int port2, String ip3, String ip4, int port4, int mode) {
        proxyIp1 = ip1;
        proxyPort1 = port1;
        proxyIp2 = ip2;
        proxyPort2 = port2;
        proxyIp3 = ip3;
        proxyIp4 = ip4;
        proxyPort4 = port4;

        boolean proxy1Valid = (proxyPort1 > 0 && IpUtils.isValidIp(proxyIp1));
        boolean proxy4Valid = (proxyPort4 > 0 && IpUtils.isValidIp(proxyIp4));

        // Mode 2 returns 0 without touching the native layer.
        if (mode == 2) return 0;

        // 65005 is the result when neither proxy 1 nor proxy 4 has a positive port and a valid IP,
        // because prepare is then skipped.
        int ret = 65005;
        if (proxy1Valid || proxy4Valid) {
            ret = InoJniWrapper.prepare(proxyIp1, proxyPort1, proxyIp2, proxyPort2,
                    proxyIp3, proxyIp4, proxyPort4, false);
        }

        // An invalid proxy 1 overrides the native result: with port1 0 and a valid proxy 4,
        // prepare still runs but the method returns 65001; with both invalid it returns 65002.
        if (!proxy1Valid) {
            return proxy4Valid ? 65001 : 65002;
        }
        return ret;
    }

    @Override
    public ForwardProbe openSession(String sourceIp, int targetIp, int targetPort, CloudSdk sdk) {
        // The arguments go to ForwardDelayProbe in the same order they arrive.
        return new ForwardDelayProbe(sourceIp, targetIp, targetPort, sdk);
    }

    @Override
    public String getServerName() {
        return "InoAccelerator";
    }

    @Override
    public int getCurrentLevel() {
        // Always reports level 0.
        return 0;
    }

    @Override
    public int getCurrentPort() {
        // Always reports port 0.
        return 0;
    }

    /**
     * As an inner class, each probe reads the outer proxyIp4 when called, so it sees values from
     * any later configure.
     */
    class ForwardDelayProbe extends ForwardSpeedTester {
        public ForwardDelayProbe(String cellularIp, int cellularPort, int wifiPort, CloudSdk sdk) {
            super(cellularIp, cellularPort, wifiPort, sdk);
        }
        @Override
        public int sendProbeWithSeq(int ip, int seq, int port, int timeout, int backoff) {
            return InoJniWrapper.getForwardDelay(ip, seq, port, timeout, backoff);
        }

        @Override
        public String getProxyIp4() { return proxyIp4; }

        @Override
        public int sendProbeWithPayload(int ip, int len, int seq, int port, int timeout, String payload) {
            return InoJniWrapper.getMatchForwardDelay(ip, len, seq, port, timeout, payload);
        }

        @Override
        public int sendProbe(int ip, int len, int seq) {
            return InoJniWrapper.getExportDelay(ip, len, seq);
        }
    }
}
