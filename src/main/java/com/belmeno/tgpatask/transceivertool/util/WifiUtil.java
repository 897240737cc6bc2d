package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.util.HashMap;

public class WifiUtil {
    /** "strength": the RSSI level 0-4, "" when unknown. */
    public static HashMap<String, String> getWifiInfo(Context context) {
        HashMap<String, String> info = new HashMap<>();
        info.put("strength", "");
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
                info.put("strength", String.valueOf(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5)));
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[WifiUtil.getWifiInfo] " + e.toString());
        }
        return info;
    }
}
