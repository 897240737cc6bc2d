/*
 * Computes an even-sized capture resolution for a quality level, fitted to the device screen. The
 * level fixes the short side (540, 720 or 1080, else 360). The long side follows the screen's
 * aspect ratio, and a user setting decides which axis gets which. Levels whose size exceeds the
 * screen step down one at a time. The second constructor takes explicit sizes and skips all of
 * this.
 */
package com.tencent.pandora.srp.media.info;

import android.graphics.Point;

import com.tencent.pandora.srp.cache.UserSettings;
import com.tencent.pandora.srp.util.DisplayUtil;
import com.tencent.pandora.srp.util.SRCommon;
import com.tencent.pandora.srp.util.log.LogUtil;

public class VideoQuality {

    private String TAG = "PSR VideoQuality";

    public static final int QUALITY_LOW_VALUE = 0x01;

    public static final int QUALITY_MID_VALUE = 0x02;

    public static final int QUALITY_HIGH_VALUE = 0x03;

    public int mVideoWidth;

    public int mVideoHeight;

    public int mType;

    private int mScreenWidth;

    private int mScreenHeight;

    public VideoQuality(int type) {
        Point screenSize = DisplayUtil.getScreenRealMetrics(SRCommon.getContext());
        mScreenWidth = screenSize.x;
        mScreenHeight = screenSize.y;
        mType = type;
        //去奇取偶
        LogUtil.i(TAG, "mType:" + type + ",ScreenWidth:" + mScreenWidth + ",ScreenHeight:" + mScreenHeight);
        // Example: on a 720x1280 screen with the stored setting equal to 1, level 3 gives
        // 1080x1920, which is too large, so level 2 gives 720x1280, which fits.
        Point video = compareQuality(type);
        // Odd sizes are cut by one, e.g. 1217 becomes 1216; even sizes pass unchanged.
        mVideoWidth = isOdd(video.x) ? video.x - 1 : video.x;
        mVideoHeight = isOdd(video.y) ? video.y - 1 : video.y;
    }

    public VideoQuality(int videoWidth, int videoHeight, int type) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mType = type;
    }

    /**
     * Steps down one level while the candidate exceeds the screen on either side. Below
     * QUALITY_LOW_VALUE, createQuality falls back to width 360, which is returned as is.
     */
    private Point compareQuality(int type) {
        Point video = createQuality(type);
        if (type >= QUALITY_LOW_VALUE && (video.x > mScreenWidth || video.y > mScreenHeight)) {
            return compareQuality(--type);
        } else {
            return video;
        }
    }

    private Point createQuality(int type) {
        Point quality;
        int width;
        int height;
        switch (type) {
            case QUALITY_LOW_VALUE:
                width = 540;
                break;
            case QUALITY_MID_VALUE:
                width = 720;
                break;
            case QUALITY_HIGH_VALUE:
                width = 1080;
                break;
            default:
                width = 360;
                LogUtil.e(TAG, "Unexpected VideoQuality mType!");
                break;
        }
        //按屏幕宽高比计算长边
        int shorter = Math.min(mScreenWidth, mScreenHeight);
        int longer = Math.max(mScreenWidth, mScreenHeight);
        // Scales the level width by the screen ratio with integer division: screen 1080x2340 at
        // width 720 gives 2340*720/1080 = 1560.
        int length = longer * width / shorter;
        // A stored 1 puts the level width on x and the derived length on y; any other value,
        // including the default 2, swaps them.
        boolean isPortrait = 1 == UserSettings.getInt(100022, 2);
        if (isPortrait) {
            height = length;
            quality = new Point(width, height);
        } else {
            quality = new Point(length, width);
        }
        LogUtil.d(TAG, "createQuality mType:" + type + ",width:" + quality.x + ",height:" + quality.y);
        return quality;
    }

    public static String getQualityByType(int type) {
        // Builds a full screen-fitted quality only to format it, e.g. "720*1560".
        VideoQuality vq = new VideoQuality(type);
        return vq.mVideoWidth + "*" + vq.mVideoHeight;
    }

    @Override
    public String toString() {
        return "VideoQuality{" +
                "mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mType=" + mType +
                '}';
    }

    private boolean isOdd(int num) {
        return (num & 1) != 0;
    }

}
