/*
 * Holds the SDK's network and session state as static fields, so every caller reads and writes one
 * shared copy without an instance. Most fields are volatile so a write on one thread is seen by
 * reads on others. Accessors wrap the private fields, while getRouteKey and getTraceSource derive
 * values from the public ones. reset clears the per-measurement subset and leaves the server, peer
 * and route fields in place.
 */
package com.melvatia.sdk;

import java.util.List;
import java.util.Vector;

/**
 * 全局网络状态
 */
public class GlobalState2 {

    public static int sessionCounter = 0;

    public static String sessionId;

    public static volatile int netType = -1;

    public static volatile boolean connected = false;

    public static volatile String localIp = "";

    public static volatile String carrierIp = "";

    public static volatile String traceId = "";

    public static volatile boolean enabled = false;

    public static volatile long startTime = 0L;

    public static volatile long endTime = 0L;

    public static volatile int maxRetry = 3;

    public static volatile boolean inPvp = true;

    public static volatile String serverIp = "0.0.0.0";

    public static volatile String peerIp = "0.0.0.0";

    public static volatile int peerPort = 0;

    public static volatile String jumpIp = "0.0.0.0";

    public static volatile long timestamp = 0L;

    public static volatile String outIp = "0.0.0.0";

    public static volatile int outSignal = 0;

    public static volatile boolean triggered = false;

    private static volatile String localAddr = "0.0.0.0";

    private static volatile String localTag = "";

    private static volatile int localNet = 0;

    /**
     * Starts as an empty Vector; setIpList swaps in the caller's own list reference, so later
     * changes made by the caller show through getIpList.
     */
    private static volatile List<String> ipList = new Vector<String>();

    private static volatile String gatewayIp = "0.0.0.0";

    public static String jumpAddr = "";

    public static boolean cacheEnabled = true;

    public static String pingAddr = "";

    public static String serverAddr = "";

    public static String connInfo = "";

    public static String detailInfo = "";

    public static String lastDetail = "-1_-1";

    public static boolean diagEnabled = false;

    public static int netSignal = 0;

    public static void setIpList(List<String> list) {
        ipList = list;
    }

    public static void setLocalAddr(String localAddr1) {
        localAddr = localAddr1;
        localTag = localAddr1;
    }

    public static String getRouteKey() {
        return timestamp > 0L ? serverIp + "#" + peerIp + "#" + peerPort + "#" + timestamp : "";
    }

    public static String getGatewayIp() {
        return gatewayIp;
    }

    public static int getNetSignal() {
        return netSignal;
    }

    public static String getLocalAddr() {
        return localAddr;
    }

    public static List<String> getIpList() {
        return ipList;
    }

    public static int getLocalNet() {
        return localNet;
    }

    public static void setGatewayIp(String ip) {
        gatewayIp = ip;
    }

    public static void setLocalNet(int net) {
        localNet = net;
    }

    /**
     * 重置网络状态
     */
    public static void reset() {
        try {
            // startTime acts as the marker that a measurement ran: when it is already 0 nothing is
            // cleared, so repeated resets do nothing.
            if (startTime != 0L) {
                startTime = 0L;
                gatewayIp = "0.0.0.0";
                localIp = "";
                traceId = "";
                endTime = 0L;
                localAddr = "0.0.0.0";
                localNet = 0;
                outIp = "0.0.0.0";
                outSignal = 0;
                triggered = false;
            }
        } catch (Exception e) {
        }
    }

    public static void setNetSignal(int mNetSignal) {
        netSignal = mNetSignal;
    }

    public static String getLocalTag() {
        return localTag;
    }

    /**
     * The target of the hop traces: the game server's address.
     */
    public static String getTraceSource() {
        return serverIp;
    }

    /**
     * The app id kept in pingAddr as a number; 0 when it is empty or no number.
     */
    public static int appIdAsInt() {
        // Values outside int range such as "99999999999", and null, also raise
        // NumberFormatException and so give 0.
        try {
            return Integer.parseInt(pingAddr);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
