package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.tbs.smtt.sdk.WebView;
import com.tencent.lolm.lgame;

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

/** The embedded web view: shown in the game's activity, placed, script calls both ways, closed. */
@RunWith(RobolectricTestRunner.class)
public class EmbedWebViewManagerTest {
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

    private ToolBarWebView shown() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ToolBarWebView) {
                return (ToolBarWebView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static android.webkit.WebView systemWebView(ToolBarWebView view) {
        ViewGroup group = view;
        while (!(group instanceof WebView)) {
            group = (ViewGroup) group.getChildAt(0);
        }
        return ((WebView) group).getSystemWebView();
    }

    private JSONObject lastRet() throws Exception {
        JSONObject message = new JSONObject(messages.get(messages.size() - 1));
        return new JSONObject(new JSONObject(message.getString("data")).getString("ret"));
    }

    @Test
    public void embeddedViewShowsCallsScriptsAndCloses() throws Exception {
        EmbedWebViewManager manager = EmbedWebViewManager.getInstance();
        manager.openUrl("s1", new MSDKWebViewReqInfo("{\"url\":\"https://example.com/\"}"));
        idle();
        ToolBarWebView view = shown();
        android.webkit.WebView system = systemWebView(view);
        assertEquals("https://example.com/", shadowOf(system).getLastLoadedUrl());

        manager.setPosition("s1", "{\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);

        manager.callJS("s1", "{}");
        idle();
        assertEquals("msdkCall('{}')", shadowOf(system).getLastEvaluatedJavascript());
        manager.callJS("s1", "{\"a\":\"it's\"}");
        idle();
        assertEquals("msdkCall('{\"a\":\"it\\'s\"}')", shadowOf(system).getLastEvaluatedJavascript());

        EmbedJsProcessor bridge = new EmbedJsProcessor(view);
        assertFalse(bridge.processJsMessage("{\"a\":1}"));
        assertFalse(bridge.processJsMessage("not json"));
        assertTrue(bridge.processJsMessage("{\"MsdkMethod\":\"closeWebView\"}"));
        idle();
        assertNull(shown());
        JSONObject ret = lastRet();
        assertEquals(100, ret.getInt("msgType"));
        assertEquals(411, ret.getInt("methodNameID"));
    }
}
