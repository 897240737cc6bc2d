package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder fed by an AudioRecorder from its own capture thread.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = "PSR MediaAudioEncoder";

    private static final String MIME_TYPE = "audio/mp4a-latm";

    private final AudioRecorder mAudioRecorder;
    private AudioThread mAudioThread = null;

    public MediaAudioEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener,
                             final AudioRecorder audioRecorder) {
        super(muxer, listener);
        mAudioRecorder = audioRecorder;
    }

    @Override
    void prepare() throws IOException {
        LogUtil.v(TAG, "prepare");
        mTrackIndex = -1;
        mMuxerStarted = mIsEOS = false;

        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE,
                mAudioRecorder.getSampleRate(), mAudioRecorder.getChannelCount());
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, mAudioRecorder.getChannelMask());
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioRecorder.getBitRate());
        LogUtil.i(TAG, "format: " + audioFormat);

        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        mAudioRecorder.start();
    }

    @Override
    void startRecording() {
        super.startRecording();
        if (mAudioThread == null) {
            mAudioThread = new AudioThread();
            mAudioThread.start();
        }
    }

    /**
     * Reads one frame of PCM after another and hands it to the codec until the encoder stops.
     */
    private class AudioThread extends Thread {
        AudioThread() {
            super("GR-AudioCapture");
        }

        @Override
        public void run() {
            try {
                final int frameSize = mAudioRecorder.getSamplesPerFrame();
                final ByteBuffer buf = ByteBuffer.allocateDirect(frameSize);
                while (mIsCapturing && !mRequestStop && !mIsEOS) {
                    synchronized (mSync) {
                        if (mRequestPause) {
                            try {
                                mSync.wait();
                            } catch (final InterruptedException e) {
                                break;
                            }
                            continue;
                        }
                    }
                    buf.clear();
                    final int readBytes = mAudioRecorder.read(buf, frameSize);
                    if (readBytes > 0) {
                        buf.position(0);
                        buf.limit(readBytes);
                        encode(buf, readBytes, getPTSUs());
                        frameAvailableSoon();
                    }
                }
            } catch (final Exception e) {
                LogUtil.e(TAG, "AudioThread#run", e);
            } finally {
                mAudioRecorder.stop();
                mAudioRecorder.release();
            }
            LogUtil.v(TAG, "AudioThread finished");
        }
    }
}
