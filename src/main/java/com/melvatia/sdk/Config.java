package com.melvatia.sdk;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's cloud configuration, handed in by the engine as JSON. Each getter reads the key named
 * after it (less "get"/"is", lower camel case) and falls back to its default.
 */
public class Config {
    private static volatile JSONObject values = new JSONObject();

    /**
     * Merges the keys of a JSON object into the configuration; keys no getter reads are kept but
     * never read. Text that is no JSON object leaves the configuration as it is.
     */
    public static synchronized void load(String json) {
        try {
            JSONObject in = new JSONObject(json);
            JSONObject merged = new JSONObject(values.toString());
            for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                String key = it.next();
                merged.put(key, in.get(key));
            }
            values = merged;
        } catch (Exception e) {
            Logger.error("Config load exception:" + e);
        }
    }

    public static int getArpSwitch() {
        return values.optInt("arpSwitch", 0);
    }

    public static int getBssidSwitch() {
        return values.optInt("bssidSwitch", 0);
    }

    public static int getWifiInfoSwitch() {
        return values.optInt("wifiInfoSwitch", 0);
    }

    public static int getWifiScanSwitch() {
        return values.optInt("wifiScanSwitch", 0);
    }

    public static int getPcellSwitch() {
        return values.optInt("pcellSwitch", 0);
    }

    public static int getMobileInfoSwitch() {
        return values.optInt("mobileInfoSwitch", 0);
    }

    public static int getPasteSwitch() {
        return values.optInt("pasteSwitch", 0);
    }

    public static int getLbsSwitch() {
        return values.optInt("lbsSwitch", 0);
    }

    public static int getReportSwitch() {
        return values.optInt("reportSwitch", 1);
    }

    public static int getRouterLogSwitch() {
        return values.optInt("routerLogSwitch", 0);
    }

    public static int getTouchUploadSwitch() {
        return values.optInt("touchUploadSwitch", 0);
    }

    public static int getKartinMaxNum() {
        return values.optInt("kartinMaxNum", 0);
    }

    public static int getKartinMinInterval() {
        return values.optInt("kartinMinInterval", 0);
    }

    public static int getDiagnosePort() {
        return values.optInt("diagnosePort", 0);
    }

    public static int getClockSyncParam() {
        return values.optInt("clockSyncParam", 0);
    }

    public static int getDetailCount() {
        return values.optInt("detailCount", 0);
    }

    public static int getDetailRange() {
        return values.optInt("detailRange", 0);
    }

    public static int getPingTimeout() {
        return values.optInt("pingTimeout", 1);
    }

    public static int getCtlWifiInfo() {
        return values.optInt("ctlWifiInfo", 0);
    }

    public static int getDeviceIdMode() {
        return values.optInt("deviceIdMode", 0);
    }

    public static int getIdConfig() {
        return values.optInt("idConfig", 0);
    }

    public static int getPingReportMax() {
        return values.optInt("pingReportMax", 0);
    }

    public static int getSpeedReportMaxCall1() {
        return values.optInt("speedReportMaxCall1", 0);
    }

    public static int getSpeedReportMaxCall2() {
        return values.optInt("speedReportMaxCall2", 0);
    }

    public static int getSpeedReportMaxCall3() {
        return values.optInt("speedReportMaxCall3", 0);
    }

    public static int getSpeedReportMaxCall4() {
        return values.optInt("speedReportMaxCall4", 0);
    }

    public static int getSpeedReportMaxCall5() {
        return values.optInt("speedReportMaxCall5", 0);
    }

    public static int getMode() {
        return values.optInt("mode", 0);
    }

    public static int getProxyPort1() {
        return values.optInt("proxyPort1", 0);
    }

    public static int getProxyPort2() {
        return values.optInt("proxyPort2", 0);
    }

    public static int getProxyPort4() {
        return values.optInt("proxyPort4", 0);
    }

    public static int getExportPort() {
        return values.optInt("exportPort", 0);
    }

    public static int getRouterPort() {
        return values.optInt("routerPort", 0);
    }

    public static int getRouterParam1() {
        return values.optInt("routerParam1", 0);
    }

    public static int getRouterParam2() {
        return values.optInt("routerParam2", 0);
    }

    public static int getRouterParam3() {
        return values.optInt("routerParam3", 0);
    }

    public static int getRouterParam4() {
        return values.optInt("routerParam4", 0);
    }

    public static int getRouterParam5() {
        return values.optInt("routerParam5", 0);
    }

    public static int getRouterParam6() {
        return values.optInt("routerParam6", 0);
    }

    public static int getRouterParam7() {
        return values.optInt("routerParam7", 0);
    }

    public static int getRouterParam8() {
        return values.optInt("routerParam8", 0);
    }

    public static int getRouterParam9() {
        return values.optInt("routerParam9", 0);
    }

    public static int getRouterParam10() {
        return values.optInt("routerParam10", 0);
    }

    public static int getRouterParam11() {
        return values.optInt("routerParam11", 0);
    }

    public static int getRouterParam12() {
        return values.optInt("routerParam12", 0);
    }

    public static int getRouterParam13() {
        return values.optInt("routerParam13", 0);
    }

    public static int getRouterParam14() {
        return values.optInt("routerParam14", 0);
    }

    public static int getRouterParam15() {
        return values.optInt("routerParam15", 0);
    }

    public static int getRouterParam16() {
        return values.optInt("routerParam16", 0);
    }

    public static int getRouterParam17() {
        return values.optInt("routerParam17", 0);
    }

    public static int getRouterParam18() {
        return values.optInt("routerParam18", 0);
    }

    public static int getRouterParam19() {
        return values.optInt("routerParam19", 0);
    }

    public static int getRouterParam20() {
        return values.optInt("routerParam20", 0);
    }

    public static int getRecvTimeout() {
        return values.optInt("recvTimeout", 0);
    }

    public static int getTouchCacheSizeKb() {
        return values.optInt("touchCacheSizeKb", 4);
    }

    public static int getMaxUploadSizeKb() {
        return values.optInt("maxUploadSizeKb", 204800);
    }

    public static int getUploadTimeoutSeconds() {
        return values.optInt("uploadTimeoutSeconds", 180);
    }

    public static String getDiagnoseHost() {
        return values.optString("diagnoseHost", "");
    }

    public static String getTraceParam() {
        return values.optString("traceParam", "");
    }

    public static String getExClientIp() {
        return values.optString("exClientIp", "");
    }

    public static String getProxyIp1() {
        return values.optString("proxyIp1", "0.0.0.0");
    }

    public static String getProxyIp2() {
        return values.optString("proxyIp2", "0.0.0.0");
    }

    public static String getProxyIp3() {
        return values.optString("proxyIp3", "0.0.0.0");
    }

    public static String getProxyIp4() {
        return values.optString("proxyIp4", "0.0.0.0");
    }

    public static String getExportIp() {
        return values.optString("exportIp", "0.0.0.0");
    }

    public static String getLocalIpOverride() {
        return values.optString("localIpOverride", "0.0.0.0");
    }

    public static String getServerHost() {
        return values.optString("serverHost", "");
    }

    public static String getAuthParams() {
        return values.optString("authParams", "");
    }

    public static boolean isTriggerRecordEnabled() {
        return values.optBoolean("triggerRecordEnabled", false);
    }

    public static boolean isQosSwitchOn() {
        return values.optBoolean("qosSwitchOn", false);
    }

    public static boolean isDiagnoseEnabled() {
        return values.optBoolean("diagnoseEnabled", false);
    }

    public static long getOneAssistMask() {
        return values.optLong("oneAssistMask", 0L);
    }

    public static long getTwoPlusAssistMask() {
        return values.optLong("twoPlusAssistMask", 0L);
    }
}
