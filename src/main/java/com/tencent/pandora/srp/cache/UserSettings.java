/*
 * Holds user settings in memory for the life of the process, in one static SparseArray keyed by
 * the int constants below. The put overloads box values into the array and replace any earlier
 * value for the key, whatever its type. Each typed getter returns the stored value only if it has
 * the matching boxed type, and its default otherwise.
 */
package com.tencent.pandora.srp.cache;

import android.util.SparseArray;

/**
 * 用户相关配置，仅保存在内存中，应用进程结束后重置为默认值
 */
public class UserSettings {

  //质量等级配置 int
  public static final int KEY_QUALITY_FLAG = 100001;
  //视频保存路径 string
  public static final int KEY_VIDEO_PATH = 100002;
  //混音音源配置 int
  public static final int KEY_AUDIO_SOURCE_TYPE = 100003;
  //bgm的混音设置 boolean
  public static final int KEY_BGM_MIX_ENABLE = 100004;
  //浮动控制面板锁定状态
  public static final int KEY_LOCK_POSITION = 100005;
  //控制面板的位置坐标 float / float
  public static final int KEY_POSITION_X = 100006;
  /**
   * Positions are read with getFloat, so they must be written with the float overload.
   */
  public static final int KEY_POSITION_Y = 100007;
  //音频开启状态 boolean
  public static final int KEY_OPEN_AUDIO = 100008;
  //是否展示视频删除预览页 boolean
  public static final int KEY_OPEN_VIDEO_DELETE = 100009;
  // 是否在三个点更多按键中展示红点 boolean
  public static final int KEY_OPEN_RED_DOT = 100010;
  // 新上传的视频ID
  public static final int KEY_NEW_UPLOAD_VIDEO_ID = 100011;
  // 视频分享关闭状态的键
  public static final String MOMENT_VIDEO_SHARE_CLOSE_KEY = "moment_video_share_close_key";
  // 是否展示ugc新标签
  public static final int KEY_OPEN_MOMENT_NEW_LABEL = 100012;
  // 是否展示手动上传新标签
  public static final int KEY_OPEN_MANUAL_NEW_LABEL = 100013;
  // 是否展示上传成功提示标签
  public static final int KEY_OPEN_UPLOAD_DONE_LABEL = 100014;
  // 业务的一些配置 json
  public static final int KEY_COMMON_CONFIG_INFO = 100015;
  // 封面宽度
  public static final int KEY_COVER_WITH = 100016;
  // 封面高度
  public static final int KEY_COVER_HEIGHT = 100017;
  // 水印来源
  public static final int KEY_WATER_MARK_SRC = 100018;
  // 水印的pointf.x
  public static final int KEY_WATER_MARK_X = 100019;
  // 水印的 pointf.y
  public static final int KEY_WATER_MARK_Y = 100020;
  // 游戏是否需要高性能录制
  public static final int KEY_HIGH_PERFORMANCE = 100021;
  // 游戏支持的横竖屏信息
  public static final int KEY_ORIENTATION_SUPPORT = 100022;

  /**
   * Static and shared by every caller. Nothing here writes it to storage, so every key reads as
   * its default in a new process.
   */
  private static SparseArray<Object> mUserSettingCache = new SparseArray<Object>();

  public static void put(int key, int value) {
    mUserSettingCache.put(key, value);
  }

  public static void put(int key, boolean value) {
    mUserSettingCache.put(key, value);
  }

  public static void put(int key, float value) {
    mUserSettingCache.put(key, value);
  }

  public static void put(int key, String value) {
    mUserSettingCache.put(key, value);
  }

  public static boolean getBoolean(int key, boolean defValue) {
    Object obj = mUserSettingCache.get(key);

    // The type must match exactly: after put(KEY_OPEN_AUDIO, 1) the stored Integer fails the
    // Boolean test, so getBoolean returns defValue.
    if (obj == null || !(obj instanceof Boolean)) {
      return defValue;
    }

    return (boolean) mUserSettingCache.get(key);
  }

  public static float getFloat(int key, float defValue) {
    Object obj = mUserSettingCache.get(key);

    // Only a boxed Float passes. A value stored through put(key, int) is an Integer and yields
    // defValue, with no widening.
    if (obj == null || !(obj instanceof Float)) {
      return defValue;
    }

    return (float) mUserSettingCache.get(key);
  }

  public static int getInt(int key, int defValue) {
    Object obj = mUserSettingCache.get(key);

    if (obj == null || !(obj instanceof Integer)) {
      return defValue;
    }

    return (int) mUserSettingCache.get(key);
  }

  /**
   * Takes no default parameter: a missing value, a stored null or a non-String value gives an
   * empty string, never null.
   */
  public static String getString(int key) {
    Object obj = mUserSettingCache.get(key);

    if (obj == null || !(obj instanceof String)) {
      return "";
    }

    return (String) mUserSettingCache.get(key);
  }

}
