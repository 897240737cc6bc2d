/*
 * startGetDataThread starts GetDataThread, whose run method owns a Looper, and blocks until its
 * handler exists. createVirtualDisplay, release and shutdown only post messages to that handler,
 * so they work between startup and the looper quitting; outside that window getHandler throws. The
 * create message builds the GL objects and a SurfaceTexture whose Surface goes into the static
 * mSurface read by getSurface, then notifies mSyncLock whether or not it succeeded. From then on
 * each new frame runs frameAvailableSoon, which draws only once the static minimum interval has
 * passed.
 */
package com.rallaria.pandora.srp.media.record;

import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.gles.EglCore;
import com.rallaria.pandora.srp.media.gles.FullFrameRect;
import com.rallaria.pandora.srp.media.gles.OffscreenSurface;
import com.rallaria.pandora.srp.media.gles.Texture2dProgram;
import com.rallaria.pandora.srp.media.gles.WindowSurface;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.lang.ref.WeakReference;

/**
 * Receives screen frames through a SurfaceTexture on its own GL thread and draws them,
 * with a watermark, to the encoder input surface.
 */
public class GetScreenData {
    private static final String TAG = "PSR GetScreenData";
    private static final boolean DEBUG = false;

    /**
     * createVirtualDisplay notifies this lock when it finishes, on success or failure, waking one
     * waiting thread.
     */
    public static final Object mSyncLock = new Object();//同步等待锁

    private GetDataThread mGetDataThread;

    /**
     * Holds a minimum gap in microseconds between drawn frames; being static, the latest
     * constructor's value applies to every instance.
     */
    private static int mFrameRate = 30;
    /**
     * Static: set on the thread when the SurfaceTexture is made, cleared by release and shared by
     * all instances.
     */
    private static Surface mSurface;

