package com.belmeno.mgpa.toolkit.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmptyChar(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * True for a JSON object or array.
     */
    public static boolean isJSONValid(String s) {
        try {
            new JSONObject(s);
            return true;
        } catch (Exception e) {
            try {
                new JSONArray(s);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    /**
     * The text JSON-escaped, without the surrounding quotes (the callers add them).
     */
    public static String quoteJsonString(String s) {
        String quoted = JSONObject.quote(s);
        return quoted.substring(1, quoted.length() - 1);
    }
}
