/*
 * AudioRecorder that pulls audio from the native SDK. init() asks MMCodecSdk for channel count,
 * sample rate and bit depth, and keeps stereo 48 kHz 16-bit when the answer is missing or contains
 * a zero. The getters report that format, getSamplesPerFrame() converts the native per-frame
 * sample count into bytes, and read(ByteBuffer, int) copies data out through ReadAudioData. stop()
 * and release() have nothing to free.
 */
package com.tencent.pandora.srp.media.record;

import android.media.AudioFormat;

import com.tencent.pandora.srp.sdk.MMCodecSdk;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

public class WwiseAudioRecorder implements AudioRecorder {
    public final static int DEFAULT_SAMPLES_PER_FRAME = 1024 * 4;
    public final static int DEFAULT_BITS_PER_SAMPLE = 16;
    private static final int DEFAULT_BIT_RATE = 128000;
    private static final int DEFAULT_CHANNEL_COUNT = 2;
    private static final int DEFAULT_CHANNEL_MASK = AudioFormat.CHANNEL_IN_STEREO;
    private static final int DEFAULT_SAMPLE_RATE = 48000;
    private static final String TAG = "PSR WwiseAudioRecorder";
    private static final boolean DEBUG = false;

    private int mChannelCount = DEFAULT_CHANNEL_COUNT;
    private int mChannelMask = DEFAULT_CHANNEL_MASK;
    private int mSampleRate = DEFAULT_SAMPLE_RATE;
    private int mBitsPerSample = DEFAULT_BITS_PER_SAMPLE;


    public WwiseAudioRecorder() {
    }

    @Override
    public int getChannelCount() {
        return mChannelCount;
    }

    @Override
    public int getChannelMask() {
        return mChannelMask;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    public int getSamplesPerFrame() {
        int ret = MMCodecSdk.getInstance().GetAudioSamplesPerFrame();
        // The result is bytes per frame: 1024 samples at 16 bits in 2 channels gives 1024*16/8*2 =
        // 4096. A zero native count returns the 4096 default directly.
        return ret != 0 ? ret * mBitsPerSample / 8 * mChannelCount : DEFAULT_SAMPLES_PER_FRAME;
    }

    @Override
    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    @Override
    public boolean init() {
        int[] audioConfig = MMCodecSdk.getInstance().GetAudioConfig();
        if (null == audioConfig || audioConfig.length != 3) {
            // keep the defaults
        } else {
            // Any zero entry resets all four values to the defaults, so native and default values
            // are never mixed.
            if (hasZeroValue(audioConfig)) {
                mChannelCount = DEFAULT_CHANNEL_COUNT;
                mChannelMask = DEFAULT_CHANNEL_MASK;
                mSampleRate = DEFAULT_SAMPLE_RATE;
                mBitsPerSample = DEFAULT_BITS_PER_SAMPLE;

            } else {
                mChannelCount = audioConfig[0];
                // Only counts of 1 and 2 map to a mask. Any other count keeps the previous mask,
                // which is stereo unless changed earlier.
                mChannelMask = (mChannelCount == 2 ?
                        AudioFormat.CHANNEL_IN_STEREO
                        : (mChannelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : mChannelMask));
                mSampleRate = audioConfig[1];
                mBitsPerSample = audioConfig[2];
            }

            LogUtil.i(TAG, "init channel_count:" + mChannelCount
                    + ", mask:" + mChannelMask + ",rate:" + mSampleRate + ",bits:" + mBitsPerSample);
        }

        // Reports success whatever the native answer was.
        return true;
    }

    /**
     * A null array counts as having no zero, and the scan stops at the first zero found.
     */
    private boolean hasZeroValue(int[] array) {
        boolean ret = false;
        if (null == array) {
            return ret;
        }

        for (int idx = 0; idx < array.length; idx++) {
            if (0 == array[idx]) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public int read(ByteBuffer byteBuffer, int size) {
        int result = MMCodecSdk.getInstance().ReadAudioData(byteBuffer, size);
        // Negative native results become 0, so callers see errors and empty reads the same way, as
        // no data.
        return result > 0 ? result : 0;
    }

    @Override
    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Audio arrives only through the ByteBuffer overload; this one always reports zero bytes.
        return 0;
    }

    @Override
    public int getBitRate() {
        return DEFAULT_BIT_RATE;
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }
}
