/*
 * Connects a texture view's render callbacks to a native UI view, creating the native view, its
 * renderer and a device lazily and drawing the view each frame. Surface creation and each frame
 * both call ensureInitialized under a static lock, so the callbacks of all renderer instances run
 * one at a time and setup steps that failed are retried on later calls. onSurfaceChanged stores
 * the size that onDrawFrame passes to the native view before updating it, rendering offscreen,
 * resetting the default framebuffer and rendering onscreen. Native handles are longs where 0 means
 * absent, and finalization releases the background texture, shuts down the renderer and destroys
 * the view. An UnsatisfiedLinkError from native calls is caught and logged once instead of being
 * thrown.
 */
package com.cysavia.platformui;

import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PlatformUIRenderer implements GLTextureView.Renderer {
    private static final String TAG = "PlatformUIRenderer";
    /**
     * Static, so it serializes onSurfaceCreated and onDrawFrame across every renderer instance,
     * not just within one.
     */
    private static final Object lock = new Object();
    final int mViewType;
    /**
     * When true, each frame also clears the surface's color to fully transparent before the
     * onscreen pass; when false only the stencil buffer is cleared.
     */
    final boolean mDoClear;

    /**
     * Native handles, 0 meaning not yet created or already released; the background texture handle
     * is owned here and released whenever it is replaced.
     */
    private long mBackgroundTexturePtr = 0;
    private long mRendererPtr = 0;
    private long mViewPtr = 0;
    private long mDevicePtr = 0;

    /**
     * Last size reported by onSurfaceChanged, sent to the native view on every frame; both stay 0
     * until the first size change.
     */
    int mWidth = 0;
    int mHeight = 0;
    /**
     * Set on the first UnsatisfiedLinkError so that later failures, which can repeat every frame,
     * are not logged again.
     */
    boolean mUnsatisfiedLinkErrorLogged = false;
    final PlatformUIViewHandlers mHandlers;

    PlatformUIRenderer(PlatformUIViewHandlers handlers, int viewType, boolean doClear) {
        super();
        mHandlers = handlers;
        mViewType = viewType;
        mDoClear = doClear;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Release the native objects owned by this renderer.
        try {
            // Order of teardown: the held texture is released and the view given 0 while the view
            // still exists, then the renderer is shut down, then the view destroyed.
            if (mViewPtr != 0) {
                setBackgroundTexture(0);
            }
            if (mRendererPtr != 0) {
                PlatformUIApi.Native_Renderer_Shutdown(mRendererPtr);
                mRendererPtr = 0;
            }
            if (mViewPtr != 0) {
                PlatformUIApi.Native_View_Destroy(mViewPtr);
                mViewPtr = 0;
            }
        }
        catch (UnsatisfiedLinkError error) {
            logUnsatisfiedLinkError(error);
        }
    }

    long GetViewPtr() {
        return mViewPtr;
    }

    long GetDevicePtr() {
        return mDevicePtr;
    }

    /**
     * Each step runs only while its handle is still 0, so repeated calls do no extra work once all
     * handles are set. If the asset handler cannot be set up because native code is not linked, it
     * returns before creating anything.
     */
    private void ensureInitialized() {
        boolean rendererJustFetched = false;

        try {
            PlatformUIAssets.ensureAssetHandler();
        }
        catch (UnsatisfiedLinkError error) {
            return;
        }

        if (mViewPtr == 0)
        {
            mViewPtr = PlatformUIApi.Native_View_Create(mViewType);

            if (mViewPtr != 0) {
                // Subclass is notified once per successful view creation, on the thread running
                // this callback.
                mHandlers.onViewCreated(mViewPtr);
            }
        }

        if (mViewPtr != 0 && mRendererPtr == 0) {
            mRendererPtr = PlatformUIApi.Native_View_GetRenderer(mViewPtr);
            if (mRendererPtr != 0)
                rendererJustFetched = true;
        }

        // Initialize the renderer once both the device and the renderer are available.
        if ((mDevicePtr == 0 && (mDevicePtr = PlatformUIApi.Native_Device_Create(false)) != 0) || rendererJustFetched) {
            // The device is created only while mDevicePtr is 0, with the assignment inside the
            // condition, so init runs on the call where the device or the renderer first becomes
            // available. Example: renderer fetched on call 1 with device creation failing skips
            // init; call 2 creates the device and then initializes.
            if (mDevicePtr != 0 && mRendererPtr != 0) {
                Log.d(TAG, "Initializing renderer with renderer 0x" + Long.toHexString(mRendererPtr) + " and device 0x" + Long.toHexString(mDevicePtr));
                PlatformUIApi.Native_Renderer_Init(mRendererPtr, mDevicePtr);
            }
        }
    }

    /**
     * Releases any previously held texture first, so this renderer holds at most one; passing 0
     * only releases. Without a native view yet, the handle is still stored so it can be released
     * later.
     */
    void setBackgroundTexture(long texturePtr) {
        if (mBackgroundTexturePtr != 0) {
            PlatformUIApi.Native_BaseComponent_Release(mBackgroundTexturePtr);
        }

        mBackgroundTexturePtr = texturePtr;

        if (mViewPtr != 0)
            PlatformUIApi.Native_SetBackgroundTexture(mViewPtr, texturePtr);
    }

    private void logUnsatisfiedLinkError(UnsatisfiedLinkError error) {
        if (!mUnsatisfiedLinkErrorLogged) {
            mUnsatisfiedLinkErrorLogged = true;
            Log.e(TAG, "UnsatisfiedLinkError: " + error.getMessage());
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized(lock) {
            try {
                ensureInitialized();
            }
            catch (UnsatisfiedLinkError error) {
                logUnsatisfiedLinkError(error);
            }
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged width: " + width + " height: " + height);
        mWidth = width;
        mHeight = height;
    }

    /**
     * Binds framebuffer 0, the surface, resets the viewport to the full surface, disables
     * scissoring and clears stencil to 0 so the onscreen pass starts from a known state. Color
     * writes are re-enabled before the color clear because glClear honours the color mask.
     */
    private static void setDefaultRenderTarget(GL10 gl, int width, int height, boolean isFullTextureDraw) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        gl.glViewport(0, 0, width, height);
        gl.glDisable(GLES20.GL_SCISSOR_TEST);
        gl.glClearStencil(0);
        int clearFlags = GLES20.GL_STENCIL_BUFFER_BIT;
        if (isFullTextureDraw) {
            // Also clear the color buffer to fully transparent.
            gl.glColorMask(true, true, true, true);
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            clearFlags |= GLES20.GL_COLOR_BUFFER_BIT;
        }
        gl.glClear(clearFlags);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized(lock) {
            try {
                ensureInitialized();
                if (mViewPtr != 0) {
                    // Size is set before update so the update uses the current surface size;
                    // offscreen rendering runs before the default framebuffer is rebound and
                    // cleared, and the onscreen pass draws last into it.
                    PlatformUIApi.Native_View_SetSize(mViewPtr, mWidth, mHeight);
                    PlatformUIApi.Native_Update(mViewPtr);
                    PlatformUIApi.Native_RenderOffscreen(mViewPtr);

                    setDefaultRenderTarget(gl, mWidth, mHeight, mDoClear);

                    PlatformUIApi.Native_RenderOnscreen(mViewPtr, false);
                }
            }
            catch (UnsatisfiedLinkError error) {
                logUnsatisfiedLinkError(error);
            }
        }
    }
}
