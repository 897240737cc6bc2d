/*
 * Reads recording defaults from a properties file bundled in the app's assets and exposes typed
 * getters for named keys. init loads the file once, lazily, using the context from SRCommon. The
 * one-argument getProperty calls init, and the int and boolean getters and every key-specific
 * accessor go through it, so they never see an unloaded store. Values stay as strings in a
 * Properties object and are converted by StringUtils.transStringToSafe on each call.
 */
package com.tencent.pandora.srp.cache;

import android.content.Context;
import android.graphics.PointF;

import com.tencent.pandora.srp.util.SRCommon;
import com.tencent.pandora.srp.util.StringUtils;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class DefaultSettings {
  private static final String TAG = "PSR DefaultSettings";

  private static final DefaultSettings mInstance = new DefaultSettings();

  public static DefaultSettings getInstance() {
    return mInstance;
  }

  private static final String RECORD_CONFIG_FILE_NAME = "record_config.cfg";
  private Properties mAssetProperties;
  private Context mContext;
  /**
   * Volatile so that the unlocked check in init sees a store published by another thread.
   */
  private volatile boolean isInit;

  /**
   * Double-checked: the first test skips the lock once loading is done, and the second stops a
   * thread that waited on the lock from loading again. SRCommon must already hold a context on the
   * first call, because a null one fails at getApplicationContext.
   */
  public void init() {
    if (isInit) return;
    if (mContext == null) mContext = SRCommon.getContext();
    synchronized (this) {
      if (isInit) return;
      loadAssetProperties(mContext.getApplicationContext());
      // Set even when loading failed, so a missing or unreadable file is never retried.
      isInit = true;
    }
  }

  private void loadAssetProperties(Context context) {
    // The Properties object is created before the file is opened, so after a failed load, lookups
    // find nothing instead of hitting null.
    mAssetProperties = new Properties();
    InputStream inputStream = null;
    try {
      inputStream = context.getAssets().open(RECORD_CONFIG_FILE_NAME);
      // Read as UTF-8 text. Closing the stream in finally releases the asset whether or not the
      // load succeeded.
      mAssetProperties.load(new InputStreamReader(inputStream, "UTF-8"));
    } catch (Exception ex) {
      LogUtil.e(TAG, "load asset properties failed: " + ex);
      ex.printStackTrace();
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception ex) {
          LogUtil.e(TAG, "load asset properties close failed: " + ex);
        }
      }
    }
  }

  public String getProperty(String propertyName) {
    init();
    return getProperty(propertyName, "");
  }

  /**
   * Returns null, not defaultValue, if called before any load, because this overload does not call
   * init itself. A key absent from the file is logged at info level and answered with
   * defaultValue.
   */
  public String getProperty(String propertyName, String defaultValue) {
    if (mAssetProperties == null) {
      return null;
    }
    String property = mAssetProperties.getProperty(propertyName);
    if (null == property) {
      property = mAssetProperties.getProperty(propertyName);
      LogUtil.i(TAG, "try read from assets debug config: [" + propertyName + "=" + property + "]");
    }
    return property != null ? property : defaultValue;
  }

  /**
   * Fetches the raw string through the initializing overload, where an absent key comes back as an
   * empty string, and hands it to transStringToSafe together with defaultValue.
   */
  public int getProperty(String propertyName, int defaultValue) {
    return StringUtils.transStringToSafe(getProperty(propertyName), defaultValue);
  }

  public boolean getProperty(String propertyName, boolean defaultValue) {
    return StringUtils.transStringToSafe(getProperty(propertyName), defaultValue);
  }

  public PointF getDefaultManualRecorderPosition() {
    String xStr = getProperty("x");
    String yStr = getProperty("y");
    float x = StringUtils.transStringToSafe(xStr, 0.0f);
    float y = StringUtils.transStringToSafe(yStr, 0.0f);
    // y is flipped: a stored y of 0.2 gives a point y of 0.8.
    return new PointF(x, 1f - y);
  }

  // 是否展示强制停止录制的提示，配置值为 1 时展示
  private static final String showForceStopRecordWarn = "ShowForceStopRecordWarn";

  public boolean isShowForceStopRecordWarn() {
    // Passes 1 as the fallback, unlike the boolean flags below, whose fallback is false.
    return 1 == StringUtils.transStringToSafe(getProperty(showForceStopRecordWarn), 1);
  }

  private static final String KEY_SUPPORTED_ORIENTATION = "SupportedOrientation";
  public static final int ORIENTATION_PORTRAIT = 1;
  public static final int ORIENTATION_LANDSCAPE = 2;

  /**
   * 获取游戏支持的屏幕方向
   * 1-竖屏 2-横屏
   */
  public int getSupportedOrientation(int defaultValue) {
    // Returns the configured number as it is; it is not checked against ORIENTATION_PORTRAIT or
    // ORIENTATION_LANDSCAPE.
    return getProperty(KEY_SUPPORTED_ORIENTATION, defaultValue);
  }

  /**
   * 是否支持游戏内音乐
   */
  private static final String KEY_SUPPORTED_MUSIC_IN_GAME = "IsSupportGameInnerMusic";

  public boolean getSupportMusicInGame() {
    return getProperty(KEY_SUPPORTED_MUSIC_IN_GAME, false);
  }

  /**
   * 游戏内音乐混音引擎
   */
  private static final String KEY_MUSIC_ENGINE_IN_GAME = "GameInnerMusicEngine";

  public String getMusicEngineInGame() {
    return getProperty(KEY_MUSIC_ENGINE_IN_GAME);
  }

  /**
   * BGM 音频采集通道
   */
  private static final String KEY_BGM_AUDIO_COUNT = "BgmAudioCount";

  public int getBGMAudioCount(int defaultValue) {
    return getProperty(KEY_BGM_AUDIO_COUNT, defaultValue);
  }

  /**
   * 录屏过程中是否启动 QT 录制
   */
  private static final String KEY_COMPAT_QT = "CompatQTRecorder";

  public boolean getCompatQT() {
    return getProperty(KEY_COMPAT_QT, false);
  }

  /**
   * 免录屏权限录制的最短时间
   */
  private static final String KEY_FREE_RECORD_MIN_DURATION = "FreeRecordMinDuration";

  public int getFreeRecordMinDuration(int defaultValue) {
    int duration = getProperty(KEY_FREE_RECORD_MIN_DURATION, defaultValue);
    // Non-positive values are replaced: a stored 0 with defaultValue 5 returns 5.
    return duration > 0 ? duration : defaultValue;
  }

  /**
   * Unity 下主线程的延迟时间
   */
  private static final String KEY_DELAY_MAIN_THREAD = "DelayMainThreadOnUnity";

  public int getDelayTimeOnUnity() {
    return getProperty(KEY_DELAY_MAIN_THREAD, 0);
  }

  /**
   * 是否可复用录屏权限
   */
  private static final String KEY_Reuse_SR_Permission = "ReuseScreenRecordPermission";

  public boolean getReuseScreenRecordPermission() {
    return getProperty(KEY_Reuse_SR_Permission, false);
  }

  // 码率配置
  private static final String KEY_HIGHEST_BITRATE = "HighestBitrate";
  private static final String KEY_NORMAL_BITRATE = "NormalBitrate";
  private static final String KEY_LOW_BITRATE = "LowBitrate";

  /**
   * All three bitrate getters pass 0 as the fallback.
   */
  public int getHighBitRate() {
    return getProperty(KEY_HIGHEST_BITRATE, 0);
  }

  public int getNormalBitRate() {
    return getProperty(KEY_NORMAL_BITRATE, 0);
  }

  public int getLowBitRate() {
    return getProperty(KEY_LOW_BITRATE, 0);
  }
}
