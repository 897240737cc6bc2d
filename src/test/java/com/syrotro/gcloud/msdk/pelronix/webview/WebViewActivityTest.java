package com.syrotro.gcloud.msdk.pelronix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.tbs.smtt.sdk.WebView;
import com.tencent.lolm.lgame;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The in-app browser: open, script calls both ways, share result, close. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private lgame game;
    private final List<String> messages = new ArrayList<>();

    @Before
    public void init() {
        game = Robolectric.buildActivity(lgame.class).setup().get();
        game.InitGCloud();
        idle();
        MSDKPIXMessageUtils.setJsMessageHandler(messages::add);
    }

    @After
    public void release() {
        MSDKPlatform.releaseActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The web view result of the last message to the scripts (a plugin-operate-callback). */
    private JSONObject lastRet() throws Exception {
        JSONObject message = new JSONObject(messages.get(messages.size() - 1));
        assertEquals("plugin-operate-callback", message.getString("module"));
        return new JSONObject(new JSONObject(message.getString("data")).getString("ret"));
    }

    @Test
    public void browserOpensCallsScriptsAndReportsBack() throws Exception {
        WebViewManager manager = WebViewManager.getInstance();
        manager.openUrl("s1", new MSDKWebViewReqInfo("{\"url\":\"https://example.com/\"}"), new WebViewConfiguration());
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(WebViewUtils.isRunning);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, open).setup();
        WebViewActivity browser = controller.get();
        idle();
        WebView webView = browser.findViewById(WebViewResID.webview);
        android.webkit.WebView system = webView.getSystemWebView();
        assertEquals("https://example.com/", shadowOf(system).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.findViewById(WebViewResID.titleBar).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(WebViewResID.toolbar).getVisibility());

        manager.callJS("s1", "{\"a\":1}");
        controller.newIntent(shadowOf(game).getNextStartedActivity());
        idle();
        assertEquals("msdkCall('{\"a\":1}')", shadowOf(system).getLastEvaluatedJavascript());
        manager.callJS("s1", "{\"a\":\"it's\"}");
        controller.newIntent(shadowOf(game).getNextStartedActivity());
        idle();
        assertEquals("msdkCall('{\"a\":\"it\\'s\"}')", shadowOf(system).getLastEvaluatedJavascript());

        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[] {receiverType}, (p, m, a) -> null);
        android.webkit.JsPromptResult result = ReflectionHelpers.callConstructor(android.webkit.JsPromptResult.class,
                ReflectionHelpers.ClassParameter.from(receiverType, receiver));
        assertTrue(shadowOf(system).getWebChromeClient().onJsPrompt(system, "https://example.com/",
                "{\"MsdkMethod\":\"accountTicket\"}", "", result));
        assertFalse(shadowOf(system).getWebChromeClient().onJsPrompt(system, "https://example.com/", "plain", "", result));
        Intent ipc = shadowOf(browser).getNextStartedActivity();
        assertEquals(111, ipc.getIntExtra("ipc_webview_msg_type", 0));
        Robolectric.buildActivity(WebViewIPCActivity.class, ipc).setup();
        assertEquals(111, lastRet().getInt("msgType"));

        manager.onShareCallback("{\"retCode\":0}");
        idle();
        assertEquals("Share succeeded", ShadowToast.getTextOfLatestToast());
        manager.onShareCallback("not json");
        idle();
        assertEquals("Share failed (-1)", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        ipc = shadowOf(browser).getNextStartedActivity();
        assertNotNull(ipc);
        assertEquals(21, ipc.getIntExtra("ipc_webview_msg_type", 0));
        Robolectric.buildActivity(WebViewIPCActivity.class, ipc).setup();
        assertFalse(WebViewUtils.isRunning);
        assertEquals(21, lastRet().getInt("msgType"));
    }
}
