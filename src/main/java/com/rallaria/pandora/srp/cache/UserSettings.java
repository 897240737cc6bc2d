/*
 * Holds runtime settings in one static in-memory SparseArray keyed by the int constants below.
 * Values go in through typed put overloads. Typed getters return the caller's default, or an empty
 * string, when the key is absent or holds another type, while getObject returns the raw value.
 */
package com.rallaria.pandora.srp.cache;

import android.util.SparseArray;

public class UserSettings {
    public static final String MOMENT_VIDEO_SHARE_CLOSE_KEY = "moment_video_share_close_key";
    public static final int KEY_VIDEO_PATH = 100002;
    public static final int KEY_AUDIO_SOURCE_TYPE = 100003;
    public static final int KEY_BGM_MIX_ENABLE = 100004;
    public static final int KEY_LOCK_POSITION = 100005;
    public static final int KEY_POSITION_X = 100006;
    public static final int KEY_POSITION_Y = 100007;
    public static final int KEY_OPEN_AUDIO = 100008;
    public static final int KEY_OPEN_VIDEO_DELETE = 100009;
    public static final int KEY_OPEN_RED_DOT = 100010;
    public static final int KEY_NEW_UPLOAD_VIDEO_ID = 100011;
    public static final int KEY_OPEN_MOMENT_NEW_LABEL = 100012;
    public static final int KEY_OPEN_MANUAL_NEW_LABEL = 100013;
    public static final int KEY_OPEN_UPLOAD_DONE_LABEL = 100014;
    public static final int KEY_COMMON_CONFIG_INFO = 100015;
    public static final int KEY_COVER_WIDTH = 100016;
    public static final int KEY_COVER_HEIGHT = 100017;
    public static final int KEY_WATER_MARK_SRC = 100018;
    public static final int KEY_WATER_MARK_X = 100019;
    public static final int KEY_WATER_MARK_Y = 100020;
    public static final int KEY_HIGH_PERFORMANCE = 100021;
    public static final int KEY_ORIENTATION_SUPPORT = 100022;
    public static final int KEY_ACTIVITY_LAYER_SUPPORT = 100023;
    public static final int KEY_CODEC_PROFILE_HIGH_SUPPORT = 100024;
    public static final int KEY_CODEC_FRAME_RATE = 100025;
    public static final int KEY_REUSE_PROJECTION_PERM = 100026;
    public static final int KEY_SYSTEM_AUDIO = 100027;

    /**
     * Read by the screen recorder when it starts, which treats an absent value as 2.
     */
    public static final int KEY_QUALITY_FLAG = 100001;
    public static final int KEY_CST_QUALITY = 101100;
    public static final int KEY_CST_BITRATE = 101200;
    public static final int KEY_SHARE_RENDER_CONTEXT = 102201;
    public static final int KEY_CAPTURE_TEXTURE_ID = 102202;
    public static final int KEY_GAME_COLOR_SPACE = 103206;

    public static final int KEY_SCALE_RECORD_DIALOG_X = 103207;
    public static final int KEY_SCALE_RECORD_DIALOG_Y = 103208;



    /**
     * Shared by all callers with no locking; a key keeps only its last value, whatever its type.
     */
    private static SparseArray<Object> mUserSettingCache = new SparseArray<>();

    /**
     * Stores an Integer, so getLong on the same key returns its default, e.g. put(k, 5) then
     * getLong(k, 0L) gives 0.
     */
    public static void put(int key, int value) {
        mUserSettingCache.put(key, value);
    }

    public static void put(int key, boolean value) {
        mUserSettingCache.put(key, value);
    }

    /**
     * Stores a Float, so getFloat on a key stored with the int overload returns the default.
     */
    public static void put(int key, float value) {
        mUserSettingCache.put(key, value);
    }

    public static void put(int key, String value) {
        mUserSettingCache.put(key, value);
    }

    /**
     * Accepts any type; getters that don't match it return their default.
     */
    public static void put(int key, Object value) {
        mUserSettingCache.put(key, value);
    }

    /**
     * Returns the stored value as is, or null if the key was never put.
     */
    public static Object getObject(int key){
        return mUserSettingCache.get(key);
    }

    public static boolean getBoolean(int key, boolean defaultValue) {
        Object obj = mUserSettingCache.get(key);
        // Absent keys and non-Boolean values give the default; a Boolean stored through the Object
        // overload is read back too.
        if (null == obj || !(obj instanceof Boolean)) {
            return defaultValue;
        }
        return (Boolean) mUserSettingCache.get(key);
    }

    public static float getFloat(int key, float defaultValue) {
        Object obj = mUserSettingCache.get(key);
        if (null == obj || !(obj instanceof Float)) {
            return defaultValue;
        }
        return (Float) mUserSettingCache.get(key);
    }

    public static int getInt(int key, int defaultValue) {
        Object obj = mUserSettingCache.get(key);
        if (null == obj || !(obj instanceof Integer)) {
            return defaultValue;
        }
        return (Integer) mUserSettingCache.get(key);
    }

    public static long getLong(int key, long defaultValue) {
        // No put overload takes a long, so this reads only a Long stored through the Object
        // overload.
        Object obj = mUserSettingCache.get(key);
        if (null == obj || !(obj instanceof Long)) {
            return defaultValue;
        }
        return (Long) mUserSettingCache.get(key);
    }

    public static String getString(int key) {
        Object obj = mUserSettingCache.get(key);
        // An absent or non-String value gives an empty string, never null.
        if (null == obj || !(obj instanceof String)) {
            return "";
        }
        return (String) mUserSettingCache.get(key);
    }
}
