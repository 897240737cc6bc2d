/*
 * Provides a process-wide singleton over a private Android preferences file named CONFIG_NAME,
 * which stores one boolean that controls the red dot.
 */
package com.rallaria.pandora.srp.cache;

import android.content.Context;

import com.rallaria.pandora.srp.util.SRCommon;

/**
 * SharedPreferences一层封装，抽出独立配置文件信息到此处理
 */
public class SharedPreferences {

  public static final String CONFIG_NAME = "qmi.srp.setting";
  public static final String KEY_OPEN_RED_DOT = "is_open_red_dot";

  private static SharedPreferences sInstance = new SharedPreferences();

  private android.content.SharedPreferences mSharedPreferences = null;

  /**
   * Runs once, when the class loads. If SRCommon has no context at that moment, the backing store
   * stays null for the rest of the process, so writes are dropped and isRedDotShow returns false.
   */
  private SharedPreferences() {
    Context context = SRCommon.getContext();
    if (context != null && mSharedPreferences == null) {
      mSharedPreferences =
          context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }
  }

  public static SharedPreferences getInstance() {
    return sInstance;
  }

  public void setOpenRedDot(boolean isOpen) {
    if (mSharedPreferences == null) {
      return;
    }
    // apply() returns at once and writes to disk in the background.
    mSharedPreferences.edit().putBoolean(KEY_OPEN_RED_DOT, isOpen).apply();
  }

  public boolean isRedDotShow() {
    if (mSharedPreferences == null) {
      return false;
    }
    return mSharedPreferences.getBoolean(KEY_OPEN_RED_DOT, false);
  }
}
