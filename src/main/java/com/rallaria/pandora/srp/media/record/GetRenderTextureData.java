/*
 * Feeds an externally rendered GL texture into an encoder input Surface on a worker thread.
 * Callers put longs on one static blocking queue: non-negative values are texture ids to draw and
 * the negative constants are commands, so all work runs in queue order on GetDataThread. A CREATE
 * has to be taken before anything is drawn, because frames taken while the window surface is
 * absent are dropped; RELEASE frees the GL objects and SHUT_DOWN ends the thread. Outcomes of
 * CREATE go to the listener, which is static like the queue and so shared by all instances.
 */
package com.rallaria.pandora.srp.media.record;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.gles.EglCore;
import com.rallaria.pandora.srp.media.gles.FullFrameRect;
import com.rallaria.pandora.srp.media.gles.OffscreenSurface;
import com.rallaria.pandora.srp.media.gles.Texture2dProgram;
import com.rallaria.pandora.srp.media.gles.WindowSurface;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class GetRenderTextureData extends GetData{
    private static final String TAG = "PSR GetRenderTextureData";
    private static final long CREATE_BIT_WIN_SURFACE = -1;
    private static final long RELEASE = -2;
    private static final long SHUT_DOWN = -3;

    private static MediaEncoder.MediaEncoderListener mListener;

    private GetDataThread mGetDataThread;
    private static final LinkedBlockingQueue<Long> mLBQ = new LinkedBlockingQueue<>();
    private long mTextureId = 0;

    public GetRenderTextureData(int width, int height, Surface mSurface, MediaEncoder.MediaEncoderListener listener) {
        mListener = listener;
        mGetDataThread = new GetDataThread(width, height, mSurface);
        // A value of 0 means no capture texture yet; onPostRender keeps re-reading until it gets a
        // nonzero id.
        mTextureId = UserSettings.getLong(102202, 0);
        // The queue is static, so this discards items left by an earlier instance.
        mLBQ.clear();
    }

    /**
     * 启动线程
     */
    public void startGetDataThread() {
        try {
            if (mGetDataThread != null) {
                // 启动编码线程
                mGetDataThread.start();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * 释放
     */
    public void release() {
        // Clearing first keeps pending frames from being drawn before the release; it also drops
        // any pending CREATE or SHUT_DOWN, and the thread then keeps waiting for more items.
        mLBQ.clear();
        mLBQ.offer(RELEASE);
    }

    /**
     * 停止录屏
     */
    public void shutdown() {
        // Handled after everything already queued; it ends the loop without freeing GL objects,
        // which only RELEASE does.
        mLBQ.offer(SHUT_DOWN);
    }

    /**
     * 重新创建
     */
    public void createEncoderBlitWinSurface() {
        mLBQ.offer(CREATE_BIT_WIN_SURFACE);
    }

    public void onPostRender() {
        // Each call queues one draw of the current texture; nothing is queued while the id is
        // still 0.
        if (mTextureId == 0) {
            mTextureId = UserSettings.getLong(102202, 0);
        }
        if (mTextureId != 0) {
            mLBQ.offer(mTextureId);
        }
    }

    public void setCaptureTexture(long textureId, int width, int height) {
        // Only queued frames of the old texture are dropped; pending CREATE, RELEASE or SHUT_DOWN
        // stay queued.
        if (mTextureId != textureId) {
            mTextureId = textureId;
            LogUtil.v(TAG, "changeCaptureTexture: mTextureId:" + mTextureId);
            // 清除队列
            for (Iterator<Long> it = mLBQ.iterator(); it.hasNext(); ) {
                // The sign alone separates texture ids from the negative command codes.
                if (it.next() >= 0) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Static, so it reaches the queue and listener only through the static fields.
     */
    static class GetDataThread extends Thread {
        int mWidth;
        int mHeight;
        Surface mEncoderSurface;
        private final float[] mTmpMatrix = new float[16];

        private FullFrameRect mFullFrameBlit;
        private OffscreenSurface mOffscreenSurface;
        private WindowSurface mEncoderBlitWinSurface;
        private EglCore mEglCore;

        public GetDataThread(int width, int height, Surface encoderSurface) {
            mWidth = width;
            mHeight = height;
            mEncoderSurface = encoderSurface;
            // The matrix stays identity, so textures are drawn without a transform.
            Matrix.setIdentityM(mTmpMatrix, 0);
        }


        @Override
        public void run() {
            try {
                for (; ;) {
                    // take blocks until an item arrives; an interrupt ends the thread through the
                    // catch below.
                    long textureId = mLBQ.take();
                    if (textureId == CREATE_BIT_WIN_SURFACE) {
                        createEncoderBlitWinSurface();
                    } else if (textureId == RELEASE) {
                        release();
                    } else if (textureId == SHUT_DOWN) {
                        break;
                    } else {
                        drawFrameToEncoderSurface(textureId);
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.d(TAG, "Error:" + e.getMessage());
            }
        }


        /**
         * Surfaces and the program are freed before the EglCore they were created with.
         */
        public void release() {
            if (mEncoderBlitWinSurface != null) {
                mEncoderBlitWinSurface.release();
                mEncoderBlitWinSurface = null;
            }
            if (mOffscreenSurface != null) {
                mOffscreenSurface.release();
                mOffscreenSurface = null;
            }
            if (mFullFrameBlit != null) {
                mFullFrameBlit.release(true);
                mFullFrameBlit = null;
            }
            if(mEglCore != null){
                mEglCore.release();
                mEglCore = null;
            }

        }


        public void createEncoderBlitWinSurface() {
            // Repeated CREATE commands do nothing until RELEASE clears mEglCore. If the offscreen
            // surface fails after mEglCore is set, later CREATE commands also return here until a
            // RELEASE.
            if(mEglCore != null){
                return;
            }
            try {
                // Sharing the render context stored in UserSettings lets this context sample the
                // texture ids taken from the queue.
                EGLContext sharedContext = (EGLContext) UserSettings.getObject(UserSettings.KEY_SHARE_RENDER_CONTEXT);
                mEglCore = new EglCore(sharedContext, 3);
                mOffscreenSurface = new OffscreenSurface(mEglCore, mWidth, mHeight);
            }catch (Exception e){
                mListener.onOffScreenSurfaceFail();
                LogUtil.e(TAG, e.getMessage());
                return;
            }
            try {
                mOffscreenSurface.makeCurrent();
                // Plain TEXTURE_2D is used when setting 103206 reads 12, which is also the
                // fallback; any other value selects the gamma-correction program.
                if(UserSettings.getInt(103206, 12) == 12){
                    mFullFrameBlit = new FullFrameRect(
                            new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
                }else{
                    mFullFrameBlit = new FullFrameRect(
                            new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_GAMMA_CORRECTION));
                }
                mEncoderBlitWinSurface = new WindowSurface(mEglCore, mEncoderSurface, false);
            }catch (Exception e){
                mListener.onCreateWindowSurfaceFail();
                return;
            }

            mListener.onStartSuccess();
        }

        public void drawFrameToEncoderSurface(long textureId){
            try{
                if(mEncoderBlitWinSurface != null){
                    // draw to target
                    mEncoderBlitWinSurface.makeCurrent();
                    GLES20.glViewport(0, 0, mWidth, mHeight);
                    mFullFrameBlit.drawFrame((int)textureId, mTmpMatrix);
                    // The timestamp is taken at draw time, so any time a frame waited in the queue
                    // is included in it.
                    mEncoderBlitWinSurface.setPresentationTime(System.nanoTime());
                    mEncoderBlitWinSurface.swapBuffers();
                }
            }catch (Exception e){
                LogUtil.e(TAG, e.getMessage());
            }

        }

    }


}
