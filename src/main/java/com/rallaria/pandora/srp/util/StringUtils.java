package com.rallaria.pandora.srp.util;

/**
 * Parsing of configuration strings that falls back to a default instead of throwing.
 */
public class StringUtils {

    public static int transStringToSafe(String value, int def) {
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float transStringToSafe(String value, float def) {
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Accepts "true"/"false" in any case and "1"/"0".
     */
    public static boolean transStringToSafe(String value, boolean def) {
        if (value == null) {
            return def;
        }
        String trimmed = value.trim();
        if ("true".equalsIgnoreCase(trimmed) || "1".equals(trimmed)) {
            return true;
        }
        if ("false".equalsIgnoreCase(trimmed) || "0".equals(trimmed)) {
            return false;
        }
        return def;
    }
}
