package com.cysavia.platformui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView drawn by a Renderer on its own thread, as GLSurfaceView does: each pass runs the
 * queued events in order, then, while a surface is available, draws a frame into it.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GLTextureView";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES3_BIT = 0x40;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    private int eglContextClientVersion = 2;
    private RenderThread renderThread;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        eglContextClientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        renderThread = new RenderThread(renderer);
        renderThread.start();
    }

    public void queueEvent(Runnable event) {
        renderThread.queue(event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        renderThread.setSurface(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        renderThread.setSurface(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        renderThread.setSurface(null, 0, 0);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        renderThread.finish();
        super.onDetachedFromWindow();
    }

    private class RenderThread extends Thread {
        private final Renderer renderer;
        private final List<Runnable> events = new ArrayList<>();
        private SurfaceTexture surfaceTexture;
        private int width;
        private int height;
        private boolean sizeChanged;
        private boolean eglFailed;
        private boolean done;

        private EGL10 egl;
        private EGLDisplay display;
        private EGLContext context;
        private EGLSurface surface;
        private GL10 gl;
        private boolean created;

        RenderThread(Renderer renderer) {
            super(TAG);
            this.renderer = renderer;
        }

        synchronized void queue(Runnable event) {
            events.add(event);
            notifyAll();
        }

        synchronized void setSurface(SurfaceTexture texture, int width, int height) {
            if (texture != surfaceTexture) {
                eglFailed = false;
            }
            surfaceTexture = texture;
            this.width = width;
            this.height = height;
            sizeChanged = true;
            notifyAll();
        }

        synchronized void finish() {
            done = true;
            notifyAll();
        }

        @Override
        public void run() {
            while (true) {
                List<Runnable> pending;
                SurfaceTexture texture;
                boolean resized;
                synchronized (this) {
                    while (!done && events.isEmpty() && (surfaceTexture == null || eglFailed) && surface == null) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (done) {
                        break;
                    }
                    pending = new ArrayList<>(events);
                    events.clear();
                    texture = eglFailed ? null : surfaceTexture;
                    resized = sizeChanged;
                    sizeChanged = false;
                }
                for (Runnable event : pending) {
                    event.run();
                }
                if (texture == null) {
                    tearDown();
                    continue;
                }
                if (surface == null && !setUp(texture)) {
                    synchronized (this) {
                        eglFailed = true;
                    }
                    continue;
                }
                if (!created) {
                    renderer.onSurfaceCreated(gl, null);
                    created = true;
                }
                if (resized) {
                    renderer.onSurfaceChanged(gl, width, height);
                }
                renderer.onDrawFrame(gl);
                egl.eglSwapBuffers(display, surface);
            }
            tearDown();
        }

        private boolean setUp(SurfaceTexture texture) {
            try {
                egl = (EGL10) EGLContext.getEGL();
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
                    throw new IllegalStateException("no EGL display");
                }
                int renderable = eglContextClientVersion >= 3 ? EGL_OPENGL_ES3_BIT : 4;
                int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, renderable, EGL10.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                    throw new IllegalStateException("no EGL config");
                }
                context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
                        new int[] {EGL_CONTEXT_CLIENT_VERSION, eglContextClientVersion, EGL10.EGL_NONE});
                surface = egl.eglCreateWindowSurface(display, configs[0], texture, null);
                if (context == null || context == EGL10.EGL_NO_CONTEXT || surface == null
                        || surface == EGL10.EGL_NO_SURFACE || !egl.eglMakeCurrent(display, surface, surface, context)) {
                    throw new IllegalStateException("no EGL context or surface");
                }
                gl = (GL10) context.getGL();
                return true;
            } catch (RuntimeException e) {
                Log.e(TAG, "EGL setup failed", e);
                tearDown();
                return false;
            }
        }

        private void tearDown() {
            if (egl != null && display != null) {
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                    egl.eglDestroySurface(display, surface);
                }
                if (context != null && context != EGL10.EGL_NO_CONTEXT) {
                    egl.eglDestroyContext(display, context);
                }
                egl.eglTerminate(display);
            }
            egl = null;
            display = null;
            context = null;
            surface = null;
            gl = null;
            created = false;
        }
    }
}
