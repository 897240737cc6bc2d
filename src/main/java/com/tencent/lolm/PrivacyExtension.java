/*
 * Keeps privacy-transform configuration in static lists and maps so lookups need no instance:
 * class black and white lists, field redirects and method redirects. The setters append configured
 * entries. The static find methods return the replacement call for a field or method, or null when
 * none is configured. Constructing an instance clears all of this shared state, so only
 * configuration set after the latest construction survives.
 */
package com.tencent.lolm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacyExtension {
    private static final String TAG = "PrivacyExtensions";
    public static List<String> blackList = new ArrayList<>();
    public static List<String> whiteList = new ArrayList<>();
    public static Map<String, String> methodList = new HashMap<>();
    public static Map<String, String> fieldList = new HashMap<>();
    public static boolean enableLog = true;
    public PrivacyExtension() {
        clean();
    }

    private void clean() {
        blackList.clear();
        whiteList.clear();
        methodList.clear();
        fieldList.clear();

    }

    public void setBlackList(Iterable<String> blackList) {
        for (String clazz : blackList) {
            PrivacyExtension.blackList.add(clazz);
            PrivacyLog.d(TAG, "blackList: "+ clazz);
        }
    }

    public void setWhiteListList(Iterable<String> whiteList) {

        for (String method : whiteList) {
            PrivacyExtension.whiteList.add(method);
            PrivacyLog.d(TAG, "whiteList: "+ method);
        }
    }
    public void setFieldConfigs(Iterable<Map<String, String>> fieldConfigs) {
        for (Map<String, String> fieldConfig : fieldConfigs) {
            // Each map's "src" becomes the key, and "dst" followed directly by "dstParam" becomes
            // the value. A repeated src overwrites the earlier entry.
            PrivacyExtension.fieldList.put(fieldConfig.get("src"), getMethodCall(fieldConfig.get("dst"), fieldConfig.get("dstParam")));
            PrivacyLog.d(TAG, "fieldConfigs: "+ fieldConfig);
        }
    }

    public void setMethodConfigs(Iterable<Map<String, String>> methodConfigs) {
        for (Map<String, String> methodConfig : methodConfigs) {
            // Keys take the form "src|srcParam", which is what findMethodConfig builds from its
            // arguments.
            String fromSignature = getSignature(methodConfig.get("src"), methodConfig.get("srcParam"));
            PrivacyExtension.methodList.put(fromSignature, getMethodCall(methodConfig.get("dst"), methodConfig.get("dstParam")));
            PrivacyLog.d(TAG, "methodConfigs: "+ methodConfig);
        }
    }

    public static String findFieldConfig(String from) {
        if (fieldList.containsKey(from)) {
            return fieldList.get(from);
        }
        return null;
    }

    public static String findMethodConfig(String from, String param) {
        String fromSignature = getSignature(from, param);
        if (methodList.containsKey(fromSignature)) {
            return methodList.get(fromSignature);
        }
        return null;
    }

    private static String getSignature(String from, String param) {
        // A null part is formatted as "null", so ("a/B.get", null) gives "a/B.get|null".
        return String.format("%s|%s", from, param);
    }

    private static String getMethodCall(String to, String toParam) {
        // No separator is added: ("a/B.get", "()V") gives "a/B.get()V".
        return to + toParam;
    }

}
