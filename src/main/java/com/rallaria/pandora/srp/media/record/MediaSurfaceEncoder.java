/*
 * Records a game's rendered frames into an H.264 encoder by copying each frame, after it is
 * rendered, from the game's EGL draw surface into a surface that feeds the encoder. prepare
 * configures and starts the codec, then starts a capture thread. That thread creates the
 * GetSurfaceData helper, which owns the target surface, and tells the encoder at the configured
 * frame rate that a frame is coming until pause, stop or end of stream. onPostRender runs on the
 * thread where the game's EGL state is current. It lazily builds a second context shared with the
 * game's, blits the frame and rebinds the game's context. The pause and stop flags and mSync come
 * from the base classes and are shared by both threads.
 */
package com.rallaria.pandora.srp.media.record;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

public class MediaSurfaceEncoder extends MediaVideoEncoderBase {
    private static final String TAG = "PSR MediaSurfaceEncoder";
    private static final String MIME_TYPE = "video/avc";

    /**
     * Frames per second that set the capture thread's notify interval, read from settings with 30
     * as default; the encoder format reads the same setting.
     */
    private final int mFrameRate;

    /**
     * Game EGL handles captured by PrepareBlitEnv from whatever is current on the rendering
     * thread; they are rebound after each blit and compared on resume to detect a changed game
     * context.
     */
    private EGLContext mGameContext = EGL14.EGL_NO_CONTEXT; //游戏的eglContext
    private EGLSurface mGameDrawSurface = EGL14.EGL_NO_SURFACE; //游戏的DrawSurface
    private EGLSurface mGameReadSurface = EGL14.EGL_NO_SURFACE; //游戏的ReadSurface

    private EGLDisplay mGameDisplay = EGL14.EGL_NO_DISPLAY;      //游戏的eglDisplay

    /**
     * Blit-side EGL objects, created together by PrepareBlitEnv and released together by
     * destroyGLESBlitEnv; onPostRender skips the frame while mBlitSurface is EGL_NO_SURFACE.
     */
    private EGLDisplay mBlitDisplay  = EGL14.EGL_NO_DISPLAY;

    private EGLSurface mBlitSurface = EGL14.EGL_NO_SURFACE;    //编码surface translate surface
    private EGLContext mBlitContext = EGL14.EGL_NO_CONTEXT;    //编码surface translate eglContext
    private EGLConfig mBlitConfig = null;

    /**
     * Game surface size, used as the source rectangle of the blit.
     */
    private int mGameDrawWidth = 0;     //游戏eglSurface 宽度
    private int mGameDrawHeight = 0;    //游戏eglSurface 高度

    private Surface mEncoderSurface = null;     //编码surface
    private GetSurfaceData mGetSurfaceData; //编解码器管理对象

    /**
     * True once PrepareBlitEnv has finished with any outcome, success or failure, so a failed
     * setup is not retried every frame; only destroyGLESBlitEnv clears it.
     */
    boolean isPrepared = false;
    /**
     * Frames onPostRender still has to skip; pauseRecording sets it.
     */
    int dropFrame = 0;
    /**
     * Set by resumeRecording so the next onPostRender checks whether the game's context or draw
     * surface changed while paused.
     */
    boolean needCheckGameEGLEnv = false;

