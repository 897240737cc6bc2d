/*
 * Delivers sensitive-info settings to the JavaScript side as messages on the "msdkpix-sensitive"
 * channel, holding them back until the native library has loaded. Each public setter wraps its
 * argument in a one-key JSON object. Under a shared lock, it either sends that object at once when
 * MSDKPIXInit reports loading done, or appends it to a static cache list. A high-priority load
 * listener registered in the static initializer later replays the cached entries in the order they
 * were added.
 */
package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKSensitive {

    /**
     * Pending messages in call order, written by the setters and read by the load listener, both
     * under lock.
     */
    private static ArrayList<Cache> caches = new ArrayList<>();

    private static Object lock = new Object();

    static {
        MSDKPIXInit.registerHighPriorityLibLoadListener(new MSDKPIXInit.LibLoadListener() {
            @Override
            public void onLibLoaded() {
                // Holding the same lock as the setters means no entry can be appended while this
                // loop iterates.
                synchronized (lock) {
                    for (Cache cache : caches) {
                        sendMsgToJs(cache.methodID.getValue(), cache.value);
                    }
                }
            }
        });
    }

    private static final String KEY_MESSAGE = "message";
    private final static String KEY_METHODID = "methodID";


    static class Cache {
        JSMessageDefine.SensitiveMethod methodID;

        String value;

        public Cache(JSMessageDefine.SensitiveMethod methodID, String value) {
            this.methodID = methodID;
            this.value = value;
        }
    }

    /**
     * Builds the two-entry map the script side receives: methodID as a decimal string and message
     * as JSON text; for example, setCouldCollectSensitiveInfo(true) sends the message
     * {"couldCollect":true}.
     */
    private static void sendMsgToJs(int methodID, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_METHODID, String.valueOf(methodID));
        params.put(KEY_MESSAGE, value);

        MSDKPIXMessageUtils.sendMsgToJs("", "msdkpix-sensitive", params);
    }

    /**
     * interface for setCouldCollectSensitiveInfo
     */
    public static void setCouldCollectSensitiveInfo(boolean couldGet) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("couldCollect", couldGet);
        } catch (JSONException e) {
            // After logging, the object without this key, "{}", is still sent or cached below.
            MSDKLog.e("", "setCouldCollectSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {
            // Sent immediately once loading is done; otherwise kept for the load listener to
            // replay.
            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo.getValue(), obj.toString());
            } else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCouldCollectSensitiveInfo, obj.toString()));
            }
        }
    }


    /**
     * interface for setSensitiveInfo
     */
    public static void setSensitiveInfo(String sensitiveInfo) {

        JSONObject obj = new JSONObject();
        try {
            // Stored as a JSON string value, so the script side receives it escaped inside
            // jsonInfo rather than as nested JSON.
            obj.put("jsonInfo", sensitiveInfo);
        } catch (JSONException e) {
            MSDKLog.e("", "setSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {
            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setSensitiveInfo.getValue(), obj.toString());
            } else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setSensitiveInfo, obj.toString()));
            }
        }
    }


    /**
     * interface for setCollectSensitiveInfo
     */
    public static void setCollectSensitiveInfo(final String collectSensitiveInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("collectSensitiveInfo", collectSensitiveInfo);
        } catch (JSONException e) {
            MSDKLog.e("", "setCollectSensitiveInfo with error: " + e.getMessage());
        }

        synchronized (lock) {
            if (MSDKPIXInit.isLoadLibDone()) {
                sendMsgToJs(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo.getValue(), obj.toString());
            } else {
                caches.add(new Cache(JSMessageDefine.SensitiveMethod.setCollectSensitiveInfo, obj.toString()));
            }
        }
    }
}
