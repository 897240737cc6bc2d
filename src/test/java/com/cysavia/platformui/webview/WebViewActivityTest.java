package com.cysavia.platformui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cysavia.pp.sdk.R;
import com.tencent.lolm.Printed;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job C9: the in-app web page loads pages, bridges JavaScript messages and reports to the native side. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String NATIVE = "native WebViewActivity.";

    @Rule
    public Printed printed = new Printed();

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<DefaultWebViewActivity> start() {
        WebViewActivity.startActivity(app, "w-1", false);
        ActivityController<DefaultWebViewActivity> controller =
                Robolectric.buildActivity(DefaultWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(printed.lines().get(0).startsWith(NATIVE + "onLaunch w-1 "));
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLoadsAndBridges() {
        DefaultWebViewActivity activity = start().get();
        WebView webView = activity.findViewById(R.id.platformui_webview);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        assertEquals(View.GONE, webView.getVisibility());
        printed.clear();

        activity.launchUrl("p1", "bundle", "https://example.org/", true);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.platformui_cancel_toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.platformui_loading).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(List.of(NATIVE + "onPageStateUpdate w-1 p1 LoadingStarted",
                NATIVE + "onPageStateUpdate w-1 p1 LoadingFinished"), printed.lines());

        ((WebViewActivity.RiotSDKJSBridge) shadowOf(webView).getJavascriptInterface("riotSDK")).sendMessage("hi");
        assertTrue(printed.has(NATIVE + "onJavaScriptMessage w-1 p1 hi"));

        activity.sendJavaScriptMessage("hi".getBytes(StandardCharsets.UTF_8));
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.onRiotSDKMessage(decodeURIComponent(atob(\"aGk=\")"));
    }

    @Test
    public void localFilesComeFromTheBundleAndCancelIsReported() {
        DefaultWebViewActivity activity = start().get();
        activity.launchUrl("p1", "b", "file:///x.html", true);
        idle();
        WebView webView = activity.findViewById(R.id.platformui_webview);
        assertEquals("file:///android_asset/b/x.html", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.platformui_cancel_button).performClick();
        assertTrue(printed.has(NATIVE + "onCancel w-1 p1"));

        printed.clear();
        activity.launchUrl("p2", "", "file:///x.html", false);
        idle();
        assertEquals(List.of(NATIVE + "onError w-1 p2 Error: bundleId required for local file file:///x.html "
                + "ResourceNotFound"), printed.lines());
    }

    @Test
    public void aFreshStartIsNoRestoreAndHasNoPageToClose() {
        DefaultWebViewActivity activity = start().get();
        assertTrue(printed.lines().get(0).endsWith(" false"));
        activity.closePage("p1");
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeActivityEndsWithoutSystemDestroy() {
        ActivityController<DefaultWebViewActivity> controller = start();
        printed.clear();
        controller.get().closeActivity();
        idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(printed.lines().toString(), printed.lines().stream().anyMatch(l -> l.contains("onSystemDestroy")));
    }
}
