/*
 * Packs a sequence ID, a module name and string pairs into one JSON message and hands its text to
 * a replaceable handler, which by default forwards it to MSDKScriptVMManager.sendAsyncMessage.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPIXMessageUtils {
    private static final String KEY_SEQID = "seqID";
    private static final String KEY_MODULENAME = "module";
    private static final String KEY_DATA = "data";

    private static JsMessageHandler jsMessageHandler = new JsMessageHandler() {
        @Override
        public void onSendMsg(String data) {
            MSDKScriptVMManager.sendAsyncMessage(data);
        }
    };

    /**
     * Passing null silences all sending, since sendMsgToJs checks the handler before use.
     */
    public static void setJsMessageHandler(JsMessageHandler jsMessageHandler) {
        MSDKPIXMessageUtils.jsMessageHandler = jsMessageHandler;
    }

    public static void sendMsgToJs(String seqID, String moduleName, HashMap<String, String> infos){
        JSONObject jo = new JSONObject();
        try {
            jo.put(KEY_SEQID, seqID);
            jo.put(KEY_MODULENAME, moduleName);
            if (infos != null) {
                JSONObject jsoninfo = new JSONObject();
                for (Map.Entry<String, String> entry : infos.entrySet()) {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    // Null or empty keys are dropped and null values become empty strings. A null
                    // infos map leaves out the data field entirely.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    jsoninfo.put(entry.getKey(), val == null? "" : val);
                }

                // The pairs are nested as a JSON string, not an object: seqID 7, module m and
                // {a=1} give {"seqID":"7","module":"m","data":"{\"a\":\"1\"}"}.
                jo.put(KEY_DATA, jsoninfo.toString());
            }


        } catch (JSONException e) {
            // After a JSON error the partly built object is still sent below.
            MSDKLog.e("", e.toString());
        }

        if (jsMessageHandler != null) {
            jsMessageHandler.onSendMsg(jo.toString());
        }
    }
}
