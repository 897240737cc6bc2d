package com.valneria.gpm.utils;

public class Utils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Cuts the text to 32 characters or pads it on the right with '0' up to 32. */
    public static String alignString2Len32(String s) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        if (sb.length() > 32) {
            sb.setLength(32);
        }
        while (sb.length() < 32) {
            sb.append('0');
        }
        return sb.toString();
    }
}
