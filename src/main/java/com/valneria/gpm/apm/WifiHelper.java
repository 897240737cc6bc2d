package com.valneria.gpm.apm;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/** The Wi-Fi calls the scanner reaches by reflection (Class.forName), kept apart from it. */
public class WifiHelper {
    public static boolean startScanByJar(WifiManager wifiManager) {
        return wifiManager.startScan();
    }

    public static List<ScanResult> getScanResultsByJar(WifiManager wifiManager) {
        return wifiManager.getScanResults();
    }

    public static String getBSSIDByJar(WifiInfo wifiInfo) {
        return wifiInfo.getBSSID();
    }
}