    public MediaSurfaceEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener,
                               int width, int height, int bitRate) {
        super(muxer, listener, width, height, bitRate);
        mFrameRate = UserSettings.getInt(100025, 30);
    }

    @Override
    void prepare() throws IOException {
        // 初始化编解码器
        mEncoderSurface = prepareSurfaceEncoder(MIME_TYPE, 30);
        // The input surface is created between configure and start, as MediaCodec requires, so the
        // codec is started only here.
        mMediaCodec.start();
        // 创建视频捕获线程
        mIsCapturing = true;
        // mIsCapturing is set before the thread starts, or its loop would exit at once.
        new Thread(mSurfaceCaptureTask, "GR-SurfaceCaptureThread").start();
    }

    private final Runnable mSurfaceCaptureTask = new Runnable() {
        @Override
        public void run() {
            while (mIsCapturing) {
                synchronized (mSync) {
                    // Paused but not stopped: block until notified on mSync, then re-check the
                    // flags from the top; an interrupt ends capture.
                    if (mIsCapturing && !mRequestStop && mRequestPause) {
                        try {
                            mSync.wait();
                        } catch (final InterruptedException e) {
                            break;
                        }
                        continue;    // 从while循环一开始再重新这样干看mRequestStop是不是停止了
                    }
                }

                if (mIsCapturing && !mRequestStop && !mRequestPause) {
                    // The helper is created once, on the first unpaused pass; later resumes reuse
                    // it.
                    if(mGetSurfaceData == null){
                        mGetSurfaceData = new GetSurfaceData(mWidth, mHeight, mEncoderSurface, MediaSurfaceEncoder.this.mListener);
                        //把获取数据的线程启动
                        mGetSurfaceData.startGetDataThread();
                        //创建显示
                        mGetSurfaceData.createVirtualDisplay();
                    }

                    // Interval in whole milliseconds, e.g. 30 fps gives 1000 / 30 = 33 ms, about
                    // 30.3 notifications per second.
                    int rate = 1000 / mFrameRate;
                    // 按帧率间隔通知编码器
                    while (mIsCapturing && !mRequestStop && !mRequestPause && !mIsEOS) {
                        synchronized (mSync) {
                            try {
                                mSync.wait(rate);   // 使用wait模拟等待间隔 也就是保持回调间隔的流畅平稳
                                frameAvailableSoon();   // 每次执行编码器回调
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }

                    // One last notification after the loop ends, whatever the cause.
                    frameAvailableSoon();
                    if (mRequestStop){
                        // On stop the helper is released here; shutdown follows once the outer
                        // loop exits.
                        mGetSurfaceData.release();
                    }

                }
            }

            // 录屏线程结束 开始清理工作
            if(mGetSurfaceData != null){
                mGetSurfaceData.shutdown();
            }

            // Game handles are cleared so a later PrepareBlitEnv captures fresh ones.
            mGameContext = EGL14.EGL_NO_CONTEXT;
            mGameDrawSurface = EGL14.EGL_NO_SURFACE;
            mGameReadSurface = EGL14.EGL_NO_SURFACE;
            mGameDisplay = EGL14.EGL_NO_DISPLAY;
            destroyGLESBlitEnv();
        }
    };

    /**
     * Must run on the thread where the game's context is current, since it reads that thread's
     * bindings. Every exit after the first guard sets isPrepared and reports failures through its
     * own listener callback.
     */
    private void PrepareBlitEnv(){

        if(isPrepared || mGetSurfaceData == null || mGetSurfaceData.getSurface() == null){
            return;
        }

        mGameContext = EGL14.eglGetCurrentContext();
        mGameDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW); //游戏的DrawSurface
        mGameReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ); //游戏的ReadSurface
        mGameDisplay = EGL14.eglGetCurrentDisplay();

        if(mGameContext == null || mGameDrawSurface == null || mGameReadSurface == null || mGameDisplay == null){
            mListener.onGetGameEGLSurfaceFail();
            isPrepared = true;
            return;
        }


        int[] value = new int[1];
        //查询游戏EGLSurface 尺寸
        EGL14.eglQuerySurface(mGameDisplay, mGameDrawSurface, EGL14.EGL_WIDTH, value, 0);
        mGameDrawWidth = value[0];
        EGL14.eglQuerySurface(mGameDisplay, mGameDrawSurface, EGL14.EGL_HEIGHT, value, 0);
        mGameDrawHeight = value[0];

        mBlitDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mBlitDisplay == EGL14.EGL_NO_DISPLAY) {
            mListener.onGetDefaultDisplayFail();
            isPrepared = true;
            return;
        }

        int[] version = new int[2];
        boolean setBefore = EGL14.eglInitialize(mBlitDisplay, version, 0, version, 1);
        if(!setBefore){
            mListener.onInitializeDisplayFail();
            isPrepared = true;
            return;
        }

        //ES3.0
        EGLConfig eglConfig = getConfig(3);

        EGLContext context = null;
        if (eglConfig != null) {
            int[] contextAttributes = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,3,
                    EGL14.EGL_NONE
            };
            context = EGL14.eglCreateContext(mBlitDisplay, eglConfig, mGameContext, contextAttributes, 0);
            if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                mBlitConfig = eglConfig;
                mBlitContext = context;
            }
        }

        // Falls back to an ES 2.0 context when no ES 3.0 context was created.
        if (mBlitContext == EGL14.EGL_NO_CONTEXT) { //ES2.0
            eglConfig = getConfig(2);
            if (eglConfig != null) {
                int[] contextAttributes = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION,2,
                        EGL14.EGL_NONE
                };
                context = EGL14.eglCreateContext(mBlitDisplay, eglConfig, mGameContext, contextAttributes, 0);
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                    mBlitConfig = eglConfig;
                    mBlitContext = context;
                }
            }
        }

        if(mBlitContext == EGL14.EGL_NO_CONTEXT){
            mListener.onCreateContextFail();
            isPrepared = true;
            return;
        }

        // 创建一个surface 把视频画面输出到这个surface
        try {
            int[] surfaceAttribs = {EGL14.EGL_NONE};
            // The window surface wraps the helper's surface; an exception leaves no surface, so
            // onPostRender keeps skipping frames.
            mBlitSurface = EGL14.eglCreateWindowSurface(mBlitDisplay, mBlitConfig,  mGetSurfaceData.getSurface(), surfaceAttribs, 0);
            LogUtil.e(TAG," BlitSurface Create Success ");
        } catch (Exception e) {
            mBlitSurface = EGL14.EGL_NO_SURFACE;
            mListener.onCreateWindowSurfaceFail();
            isPrepared = true;
            return;
        }

        isPrepared = true;
    }

    /**
     * Chooses, on the blit display, the config whose id equals the game draw surface's, so the
     * blit surface has the same format as the surface it reads from.
     */
    private EGLConfig getConfig(int version) {
        // 游戏DrawSurface 的 config id
        int originSurfaceId[] = new int[1];
        EGL14.eglQuerySurface(mGameDisplay,mGameDrawSurface,EGL14.EGL_CONFIG_ID,originSurfaceId, 0);

        // configAttributes
        int[] configAttribs = {
                EGL14.EGL_CONFIG_ID,originSurfaceId[0],
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        // Returns null when eglChooseConfig fails; with no match configs[0] stays null.
        if (!EGL14.eglChooseConfig(mBlitDisplay, configAttribs, 0,
                configs, 0, configs.length,
                numConfigs, 0)) {
            return null;
        }
        return configs[0];
    }

    @Override
    public void pauseRecording(){
        super.pauseRecording();
        // Example: after resume, the first 5 frames that reach the blit stage are dropped.
        dropFrame = 5; // 恢复后丢弃前5帧
    }

    @Override
    public void resumeRecording() {
        super.resumeRecording();
        needCheckGameEGLEnv = true;
        LogUtil.e(TAG," resumeRecording ");
    }

    @Override
    public void onPostRender() {
        // Nothing is captured while paused or stopping.
        if( mRequestPause || mRequestStop){
            return;
        }

        if(needCheckGameEGLEnv){
            needCheckGameEGLEnv = false;
            // A changed context or draw surface makes the saved handles stale, so the blit env is
            // torn down and PrepareBlitEnv rebuilds it from the current bindings.
            if(!mGameContext.equals(EGL14.eglGetCurrentContext()) || !mGameDrawSurface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW))){
                LogUtil.e(TAG,"check game eglContext");
                destroyGLESBlitEnv();
            }
        }

        PrepareBlitEnv();
        if(mBlitSurface == EGL14.EGL_NO_SURFACE){
            return;
        }

        if(dropFrame > 0){
            dropFrame--;
            return;
        }

        // Draw goes to the blit surface and read comes from the game's draw surface, so the read
        // framebuffer holds the game frame and the draw framebuffer targets the encoder side.
        if(EGL14.eglMakeCurrent(mBlitDisplay, mBlitSurface, mGameDrawSurface, mBlitContext)){
            GLES30.glClearColor(0, 0, 0, 1);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
            // Cleared to opaque black, then the whole game rectangle is scaled into mWidth x
            // mHeight with nearest sampling, e.g. 1920x1080 down to 1280x720.
            GLES30.glBlitFramebuffer(0, 0, mGameDrawWidth, mGameDrawHeight, 0, 0, mWidth, mHeight,
                    GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
            // Swapping submits the frame to the surface.
            EGL14.eglSwapBuffers(mBlitDisplay, mBlitSurface);

            // Rebinds the game's own bindings so its rendering continues; this runs only when the
            // blit make-current succeeded.
            EGL14.eglMakeCurrent(mGameDisplay, mGameDrawSurface, mGameReadSurface, mGameContext);
        }
    }

    /**
     * Releases the blit context, surface and display, and leaves the calling thread bound to its
     * previous context when that was another one. It is called from the capture thread at exit and
     * from onPostRender on a context change.
     */
    void destroyGLESBlitEnv(){

        if(mBlitDisplay != EGL14.EGL_NO_DISPLAY){
            if (mBlitContext != EGL14.EGL_NO_CONTEXT) {
                LogUtil.d(TAG, "EGL14.eglDestroyContext~");
                EGLDisplay curDisplay = EGL14.eglGetCurrentDisplay();
                EGLSurface curDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
                EGLSurface curRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
                EGLContext curContext = EGL14.eglGetCurrentContext();
                // The blit context is made current before it is destroyed, then the saved bindings
                // are restored, or the thread is unbound when nothing else was current.
                EGL14.eglMakeCurrent(mBlitDisplay, mBlitSurface, mBlitSurface, mBlitContext);
                EGL14.eglDestroyContext(mBlitDisplay, mBlitContext);
                if (curContext != EGL14.EGL_NO_CONTEXT && !curContext.equals(mBlitContext)) {
                    // Rebind whatever context was current on this thread before teardown.
                    EGL14.eglMakeCurrent(curDisplay, curDraw, curRead, curContext);
                } else {
                    EGL14.eglMakeCurrent(mBlitDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                }
                mBlitContext = EGL14.EGL_NO_CONTEXT;
            }
            if (mBlitSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mBlitDisplay, mBlitSurface);
                mBlitSurface = EGL14.EGL_NO_SURFACE;
            }
            EGL14.eglTerminate(mBlitDisplay);
            mBlitDisplay = EGL14.EGL_NO_DISPLAY;
        }

        // Fields are reset even when no display existed, and isPrepared is cleared so the next
        // onPostRender runs setup again.
        mBlitSurface  = EGL14.EGL_NO_SURFACE;
        mBlitContext  = EGL14.EGL_NO_CONTEXT;
        mBlitDisplay  = EGL14.EGL_NO_DISPLAY;
        mBlitConfig = null;

        isPrepared = false;
    }

}
