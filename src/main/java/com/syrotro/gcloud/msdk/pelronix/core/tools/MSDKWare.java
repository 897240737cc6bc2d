/*
 * Declares string keys plus four static native methods taking a key: get returns a string, set
 * also takes a value, and set, remove and contain return booleans. Their behaviour lives in native
 * code.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

public class MSDKWare {
    /**
     * Constant key names meant to be passed to the native methods below.
     */
    public interface Key {
        String KEY_CURRENT_LOGIN_RET = "current_login_ret";
        String KEY_LOGIN_RET_CACHE = "login_ret_cache";
        String KEY_CURRENT_CONNECT_RET = "current_connect_ret";
        String KEY_CURRENT_WAKEUP_RET = "current_wakeup_ret";
        String KEY_ALL_PLUGINS = "all_plugins";

        String KEY_SENSITIVE_JSON_INFO = "sensitive_json_info";
        String KEY_SENSITIVE_COULD_COLLECT = "sensitive_could_collect";

        /**
         * 敏感信息缓存
         */
        String KEY_SENSITIVE_COLLECT_CACHE = "sensitive_collect_cache";

    }

    public static native String get(String key);

    public static native boolean set(String key, String val);

    public static native boolean remove(String key);

    public static native boolean contain(String key);

}
