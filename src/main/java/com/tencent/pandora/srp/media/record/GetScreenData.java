/*
 * Runs a looper thread that draws frames arriving on a SurfaceTexture into an encoder input
 * Surface with OpenGL ES, adding a watermark and dropping frames to stay near 25 fps. Callers
 * construct it, then call startGetDataThread, which blocks until the thread's handler exists,
 * before createVirtualDisplay, release and shutdown. Each of those posts a message that the thread
 * handles in order. The Surface feeding the SurfaceTexture sits in a static field read by
 * getSurface. mSyncLock is notified once setup succeeds, and setup failures go to the listener.
 */
package com.tencent.pandora.srp.media.record;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.tencent.pandora.srp.media.gles.EglCore;
import com.tencent.pandora.srp.media.gles.FullFrameRect;
import com.tencent.pandora.srp.media.gles.OffscreenSurface;
import com.tencent.pandora.srp.media.gles.Texture2dProgram;
import com.tencent.pandora.srp.media.gles.WindowSurface;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GetScreenData {

    private static final String TAG = "PSR GetScreenData";

    private static final boolean DEBUG = false;

    private GetDataThread mGetDataThread;

    /**
     * Static, so it is shared by every instance; it is set on the worker thread during setup and
     * cleared by release, so getSurface returns null before and after.
     */
    private static Surface mSurface;

    /**
     * Notified only after a successful setup, so a thread waiting on it is not woken when setup
     * fails.
     */
    public static final Object mSyncLock = new Object();

    public GetScreenData(MediaProjection mp, int width, int height, int dpi, Surface surface, MediaEncoder.MediaEncoderListener listener) {
        mGetDataThread = new GetDataThread(mp, width, height, dpi, surface, listener);
    }

    public Surface getSurface() {
        return mSurface;
    }


    /**
     * Must run before the other public methods, which call getHandler and throw while the thread
     * is not ready.
     */
    public void startGetDataThread() {
        if (mGetDataThread != null) {
            mGetDataThread.start();
            mGetDataThread.waitUntilReady();
        }
    }


    public void createVirtualDisplay() {
        LogUtil.d(TAG, "createVirtualDisplay");
        // Posted rather than called so that all EGL and GL work happens on the looper thread,
        // where the context is made current.
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_CREATE_VIRTUAL_DISPLAY));
    }


    public void release() {
        LogUtil.d(TAG, "release");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_RELEASE));
    }

    public void shutdown() {
        LogUtil.d(TAG, "shutdown");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_SHUTDOWN));

        try {
            // Waits for the looper to quit; messages sent earlier, such as MSG_RELEASE, are
            // handled first because the queue keeps send order.
            mGetDataThread.join();
        } catch (InterruptedException ie) {
            LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
        }
    }


    private static class GetDataThread extends Thread {
        /**
         * Minimum gap in microseconds between drawn frames: 40000 us is 40 ms, so at most 25
         * frames per second.
         */
        private static final long TIME_RANGE = 40000;  // desired frame rate 25 fps

        MediaProjection mMediaProjection;
        int mWidth;
        int mHeight;
        int mDensity;
        Surface mInputSurface;

        private final Object mLock = new Object();
        private GetDataThread.GetDataHandler mHandler;
        private volatile boolean mReady = false;

        private VirtualDisplay mDisplay;

        private SurfaceTexture mSurfaceTexture;

        private EglCore mEglCore;
        private OffscreenSurface mOffscreenSurface;
        private WindowSurface mEncoderSurface;
        private FullFrameRect mFullFrameBlit;
        private final float[] mTmpMatrix = new float[16];
        private int mTextureId;

        private WaterMarkTexture mWaterMarkTexture;

        protected final MediaEncoder.MediaEncoderListener mListener;
        private long mLastFrameTime = 0;

        public GetDataThread(MediaProjection mp, int width, int height, int dpi, Surface surface, MediaEncoder.MediaEncoderListener listener) {
            mListener = listener;
            mMediaProjection = mp;
            mWidth = width;
            mHeight = height;
            mDensity = dpi;
            mInputSurface = surface;
        }

        @Override
        public void run() {
            // The handler below binds to this thread's looper, so prepare must come before
            // creating it.
            Looper.prepare();
            mHandler = new GetDataThread.GetDataHandler(this);
            LogUtil.d(TAG, "thread ready");
            synchronized (mLock) {
                mReady = true;
                mLock.notify();    // signal waitUntilReady()
            }

            Looper.loop();

            // Runs once the looper quits; clearing the flag makes later getHandler calls throw.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            LogUtil.d(TAG, "looper quit");
        }

        public void waitUntilReady() {
            synchronized (mLock) {
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }


        public GetDataHandler getHandler() {
            synchronized (mLock) {

                // The check is under the lock but the return is not, so a handler cleared just
                // after the check can still be returned.
                if (!mReady) {
                    throw new RuntimeException("not ready");
                }

            }
            return mHandler;
        }


        void shutdown() {
            LogUtil.d(TAG, "shutdown");
            // Reached through MSG_SHUTDOWN on the worker thread, so myLooper is this thread's
            // looper and quitting ends loop() in run.
            Looper.myLooper().quit();
        }


        public void frameAvailableSoon() {
            if (mSurfaceTexture == null) {
                LogUtil.w(TAG, "frameAvailableSoon, released already.");
                return;
            }
            long curTime = System.nanoTime() / 1000;
            boolean abandon = false;
            // Throttle example: the first frame sets the time; a frame 30000 us later is dropped;
            // one 45000 us later is drawn and becomes the new reference.
            if (mLastFrameTime == 0) {
                mLastFrameTime = curTime;
            } else {
                if ((curTime - mLastFrameTime) < TIME_RANGE) {
                    abandon = true;
                } else {
                    mLastFrameTime = curTime;
                }
            }
            // Latches the frame even when it is dropped, so the buffer is consumed and later
            // frames can keep arriving.
            mSurfaceTexture.updateTexImage();
            if (abandon) {
                return;
            }
            try {
                mSurfaceTexture.getTransformMatrix(mTmpMatrix);
                // Draws the latched texture with its transform into the encoder surface, then the
                // watermark, stamps the SurfaceTexture timestamp and swaps to hand the frame to
                // the encoder.
                mEncoderSurface.makeCurrent();

                GLES20.glViewport(0, 0, mWidth, mHeight);
                mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
                mWaterMarkTexture.draw();
                mEncoderSurface.setPresentationTime(mSurfaceTexture.getTimestamp());
                mEncoderSurface.swapBuffers();
            } catch (Exception e) {
                LogUtil.e(TAG, "frameAvailableSoon exception" + e);
            }
        }


        public void createVirtualDisplay() {
            final int videoWidth = this.mWidth;
            final int videoHeight = this.mHeight;
            try {
                // The offscreen surface is made current first, so the program, texture and
                // SurfaceTexture can be created before the encoder window surface exists.
                mEglCore = new EglCore(null, 1);
                mOffscreenSurface = new OffscreenSurface(mEglCore, videoWidth, videoHeight);
            } catch (Exception e) {
                mListener.onOffScreenSurfaceFail();
                LogUtil.e(TAG, "new OffscreenSurface Exception");
                return;
            }

            mOffscreenSurface.makeCurrent();
            mFullFrameBlit = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mTextureId = mFullFrameBlit.createTextureObject();
            // The SurfaceTexture writes into the external texture that the TEXTURE_EXT program
            // samples when drawing.
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            mSurfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);

            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    frameAvailableSoon();
                }
            });

            mSurface = new Surface(mSurfaceTexture);
            try {
                // Passing false leaves the encoder input Surface for its owner to release.
                mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, false);
                mWaterMarkTexture = new WaterMarkTexture(videoWidth, videoHeight);
            } catch (Exception e) {
                mListener.onCreateWindowSurfaceFail();
                LogUtil.e(TAG, "new WindowSurface Exception");
                return;
            }

            mListener.onStartSuccess();

            // Wakes one thread waiting on mSyncLock to tell it setup finished.
            synchronized (mSyncLock) {
                try {
                    mSyncLock.notify();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        /**
         * 抛出异常，用于模拟GetDataThread异常退出
         */
        void TestException() {
            throw new SecurityException("Invalid media projection");
        }

        /**
         * Every step is null-checked, so this works after a failed setup or a second call. Objects
         * made from the EGL context are freed before the offscreen surface and the EglCore, and
         * the projection is stopped last.
         */
        public void release() {

            LogUtil.d(TAG, "release");
            if (mWaterMarkTexture != null) {
                mWaterMarkTexture.release();
                mWaterMarkTexture = null;
            }

            if (mDisplay != null) {
                mDisplay.release();
                mDisplay = null;
            }
            if (mEncoderSurface != null) {
                mEncoderSurface.release();
                mEncoderSurface = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            // -1 marks the texture id as no longer valid once its SurfaceTexture is gone.
            mTextureId = -1;
            if (mFullFrameBlit != null) {
                mFullFrameBlit.release(true);
                mFullFrameBlit = null;
            }
            if (mOffscreenSurface != null) {
                mOffscreenSurface.release();
                mOffscreenSurface = null;
            }
            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        }

        private static class GetDataHandler extends Handler {
            public static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
            public static final int MSG_RELEASE = 3;
            public static final int MSG_SHUTDOWN = 4;

            /**
             * Held weakly so that queued messages do not keep the thread object reachable.
             */
            private WeakReference<GetDataThread> mWeakThread;

            public GetDataHandler(GetDataThread getDataThread) {
                mWeakThread = new WeakReference<GetDataThread>(getDataThread);
            }

            @Override  // runs on encoder thread
            public void handleMessage(Message msg) {
                final int what = msg.what;
                GetDataThread getDataThread = mWeakThread.get();
                // If the thread object has been collected, the message is dropped with a warning.
                if (getDataThread == null) {
                    LogUtil.w(TAG, "handleMessage:z weak ref is null");
                    return;
                }
                switch (what) {
                    case MSG_CREATE_VIRTUAL_DISPLAY:
                        getDataThread.createVirtualDisplay();
                        break;
                    case MSG_RELEASE:
                        getDataThread.release();
                        break;
                    case MSG_SHUTDOWN:
                        getDataThread.shutdown();
                        break;
                    default:
                        // Throws on the looper thread, which ends run() without reaching the
                        // cleanup after loop().
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }

}
