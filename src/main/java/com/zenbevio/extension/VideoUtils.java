/*
 * Checks whether the device's decoders can play a media file packaged in the app assets.
 * isSupportPlayback opens the asset through a MediaExtractor and walks its tracks. For each video
 * track it asks the decoder the platform picks for that MIME type whether the track's width,
 * height and frame rate are supported; for each audio track it asks whether the sample rate is.
 * The first unsupported track ends the scan with 0, any thrown error gives -1, and the extractor
 * and asset descriptor are released on every path after they are opened.
 */
package com.zenbevio.extension;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

/**
 * <p>
 * This utility class provides methods that can help use detect whether video file
 * support multimedia codec or not.
 * </p>
 */
public class VideoUtils {
    /**
     * Log tag shared by every message this class writes.
     */
    private final static String TAG = "SP_VideoUtil";

    /**
     * This method can tell if video file support multimedia codec or not.
     * @param context context used to open the asset
     * @param assetsFile path of the media file inside the app assets
     * @return 1 if all video and audio tracks are supported, 0 if one is not, -1 on illegal parameters or error
     */
    public static int isSupportPlayback(Context context, String assetsFile) {
        // Bad arguments are rejected before anything is opened, so there is nothing to release on
        // this path.
        if (null == context || TextUtils.isEmpty(assetsFile)) {
            Log.w(TAG, "Illegal parameter " + "context:" + context + " assertFile:" + assetsFile);
            return -1;
        }
        Log.d(TAG, "assetsFile:" + assetsFile);
        MediaExtractor mediaExtractor = null;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            mediaExtractor = new MediaExtractor();
            // The descriptor points into the packaged file, so the start offset and length are
            // passed on to limit the extractor to this asset's bytes; openFd throws for compressed
            // assets, which ends in the catch with -1.
            assetFileDescriptor = context.getAssets().openFd(assetsFile);
            mediaExtractor.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            int trackCount = mediaExtractor.getTrackCount();
            // Tracks whose MIME type starts with neither video/ nor audio/ are skipped and do not
            // affect the result.
            for (int i = 0;i < trackCount; ++i) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String encodeType = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(encodeType) && encodeType.startsWith("video/") ) {
                    // MediaFormat.getInteger throws when a key is absent, so a video track without
                    // width, height or frame rate yields -1 rather than 0.
                    int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    int frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    // The decoder is created only to learn which codec component serves this MIME
                    // type, and it is released as soon as its info is read, so capabilities are
                    // queried without holding the codec.
                    MediaCodec mediaCodec = MediaCodec.createDecoderByType(encodeType);
                    MediaCodecInfo mediaCodecInfo;
                    try {
                        mediaCodecInfo = mediaCodec.getCodecInfo();
                    } finally {
                        mediaCodec.release();
                    }
                    MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(encodeType);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
                    // For example, a 3840x2160 track at 60 fps on a decoder that tops out at
                    // 1920x1080 gives false, and the method returns 0 without checking the
                    // remaining tracks.
                    boolean videoSupport = videoCapabilities.areSizeAndRateSupported(width, height, frameRate);
                    Log.d(TAG, "mime:" + encodeType + " width:" + width + " height:" + height + " frameRate:" + frameRate + " videoSupport:" + videoSupport);
                    if (!videoSupport) {
                        return 0;
                    }
                } else if (!TextUtils.isEmpty(encodeType) && encodeType.startsWith("audio/") ) {
                    int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    MediaCodec mediaCodec = MediaCodec.createDecoderByType(encodeType);
                    MediaCodecInfo mediaCodecInfo;
                    try {
                        mediaCodecInfo = mediaCodec.getCodecInfo();
                    } finally {
                        mediaCodec.release();
                    }
                    MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(encodeType);
                    MediaCodecInfo.AudioCapabilities audioCapabilities = codecCapabilities.getAudioCapabilities();
                    // Only the sample rate is checked for audio; channel count and bitrate play no
                    // part.
                    boolean audioSupport = audioCapabilities.isSampleRateSupported(sampleRate);
                    Log.d(TAG, "mime:" + encodeType + " sampleRate:" + sampleRate + " audioSupport:" + audioSupport);
                    if (!audioSupport) {
                        return 0;
                    }
                }
            }
        } catch (Throwable e){
            Log.e(TAG, "" + e);
            e.printStackTrace();
            return -1;
        } finally {
            // Runs on every exit, including the early returns of 0 from inside the loop.
            if (mediaExtractor != null) {
                mediaExtractor.release();
            }
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when every audio and video track passed, which includes a file with no tracks at
        // all.
        return 1;
    }
}
