package com.syrotro.gcloud.msdk.pelronix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxEmbedMgr;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.JSMSDKPxView;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.JSMSDKPxViewCallback;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxViewCallback;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxViewManager;
import com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;
import com.syrotro.gcloud.msdk.pelronix.core.vm.IMSDKVMListener;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;
import com.tencent.lolm.Printed;
import com.tencent.lolm.lgame;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The MSDK started from the app: lifecycle, its script VM, messages to the scripts, tools and page views. */
@RunWith(RobolectricTestRunner.class)
public class MSDKPlatformTest {
    @Rule
    public Printed printed = new Printed();

    private ActivityController<lgame> controller;
    private lgame activity;
    private final List<String> messages = new ArrayList<>();

    @Before
    public void init() {
        controller = Robolectric.buildActivity(lgame.class).setup();
        activity = controller.get();
        activity.InitGCloud();
        idle(100);
        MSDKPIXMessageUtils.setJsMessageHandler(messages::add);
    }

    @After
    public void release() {
        MSDKPlatform.releaseActivity();
        if (PxEmbedMgr.IsStartUp()) {
            PxEmbedMgr.ShutDown();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static class Recorder implements ILifeCycle {
        final List<String> calls = new ArrayList<>();

        @Override public void onCreate(Bundle b) { }
        @Override public void onNewIntent(Intent i) { calls.add("onNewIntent"); }
        @Override public void onActivityResult(int req, int res, Intent d) { calls.add("onActivityResult " + req + " " + res); }
        @Override public void onStart() { }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onStop() { }
        @Override public void onDestroy() { }
        @Override public void onSaveInstanceState(Bundle b) { }
        @Override public void onRequestPermissionsResult(int req, String[] p, int[] g) {
            calls.add("onRequestPermissionsResult " + req + " " + Arrays.toString(p) + " " + Arrays.toString(g));
        }
    }

    @Test
    public void startFromTheAppAndInitObserver() throws Exception {
        assertSame(activity, MSDKPlatform.getActivity());
        assertEquals("1", MSDKPIXINI.getValue("MSDK_DEBUG", "0"));
        MSDKRet[] got = {null};
        MSDKPlatform.setMSDKInitObserver(ret -> got[0] = ret);
        assertNull(got[0]);
        Method complete = MSDKPlatform.class.getDeclaredMethod("onMSDKInitComplete", MSDKRet.class);
        complete.setAccessible(true);
        complete.invoke(null, (Object) null);
        assertEquals(101, got[0].methodNameID);
        assertEquals(-1, got[0].retCode);
        MSDKRet[] late = {null};
        MSDKPlatform.setMSDKInitObserver(ret -> late[0] = ret);
        assertSame(got[0], late[0]);
    }

    @Test
    public void lifecycleReachesRegisteredObservers() {
        Recorder recorder = new Recorder();
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(recorder);
        MSDKPlatform.onActivityResult(1, -1, null);
        MSDKPlatform.onRequestPermissionsResult(2, new String[] {"p"}, new int[] {0});
        controller.pause().resume();
        Robolectric.buildActivity(android.app.Activity.class).setup().pause();
        assertEquals(Arrays.asList("onActivityResult 1 -1", "onRequestPermissionsResult 2 [p] [0]", "onPause", "onResume"),
                recorder.calls);
        MSDKPlatform.releaseActivity();
        MSDKPlatform.onActivityResult(3, 0, null);
        assertEquals(4, recorder.calls.size());
    }

    @Test
    public void scriptVmLoadsModulesAndPassesSwitches() throws Exception {
        MSDKPIXMessageUtils.setJsMessageHandler(MSDKScriptVMManager::sendAsyncMessage);
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        MSDKScriptVMManager.startUp();
        String[] init = {null};
        MSDKScriptVMManager.loadVM(new IMSDKVMListener() {
            @Override public void onVmInitComplete(boolean success, String msg) { init[0] = success + " " + msg; }
            @Override public void onReceiveMessage(String msg) { }
        });
        for (int i = 0; i < 100 && !printed.lines().contains("native PxEmbedNative.nativeVMDoFile 1 asset://verifier -1"); i++) {
            Thread.sleep(20);
        }
        assertTrue(printed.has("native PxEmbedNative.nativeVMDoFile 1 asset://msdkpix/MSDKPIXCore -1"));
        PxEmbedNative.CallJavaVmOnMessage(1, "All msdk js are loaded");
        idle(0);
        assertEquals("true success", init[0]);
        Thread.sleep(100);
        List<String> lines = printed.lines();
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("native PxEmbedNative.nativeVMSendMessage 1") && l.contains("MSDKPIXVerify")));
        assertTrue(lines.stream().anyMatch(l -> l.contains("msdkpix-sensitive") && l.contains("couldCollect")));
    }

    @Test
    public void javaToScriptMessages() {
        MSDKPIXMessageUtils.sendMsgToJs("s1", "demo", null);
        IT.onPluginRetCallback(7, new MSDKRet(5, 0), "s1");
        assertEquals("{\"seqID\":\"s1\",\"module\":\"demo\"}", messages.get(0));
        assertTrue(messages.get(1).contains("plugin-operate-callback") && messages.get(1).contains("\\\"observerID\\\":\\\"7\\\""));
    }

