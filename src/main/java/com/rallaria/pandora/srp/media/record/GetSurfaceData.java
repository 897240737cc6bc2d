/*
 * Runs a dedicated looper thread that owns an EGL context and copies frames from a producer-facing
 * Surface into an encoder's input Surface. A producer draws into the Surface returned by
 * getSurface(), which is backed by a SurfaceTexture; each frame-available callback latches the
 * frame, drops it if it came too soon after the last accepted one, and otherwise draws it plus a
 * watermark into a window surface wrapping the encoder input. Calls must go in order: construct,
 * startGetDataThread(), createVirtualDisplay(), then release() and shutdown(). Setup, release and
 * looper exit run as queued messages on the thread, so they keep the order in which they were
 * sent.
 */
package com.rallaria.pandora.srp.media.record;

import android.graphics.SurfaceTexture;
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

public class GetSurfaceData {
    private static final String TAG = "PSR GetSurfaceData";

    /**
     * Minimum gap in microseconds between accepted frames. It is static, so each constructor
     * overwrites the value used by every instance.
     */
    private static int mFrameInterval = 33333;      //30 fps
    /**
     * Notified once createVirtualDisplay finishes, whether setup succeeded or failed, so another
     * thread can wait here for the outcome.
     */
    public static final Object mSyncLock = new Object();

    private final GetDataThread mGetDataThread;

    public GetSurfaceData(int width, int height, Surface inputSurface, MediaEncoder.MediaEncoderListener listener) {
        mGetDataThread = new GetDataThread(width, height, inputSurface, listener);
        // With the setting at 30, this gives 1000000 * 0.75 / 30 = 25000 us. Frames from a 30 fps
        // source arrive about 33333 us apart and pass even with jitter, while bursts closer than
        // 25 ms are dropped.
        mFrameInterval = (int) (1000000.0 * 0.75 / UserSettings.getInt(100025, 30));
    }

    public Surface getSurface() {
        if (mGetDataThread != null) {
            // Stays null until the create-virtual-display message has run on the thread, because
            // mSurface is only assigned there.
            return mGetDataThread.getSurface();
        }
        return null;
    }

    public void startGetDataThread() {
        if (mGetDataThread != null) {
            mGetDataThread.start();
            // Blocks until run() has built the handler; later calls go through getHandler(), which
            // throws while the thread is not ready.
            mGetDataThread.waitUntilReady();
        }
    }

    public void createVirtualDisplay() {
        LogUtil.d(TAG, "createVirtualDisplay");
        GetDataThread.GetDataHandler handler = mGetDataThread.getHandler();
        // Only queues the request and returns before setup is done; completion is signalled
        // through the listener and mSyncLock.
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
        // The shutdown message is processed after any release still queued. join() then waits for
        // run() to leave Looper.loop(); if interrupted, this returns while the thread may still be
        // running.
        handler.sendMessage(handler.obtainMessage(GetDataThread.GetDataHandler.MSG_SHUTDOWN));
        try {
            mGetDataThread.join();
        } catch (InterruptedException ie) {
            LogUtil.w(TAG, "Encoder thread join() was interrupted", ie);
        }
    }

    static class GetDataThread extends Thread {
        private final Object mLock = new Object();
        private volatile boolean mReady = false;

        private final int mWidth;
        private final int mHeight;
        private final Surface mInputSurface;
        private final MediaEncoder.MediaEncoderListener mListener;

        private EglCore mEglCore;
        private OffscreenSurface mOffscreenSurface;
        private FullFrameRect mFullFrameBlit;
        private int mTextureId;
        private SurfaceTexture mSurfaceTexture;
        private Surface mSurface;
        private WindowSurface mEncoderSurface;
        private WaterMarkTexture mWaterMarkTexture;

        /**
         * Reused for every frame's texture transform, so drawing does not allocate.
         */
        private final float[] mTmpMatrix = new float[16];
        /**
         * Microsecond time of the last accepted frame; 0 means no frame has been accepted yet.
         */
        private long mLastFrameTime = 0;

        private GetDataHandler mHandler;

        public GetDataThread(int width, int height, Surface inputSurface, MediaEncoder.MediaEncoderListener listener) {
            mWidth = width;
            mHeight = height;
            mInputSurface = inputSurface;
            mListener = listener;
        }

