package com.rallaria.pandora.srp.media.record;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.rallaria.pandora.srp.util.VerifyVideoUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One MP4 file written by the registered encoders. The MediaMuxer starts once every encoder has
 * added its track, and stops when the last encoder stops; the listener then hears about it.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "PSR MediaMuxerWrapper";

    private final String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    private final MediaMuxerListener mListener;
    private final List<MediaEncoder> mEncoders = new ArrayList<>();
    private int mStartedCount;
    private int mStoppedCount;
    private boolean mIsStarted;

    public MediaMuxerWrapper(String path, MediaMuxerListener listener) throws IOException {
        mOutputPath = path;
        mListener = listener;
        File dir = new File(path).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // the location tag is what VerifyVideoUtil.verify checks
        Point point = VerifyVideoUtil.getLatitudeAndLongitude(path);
        mMediaMuxer.setLocation(point.x, point.y);
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : encoders()) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (MediaEncoder encoder : encoders()) {
            encoder.startRecording();
        }
    }

    public void stopRecording() {
        for (MediaEncoder encoder : encoders()) {
            encoder.stopRecording();
        }
    }

    public void pauseRecording() {
        for (MediaEncoder encoder : encoders()) {
            encoder.pauseRecording();
        }
    }

    public void resumeRecording() {
        for (MediaEncoder encoder : encoders()) {
            encoder.resumeRecording();
        }
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    private synchronized List<MediaEncoder> encoders() {
        return new ArrayList<>(mEncoders);
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        mEncoders.add(encoder);
    }

    /**
     * Called by an encoder once its output format is known.
     */
    synchronized int addTrack(MediaFormat format) {
        if (mIsStarted) {
            throw new IllegalStateException("muxer already started");
        }
        int trackIndex = mMediaMuxer.addTrack(format);
        LogUtil.i(TAG, "addTrack: trackIndex=" + trackIndex + ", format=" + format);
        return trackIndex;
    }

    /**
     * Called by an encoder after addTrack. The MediaMuxer starts when every encoder has called.
     *
     * @return true when the muxer has started
     */
    synchronized boolean start() {
        mStartedCount++;
        if (mStartedCount == mEncoders.size()) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
            LogUtil.v(TAG, "MediaMuxer started");
        }
        return mIsStarted;
    }

    /**
     * Called by each encoder when it is done. The last call stops and releases the MediaMuxer,
     * then tells the listener.
     *
     * @throws IllegalStateException on the last call when the muxer never started
     */
    void stop() {
        synchronized (this) {
            mStoppedCount++;
            if (mStoppedCount < mEncoders.size()) {
                return;
            }
            try {
                if (!mIsStarted) {
                    throw new IllegalStateException("muxer never started");
                }
                mMediaMuxer.stop();
            } finally {
                mMediaMuxer.release();
                mIsStarted = false;
            }
            LogUtil.v(TAG, "MediaMuxer stopped");
        }
        mListener.OnMuxFinished(this);
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (mIsStarted) {
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

    public interface MediaMuxerListener {
        void OnMuxFinished(MediaMuxerWrapper muxer);
    }
}
