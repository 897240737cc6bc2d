package com.belmeno.tgpatask.transceivertool.util;

import android.util.Log;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.io.File;

/**
 * Writes to android.util.Log the lines at or above the current level (Log.INFO until setLevel).
 */
public class LogUtil {
    private static final int DEFAULT_LEVEL = Log.INFO;
    private static int level = DEFAULT_LEVEL;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void closeAllLogMode() {
        level = DEFAULT_LEVEL;
    }

    public static boolean checkDebugLogFile(String path) {
        return path != null && new File(path).exists();
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    /** Formats with args under LOG_TAG, as debug does. */
    public static void d(String format, Object... args) {
        debug(format, args);
    }

    public static void debug(String format, Object... args) {
        d(ConfigConsts.LOG_TAG, args.length == 0 ? format : String.format(format, args));
    }
}
