/*
 * Builds a map of device readings for the requested type names. Location, cell ID, Wi-Fi strength
 * and signal dBm come from other helpers, using the app context held by TransceiverManager.
 */
package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.HashMap;

/**
 * 管理敏感信息
 */
public class SensitiveInfoMaganer {


    /**
     * 可以在GDPR中支持一些敏感信息
     * @param dataTypes 需要获取的信息类型
     * @return 信息类型到值的映射
     */
    public static HashMap<String,String> getGdprInfo(String[] dataTypes){
        HashMap<String,String> infoHashMap = new HashMap<String,String>();
        for(String key:dataTypes){
            // Unrecognised names are skipped and a repeated name overwrites its entry, so the map
            // holds at most four keys; a null dataTypes array throws.
            switch (key){
                case "location":
                    infoHashMap.put("location", LocationUtil.getLocation(TransceiverManager.getInstance().getAppContext()).toString());
                    break;
                case "stationInfo":
                    infoHashMap.put("stationInfo", BaseStationManager.getInstance().getBaseStation().get("cid"));
                    break;
                case "wifi":
                    infoHashMap.put("wifi", WifiUtil.getWifiInfo(TransceiverManager.getInstance().getAppContext()).get("strength"));
                    break;
                case "dbm":
                    infoHashMap.put("dbm", BaseStationManager.getInstance().getBaseStation().get("dbm"));
                    break;
            }
        }


        return infoHashMap;
    }
}
