package com.rallaria.pandora.srp.media.record;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

/**
 * Records the screen through a MediaProjection: a VirtualDisplay renders into GetScreenData's
 * surface, and its GL thread draws each frame to the codec's input surface.
 */
public class MediaScreenEncoder extends MediaVideoEncoderBase {
    private static final String TAG = "PSR MediaScreenEncoder";
    private static final String MIME_TYPE = "video/avc";

    /**
     * Notified once the capture thread has released the VirtualDisplay and GetScreenData.
     */
    public static final Object mSyncProjectReleaseLock = new Object();

    private final MediaProjection mMediaProjection;
    private final int mDensityDpi;

    private Surface mSurface;
    private GetScreenData mGetScreenData;
    private VirtualDisplay mVirtualDisplay;

    public MediaScreenEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener,
                              final MediaProjection projection, final int width, final int height,
                              final int densityDpi, final int bitRate) {
        super(muxer, listener, width, height, bitRate);
        mMediaProjection = projection;
        mDensityDpi = densityDpi;
    }

    @Override
    void prepare() throws IOException {
        mSurface = prepareSurfaceEncoder(MIME_TYPE, 30);
        mMediaCodec.start();
        mIsCapturing = true;
        new Thread(mScreenCaptureTask, "GR-ScreenCapture").start();
        LogUtil.i(TAG, "prepare finishing");
    }

    private final Runnable mScreenCaptureTask = new Runnable() {
        @Override
        public void run() {
            mGetScreenData = new GetScreenData(mMediaProjection, mWidth, mHeight, mDensityDpi, mSurface, mListener);
            mGetScreenData.startGetDataThread();
            // The request is sent under the lock, so the GL thread's notify cannot come before
            // the wait.
            synchronized (GetScreenData.mSyncLock) {
                mGetScreenData.createVirtualDisplay();
                try {
                    GetScreenData.mSyncLock.wait(1000);
                } catch (final InterruptedException e) {
                    LogUtil.w(TAG, "wait for GetScreenData interrupted", e);
                }
            }

            try {
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("GR-ScreenCapture",
                        mWidth, mHeight, mDensityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mGetScreenData.getSurface(), null, null);
            } catch (final Exception e) {
                LogUtil.e(TAG, "createVirtualDisplay failed", e);
                mVirtualDisplay = null;
            }
            if (mVirtualDisplay == null) {
                mListener.onCreateVirtualDisplayFail();
            }

            // The drain thread is woken at the frame rate.
            final int interval = 1000 / UserSettings.getInt(100025, 30);
            while (mIsCapturing && !mRequestStop && !mIsEOS) {
                synchronized (mSync) {
                    try {
                        if (mRequestPause) {
                            mSync.wait();
                            continue;
                        }
                        mSync.wait(interval);
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
                frameAvailableSoon();
            }

            LogUtil.d(TAG, "screen capture finishing");
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            mGetScreenData.release();
            mGetScreenData.shutdown();
            synchronized (mSyncProjectReleaseLock) {
                mSyncProjectReleaseLock.notifyAll();
            }
        }
    };
}