    @Test
    public void storeConfigAndCallBatches() throws Exception {
        assertTrue(MSDKWare.set("k", "v"));
        assertEquals("v", MSDKWare.get("k"));
        assertEquals("b", IT.getJsonString("{\"a\":\"b\"}", "a"));
        @SuppressWarnings({"rawtypes", "unchecked"})
        ArrayList args = new ArrayList(Arrays.asList(
                new FuncUtils.MSDKRealObject("java.lang.String", "k2"), new FuncUtils.MSDKRealObject("java.lang.String", "v2")));
        ArrayList<FuncUtils.MSDKFunction> batch = new ArrayList<>();
        batch.add(new FuncUtils.MSDKStaticFunction(MSDKWare.class.getName(), "set", args, ""));
        FuncUtils.runOnNewThread(batch);
        for (int i = 0; i < 50 && MSDKWare.get("k2") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("v2", MSDKWare.get("k2"));

        @SuppressWarnings({"rawtypes", "unchecked"})
        ArrayList unknownHandle = new ArrayList(Arrays.<Object>asList(
                new FuncUtils.MSDKHandleObject("none"), new FuncUtils.MSDKRealObject("java.lang.String", "v")));
        @SuppressWarnings({"rawtypes", "unchecked"})
        ArrayList args3 = new ArrayList(Arrays.asList(
                new FuncUtils.MSDKRealObject("java.lang.String", "k3"), new FuncUtils.MSDKRealObject("java.lang.String", "v3")));
        batch.clear();
        batch.add(new FuncUtils.MSDKStaticFunction(MSDKWare.class.getName(), "set", unknownHandle, ""));
        batch.add(new FuncUtils.MSDKStaticFunction(MSDKWare.class.getName(), "set", args3, ""));
        FuncUtils.runOnUiThread(batch);
        idle(0);
        assertEquals("v3", MSDKWare.get("k3"));
    }

    @Test
    public void imagesAreShrunkToTheBudgetAndFailedDownloadsStillAnswer() throws Exception {
        Bitmap wide = IT.imageCompress(Bitmap.createBitmap(2000, 500, Bitmap.Config.ARGB_8888), 1000000);
        assertEquals(1000, wide.getWidth());
        assertEquals(250, wide.getHeight());

        List<Object> got = new CopyOnWriteArrayList<>();
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override public void onNotify(HashMap<String, Bitmap> data) { got.add(data); }
            @Override public void onResult(MSDKRet ret) { got.add(ret); }
        }, "http://127.0.0.1:1/a.png");
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(new HashMap<String, Bitmap>()), got);
    }

    @Test
    public void pageViewsForTheGameAndTheScripts() {
        List<String> calls = new ArrayList<>();
        MSDKPxViewManager manager = MSDKPxViewManager.getInstance();
        manager.setListener(new MSDKPxViewCallback() {
            @Override public void onViewAdded(String k, int id, int c, String m) { calls.add("added " + k + " " + c + " " + m); }
            @Override public void onViewRemoved(String k, int id, int c, String m) { calls.add("removed " + c); }
            @Override public void onLoadUrl(String k, int id, int c, String m) { }
            @Override public void onViewMessage(String k, int id, int c, String m) { }
            @Override public void onSetPosition(String k, int id, int c, String m) { calls.add("position " + c); }
            @Override public void onSetSize(String k, int id, int c, String m) { }
            @Override public void onSetVisibility(String k, int id, int c, String m) { }
        });
        assertEquals(0, manager.createView("asset://a.html"));
        manager.addView("k", 0);
        idle(100);
        manager.loadUrl("k", 0, "asset://a.html");
        manager.setPosition("k", 0, 10, 20);
        manager.setPosition("k", 9, 10, 20);
        assertTrue(printed.has("native PxEmbedNative.nativeViewLoadUrl 1 asset://a.html"));
        assertEquals(Arrays.asList("added asset://a.html 0 success", "position 0", "position 11"), calls.subList(0, 3));

        List<String> js = new ArrayList<>();
        JSMSDKPxView view = new JSMSDKPxView("s1", 3, new JSMSDKPxViewCallback() {
            @Override public void onViewCreated(String k, int id, int c, String m) { js.add("created " + k + " " + id + " " + c); }
            @Override public void onViewAdded(String k, int id, int c, String m) { js.add("added " + c + " " + m); }
            @Override public void onViewRemoved(String k, int id, int c, String m) { }
            @Override public void onLoadUrl(String k, int id, int c, String m) { }
            @Override public void onViewMessage(String k, int id, int c, String m) { }
            @Override public void onSetPosition(String k, int id, int c, String m) { }
            @Override public void onSetSize(String k, int id, int c, String m) { }
            @Override public void onSetVisibility(String k, int id, int c, String m) { }
        });
        idle(50);
        view.addView();
        idle(50);
        view.addView();
        idle(50);
        assertArrayEquals(new String[] {"created s1 3 0", "added 0 success", "added 11 this view already has a parent"}, js.toArray());
        view.remove();
        view.remove();
        view.loadUrl("asset://a.html");
        idle(50);
    }
}
