/*
 * Picks an encoding bitrate for a quality level and formats codec SDK media info as a
 * pipe-separated string. getBitRate tries a per-level user value, then a default setting, then a
 * built-in constant.
 */
package com.rallaria.pandora.srp.media.info;

import android.util.Log;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.sdk.MMCodecSdk;

public class MediaInfo {

    public static final String TAG = "PSR MediaInfo";

    public static final int LOW_DEFINITION = 1;

    public static final int STANDARD_DEFINITION = 2;

    public static final int HIGH_DEFINITION = 3;

    /**
     * 低视频声音码率,默认值 - 1200Kb | 1.2M
     */
    public static int LOW_BITRATE = 1200000;

    /**
     * 标清视频声音码率,默认值 - 2500Kb | 2.5M
     */
    public static int MID_BITRATE = 2500000;

    /**
     * 高清视频声音码率,默认值 - 4000Kb | 4M
     */
    public static int HIGH_BITRATE = 4000000;

    /**
     * 帧率
     */
    public static int DEFAULT_FRAMERATE = 15;

    /**
     * 根据当前选择的画质类型返回对应码率
     *
     * @return int 类型返回值，码率
     */
    public static int getBitRate(int sel) {
        // A bitrate set through setVideoBitrate for this selection comes first.
        int userBitRate = UserSettings.getInt(UserSettings.KEY_CST_BITRATE + sel, 0);
        // Only a positive stored value wins; the lookup default is 0, so an unset key falls
        // through to the defaults.
        if (userBitRate > 0) {
            return userBitRate;
        }
        switch (sel) {
            case LOW_DEFINITION:
                int bitRate = DefaultSettings.getInstance().getLowBitRate(0);
                // A default setting of 0 means none is configured, so the static constant is used;
                // the same rule holds for the two cases below.
                return 0 == bitRate ? LOW_BITRATE : bitRate;
            case STANDARD_DEFINITION:
                bitRate = DefaultSettings.getInstance().getNormalBitRate(0);
                return 0 == bitRate ? MID_BITRATE : bitRate;
            case HIGH_DEFINITION:
                bitRate = DefaultSettings.getInstance().getHighBitRate(0);
                return 0 == bitRate ? HIGH_BITRATE : bitRate;
            default:
        }
        // Any other selection, such as 0 or 4, gets HIGH_BITRATE.
        return HIGH_BITRATE;
    }

    public static String getMediaInfo(String path) {
        float[] info = MMCodecSdk.getInstance().GetMediaInfo(path);
        StringBuffer buffer = new StringBuffer();
        for (float item : info) {
            buffer.append(item);
            buffer.append("|");
        }
        String mediaInfoStr;
        int len = buffer.length();
        // Drops the trailing separator: values 1.0 and 2.5 build "1.0|2.5|" and return "1.0|2.5";
        // an empty array leaves an empty string.
        if (len > 1) {
            mediaInfoStr = buffer.substring(0, len - 1);
        } else {
            mediaInfoStr = buffer.toString();
        }
        Log.i(TAG, "mediaInfoStr:" + mediaInfoStr);
        return mediaInfoStr;
    }
}
