/*
 * Shared setup for surface-input video encoders: holds output size and bit rate, finds an encoder
 * that accepts surface input for a MIME type, configures a MediaCodec and returns its input
 * surface. A subclass calls prepareSurfaceEncoder, starts the codec and renders into the returned
 * surface. signalEndOfInputStream ends input and sets mIsEOS, which the subclass's capture loop
 * watches.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

public abstract class MediaVideoEncoderBase extends MediaEncoder {
    private static final boolean DEBUG = false;
    private static final String TAG = "PSR MediaVideoEncoderBase";

    /**
     * Bits per pixel per frame used by calcBitRate.
     */
    private static final float BPP = 0.25f;                // 比特因子 0.25

    protected final int mBitRate;

    protected final int mWidth;
    protected final int mHeight;

    public MediaVideoEncoderBase(final MediaMuxerWrapper muxer, final MediaEncoderListener listener,
                                 final int width, final int height, final int bitRate) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
    }

    /**
     * Only surface input counts as a usable color format.
     */
    protected static int[] recognizedFormats;
    static {
        recognizedFormats = new int[] {
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
        };
    }

    /**
     * Resets track, end-of-stream and muxer state before configuring a new codec.
     */
    protected Surface prepareSurfaceEncoder(String mine_tye, int default_frame_rate) throws IOException{
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;
        // Only an encoder offering surface input qualifies; with none, this throws
        // IllegalArgumentException.
        final MediaCodecInfo videoCodecInfo = selectVideoCodec(mine_tye);
        if (videoCodecInfo == null) {
            throw new IllegalArgumentException("Unable to find an appropriate codec for " + mine_tye);
        }

        // The local bitRate holds the frame rate from settings, defaulting to the argument.
        int bitRate = UserSettings.getInt(100025, default_frame_rate);

        final MediaFormat format = MediaFormat.createVideoFormat(mine_tye, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bit rate comes from the constructor, not from calcBitRate.
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, bitRate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The max-fps key is set only on Android 10 and later.
            format.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, (float) bitRate);
        }

        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 关键帧间隔1秒
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR); // 可变码率

        mMediaCodec = MediaCodec.createEncoderByType(mine_tye);
        // A setting, default true, turns on constant-quality mode and the High profile when the
        // codec supports them.
        if(UserSettings.getBoolean(100024, true)){
            MediaCodecInfo.CodecCapabilities cap = mMediaCodec.getCodecInfo().getCapabilitiesForType(mine_tye);
            MediaCodecInfo.EncoderCapabilities ecap = cap.getEncoderCapabilities();
            if(ecap.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)){
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ); // 恒定质量
                // Quality is set to the top of the encoder's supported range.
                format.setInteger(MediaFormat.KEY_QUALITY, ecap.getQualityRange().getUpper());

            }
            // The first High-profile entry supplies the level.
            for(MediaCodecInfo.CodecProfileLevel prof:cap.profileLevels){
                if(prof.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh){
                    format.setInteger(MediaFormat.KEY_LEVEL, prof.level);
                    format.setInteger(MediaFormat.KEY_PROFILE, prof.profile);
                    break;
                }
            }
        }

        LogUtil.i(TAG, "format: " + format);
        // createInputSurface must follow configure and precede start; the caller starts the codec.
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return mMediaCodec.createInputSurface();
    }

    /**
     * 根据比特因子和屏幕的帧率计算编码器的比特率
     * @param frame_rate
     */
    protected int calcBitRate(int frame_rate) {
        // Example: 0.25 * 30 * 1280 * 720 = 6,912,000 bits/s, logged as 6.59 after dividing by
        // 1024 twice.
        final int bitrate = (int)(BPP * frame_rate * mWidth * mHeight);
        LogUtil.i(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }

    /**
     * Returns the first encoder, in codec-list order, whose MIME type matches case-insensitively
     * and that offers a recognized color format; null if none.
     */
    protected  static final MediaCodecInfo selectVideoCodec(final String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    if(selectColorFormat(codecInfo, mimeType) > 0){
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = null;
        int result = 0;
        try {
            // Priority is raised around the capability query and reset to normal afterwards, not
            // to the thread's earlier priority.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            capabilities = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        // Takes the first recognized format; 0 means none was found.
        for (int i = 0; i < capabilities.colorFormats.length && result == 0; i++) {
            int colorFormat = capabilities.colorFormats[i];
            if (isRecognizedVideoFormat(colorFormat)) {
                result = colorFormat;
            }
        }
        if (result == 0)
            LogUtil.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return result;
    }

    protected static final boolean isRecognizedVideoFormat(final int colorFormat) {
        // A null table is treated as empty.
        final int n = recognizedFormats != null ? recognizedFormats.length : 0;
        for (int i = 0; i < n; i++) {
            if (recognizedFormats[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void signalEndOfInputStream() {
        // signalEndOfInputStream is only available for video encoding with surface
        // and equivalent sending a empty buffer with MediaCodec.BUFFER_FLAG_END_OF_STREAM flag.
        mMediaCodec.signalEndOfInputStream();
        // Setting mIsEOS stops the subclass's frame-notify loop.
        mIsEOS = true;
    }
}