    public GetScreenData(MediaProjection mediaProjection, int width, int height, int density, Surface inputSurface, MediaEncoder.MediaEncoderListener mListener) {
        mGetDataThread = new GetDataThread(mediaProjection, width, height, density, inputSurface, mListener);
        // With the fallback 30 this gives 1000000 / 30 = 33333 microseconds; a stored 0 would make
        // the division throw.
        mFrameRate =  1000000 / UserSettings.getInt(100025, 30);
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * 启动线程
     */
    public void startGetDataThread() {
        if (mGetDataThread != null) {
            // 启动编码线程
            mGetDataThread.start();
            // Blocks until run has created the handler, so the message methods below can be called
            // once this returns.
            mGetDataThread.waitUntilReady();
        }
    }

    public void createVirtualDisplay() {
        LogUtil.d(TAG, "createVirtualDisplay");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        // Only posts the message; the work happens later on the thread, and completion is
        // signalled through mSyncLock.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_CREATE_VIRTUAL_DISPLAY));
    }

    /**
     * 释放 encoder 资源
     */
    public void release() {
        LogUtil.d(TAG, "release");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        // Messages run in posting order, so a release posted before shutdown finishes before the
        // looper quits.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_RELEASE));
    }

    /**
     * 停止录屏
     */
    public void shutdown() {
        LogUtil.d(TAG, "shutdown");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_SHUTDOWN));
        try {
            // Blocks until the looper has quit and run has returned.
            mGetDataThread.join();
        } catch (InterruptedException ie) {
            LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
        }
    }

    static class GetDataThread extends Thread {
        private static final long TIME_RANGE = 20000;

        protected final MediaEncoder.MediaEncoderListener mListener;
        int mWidth;
        int mHeight;
        int mDensity;
        Surface mInputSurface;
        MediaProjection mMediaProjection;
        private VirtualDisplay mDisplay;
        private SurfaceTexture mSurfaceTexture;
        private WindowSurface mEncoderSurface;
        private int mTextureId;
        private WaterMarkTexture mWaterMarkTexture;

        private GetDataHandler mHandler;
        private final Object mLock = new Object();        // guards mReady
        private volatile boolean mReady = false;
        private final float[] mTmpMatrix = new float[16];
        private FullFrameRect mFullFrameBlit;
        private OffscreenSurface mOffscreenSurface;
        private EglCore mEglCore;

        private long mLastFrameTime = 0;

        public GetDataThread(MediaProjection mMediaProjection, int width, int height, int density, Surface inputSurface, MediaEncoder.MediaEncoderListener listener) {
            this.mListener = listener;
            this.mMediaProjection = mMediaProjection;
            mWidth = width;
            mHeight = height;
            mDensity = density;
            mInputSurface = inputSurface;
        }

        @Override
        public void run() {
            Looper.prepare();
            // Created on this thread after prepare, so its messages run here.
            mHandler = new GetDataHandler(this);
            LogUtil.d(TAG, "thread ready");
            synchronized (mLock) {
                mReady = true;
                mLock.notify();    // signal waitUntilReady()
            }

            Looper.loop();

            // Clearing mReady makes getHandler throw once the loop has ended.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            LogUtil.d(TAG, "looper quit");
        }

        public void waitUntilReady() {
            synchronized (mLock) {
                // The loop guards against wakeups before mReady is set; an interrupt is ignored
                // and waiting goes on.
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }

        public GetDataHandler getHandler() {
            synchronized (mLock) {
                // Confirm ready state.
                if (!mReady) {
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;

        }

        /**
         * Quits this thread's looper.
         */
        void shutdown() {
            LogUtil.d(TAG, "shutdown");
            // Has to run on this thread, as it does through the handler; quit ends the loop
            // without running messages still queued.
            Looper.myLooper().quit();
        }

        public void frameAvailableSoon() {
            // Frames can still arrive after release; a null mSurfaceTexture marks that state.
            if (mSurfaceTexture == null) {
                LogUtil.w(TAG, "frameAvailableSoon, released already.");
                return;
            }
            long timeNow = System.nanoTime() / 1000;
            // frames arriving faster than the configured interval are consumed but not drawn
            boolean isNeedSkip = false;
            // Example with a 33333-microsecond gap: a frame 20000 microseconds after the last
            // drawn one is skipped and mLastFrameTime is kept. A frame at 40000 is then drawn and
            // becomes the new reference.
            if (mLastFrameTime == 0) {
                mLastFrameTime = timeNow;
            } else {
                long spliteTime = (timeNow - mLastFrameTime);
                if (spliteTime < mFrameRate) {
                    isNeedSkip = true;
                } else mLastFrameTime = timeNow;
            }
            // Called even for skipped frames, so the texture always holds the newest image.
            mSurfaceTexture.updateTexImage();
            if (!isNeedSkip) {
                try {
                    mSurfaceTexture.getTransformMatrix(mTmpMatrix);
                    mEncoderSurface.makeCurrent();
                    // Draws the screen frame and then the watermark over it into the encoder
                    // surface, stamped with the SurfaceTexture's timestamp.
                    GLES20.glViewport(0, 0, mWidth, mHeight);
                    mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
                    mWaterMarkTexture.draw();
                    mEncoderSurface.setPresentationTime(mSurfaceTexture.getTimestamp());
                    mEncoderSurface.swapBuffers();
                } catch (Exception e) {
                    LogUtil.e(TAG, "frameAvailableSoon exception" + e);
                    return;
                }
            }

        }


        public void createVirtualDisplay() {
            int width = mWidth;
            int height = mHeight;
            try {
                try {
                    // A context of its own with no shared context; everything created here is
                    // bound to it and freed by release.
                    mEglCore = new EglCore(null, 1);
                    mOffscreenSurface = new OffscreenSurface(mEglCore, width, height);
                } catch (Exception e) {
                    mListener.onOffScreenSurfaceFail();
                    LogUtil.e(TAG, "new OffscreenSurface Exception" + e.getMessage());
                    return;
                }
                // The offscreen surface gives the context a current surface, so the texture and
                // program can be made before the encoder surface exists.
                mOffscreenSurface.makeCurrent();
                mFullFrameBlit = new FullFrameRect(
                        new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                mTextureId = mFullFrameBlit.createTextureObject();
                // Screen frames written to mSurface land in this external texture, and each one
                // triggers frameAvailableSoon.
                mSurfaceTexture = new SurfaceTexture(mTextureId);
                mSurfaceTexture.setDefaultBufferSize(width, height);
                mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        frameAvailableSoon();
                    }
                });
                mSurface = new Surface(mSurfaceTexture);

                try {
                    mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, false);
                    mWaterMarkTexture = new WaterMarkTexture(width, height);
                } catch (Exception e) {
                    mListener.onCreateWindowSurfaceFail();
                    LogUtil.e(TAG, "new WindowSurface Exception" + e.getMessage());
                    return;
                }

                mListener.onStartSuccess();
            } finally {
                // Runs on every exit, early failure returns included, so a thread waiting on
                // mSyncLock is woken on failure as well as success.
                synchronized (GetScreenData.mSyncLock) {
                    try {
                        GetScreenData.mSyncLock.notify();

                    } catch (Exception e) {
                        LogUtil.e(TAG, "syncLock error" + e.getMessage());
                    }
                }
            }
        }

        public void release() {
            LogUtil.d(TAG, "release");
            // Freed in dependency order: watermark, display and encoder surface first, then the
            // Surface and SurfaceTexture, the program, and the EglCore last. Each field is nulled,
            // so a repeated release skips what is already gone.
            if(mWaterMarkTexture != null){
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
            if(mSurface != null){
                mSurface.release();
                mSurface = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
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
        }

        static class GetDataHandler extends Handler {
            public static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
            public static final int MSG_RELEASE = 3;
            public static final int MSG_SHUTDOWN = 4;

            // This shouldn't need to be a weak ref, since we'll go away when the Looper quits,
            // but no real harm in it.
            private WeakReference<GetDataThread> mWeakThread;

            /**
             * Constructor.  Instantiate object only from the GetDataThread thread.
             */
            public GetDataHandler(GetDataThread thread) {
                mWeakThread = new WeakReference<GetDataThread>(thread);
            }

            @Override  // runs on GetDataThread
            public void handleMessage(Message msg) {
                int what = msg.what;
                GetDataThread thread = mWeakThread.get();
                if (thread == null) {
                    LogUtil.w(TAG, "handleMessage:z weak ref is null");
                    return;
                }

                switch (what) {
                    case MSG_CREATE_VIRTUAL_DISPLAY:
                        thread.createVirtualDisplay();
                        break;

                    case MSG_RELEASE:
                        thread.release();
                        break;

                    case MSG_SHUTDOWN:
                        thread.shutdown();
                        break;
                    default:
                        // An unknown message code throws out of the looper and ends the thread.
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }

    }

}