        public Surface getSurface() {
            return mSurface;
        }

        /**
         * Thread entry point.
         * <p>
         * Prepares the Looper and Handler, signals waitUntilReady() and then runs the loop
         * until shutdown() quits it.
         */
        @Override
        public void run() {
            // Establish a Looper for this thread, and define a Handler for it.
            Looper.prepare();
            // Created after Looper.prepare() so the handler is bound to this thread's looper and
            // its messages run here.
            mHandler = new GetDataHandler(this);
            LogUtil.d(TAG, "thread ready");
            synchronized (mLock) {
                mReady = true;
                mLock.notify();    // signal waitUntilReady()
            }

            Looper.loop();

            // After the loop ends, getHandler() throws again, so no message can be sent to a dead
            // looper.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
        }

        /**
         * Draws updates and sends a new frame to the encoder.
         */
        public void frameAvailableSoon() {
            // The SurfaceTexture is null before setup and after release, and then there is no
            // frame to latch.
            if (mSurfaceTexture == null) {
                LogUtil.w(TAG, "frameAvailableSoon, released already.");
                return;
            }
            boolean discardFrame = false;

            // Converted to microseconds to match mFrameInterval.
            long timeStamp = System.nanoTime() / 1000;
            if (mLastFrameTime == 0) {
                mLastFrameTime = timeStamp;
            } else if (timeStamp - mLastFrameTime < mFrameInterval) { // 通过控制帧率来降低功耗
                discardFrame = true;
            } else {
                mLastFrameTime = timeStamp;
            }

            // The frame is latched even when it is discarded, which frees the queued buffer so the
            // producer can keep sending frames.
            mSurfaceTexture.updateTexImage();

            if (!discardFrame) {
                try {
                    mSurfaceTexture.getTransformMatrix(mTmpMatrix);

                    // Switches from the offscreen surface used at setup to the encoder surface, so
                    // drawing goes to the encoder input.
                    mEncoderSurface.makeCurrent();
                    GLES20.glViewport(0, 0, mWidth, mHeight);
                    mFullFrameBlit.drawFrame(mTextureId, mTmpMatrix);
                    // Drawn after the full-frame blit so the watermark sits on top of the image.
                    mWaterMarkTexture.draw();
                    //设置每一帧的时间错
                    mEncoderSurface.setPresentationTime(mSurfaceTexture.getTimestamp());
                    // Submits the drawn frame, with the timestamp set just before, to the
                    // encoder's input surface.
                    mEncoderSurface.swapBuffers();
                } catch (Exception ex) {
                    // A failing frame is logged and lost, but later frames are still handled.
                    LogUtil.e(TAG, "frameAvailableSoon exception" + ex);
                }
            }
        }

        /**
         * Prepares EGL, the input texture and the encoder window surface, then wakes any
         * thread waiting on mSyncLock.
         */
        public void createVirtualDisplay() {
            int width = mWidth;
            int height = mHeight;

            try {
                try {
                    mEglCore = new EglCore(null, 1);       //创建一个OpenGL共享上下文的环境
                    // The offscreen surface gives the context something to be current on before
                    // any encoder window surface exists.
                    mOffscreenSurface = new OffscreenSurface(mEglCore, width, height);  //创建离屏渲染
                } catch (Exception ex) {
                    // On this failure no SurfaceTexture is created, so no frames arrive; the
                    // finally block still notifies mSyncLock.
                    mListener.onOffScreenSurfaceFail();
                    LogUtil.e(TAG, "new OffscreenSurface Exception" + ex.getMessage());
                    return;
                }
                // A current context is required for the texture and shader program created next.
                mOffscreenSurface.makeCurrent();  //绑定当前上下文

                // Setting 103206 defaults to 12. Only 12 picks the plain external-texture program;
                // any other value picks the gamma-correcting one.
                if (UserSettings.getInt(103206, 12) == 12) {  //do not linear to sRGB
                    mFullFrameBlit = new FullFrameRect(
                            new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
                } else {
                    mFullFrameBlit = new FullFrameRect(
                            new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT_GAMMA_CORRECTION));
                }
                mTextureId = mFullFrameBlit.createTextureObject();  //创建一个纹理，从虚拟屏输出的数据写入纹理
                mSurfaceTexture = new SurfaceTexture(mTextureId);
                // Sizes the producer's buffers to the encoder dimensions, so the blit copies at
                // the same size.
                mSurfaceTexture.setDefaultBufferSize(width, height);
                mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        frameAvailableSoon();
                    }
                });  //当有数据到来时回调

