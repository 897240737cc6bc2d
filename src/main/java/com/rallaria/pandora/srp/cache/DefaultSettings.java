/*
 * Reads record settings from the record_config.cfg asset into Properties once, on first use,
 * through a shared singleton. Typed getters look up a key and pass the caller's default along when
 * it is absent; int, float and boolean values are converted through StringUtils.transStringToSafe.
 */
package com.rallaria.pandora.srp.cache;

import android.content.Context;
import android.graphics.PointF;

import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.StringUtils;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class DefaultSettings {
    private static final String TAG = "PSR DefaultSettings";

    private static final String RECORD_CONFIG_FILE_NAME = "record_config.cfg";
    private static final String showForceStopRecordWarn = "ShowForceStopRecordWarn";

    private final static String KEY_SUPPORTED_MUSIC_IN_GAME = "IsSupportGameInnerMusic";
    private final static String KEY_MUSIC_ENGINE_IN_GAME = "GameInnerMusicEngine";
    private final static String KEY_BGM_AUDIO_COUNT = "BgmAudioCount";
    private final static String KEY_FREE_RECORD_MIN_DURATION = "FreeRecordMinDuration";
    private final static String KEY_HIGHEST_BITRATE = "HighestBitrate";
    private final static String KEY_NORMAL_BITRATE = "NormalBitrate";
    private final static String KEY_LOW_BITRATE = "LowBitrate";
    private final static String KEY_SUPPORTED_GALLERY = "IsSupportGallery";
    private final static String KEY_SUPPORTED_INTERRUPT = "IsSupportRecordPauseAndRestart";
    private final static String KEY_Reuse_SR_Permission = "ReuseScreenRecordPermission";
    private final static String KEY_ENABLE_MATER_MASK = "EnableWaterMask";

    /**
     * Created eagerly; its properties are loaded lazily by init.
     */
    private static final DefaultSettings mInstance = new DefaultSettings();
    /**
     * Volatile so the unlocked check in init sees a load finished by another thread.
     */
    private volatile boolean isInit = false;
    private Properties mAssetProperties;
    private Context mContext;

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public static DefaultSettings getInstance() {
        return mInstance;
    }

    /**
     * delay init
     */
    public void init() {
        // Double-checked: the fast path skips the lock, and the check inside the lock stops two
        // threads from both loading the asset.
        if (isInit) {
            return;
        }
        if (null == mContext) {
            mContext = SRCommon.getContext();
        }
        synchronized (this) {
            if (false == isInit) {
                loadAssetProperties(mContext.getApplicationContext());
                isInit = true;
            }
        }
    }

    private void loadAssetProperties(Context context) {
        // Created before the asset is opened, so a missing or unreadable file leaves an empty set
        // and every lookup falls back to its default.
        mAssetProperties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(RECORD_CONFIG_FILE_NAME);
            mAssetProperties.load(new InputStreamReader(inputStream, "UTF-8"));
        } catch (Exception e) {
            LogUtil.e(TAG, "load asset properties failed: " + e);
            e.printStackTrace();
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "load asset properties close failed: " + e);
            }
        }
    }

    /**
     * The only getter that calls init, and the int and boolean overloads go through it; a missing
     * key yields an empty string.
     */
    public String getProperty(String key) {
        init();
        return getProperty(key, "");
    }

    public String getProperty(String key, String defValue) {
        // If called before any init, this returns null rather than defValue.
        if (mAssetProperties == null) {
            return null;
        }
        String ret = mAssetProperties.getProperty(key);
        if (null == ret) {
            ret = mAssetProperties.getProperty(key);
            LogUtil.i(TAG, "try read from assets debug config: [" + key + "=" + ret + "]");
        }
        return ret == null ? defValue : ret;
    }

    /**
     * Goes through the one-argument getter, so a missing key reaches the converter as an empty
     * string.
     */
    public int getProperty(String key, int defValue) {
        return StringUtils.transStringToSafe(getProperty(key), defValue);
    }

    public boolean getProperty(String key, boolean defValue) {
        String intString = getProperty(key);
        // A missing or empty value returns defValue without conversion.
        if (null == intString || intString.isEmpty()) {
            return  defValue;
        } else {
            return StringUtils.transStringToSafe(intString, defValue);
        }
    }

    public PointF getDefaultManualRecorderPosition() {
        String strX = getProperty("x");
        String strY = getProperty("y");

        float x = StringUtils.transStringToSafe(strX, 0.0f);
        float y = StringUtils.transStringToSafe(strY, 0.0f);
        // Y is flipped, e.g. a stored y of 0.25 gives 0.75.
        return new PointF(x, 1 - y);
    }

    public boolean isShowForceStopRecordWarn() {
        String strValue = getProperty(showForceStopRecordWarn);
        // The warning shows unless the stored value converts to something other than 1; 1 is also
        // the fallback.
        int iValue = StringUtils.transStringToSafe(strValue, 1);
        return (iValue == 1) ? true : false;
    }

    public boolean getSupportMusicInGame() {
        return getProperty(KEY_SUPPORTED_MUSIC_IN_GAME, false);
    }

    public String getMusicEngineInGame() {
        return getProperty(KEY_MUSIC_ENGINE_IN_GAME);
    }

    public int getBGMAudioCount(int defCount) {
        return getProperty(KEY_BGM_AUDIO_COUNT, defCount);
    }

    public int getFreeRecordMinDuration(int defaultDuration) {
        int freeRecordMinDuration = getProperty(KEY_FREE_RECORD_MIN_DURATION, defaultDuration);
        // Zero or negative values fall back, e.g. a configured 0 with default 5 gives 5.
        if (freeRecordMinDuration <= 0)   // error case
        {
            freeRecordMinDuration = defaultDuration;
        }
        return freeRecordMinDuration;
    }

    public int getHighBitRate(int defBitRate) {
        return getProperty(KEY_HIGHEST_BITRATE, defBitRate);
    }

    public int getNormalBitRate(int defaultBitRate) {
        return getProperty(KEY_NORMAL_BITRATE, defaultBitRate);
    }

    public int getLowBitRate(int defaultBitRate){return getProperty(KEY_LOW_BITRATE, defaultBitRate);}

    public boolean getSupportGallery() {
        return getProperty(KEY_SUPPORTED_GALLERY, false);
    }

    public boolean getSupportInterrupt() {
        return getProperty(KEY_SUPPORTED_INTERRUPT, false);
    }

    public boolean getEnableWaterMask() {
        // Unlike the other flags, the water mask is on by default.
        return getProperty(KEY_ENABLE_MATER_MASK, true);
    }
}
