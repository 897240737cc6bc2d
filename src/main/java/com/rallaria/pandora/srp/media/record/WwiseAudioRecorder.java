/*
 * Supplies already-mixed game audio by forwarding every call to the MMCodecSdk singleton rather
 * than to an Android input device. init asks the SDK for a three-value format of channel count,
 * sample rate and bits per sample, falls back to 2 channels at 48 kHz and 16 bits when any value
 * is zero, and always reports success. start, stop and release map onto the SDK's StartRecord and
 * StopRecord. Only the ByteBuffer read returns data; the byte-array read always returns 0.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.AudioFormat;

import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

/**
 *@brief 录制audio mix后的数据
 */

public class WwiseAudioRecorder implements AudioRecorder {
    private static final String TAG = "PSR WwiseAudioRecorder";

    private static final boolean DEBUG = false;

    private static final int DEFAULT_BIT_RATE = 128000;
    private static final int DEFAULT_CHANNEL_COUNT = 2;
    private static final int DEFAULT_SAMPLE_RATE = 48000;    // 48kHZ
    public static final int DEFAULT_BITS_PER_SAMPLE = 16;
    private static final int DEFAULT_CHANNEL_MASK = AudioFormat.CHANNEL_IN_LEFT | AudioFormat.CHANNEL_IN_RIGHT;
    /**
     * Used only when the SDK reports 0 samples per frame.
     */
    public static final int DEFAULT_SAMPLES_PER_FRAME = 4096; //byte

    private int mChannelCount = DEFAULT_CHANNEL_COUNT;
    private int mChannelMask = DEFAULT_CHANNEL_MASK;

    private int mSampleRate = DEFAULT_SAMPLE_RATE;
    private int mBitsPerSample = DEFAULT_BITS_PER_SAMPLE;

    /**
     * 获取通道数
     * @return channel count
     */
    @Override
    public int getChannelCount() {
        return mChannelCount;
    }

    /**
     * 获取通道掩码
     * @return channel mask
     */
    @Override
    public int getChannelMask() {
        return mChannelMask;
    }

    /**
     * 获取音频采样率
     * @return sample rate
     */
    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * 获取PCM音频流一帧的字节数
     * @return bytes per frame
     */
    @Override
    public int getSamplesPerFrame() {
        // Converts the SDK's sample count to bytes, so the result is a byte count despite the
        // method name: 1024 samples * 16 / 8 * 2 channels = 4096 bytes.
        int samplesPerFrames = MMCodecSdk.getInstance().GetAudioSamplesPerFrame();
        if (samplesPerFrames != 0) {
            return samplesPerFrames * mBitsPerSample / 8 * mChannelCount;
        } else {
            return DEFAULT_SAMPLES_PER_FRAME;
        }
    }

    /**
     * 获取每个采样点占用位数
     * @return bits per sample
     */
    @Override
    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    /**
     * 初始化录制器
     * @return true:录制器可用 false:不可用
     */
    @Override
    public boolean init() {
        int[] configs = MMCodecSdk.getInstance().GetAudioConfig();
        // Anything other than exactly three entries leaves the current fields untouched, which are
        // the defaults unless an earlier init changed them.
        if (configs != null && configs.length == 3) {
            // A single zero entry discards the whole configuration and restores all four defaults.
            if (hasZeroValue(configs)) {
                mChannelCount = DEFAULT_CHANNEL_COUNT;
                mChannelMask = DEFAULT_CHANNEL_MASK;
                mSampleRate = DEFAULT_SAMPLE_RATE;
                mBitsPerSample = DEFAULT_BITS_PER_SAMPLE;
            } else {
                mChannelCount = configs[0];
                // A channel count other than 1 or 2 is still stored, but the mask keeps its
                // previous value.
                if (mChannelCount == 2) {
                    mChannelMask = AudioFormat.CHANNEL_IN_LEFT | AudioFormat.CHANNEL_IN_RIGHT;
                } else if (mChannelCount == 1) {
                    mChannelMask = AudioFormat.CHANNEL_IN_MONO;
                }
                mSampleRate = configs[1];
                // Non-zero rates and bit depths are taken as given without range checks.
                mBitsPerSample = configs[2];
            }
            LogUtil.i(TAG, "init channel_count:" + mChannelCount + ", mask:"
                    + mChannelMask + ",rate:" + mSampleRate + ",bits:" + mBitsPerSample);
        }

        // Success is reported even when the SDK returned no usable configuration, so the caller
        // always starts an audio encoder with this recorder.
        return true;
    }

    /**
     * Returns true on the first zero entry; a null array counts as having no zeros.
     */
    private boolean hasZeroValue(int[] audioConfigs) {
        if (audioConfigs == null) {
            return false;
        }

        for (int i = 0; i < audioConfigs.length; i++) {
            if (audioConfigs[i] == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void start() {
        MMCodecSdk.getInstance().StartRecord();
    }

    @Override
    public void stop() {
        MMCodecSdk.getInstance().StopRecord();
    }

    @Override
    public void release() {
        // Release does the same as stop and calls StopRecord.
        MMCodecSdk.getInstance().StopRecord();
    }

    /**
     * 读取数据
     * @param audioBuffer 传入的数据
     * @param size        长度
     * @return 返回长度
     */
    @Override
    public int read(ByteBuffer audioBuffer, int size) {
        int recordSize = MMCodecSdk.getInstance().ReadAudioData(audioBuffer, size);
        // Zero and negative results from the SDK are both reported as 0 bytes read.
        if (recordSize > 0) {
            return recordSize;
        } else {
            return 0;
        }
    }

    /**
     * 读取音频数据
     * @param audioBuffer 数据存放
     * @param offset 偏移
     * @param size 长度
     * @return 返回数据长度
     */
    @Override
    public int read(byte[] audioBuffer, int offset, int size) {
        // This variant never reads data and always returns 0.
        return 0;
    }

    /**
     * 获取码率大小
     * @return bit rate
     */
    @Override
    public int getBitRate() {
        return DEFAULT_BIT_RATE;
    }
}
