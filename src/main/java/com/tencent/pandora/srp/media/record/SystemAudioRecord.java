/*
 * Captures mono 16-bit PCM at 44100 Hz from the first Android audio source that opens and starts,
 * for MediaAudioEncoder to read. init must succeed before read returns data, and the getters
 * report the fixed format the encoder should configure.
 */
package com.tencent.pandora.srp.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.tencent.pandora.srp.cache.DefaultSettings;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

public class SystemAudioRecord implements AudioRecorder {
    private static final boolean DEBUG = true;
    private static final String TAG = "PSR SystemAudioRecord";
    /**
     * MediaRecorder.AudioSource values MIC, DEFAULT, CAMCORDER, VOICE_COMMUNICATION and
     * VOICE_RECOGNITION, tried in this order.
     */
    private static final int[] AUDIO_SOURCES = new int[]{1, 0, 5, 7, 6};
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int CHANNEL_COUNT = 1;
    /**
     * AudioFormat.CHANNEL_IN_MONO, matching CHANNEL_COUNT 1.
     */
    private static final int CHANNEL_MASK = 16;
    private static final int BITS_PER_SAMPLE = 16;
    public static final int FRAMES_PER_BUFFER = 25;
    private AudioRecord mAudioRecord;
    public static final int SAMPLES_PER_FRAME = 1024;

    @Override
    public boolean init() {
        // Microphone capture is refused whenever the music-in-game setting is on, so the service
        // records without audio unless it selected the Wwise recorder.
        if (DefaultSettings.getInstance().getSupportMusicInGame()) {
            return false;
        } else {
            try {
                int min_buffer_size = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, AudioFormat.ENCODING_PCM_16BIT);
                // The default is 1024 × 25 = 25600 bytes. If the platform minimum is larger, for
                // example 30000, it becomes (29 + 1) × 1024 × 2 = 61440 bytes.
                int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
                if (buffer_size < min_buffer_size) {
                    buffer_size = (min_buffer_size / SAMPLES_PER_FRAME + 1) * SAMPLES_PER_FRAME * 2;
                }

                // Try each audio source in turn until one initializes
                for (int source : AUDIO_SOURCES) {
                    try {
                        this.mAudioRecord = new AudioRecord(source, SAMPLE_RATE, CHANNEL_MASK, AudioFormat.ENCODING_PCM_16BIT, buffer_size);
                        if (this.mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            this.mAudioRecord.release();
                            this.mAudioRecord = null;
                        }
                    } catch (final Exception e) {
                        this.mAudioRecord = null;
                    }

                    if (this.mAudioRecord != null) {
                        break;
                    }
                }

                if (this.mAudioRecord != null) {
                    this.mAudioRecord.startRecording();


                    // A source can initialise yet fail to start when recording permission is
                    // missing; that case returns false with the recorder still held, and the
                    // service then stops and releases it.
                    if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        LogUtil.e(TAG, "audioRecord permission denied");
                        return false;
                    }

                    return true;
                }
            } catch (final Exception e) {
                LogUtil.e(TAG, "Init AudioCapture", e);
            }

            return false;
        }
    }

    @Override
    public void stop() {
        if (mAudioRecord != null) {
            try {
                this.mAudioRecord.stop();
            } catch (Exception e) {
                LogUtil.e(TAG, "Stop exception", e);
            }
        }

    }

    @Override
    public void release() {
        if (this.mAudioRecord != null) {
            this.mAudioRecord.release();
        }

    }

    @Override
    public int read(ByteBuffer buffer, int sizeInBytes) {
        if (mAudioRecord != null) {
            return this.mAudioRecord.read(buffer, sizeInBytes);
        }
        // Returns 0 bytes instead of failing when init never produced a recorder.
        return 0;
    }

    @Override
    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        if (mAudioRecord != null) {
            return this.mAudioRecord.read(audioData, offsetInBytes, sizeInBytes);
        }
        return 0;
    }

    @Override
    public int getBitRate() {
        return BIT_RATE;
    }

    @Override
    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    @Override
    public int getChannelMask() {
        return CHANNEL_MASK;
    }

    @Override
    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    @Override
    public int getBitsPerSample() {
        return BITS_PER_SAMPLE;
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

}
