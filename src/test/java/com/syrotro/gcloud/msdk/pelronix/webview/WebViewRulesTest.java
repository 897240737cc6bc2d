package com.syrotro.gcloud.msdk.pelronix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.tbs.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the web views rest on: page calls, share channels, links, settings. */
@RunWith(RobolectricTestRunner.class)
public class WebViewRulesTest {
    @Test
    public void pageCallsBecomeHandlerMessages() {
        List<Message> got = new ArrayList<>();
        JsProcessor.getInstance().init(new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m))));
        assertFalse(JsProcessor.getInstance().canResolved("{\"a\":1}"));
        assertFalse(JsProcessor.getInstance().canResolved("x"));
        assertTrue(JsProcessor.getInstance().canResolved("{\"MsdkMethod\":\"share\"}"));
        JsProcessor.getInstance().parseMessage("{\"MsdkMethod\":\"setFullScreen\",\"isFullScreen\":true}");
        JsProcessor.getInstance().parseMessage("{\"MsdkMethod\":\"closeWebView\"}");
        assertNull(JsProcessor.getInstance().parseMessage("{\"MsdkMethod\":\"unknown\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(104, got.get(0).what);
        assertTrue(got.get(0).getData().getBoolean("isFullScreen"));
        assertEquals(100, got.get(1).what);
        assertEquals("{\"MsdkMethod\":\"closeWebView\"}", got.get(1).getData().getString("jsonData"));
        assertEquals(2, got.size());
    }

    @Test
    public void shareChannelsDropEmptyAndNone() {
        List<ShareAdapter.ItemData> list = ShareManager.getShareListData(RuntimeEnvironment.getApplication(), "Facebook,,NONE, Browser");
        assertEquals(2, list.size());
        assertEquals("Facebook", list.get(0).channel);
        assertEquals("Browser", list.get(1).channel);
        assertTrue(ShareManager.getShareListData(RuntimeEnvironment.getApplication(), null).isEmpty());
    }

    @Test
    public void onlyWebLinksStayInTheView() {
        Application app = RuntimeEnvironment.getApplication();
        WebView view = new WebView(app);
        assertFalse(WebViewCommonUtil.shouldOverrideUrlLoading(view, "https://example.com/"));
        assertTrue(WebViewCommonUtil.shouldOverrideUrlLoading(view, "market://details?id=x"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=x", started.getDataString());
    }

    @Test
    public void embeddedSettingsAndTheirDefaults() {
        String json = "{\"WEBVIEW_SHARE_CHANNEL\":\"Facebook\",\"WEBVIEW_X5_CLOSE_ANDROID\":true,\"toolBarEnable\":false}";
        assertEquals("Facebook", ToolBarWebViewSetting.getShareChannels(json));
        assertFalse(ToolBarWebViewSetting.isX5Enable(json));
        assertFalse(ToolBarWebViewSetting.isToolBarEnable(json));
        assertEquals("", ToolBarWebViewSetting.getShareChannels(null));
        assertTrue(ToolBarWebViewSetting.isX5Enable(null));
        assertTrue(ToolBarWebViewSetting.isToolBarEnable("{}"));
        assertFalse(ToolBarWebViewSetting.isBackpressEnable("{}"));
    }
}
