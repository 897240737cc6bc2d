package com.rallaria.pandora.srp.media.gles;

/**
 * Offscreen (pbuffer) EGL surface, used to have a current context before any window surface.
 */
public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    public void release() {
        releaseEglSurface();
    }
}
