package com.cysavia.platformui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.lolm.Printed;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job C10: input reaches the UI library from the render thread; one frame runs the library's sequence. */
@RunWith(RobolectricTestRunner.class)
public class PlatformUIViewTest {
    @Rule
    public Printed printed = new Printed();

    private void await(String line) throws InterruptedException {
        for (int i = 0; i < 200 && !printed.has(line); i++) {
            Thread.sleep(10);
        }
        assertTrue(printed.lines().toString(), printed.has(line));
    }

    @Test
    public void inputGoesToTheLibraryOnTheRenderThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HostPlatformUIView view = new HostPlatformUIView(0, true, activity, null);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10.4f, 20.6f, 0));
        view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(!view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        view.setBackgroundTexture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        await("native PlatformUIApi.Native_Device_CreateTexture 0 BackgroundTexture 4 4 1 64 bytes");
        List<String> lines = printed.lines();
        assertEquals(List.of("native PlatformUIApi.Native_View_TouchDown 0 10 21 0",
                "native PlatformUIApi.Native_View_OnKeyDown 0 44", "native PlatformUIApi.Native_View_OnChar 0 97",
                "native PlatformUIApi.Native_Device_CreateTexture 0 BackgroundTexture 4 4 1 64 bytes"), lines);
    }

    @Test
    public void oneFrameRunsTheLibrarySequence() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformUIRenderer renderer = new PlatformUIRenderer(new HostPlatformUIView(0, true, activity, null), 0, true);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);
        printed.clear();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 100, 100);
        renderer.onDrawFrame(gl);
        // the assets are handed over once a process, before the first view
        List<String> lines = printed.lines();
        lines.removeIf(l -> l.startsWith("native PlatformUIAssets.nativeSetAssetManager "));
        assertEquals(List.of("native PlatformUIApi.Native_View_Create 0", "native PlatformUIView.onViewCreated 1",
                "native PlatformUIApi.Native_View_GetRenderer 1", "native PlatformUIApi.Native_Device_Create false",
                "native PlatformUIApi.Native_Renderer_Init 2 3", "native PlatformUIApi.Native_View_SetSize 1 100 100",
                "native PlatformUIApi.Native_Update 1", "native PlatformUIApi.Native_RenderOffscreen 1",
                "native PlatformUIApi.Native_RenderOnscreen 1 false"), lines);
    }
}
