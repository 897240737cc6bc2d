/*
 * Keeps process-wide sensitive-data settings in static state: a flag saying whether collection is
 * allowed and a raw info string, each stored and then pushed to every registered observer, plus
 * per-key booleans parsed from JSON for a fixed key list and read back singly or as merged JSON.
 * Registering only adds the observer to the list, so it receives values set afterwards, not the
 * cached ones.
 */
package com.syrotro.gcloud.msdk.api.sensitive;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MSDKSensitive {
    private static String MSDK_ANDORID_ID_KEY = "AndroidID";
    private static String MSDK_IMEI_KEY = "Imei";
    private static String MSDK_APN_KEY = "Apn";
    /**
     * Key list filled by the static block below; it bounds which keys setCollectSensitiveInfo
     * stores and getCollectSensitiveInfo merges.
     */
    private static ArrayList<String> paramsList;
    private static boolean couldCollectCache = false;
    private static String jsonInfoCache = "";
    /**
     * A key is absent until a parsed setting contains it, and later settings overwrite only the
     * keys they contain.
     */
    private static ConcurrentHashMap<String, Boolean> collectSensitiveCache = new ConcurrentHashMap<String, Boolean>() { };
    /**
     * Collections.synchronizedList locks single calls only, so every loop over it holds the list's
     * monitor to keep a concurrent register from breaking the iteration.
     */
    private static List<MSDKSensitiveInterface> observerList =  Collections.synchronizedList(new ArrayList<MSDKSensitiveInterface>());

    public static void setCouldCollectSensitiveInfo(boolean isCollectable){
        couldCollectCache = isCollectable;
        synchronized (observerList) {
            for (MSDKSensitiveInterface observer : observerList) {
                observer.setCouldCollectSensitiveInfo(isCollectable);
            }
        }

    }

    /**
     * For example {"Imei":false} sets Imei to false and leaves AndroidID and Apn as they were. A
     * non-boolean value logs an error for that key only; unparsable JSON logs and changes nothing.
     */
    public static void setCollectSensitiveInfo(String data){

        if(IT.isEmpty(data))
            return;

        try{
            JSONObject jsonParam = new JSONObject(data);
            for(int i = 0;i < paramsList.size();i++){
                if(jsonParam.has(paramsList.get(i))){
                    try{
                        collectSensitiveCache.put(paramsList.get(i),jsonParam.getBoolean(paramsList.get(i)));
                    } catch (Exception e){
                        MSDKLog.e("error when parsing with key: " + paramsList.get(i) + ", error msg: "+ e.getMessage());
                    }
                }else {
                    MSDKLog.d("cannot find key in json object for : " + paramsList.get(i));
                }
            }
        }catch (Exception e){
            MSDKLog.e("Set collect sensitive info JSON parse failed:" +e.getMessage() + " Current setting:"+data);
        }


    }
    public static void setSensitiveInfo(String sensitiveInfo) {
        jsonInfoCache = sensitiveInfo;
        synchronized (observerList) {
            for (MSDKSensitiveInterface observer : observerList) {
                observer.setSensitiveInfo(sensitiveInfo);
            }
        }

    }
    public static boolean getCouldCollectSensitiveInfo(){
        return couldCollectCache;
    }

    public static String getSensitiveInfo(){
        return jsonInfoCache;
    }

    /**
     * An empty key returns the keys set so far in list order, e.g. {"Imei":false}; otherwise
     * returns "true" or "false", or "" when that key was never set.
     */
    public static String getCollectSensitiveInfo(String key){

        if(IT.isEmpty(key)){
            try{
                JSONObject mergeResult = new JSONObject();
                for(String paramName : paramsList){
                    if(collectSensitiveCache.containsKey(paramName)){
                        mergeResult.put(paramName,collectSensitiveCache.get(paramName));
                    }
                }
                return mergeResult.toString();
            }catch (Exception e){
                MSDKLog.e("sync getCollectSensitiveInfo json parsing failed" + e.getMessage());
            }
            return "{}";
        }
        if(!collectSensitiveCache.containsKey(key)){
            return "";
        }
        Boolean result =  collectSensitiveCache.get(key);
        return (result!=null ?result.toString() : "");

    }

    static{
        paramsList = new ArrayList<String>(Arrays.asList( new String[]{MSDK_ANDORID_ID_KEY, MSDK_IMEI_KEY, MSDK_APN_KEY}));
    }

    public static void RegistSensitiveObserver(MSDKSensitiveInterface observer){
        synchronized (observerList) {
            observerList.add(observer);
        }

    }

}
