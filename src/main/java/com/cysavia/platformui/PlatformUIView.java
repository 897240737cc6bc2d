/*
 * Abstract texture view hosting the native UI: the constructor registers the context for assets,
 * requests an OpenGL ES 3 context and installs a renderer that owns the native view. Setters and
 * input handlers run native calls through queueEvent rather than directly, each task reading the
 * view handle from the renderer when it runs. Touches are forwarded as down, up and move per
 * pointer id with rounded coordinates; keys are translated through a lookup table and only mapped
 * keys are consumed. Subclasses supply onViewCreated, which the renderer calls once the native
 * view exists.
 */
package com.cysavia.platformui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

public abstract class PlatformUIView extends GLTextureView implements PlatformUIViewHandlers {
    private static final String TAG = "PlatformUIView";
    private final PlatformUIRenderer mRenderer;

    public PlatformUIView(int viewType, boolean doClear, Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not opaque, so pixels the renderer clears to zero alpha let content behind the view show
        // through.
        setOpaque(false);

        // Done before the renderer exists, so it precedes any render callback that calls
        // ensureAssetHandler.
        PlatformUIAssets.registerAssetHandlerContext(context);

        setEGLContextClientVersion(3);
        mRenderer = new PlatformUIRenderer(this, viewType, doClear);
        setRenderer(mRenderer);

        setFocusable(true);
    }

    public long GetViewPtr() { return mRenderer.GetViewPtr(); }

    protected void setStyleOverrides(String styleOverrides) {
        // The view handle is read when the queued task runs, not when this method is called.
        queueEvent(() -> PlatformUIApi.Native_Style_SetOverrides(mRenderer.GetViewPtr(), styleOverrides));
    }

    protected void setBackgroundTexture(Bitmap bitmapData) {
        // Pixels, width and height are copied now on the calling thread into a heap buffer sized
        // to the bitmap's allocation, so later changes to the bitmap do not affect the upload. The
        // queued task creates a native texture on the renderer's device and hands it over, which
        // releases any previous one.
        ByteBuffer buffer = ByteBuffer.allocate(bitmapData.getAllocationByteCount());
        bitmapData.copyPixelsToBuffer(buffer);
        int width = bitmapData.getWidth();
        int height = bitmapData.getHeight();
        queueEvent(() -> {
            mRenderer.setBackgroundTexture(PlatformUIApi.Native_Device_CreateTexture(mRenderer.GetDevicePtr(), "BackgroundTexture", width, height, 1, buffer.array()));
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // For down and up actions the action index names the pointer that changed, e.g. a second
        // finger landing gives ACTION_POINTER_DOWN with index 1 and that finger's id is sent; move
        // events ignore it.
        int primaryIndex = event.getActionIndex();
        int primaryId = event.getPointerId(primaryIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int x = Math.round(event.getX(primaryIndex));
                final int y = Math.round(event.getY(primaryIndex));
                queueEvent(() -> PlatformUIApi.Native_View_TouchDown(mRenderer.GetViewPtr(), x, y, primaryId));
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                final int x = Math.round(event.getX(primaryIndex));
                final int y = Math.round(event.getY(primaryIndex));
                queueEvent(() -> PlatformUIApi.Native_View_TouchUp(mRenderer.GetViewPtr(), x, y, primaryId));
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                int count = event.getPointerCount();
                // A move event can carry every active pointer, so one native move is queued per
                // pointer with its own id.
                for (int i = 0; i < count; i++) {
                    final int id = event.getPointerId(i);
                    final int x = Math.round(event.getX(i));
                    final int y = Math.round(event.getY(i));

                    queueEvent(() -> PlatformUIApi.Native_View_TouchMove(mRenderer.GetViewPtr(), x, y, id));
                }
                return true;
            }

            default:
                // Actions not listed above are not forwarded and get the default handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        Log.d(TAG, "onKeyDown key:" + keyCode);

        // The table maps Android key codes to native key codes, 0 meaning unmapped; unmapped keys
        // go to the default handler and are not consumed.
        final int nativeKey = KeyboardKeyMap.AndroidKeyToNoesisKeyMap[keyCode];

        if (nativeKey != 0) {
            // getUnicodeChar returns 0 for keys that produce no character, such as arrows, so only
            // character keys get a char event after the key down.
            queueEvent(() -> {
                PlatformUIApi.Native_View_OnKeyDown(mRenderer.GetViewPtr(), nativeKey);

                // Also forward the typed character, if the key produces one.
                int ch = event.getUnicodeChar();
                if (ch != 0)
                    PlatformUIApi.Native_View_OnChar(mRenderer.GetViewPtr(), ch);
            });

            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp key:" + keyCode);

        final int nativeKey = KeyboardKeyMap.AndroidKeyToNoesisKeyMap[keyCode];
        if (nativeKey != 0) {
            // Key up sends only the key, no character.
            queueEvent(() -> PlatformUIApi.Native_View_OnKeyUp(mRenderer.GetViewPtr(), nativeKey));

            return true;
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Invoked on the render thread once the native view has been created.
     */
    @Override
    public abstract void onViewCreated(long viewPtr);
}
