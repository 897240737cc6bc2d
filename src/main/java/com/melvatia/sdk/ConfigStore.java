/*
 * Stores int, long and String settings in one private SharedPreferences file through static
 * helpers. Each read returns the caller's default and each write or remove does nothing when the
 * Context is null; any exception is logged and handled the same way, so no failure reaches the
 * caller. Writes and removals use apply(), which updates the in-memory values at once and saves
 * them to disk in the background.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    /**
     * The file is looked up by name on each call rather than cached in a field; the platform
     * returns the same instance for a given name within a process.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("MNA_CONFIG_SP", Context.MODE_PRIVATE);
    }

    public static void writeIntConfig(Context context, String key, int value) {
        if(context == null) {
            Logger.error("writeIntConfig error for context null");
            return;
        }

        try {
            SharedPreferences sp = getPrefs(context);
            // Because apply() returns before the disk write finishes, a read right after sees the
            // new value, but it may be lost if the process dies first.
            sp.edit().putInt(key, value).apply();
        } catch (Exception e) {
            Logger.error("writeIntConfig exception:" + e);
        }
    }

    public static int readIntConfig(Context context, String key, int defaultValue) {
        if(context == null) {
            Logger.error("readIntConfig error for context null");
            return defaultValue;
        }

        try {
            SharedPreferences sp = getPrefs(context);
            // getInt throws ClassCastException when the key holds another type. For example, a key
            // written with writeLongConfig and read here returns defaultValue through the catch
            // below.
            return sp.getInt(key, defaultValue);
        } catch (Exception e) {
            Logger.error("readIntConfig exception:" + e);
        }

        // Only reached after an exception, so a failed read looks the same as a missing key.
        return defaultValue;
    }

    public static void writeLongConfig(Context context, String key, long value) {
        if(context == null) {
            Logger.error("writeLongConfig error for context null");
            return;
        }

        try {
            SharedPreferences sp = getPrefs(context);
            sp.edit().putLong(key, value).apply();
        } catch (Exception e) {
            Logger.error("writeIntConfig exception:" + e);
        }
    }

    public static long readLongConfig(Context context, String key, long defaultValue) {
        if(context == null) {
            Logger.error("readLongConfig error for context null");
            return defaultValue;
        }

        try {
            SharedPreferences sp = getPrefs(context);
            return sp.getLong(key, defaultValue);
        } catch (Exception e) {
            Logger.error("readLongConfig exception:" + e);
        }

        return defaultValue;
    }

    public static void writeStringConfig(Context context, String key, String value) {
        if(context == null) {
            Logger.error("writeStringConfig error for context null");
            return;
        }

        try {
            SharedPreferences sp = getPrefs(context);
            // Passing a null value makes putString act like remove for this key.
            sp.edit().putString(key, value).apply();
        } catch (Exception e) {
            Logger.error("writeStringConfig exception:" + e);
        }
    }

    public static String readStringConfig(Context context, String key, String defaultValue) {
        if(context == null) {
            Logger.error("readStringConfig error for context null");
            return defaultValue;
        }

        try {
            SharedPreferences sp = getPrefs(context);
            // The result is null whenever the key is absent and the caller passed a null default.
            return sp.getString(key, defaultValue);
        } catch (Exception e) {
            Logger.error("readStringConfig exception:" + e);
        }

        return defaultValue;
    }

    public static void removeConfig(Context context, String key) {
        if(context == null) {
            Logger.error("removeConfig error for context null");
            return;
        }

        try {
            SharedPreferences sp = getPrefs(context);
            // Removing a key that was never written is a no-op.
            sp.edit().remove(key).apply();
        } catch (Exception e) {
            Logger.error("removeConfig exception:" + e);
        }
    }
}
