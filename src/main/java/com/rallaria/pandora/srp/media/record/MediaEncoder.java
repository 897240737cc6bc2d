package com.rallaria.pandora.srp.media.record;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec encoder feeding one track of a MediaMuxerWrapper. Its own thread drains the
 * codec whenever frameAvailableSoon() asks for it, and runs the stop sequence.
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "PSR MediaEncoder";

    protected static final int TIMEOUT_USEC = 10000;    // 10 ms
    private static final int MAX_EMPTY_POLLS = 5;
    private static final long EOS_TIMEOUT_NS = 1000000000L;     // 1 s

    /**
     * When set, every written presentation time is forced above the one written before.
     */
    public static boolean useOptimization = false;

    /**
     * Type of the recording in progress (informational, logged on start).
     */
    public static int recordType = 0;

    protected final Object mSync = new Object();
    protected volatile boolean mIsCapturing;
    protected volatile boolean mRequestStop;
    protected volatile boolean mRequestPause;
    protected volatile boolean mIsEOS;
    protected volatile boolean mMuxerStarted;
    protected int mTrackIndex;
    protected MediaCodec mMediaCodec;
    protected final MediaEncoderListener mListener;

    private final MediaMuxerWrapper mMuxer;
    private final Object mCodecLock = new Object();
    private int mRequestDrain;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    // pause bookkeeping, in microseconds of System.nanoTime()
    private volatile long mPauseStartUs;
    private volatile long mPausedTimeUs;
    private volatile long mResumeUs;

    private long mPrevInputPTSUs = 0;
    private long mPrevOutputPTSUs = 0;
    private long mEOSRequestNs;

    public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
        muxer.addEncoder(this);
    }

    /**
     * Starts the drain thread.
     */
    public void start(String threadName) {
        LogUtil.i(TAG, "start " + threadName + ", recordType:" + recordType);
        new Thread(this, threadName).start();
    }

    /**
     * Makes and starts the codec.
     */
    abstract void prepare() throws IOException;

    void startRecording() {
        LogUtil.v(TAG, "startRecording");
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mRequestPause = false;
            mSync.notifyAll();
        }
    }

    /**
     * Asks the drain thread to finish: drain, end of stream, drain, release.
     */
    void stopRecording() {
        LogUtil.v(TAG, "stopRecording");
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
    }

    public void pauseRecording() {
        LogUtil.v(TAG, "pauseRecording");
        synchronized (mSync) {
            if (mRequestPause) {
                return;
            }
            mPauseStartUs = System.nanoTime() / 1000L;
            mRequestPause = true;
            mSync.notifyAll();
        }
    }

    public void resumeRecording() {
        LogUtil.v(TAG, "resumeRecording");
        synchronized (mSync) {
            if (!mRequestPause) {
                return;
            }
            long now = System.nanoTime() / 1000L;
            mPausedTimeUs += now - mPauseStartUs;
            mResumeUs = now;
            mRequestPause = false;
            mSync.notifyAll();
        }
    }

    public void onPostRender() {
    }

    /**
     * Asks the drain thread to drain once more.
     *
     * @return false once the encoder is not capturing or is stopping
     */
    public boolean frameAvailableSoon() {
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        boolean localRequestStop;
        boolean localRequestDrain;
        while (true) {
            synchronized (mSync) {
                localRequestStop = mRequestStop;
                localRequestDrain = (mRequestDrain > 0);
                if (localRequestDrain) {
                    mRequestDrain--;
                }
                if (!localRequestStop && !localRequestDrain) {
                    try {
                        mSync.wait();
                    } catch (final InterruptedException e) {
                        break;
                    }
                    continue;
                }
            }
            if (localRequestStop) {
                drain();
                mEOSRequestNs = System.nanoTime();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            drain();
        }
        LogUtil.d(TAG, "encoder thread exiting");
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    /**
     * Releases the codec, then stops this encoder's share of the muxer.
     */
    private void release() {
        LogUtil.d(TAG, "release");
        mIsCapturing = false;
        synchronized (mCodecLock) {
            if (mMediaCodec != null) {
                try {
                    mMediaCodec.stop();
                    mMediaCodec.release();
                } catch (final Exception e) {
                    LogUtil.e(TAG, "failed releasing MediaCodec", e);
                }
                mMediaCodec = null;
            }
        }
        try {
            mMuxer.stop();
        } catch (final Exception e) {
            LogUtil.e(TAG, "failed stopping muxer", e);
            mListener.onStopFail(this);
        }
    }

    /**
     * Queues an empty buffer flagged end of stream.
     */
    protected void signalEndOfInputStream() {
        LogUtil.d(TAG, "sending EOS to encoder");
        encode(null, 0, getPTSUs());
    }

    /**
     * Queues len bytes of buffer, from its position, over as many input buffers as they need.
     * A null buffer or len <= 0 queues the end of stream.
     */
    protected void encode(final ByteBuffer buffer, final int len, final long ptsUs) {
        synchronized (mCodecLock) {
            if (!mIsCapturing || mIsEOS) {
                return;
            }
            if (buffer == null || len <= 0) {
                while (mIsCapturing) {
                    final int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                    if (index >= 0) {
                        mIsEOS = true;
                        mMediaCodec.queueInputBuffer(index, 0, 0, ptsUs,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    }
                }
                return;
            }
            int remaining = len;
            while (mIsCapturing && remaining > 0) {
                final int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                if (index >= 0) {
                    final ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(index);
                    inputBuffer.clear();
                    final int size = Math.min(remaining, inputBuffer.remaining());
                    final ByteBuffer chunk = buffer.duplicate();
                    chunk.limit(chunk.position() + size);
                    inputBuffer.put(chunk);
                    buffer.position(buffer.position() + size);
                    mMediaCodec.queueInputBuffer(index, 0, size, ptsUs, 0);
                    remaining -= size;
                }
            }
        }
    }

    /**
     * Moves the encoded output to the muxer. Gives up after a few empty polls, or, once the end
     * of stream was sent, when it has not come out within a second.
     */
    private void drain() {
        if (mMediaCodec == null) {
            return;
        }
        int emptyPolls = 0;
        LOOP:
        while (mIsCapturing) {
            final int status = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!mIsEOS) {
                    if (++emptyPolls > MAX_EMPTY_POLLS) {
                        break;
                    }
                } else if (System.nanoTime() - mEOSRequestNs > EOS_TIMEOUT_NS) {
                    LogUtil.w(TAG, "no end of stream from the encoder");
                    break;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    LogUtil.w(TAG, "format changed twice");
                    continue;
                }
                final MediaFormat format = mMediaCodec.getOutputFormat();
                LogUtil.d(TAG, "encoder output format: " + format);
                mTrackIndex = mMuxer.addTrack(format);
                mMuxerStarted = true;
                if (!mMuxer.start()) {
                    synchronized (mMuxer) {
                        while (!mMuxer.isStarted() && !mRequestStop) {
                            try {
                                mMuxer.wait(100);
                            } catch (final InterruptedException e) {
                                break LOOP;
                            }
                        }
                    }
                }
            } else if (status >= 0) {
                final ByteBuffer encodedData = mMediaCodec.getOutputBuffer(status);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the muxer gets the codec config with the track format
                    mBufferInfo.size = 0;
                }
                if (encodedData != null && mBufferInfo.size != 0 && mMuxerStarted) {
                    writeSample(encodedData);
                }
                mMediaCodec.releaseOutputBuffer(status, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Writes one encoded sample with the paused time taken off its presentation time. Samples
     * taken while paused are dropped.
     */
    private void writeSample(ByteBuffer encodedData) {
        final long ptsUs = mBufferInfo.presentationTimeUs;
        if (mRequestPause || ptsUs < mResumeUs) {
            return;
        }
        long outPtsUs = ptsUs - mPausedTimeUs;
        if (useOptimization && outPtsUs <= mPrevOutputPTSUs) {
            outPtsUs = mPrevOutputPTSUs + 1;
        }
        mBufferInfo.presentationTimeUs = outPtsUs;
        mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
        mPrevOutputPTSUs = outPtsUs;
    }

    /**
     * Presentation time for input data, on the clock of the encoder surfaces (System.nanoTime),
     * never going back. drain() takes the paused time off when it writes.
     */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (result < mPrevInputPTSUs) {
            result = mPrevInputPTSUs;
        }
        mPrevInputPTSUs = result;
        return result;
    }

    public interface MediaEncoderListener {
        void onStartSuccess();

        void onAudioRecordFail();

        void onStopFail(MediaEncoder encoder);

        void onCreateVirtualDisplayFail();

        void onCreateWindowSurfaceFail();

        void onGetGameEGLSurfaceFail();

        void onGetDefaultDisplayFail();

        void onInitializeDisplayFail();

        void onCreateContextFail();

        void onCreateVulkanDisplayFail();

        void onOffScreenSurfaceFail();
    }
}
