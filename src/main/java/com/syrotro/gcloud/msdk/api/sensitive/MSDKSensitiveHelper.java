/*
 * Reads sensitive-information settings that MSDKWare holds under fixed keys and returns them as
 * strings. getCollectSensitiveInfo parses a cached JSON object and either returns one key's
 * boolean as text or copies the PARAMS_LIST entries into a new JSON object.
 */
package com.syrotro.gcloud.msdk.api.sensitive;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;

import org.json.JSONObject;

public class MSDKSensitiveHelper {

    /**
     * 是否可采集敏感信息开关。
     * @return 是否可采集敏感信息开关
     */
    public static boolean getCouldCollectSensitiveInfo(){
        String strValue = MSDKWare.get("sensitive_could_collect");
        // TextUtils.equals accepts null, so a missing value gives false; only the exact lowercase
        // "true" allows collection.
        return TextUtils.equals("true", strValue);
    }

    /**
     * 获取敏感信息。
     * @return 敏感信息 json 字符串
     */
    public static String getSensitiveInfo(){
        return MSDKWare.get("sensitive_json_info");
    }

    private static final String[] PARAMS_LIST = new String[] {
            "AndroidID",
            "Imei",
            "Apn"
    };

    /**
     * 获取是否可采集敏感信息。
     * @param key 敏感信息字段。如果为空，会返回 PARAMS_LIST 中的敏感信息。
     * @return 敏感信息是否可采集的字符化结果。
     *          key 存在时，  返回可采集结果 true/false。
     *          key 不存在时，返回 json 字符串，包含 PARAMS_LIST 中存在的敏感信息类型及取值结果
     *
     */
    public static String getCollectSensitiveInfo(String key){
        String jsonCache = MSDKWare.get("sensitive_collect_cache");
        // An empty or absent cache and an unparsable cache both return an empty string, not "{}".
        if(TextUtils.isEmpty(jsonCache)){
            return "";
        }

        JSONObject obj;
        try {
            obj = new JSONObject(jsonCache);
        } catch (Exception e) {
            MSDKLog.e("", "sync getCollectSensitiveInfo json parsing failed" + e.toString());
            return "";
        }

        Boolean value = null;
        if (TextUtils.isEmpty(key)) {
            try {
                JSONObject json = new JSONObject();
                // Only listed names present in the cache are copied, read with getString. A cache
                // holding Imei and Other yields an object with Imei alone.
                for (String param : PARAMS_LIST) {
                    if (obj.has(param)) {
                        json.put(param, obj.getString(param));
                    }
                }
                return json.toString();
            } catch (Exception e) {
                MSDKLog.e("", "sync getCollectSensitiveInfo json parsing failed" + e.toString());
                return "{}";
            }
        } else if (obj.has(key)) {
            try {
                // A value that is not a Boolean makes the cast throw, which is logged and leaves
                // value null. That case returns an empty string, as does a missing key.
                value = (Boolean) obj.opt(key);
            } catch (Exception e) {
                MSDKLog.e("", "sync getCollectSensitiveInfo json parsing failed" + e.toString());
            }
        }

        if(value != null) {
            return value.toString();
        }

        return "";
    }
}
