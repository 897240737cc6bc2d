package com.belmeno.mgpa.toolkit.util;

public class SysProperty {

    /**
     * android.os.SystemProperties.get by reflection; def when it fails.
     */
    public static String getProp(String key, String def) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, def);
            return value != null ? (String) value : def;
        } catch (Exception e) {
            return def;
        }
    }
}
