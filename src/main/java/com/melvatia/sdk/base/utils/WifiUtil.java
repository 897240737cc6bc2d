package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melvatia.sdk.IpUtils;
import com.melvatia.sdk.Logger;

import java.util.List;

/**
 * Wi-Fi connection details, each behind its permission switch. The last connection info read is
 * kept; updateWifiState reads it again.
 */
public class WifiUtil {
    private static volatile WifiInfo wifiInfo;

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static void updateWifiState(Context context) {
        try {
            wifiInfo = getWifiManager(context).getConnectionInfo();
        } catch (Exception e) {
            Logger.warn("updateWifiState exception:" + e);
        }
    }

    private static WifiInfo getWifiInfo(Context context) {
        if (wifiInfo == null) {
            updateWifiState(context);
        }
        return wifiInfo;
    }

    public static String getGatewayIp(Context context) {
        try {
            DhcpInfo dhcpInfo = getWifiManager(context).getDhcpInfo();
            if (dhcpInfo != null) {
                return IpUtils.netSeqToIp(dhcpInfo.gateway);
            }
        } catch (Exception e) {
            Logger.warn("getGatewayIp exception:" + e);
        }
        return "0.0.0.0";
    }

    public static String getBssid(Context context) {
        if (!PermissionUtils.checkBssidPermission(context, PermissionUtils.RequestType.REQ_TYPE_ALWAYS)) {
            return "-1";
        }
        WifiInfo info = getWifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "-1" : bssid;
    }

    public static String getMacAddress(Context context) {
        return getBssid(context);
    }

    /**
     * The RSSI in dBm, -1 without connection info.
     */
    public static int getSignalLevel(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? -1 : info.getRssi();
    }

    public static int getSignalStrength(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null ? -1 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    public static int getWifiLevel(Context context) {
        return getSignalStrength(context);
    }

    public static String getScanSignal(Context context) {
        if (!PermissionUtils.checkWifiScanPermission(context, PermissionUtils.RequestType.REQ_TYPE_ALWAYS)) {
            return "-1";
        }
        try {
            List<ScanResult> results = getWifiManager(context).getScanResults();
            StringBuilder sb = new StringBuilder();
            for (ScanResult result : results) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(result.level);
            }
            return sb.toString();
        } catch (Exception e) {
            return "-1";
        }
    }

    public static void fillWifiInfo(Context context, NetworkUtils2.NetworkState state, PermissionUtils.RequestType type) {
        if (!PermissionUtils.checkWifiInfoPermission(context, type)) {
            return;
        }
        WifiInfo info = getWifiInfo(context);
        state.wifiInfo = info;
        if (info != null) {
            state.primaryLac = info.getRssi();
            state.primarySignal = WifiManager.calculateSignalLevel(info.getRssi(), 5);
        }
        state.primaryCellId = getBssid(context);
    }
}
