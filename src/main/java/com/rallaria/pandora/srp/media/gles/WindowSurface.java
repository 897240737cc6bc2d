/*
 * Wraps an EGL window surface built on either a Surface or a SurfaceTexture through the base
 * class. Only the Surface form keeps the Surface and a flag saying whether release() frees it
 * after the EGL surface. recreate() builds a fresh EGL surface for the same Surface on another
 * EglCore.
 */
package com.rallaria.pandora.srp.media.gles;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * 窗口 Surface。
 */
public class WindowSurface extends EglSurfaceBase {
    private Surface mSurface;
    private boolean mReleaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    public void release() {
        releaseEglSurface();

        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }


    public void recreate(EglCore newEglCore) {
        if (mSurface == null) {
            // Only the Surface constructor sets mSurface, so SurfaceTexture-built instances throw
            // here, and so does any instance after release().
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        mEglCore = newEglCore;          // switch to new context
        createWindowSurface(mSurface);  // create new surface
    }
}
