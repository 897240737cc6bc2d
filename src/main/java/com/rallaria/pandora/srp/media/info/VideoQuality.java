/*
 * Picks a recording video size from a quality tier, the real screen size and the largest width and
 * height the device's AVC encoder reports. The main constructor reads the screen size and lets
 * getCodecVideoCapability lower the encoder limits. It then has compareQuality take the tier's
 * size from createQuality and drop one tier at a time while that size exceeds a screen or encoder
 * limit. The result is rounded down to multiples of 4, and getQualityByType formats it as
 * "width*height".
 */
package com.rallaria.pandora.srp.media.info;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.DisplayUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class VideoQuality {
    private String TAG = "PSR VideoQuality";
    public static final int QUALITY_LOW_VALUE = 1;
    public static final int QUALITY_MID_VALUE = 2;
    public static final int QUALITY_HIGH_VALUE = 3;
    public int mVideoWidth;
    public int mVideoHeight;
    /**
     * Tier asked for by the caller; the stored size may come from a lower tier.
     */
    public int mType;
    /** 手机屏幕实际尺寸 */
    private int mScreenWidth;
    private int mScreenHeight;
    /** 硬编最大支持宽高 */
    private int mMinMaxSupportWidth = Integer.MAX_VALUE;
    private int mMinMaxSupportHeight = Integer.MAX_VALUE;

    public VideoQuality(int type) {
        Point screen = DisplayUtil.getScreenRealMetrics(SRCommon.getContext());
        // Runs before the screen fields are set, so it takes the size as arguments; the fields
        // must be set before compareQuality because createQuality reads them.
        getCodecVideoCapability(screen.x, screen.y);
        mScreenWidth = screen.x;
        mScreenHeight = screen.y;
        mType = type;
        LogUtil.i(TAG, "mType:" + mType + ",ScreenWidth:" + mScreenWidth + ",ScreenHeight:" + mScreenHeight);

        Point result = compareQuality(type);
        // Clearing the two low bits rounds down to a multiple of 4, e.g. 1602 becomes 1600.
        mVideoWidth = (result.x >> 2) << 2;
        mVideoHeight = (result.y >> 2) << 2;
    }

    /**
     * Takes the size as given, with no screen or encoder check and no rounding.
     */
    public VideoQuality(int width, int height, int type) {
        mVideoWidth = width;
        mVideoHeight = height;
        mType = type;
    }

    /**
     * Example on a 2400x1080 screen: tier 3 with the fallback 1080 gives 2400x1080, which fits the
     * screen, but an encoder upper width of 1920 sends it to tier 2, giving 1600x720. Value 0 uses
     * the default case, and once value - 1 is negative the oversized size is returned as it is.
     */
    private Point compareQuality(int value) {
        Point result = createQuality(value);
        if (result.x > mMinMaxSupportWidth || result.y > mMinMaxSupportHeight || result.x > mScreenWidth || result.y > mScreenHeight) {
            if (value - 1 < 0) {
                LogUtil.e(TAG, "It's supposed to be landscape, but it looks like it's portrait,  maybe there's something wrong with the video！！！");
                return result;
            }
            return compareQuality(value - 1);
        }

        return result;
    }

    /**
     * The tier value is the short video edge, and the long edge keeps the screen ratio by integer
     * division, e.g. 720 on a 2400x1080 screen gives 2400 * 720 / 1080 = 1600. Which edge is the
     * width depends on whether setting 100022 reads 1; a zero screen dimension makes the division
     * throw.
     */
    private Point createQuality(int value) {
        int min;
        switch (value) {
            case QUALITY_LOW_VALUE:
                min = UserSettings.getInt(101101, 540);
                break;
            case QUALITY_MID_VALUE:
                min = UserSettings.getInt(101102, 720);
                break;
            case QUALITY_HIGH_VALUE:
                min = UserSettings.getInt(101103, 1080);
                break;
            default:
                min = UserSettings.getInt(101100, 360);
                LogUtil.e(TAG, "Unexpected VideoQuality mType!");
                break;
        }

        int width;
        int height;
        height = Math.min(mScreenWidth, mScreenHeight);
        width = Math.max(mScreenWidth, mScreenHeight);

        int videoWidth = 0, videoHeight = 0;
        if (UserSettings.getInt(100022, 2) == 1) {
            videoWidth = min;
            videoHeight = width * min / height;
        } else {
            videoHeight = min;
            videoWidth = width * min / height;
        }
        Point result = new Point(videoWidth, videoHeight);
        LogUtil.d(TAG, "createQuality mType:" + value + ",width:" + result.x + ",height:" + result.y);
        return result;
    }

    /**
     * Builds a full instance, encoder query included, just to format its size, e.g. "1600*720".
     */
    public static String getQualityByType(int mType) {
        VideoQuality temp = new VideoQuality(mType);
        return temp.mVideoWidth + "*" + temp.mVideoHeight;
    }

    /**
     * 根据编码器能力调整视频质量
     */
    private void getCodecVideoCapability(int screenWidth, int screenHeight) {
        // Creates an AVC encoder only to read the upper bounds of its supported widths and
        // heights, each lowering its own limit, and releases it in finally whether or not the
        // query worked.
        MediaCodec codec = null;
        try {
            // 编码器
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

            if (capabilities != null) {
                MediaCodecInfo.VideoCapabilities videoCaps = capabilities.getVideoCapabilities();
                int supportedWidth = videoCaps.getSupportedWidths().getUpper();
                int supportedHeight = videoCaps.getSupportedHeights().getUpper();
                // These checks only log; the limits are still applied below.
                if (supportedHeight < screenHeight) {
                    LogUtil.e(TAG, "supportedHeights : " + supportedHeight + " and current device height : " + screenHeight);
                }
                if (supportedWidth < screenWidth) {
                    LogUtil.e(TAG, "supportedWidths : " + supportedWidth + " and current device height : " + screenWidth);
                }
                if (mMinMaxSupportWidth > supportedWidth) mMinMaxSupportWidth = supportedWidth;
                if (mMinMaxSupportHeight > supportedHeight) mMinMaxSupportHeight = supportedHeight;
            }
        } catch (Exception e) {
            // keep the unrestricted limits when the encoder can't be queried
        } finally {
            if (codec != null) {
                codec.release();
            }
        }

        LogUtil.d(TAG, "mMinMaxSupportWidth = " + mMinMaxSupportWidth + ", mMinMaxSupportHeight = " + mMinMaxSupportHeight);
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

        if ((num & 0x1) == 0) {

            return false;
        } else {

            return true;
        }
    }

}
