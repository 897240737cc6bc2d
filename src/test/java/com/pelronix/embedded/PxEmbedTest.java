package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.PxSubViewCanvas;
import com.tencent.lolm.Printed;
import com.tencent.lolm.lgame;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The PixUI engine's Java side: start, pages as views, draw data, input, fonts, script VMs, files and logs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PxEmbedTest {
    @Rule
    public Printed printed = new Printed();

    private ActivityController<lgame> controller;
    private Activity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(lgame.class).setup();
        activity = controller.get();
        idle(0);
        assertEquals(0, PxEmbedMgr.StartUp(activity, 20, ""));
    }

    @After
    public void stop() {
        PxEmbedMgr.ShutDown();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private PxSubViewCanvas page() {
        PxEmbedMgr.MainThreadCreatePxViewToMainUI(activity, 0, 0, 400, 300, true, false, "asset://a.html");
        idle(100);
        return (PxSubViewCanvas) PxEmbedMgr.gPxEmbedView.getChildAt(0);
    }

    @Test
    public void startRunsQueuedTasksOnTheTickAndCountsStarts() {
        assertTrue(PxEmbedMgr.IsStartUp());
        boolean[] ran = {false};
        PxEmbedMgr.runOnUiThread(() -> ran[0] = true);
        idle(50);
        assertTrue(ran[0]);
        assertEquals(0, PxEmbedMgr.StartUp(activity, 20, ""));
        assertEquals(1, PxEmbedMgr.ShutDown());
        assertEquals(0, PxEmbedMgr.ShutDown());
        assertFalse(PxEmbedMgr.IsStartUp());
        assertEquals(-3, PxEmbedMgr.ShutDown());
    }

    @Test
    public void pageViewLoadsItsUrlAndSendsTouches() {
        PxSubViewCanvas view = page();
        assertTrue(printed.has("native PxEmbedNative.nativeViewLoadUrl 1 asset://a.html"));
        assertEquals(1, view.GetPxViewId());
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 60, 0));
        assertTrue(printed.has("native PxEmbedNative.nativeViewTouchEvent 1 0 0 50 60"));
        assertFalse(PxEmbedNative.CallJavaViewOnConfirm(1, "sure?"));
        assertEquals("", PxEmbedNative.CallJavaViewOnPrompt(1, "name?", "x"));
        assertFalse(PxEmbedNative.CallJavaViewOnConfirm(9, "no such view"));
    }

    @Test
    public void pageViewIsDestroyedWithItsActivityAfterASave() {
        PxSubViewCanvas view = page();
        assertEquals(1, view.GetPxViewId());
        controller.pause().stop().saveInstanceState(new Bundle()).destroy();
        assertEquals(0, view.GetPxViewId());
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void identity(ByteBuffer b) {
        b.putFloat(1).putFloat(0).putFloat(0).putFloat(0).putFloat(1).putFloat(0);
    }

    private static void item(ByteArrayOutputStream out, int cmd, ByteBuffer payload) {
        out.write(cmd);
        out.write(le(4).putInt(payload.position()).array(), 0, 4);
        out.write(payload.array(), 0, payload.position());
    }

    @Test
    public void paintDataDrawsFilledRectAndText() {
        PxSubViewCanvas view = page();
        int font = PxEmbedNative.CallJavaViewResCreateFont(1, "serif", 24, 0, 1, 0);
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        ByteBuffer fill = le(100);
        identity(fill);
        fill.putInt(0).putInt(0).putInt(200).putInt(100).put((byte) 0xFF).put((byte) 0).put((byte) 0).put((byte) 0xFF);
        for (int i = 0; i < 8; i++) {
            fill.putFloat(0);
        }
        item(items, 7, fill);
        byte[] text = "Px".getBytes(StandardCharsets.UTF_8);
        ByteBuffer draw = le(100);
        identity(draw);
        draw.putInt(0).putInt(120).putInt(200).putInt(160).put((byte) 0).put((byte) 0).put((byte) 0xFF).put((byte) 0xFF);
        draw.putInt(font).putInt(text.length).put(text);
        item(items, 4, draw);
        byte[] body = items.toByteArray();
        ByteBuffer block = le(12 + body.length);
        block.put((byte) 0x56).put((byte) 0x34).put((byte) 0x12).put((byte) 0xFE).putInt(1).putInt(body.length).put(body);
        PxEmbedNative.CallJavaMgrViewPaintData(block.array(), block.capacity());

        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(100, 50));
        assertEquals(0, bitmap.getPixel(300, 50));
        boolean blue = false;
        for (int x = 0; x < 60 && !blue; x++) {
            for (int y = 120; y < 160 && !blue; y++) {
                blue = bitmap.getPixel(x, y) == Color.BLUE;
            }
        }
        assertTrue(blue);
    }

    @Test
    public void fontsMeasureAndClipboard() {
        PxEmbedMgr.SetNativeFontDefaultFontFamily("serif");
        assertEquals("serif", PxEmbedNative.CallJavaViewResDefaultFontName());
        page();
        int font = PxEmbedNative.CallJavaViewResCreateFont(1, "serif", 16, 0, 1, 0);
        assertTrue(font > 0);
        assertTrue(PxEmbedNative.CallJavaViewResTextWidth(1, font, "hi") > 0);
        assertTrue(PxEmbedNative.CallJavaViewResGetFontInfo(1, font, 2) > 0);
        PxEmbedNative.CallJavaViewSetClipboardText(1, "hi");
        assertEquals("hi", PxEmbedNative.CallJavaViewGetClipboardText(1));
        assertFalse(PxEmbedNative.CallJavaViewCheckSupportCapability(6));
        assertEquals(1, PxEmbedNative.CallJavaFunCheckNativeFontSupport("serif", 'a', 0));

        int[] metrics = new int[3];
        int bitmapFont = PxEmbedNative.CallJavaCreateBitmapFont("serif", 20, 0, metrics);
        assertTrue(metrics[0] > 0 && metrics[2] >= metrics[0] + metrics[1]);
        int[] glyph = new int[6];
        assertEquals(0, PxEmbedNative.CallJavaBitmapFontBuildText(bitmapFont, 'H', 20, 0, glyph));
        int area = (glyph[4] - glyph[2]) * (glyph[5] - glyph[3]);
        assertEquals(-2, PxEmbedNative.CallJavaBitmapFontRenderText(bitmapFont, 'H', 20, 0, new int[1]));
        int[] alpha = new int[area];
        assertEquals(area, PxEmbedNative.CallJavaBitmapFontRenderText(bitmapFont, 'H', 20, 0, alpha));
        assertEquals(255, java.util.Arrays.stream(alpha).max().getAsInt());
    }

    @Test
    public void scriptVmRunsFilesAndPassesMessages() {
        String[] got = {null};
        PxVm vm = new PxVm();
        vm.SetPxVmListener(new IPxVmListener() {
            @Override public int OnExternalOpen(String u, String n, String f, boolean r, IPxExternOpenListener l) { return 0; }
            @Override public void OnExternalClose() { }
            @Override public void OnLoadComplete(String u, int c) { }
            @Override public void OnInternalError(int c, String m) { }
            @Override public void OnMessage(String m) { got[0] = m; }
            @Override public void OnDestroy() { }
        });
        assertEquals(-1, vm.DoFile("asset://a.js", -1));
        vm.Init(false, -1);
        assertEquals(0, vm.DoFile("asset://a.js", -1));
        assertTrue(printed.has("native PxEmbedNative.nativeVMDoFile 1 asset://a.js -1"));
        assertEquals(0, vm.DoBuffer(new byte[3], "b", false, -1));
        PxEmbedNative.CallJavaVmOnMessage(1, "hi");
        assertEquals("hi", got[0]);
    }

    @Test
    public void hotUpdateGoesThroughTheMetaVm() {
        assertEquals("", PxEmbedMgr.HotUpdate("{}", 1000));
        assertTrue(printed.has("native PxEmbedNative.nativeVMDoFile 1 asset://metaJs/applet_loader_entrance -1"));
        assertTrue(printed.has("native PxEmbedNative.nativeVMSendMessage 1 ready 1 5000"));
        assertTrue(printed.has("native PxEmbedNative.nativeVMSendMessage 1 {} 1 1000"));
        PxEmbedMgr.ShutDown();
        assertNull(PxEmbedMgr.HotUpdate("{}", 1000));
    }

    @Test
    public void filesLoadFromAssetsAndEngineLogsReachLogcat() throws Exception {
        assertTrue(PxEmbedNative.CallJavaMgrStartLoadFile(7, "asset://MSDKConfig.ini", 0));
        assertTrue(printed.lines().stream().anyMatch(l -> l.startsWith("native PxEmbedNative.nativeFileLoaded 7 MSDKConfig.ini 0 ")));
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(8, "asset://missing", 0));
        assertFalse(PxEmbedNative.CallJavaMgrStartLoadFile(9, "https://x.test/a", 0));
        assertTrue(PxEmbedNative.CallJavaMgrLog(1, 2, "boom"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("[EPxLogGroupScript][EPxLogLevelError] boom")));
    }

    /** Activates cover input on a page for this keyboard type and gives the editor activity it starts. */
    private android.content.Intent openCoverEditor(int keyboardType, String text) {
        page();
        PxEmbedMgr.SetEnableKeyboardOverlay(true);
        assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(1, keyboardType, text, "h"));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void coverInputHandsBackTheEditorsText() {
        android.content.Intent editor = openCoverEditor(3, "abc");
        assertEquals(3, editor.getIntExtra("PX_INPUT_TYPE", 0));
        PxSoftInputDef.PxFloatEditorActivity floating = Robolectric.buildActivity(PxSoftInputDef.PxFloatEditorActivity.class, editor).setup().get();
        PxEmbedNative.CallJavaViewOnDeactivateInput(1);
        idle(100);
        assertTrue(floating.isFinishing());
        Robolectric.buildActivity(PxSoftInputDef.PxFloatEditorActivity.class, editor).setup().destroy();
        assertTrue(printed.has("native PxEmbedNative.nativeViewKeyBoardInput 1 abc true true true"));
    }

    @Test
    public void coverInputForAPhoneNumberOpensAPhonePad() {
        android.content.Intent editor = openCoverEditor(2, "");
        PxSoftInputDef.PxFloatEditorActivity floating = Robolectric.buildActivity(PxSoftInputDef.PxFloatEditorActivity.class, editor).setup().get();
        assertEquals(InputType.TYPE_CLASS_PHONE, floating.mET.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void noCoverInputPassesTypedTextAndKeys() {
        page();
        PxEmbedMgr.SetEnableKeyboardOverlay(false);
        assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(1, 0, "", "h"));
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        PxInputEditText field = (PxInputEditText) content.getChildAt(content.getChildCount() - 1);
        assertTrue(field.hasFocus());
        field.setText("x");
        field.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(printed.has("native PxEmbedNative.nativeViewKeyBoardInput 1 x false false false"));
        assertTrue(printed.has("native PxEmbedNative.nativeViewKeyEvent 1 8"));
        assertTrue(PxEmbedNative.CallJavaViewOnDeactivateInput(1));
        assertNull(field.getParent());
    }
}
