/*
 * Captures mono 16-bit PCM at 44100 Hz through Android's AudioRecord, trying a fixed list of input
 * sources in priority order until one initializes. init both creates and starts the recorder,
 * which is why start is empty, and it refuses outright when in-game music support is on. Reads
 * pass straight to AudioRecord and return 0 when no recorder exists. The format getters return
 * fixed constants that describe the captured stream to its consumer.
 */
package com.rallaria.pandora.srp.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

/**
 *@brief 使用android原生AudioRecord去录制麦克风的音频数据
 */
public class SystemAudioRecord implements AudioRecorder {
    private static final String TAG = "PSR SystemAudioRecord";

    private static final boolean DEBUG = true;

    /**
     * 录制音频资源配置 优先顺序从高到低
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    public static final int SAMPLES_PER_FRAME = 1024;    // AAC, bytes/frame/channel
    public static final int FRAMES_PER_BUFFER = 25; // AAC, frame/buffer/sec
    private static final int SAMPLE_RATE = 44100;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int BIT_RATE = 64000;
    private static final int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
    private static final int CHANNEL_COUNT = 1;

    private AudioRecord mAudioRecord;

    /**
     * 初始化录制器
     *
     * @return true:录制器可用 false:录制器不可用
     */
    @Override
    public boolean init() {
        // When in-game music support is on, this recorder reports itself unavailable, so the
        // caller falls back to its audio-failure path.
        boolean supportWwise = DefaultSettings.getInstance().getSupportMusicInGame();
        if (supportWwise) {
            return false;
        }
        try {
            final int min_buffer_size = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // Default buffer is 1024 * 25 = 25600 bytes; if the platform minimum is larger, say
            // 30000, it becomes ((30000 / 1024) + 1) * 1024 * 2 = 30 * 1024 * 2 = 61440 bytes.
            int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            if (buffer_size < min_buffer_size)
                buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;

            for (final int source : AUDIO_SOURCES) {
                try {
                    mAudioRecord = new AudioRecord(source, SAMPLE_RATE, CHANNEL_MASK, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
                    // A recorder that fails to initialize is released immediately and the loop
                    // moves on to the next source.
                    if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                } catch (final Exception e) {
                    mAudioRecord = null;
                }
                // The first source that yields an initialized recorder wins; the rest are not
                // tried.
                if (mAudioRecord != null) break;
            }

            if (mAudioRecord != null) {
                // Recording starts here rather than in start.
                mAudioRecord.startRecording();
                // 录制状态(STATE_RECORDING)
                if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    LogUtil.e(TAG, "audioRecord permission denied");
                    return false;
                }
                return true;
            }
        } catch (final Exception e) {
            LogUtil.e(TAG, "Init AudioCapture", e);
        }
        // Reached when every source failed or an exception escaped buffer sizing or startup.
        return false;
    }

    /**
     * 释放录制器
     */
    @Override
    public void release() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
        }
    }

    /**
     * 默认开始，在init的时候调用，所以继承的空方法
     */
    @Override
    public void start() {

    }

    /**
     * 停止录制
     */
    @Override
    public void stop() {
        if (mAudioRecord != null) {
            try {
                // Exceptions from AudioRecord.stop are logged and swallowed so callers can always
                // go on to release.
                mAudioRecord.stop();
            } catch (final Exception e) {
                LogUtil.e(TAG, "Stop exception", e);
            }
        }
    }

    /**
     * 读取音频数据
     *
     * @param audioBuffer 传入的数据
     * @param size        长度
     * @return 返回长度
     */
    @Override
    public int read(ByteBuffer audioBuffer, int size) {
        if (mAudioRecord != null) {
            // AudioRecord.read returns the byte count or a negative error code, and either is
            // passed through unchanged.
            return mAudioRecord.read(audioBuffer, size);
        } else {
            return 0;
        }
    }

    /**
     * 读取音频数据
     *
     * @param audioBuffer 数据存放
     * @param offset      偏移
     * @param size        长度
     * @return 返回数据长度
     */
    @Override
    public int read(byte[] audioBuffer, int offset, int size) {
        if (mAudioRecord != null) {
            // Same pass-through as the ByteBuffer variant, writing at the given offset of the
            // array.
            return mAudioRecord.read(audioBuffer, offset, size);
        } else {
            return 0;
        }
    }

    /**
     * 获取码率大小
     *
     * @return bit rate
     */
    @Override
    public int getBitRate() {
        return BIT_RATE;
    }

    /**
     * 获取PCM每个采样点占用位数
     *
     * @return bits per sample
     */
    @Override
    public int getBitsPerSample() {
        return BITS_PER_SAMPLE;
    }

    /**
     * 获取通道数
     *
     * @return channel count
     */
    @Override
    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    /**
     * 获取通道掩码
     *
     * @return channel mask
     */
    @Override
    public int getChannelMask() {
        return CHANNEL_MASK;
    }

    /**
     * 获取音频采样率
     *
     * @return sample rate
     */
    @Override
    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    /**
     * 获取每帧采样数
     *
     * @return samples per frame
     */
    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }
}