                // This is the Surface handed out by getSurface() for producers to draw into.
                mSurface = new Surface(mSurfaceTexture);   //摄像头，屏幕投影就是要把数据输出到这里

                try {
                    // 创建窗口表面，从虚拟屏输出的数据写入窗口表面，这个窗口表面的数据又写入编码器
                    mEncoderSurface = new WindowSurface(mEglCore, mInputSurface, false);
                    mWaterMarkTexture = new WaterMarkTexture(width, height);
                } catch (Exception ex) {
                    mListener.onCreateWindowSurfaceFail();
                    LogUtil.e(TAG, "new WindowSurface Exception" + ex.getMessage());
                    return;
                }

                // Reached only when both the offscreen and the window surface were created.
                mListener.onStartSuccess();
            } finally {
                // Runs on every return path, including both early failure returns.
                synchronized (mSyncLock) {
                    try {
                        mSyncLock.notify();
                    } catch (Exception ex) {
                        LogUtil.e(TAG, "syncLock error" + ex.getMessage());
                    }
                }
            }
        }

        /**
         * Waits until the encoder thread is ready to receive requests.
         * <p>
         * Called from non-encoder thread.
         */
        public void waitUntilReady() {
            synchronized (mLock) {
                // The loop rechecks mReady after each wakeup; an interrupt is ignored and the wait
                // continues.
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
            // Read after leaving the lock; run() sets mHandler before mReady, so a ready thread
            // always has one.
            return mHandler;
        }

        /**
         * Releases the EGL and GLES resources.
         */
        public void release() {
            LogUtil.d(TAG, "release");
            // Objects are freed from the encoder surface back to the EGL core, so each one goes
            // before what it was built on. Each is nulled after release, so a second call does
            // nothing and frameAvailableSoon stops early.
            if (mWaterMarkTexture != null) {
                mWaterMarkTexture.release();
                mWaterMarkTexture = null;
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

            // -1 marks that no texture object is held any more.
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

        /**
         * Shuts down the GetDataThread looper.
         */
        void shutdown() {
            LogUtil.d(TAG, "shutdown");
            // Looper needs to be quit by the same thread.
            Looper.myLooper().quit();
        }

        /**
         * Handler for GetDataThread.  Used for messages sent from the UI thread (or whatever
         * is driving the GetDataThread GetSurfaceData).  The object is created on the encoder thread.
         */
        static class GetDataHandler extends Handler {
            /**
             * Message codes sent by the outer class's createVirtualDisplay, release and shutdown
             * methods.
             */
            public static final int MSG_CREATE_VIRTUAL_DISPLAY = 2;
            public static final int MSG_RELEASE = 3;
            public static final int MSG_SHUTDOWN = 4;

            // This shouldn't need to be a weak ref, since we'll go away when the Looper quits,
            // but no real harm in it.
            private final WeakReference<GetDataThread> mWeakThread;

            /**
             * Call from encoder thread.
             */
            public GetDataHandler(GetDataThread gdt) {
                mWeakThread = new WeakReference<GetDataThread>(gdt);
            }

            @Override  // runs on encoder thread
            public void handleMessage(Message msg) {
                int what = msg.what;

                GetDataThread gdt = mWeakThread.get();
                // If the thread object has been collected, the message is dropped with a warning.
                if (gdt == null) {
                    LogUtil.w(TAG, "handleMessage:z weak ref is null");
                    return;
                }

                switch (what) {
                    case MSG_SHUTDOWN:
                        gdt.shutdown();
                        break;
                    case MSG_CREATE_VIRTUAL_DISPLAY:
                        gdt.createVirtualDisplay();
                        break;
                    case MSG_RELEASE:
                        gdt.release();
                        break;
                    default:
                        // Any other code throws on the looper thread, which ends that thread.
                        throw new RuntimeException("unknown message " + what);
                }
            }
        }
    }
}
