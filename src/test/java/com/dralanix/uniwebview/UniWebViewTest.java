package com.dralanix.uniwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.lolm.Printed;
import com.tencent.lolm.lgame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The web-view plugin's commands as the engine hands them to the dispatcher (U1 to U9). */
@RunWith(RobolectricTestRunner.class)
public class UniWebViewTest {
    @Rule
    public Printed printed = new Printed();

    private lgame activity;
    private UniWebViewContainer container;
    private UniWebView webView;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void run(Object command) {
        UniWebViewDispatcher.run("w1", command);
        idle(0);
    }

    private static Object get(Object command) {
        return UniWebViewDispatcher.runSync("w1", command);
    }

    /** The payload of the last message the view sent for this event, or null. */
    private JSONObject sent(String event) throws Exception {
        String prefix = "unity w1 " + event + " ";
        JSONObject last = null;
        for (String l : printed.lines()) {
            if (l.startsWith(prefix)) {
                last = new JSONObject(l.substring(prefix.length()));
            }
        }
        return last;
    }

    @Before
    public void createView() {
        activity = Robolectric.buildActivity(lgame.class).setup().get();
        UniWebViewDispatcher.run(null, new Init("w1", 0, 0, 320, 480));
        idle(0);
        container = UniWebViewContainer.Companion.find("w1");
        webView = container.getWebView();
    }

    @Test
    public void initShowsANamedViewAndDestroyRemovesIt() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(activity.findViewById(android.R.id.content), container.getParent());
        assertEquals(320, lp.width);
        assertEquals(480, lp.height);
        assertEquals(1.0f, get(GetWebViewAlpha.INSTANCE));

        run(Destroy.INSTANCE);
        assertNull(get(GetWebViewAlpha.INSTANCE));
        assertNull(container.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void initUnderATakenNameReplacesTheOlderView() {
        UniWebViewDispatcher.run(null, new Init("w1", 5, 5, 10, 10));
        idle(0);
        assertNull(container.getParent());
        assertEquals(10, UniWebViewContainer.Companion.find("w1").getLayoutParams().width);
    }

    @Test
    public void loadNavigateAndReadBack() {
        run(new Load("https://example.org/a"));
        run(new Load("https://example.org/b"));
        assertEquals("https://example.org/b", get(GetUrl.INSTANCE));
        assertEquals(true, get(CanGoBack.INSTANCE));
        run(GoBack.INSTANCE);
        assertEquals("https://example.org/a", get(GetUrl.INSTANCE));
        assertEquals(true, get(CanGoForward.INSTANCE));
        run(GoForward.INSTANCE);
        assertEquals("https://example.org/b", get(GetUrl.INSTANCE));

        run(new Load(null));
        assertEquals("", shadowOf(webView).getLastLoadedUrl());
        run(new LoadHtmlString("<p>hi</p>", "https://example.org/"));
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("https://example.org/", data.baseUrl);
        assertEquals("<p>hi</p>", data.data);
        run(CleanCache.INSTANCE);
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles());
        run(Reload.INSTANCE);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(webView.getSettings().getUserAgentString(), get(GetUserAgent.INSTANCE));
    }

    @Test
    public void javaScriptResultsGoToTheEngine() throws Exception {
        run(new EvaluateJavaScript("1+1", "e1"));
        assertEquals("1+1", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertTrue(printed.has("unity w1 EvalJavaScriptFinished {\"identifier\":\"e1\",\"resultCode\":\"0\",\"data\":\"2\"}"));

        run(new AddJavaScript("var a = 1", "j1"));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("j1", sent("AddJavaScriptFinished").getString("identifier"));
    }

    @Test
    public void layoutAndVisibility() throws Exception {
        run(new SetFrame(10, 20, 200, 300));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(200, lp.width);
        run(new SetPosition(1, 2));
        run(new SetSize(30, 40));
        lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(1, lp.leftMargin);
        assertEquals(40, lp.height);

        assertEquals(true, get(new AnimateTo(0, 0, 320, 480, 0.2f, 0f, "a1")));
        assertEquals(false, get(new AnimateTo(5, 5, 5, 5, 0.2f, 0f, "a2")));
        idle(500);
        assertEquals("a1", sent("AnimateToFinished").getString("identifier"));
        assertEquals(320, container.getLayoutParams().width);

        run(new HideAsync(true, 0, 0.2f, "h1"));
        idle(500);
        assertEquals("h1", sent("HideTransitionFinished").getString("identifier"));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0.0f, get(GetWebViewAlpha.INSTANCE));
        assertEquals(false, get(new Hide(false, 0, 0f, "h2")));

        run(new SetBackgroundColor(1f, 0f, 0f, 1f));
        assertEquals(0xffff0000, shadowOf(webView).getBackgroundColor());
        run(new ScrollTo(5, 7, false));
        assertEquals(7, webView.getScrollY());
        run(new SetBouncesEnabled(false));
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        run(new SetHorizontalScrollBarEnabled(false));
        assertFalse(webView.isHorizontalScrollBarEnabled());
    }

    @Test
    public void hideToAnEdgeEndsGoneWithItsOffsetReset() throws Exception {
        assertEquals(true, get(new Hide(false, 3, 0.2f, "h3")));
        idle(500);
        assertNotNull(sent("HideTransitionFinished"));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0f, container.getTranslationY(), 0f);
        assertEquals(1f, container.getAlpha(), 0f);
    }

    @Test
    public void showAfterAFadeOutIsOpaque() {
        run(new HideAsync(true, 0, 0f, "h4"));
        assertTrue(container.show(true, false, 0, 0f, "s4"));
        assertEquals(1f, container.getAlpha(), 0f);
    }

    @Test
    public void settingsAndHeaders() throws Exception {
        run(new SetAllowFileAccess(false));
        run(new SetAllowFileAccessFromFileURLs(true));
        run(new SetLoadWithOverviewMode(true));
        run(SetSupportMultipleWindows.INSTANCE);
        run(new SetDefaultFontSize(20));
        WebSettings s = webView.getSettings();
        assertFalse(s.getAllowFileAccess());
        assertTrue(s.getAllowFileAccessFromFileURLs());
        assertTrue(s.getLoadWithOverviewMode());
        assertTrue(s.supportMultipleWindows());
        assertEquals(20, s.getDefaultFontSize());

        run(new SetHeaderField("X-Test", "1"));
        run(new Load("https://example.org/h"));
        assertEquals("1", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Test"));
    }

    @Test
    public void longPressCalloutAndDownloadEvent() throws Exception {
        View.OnLongClickListener longPress = shadowOf(webView).getOnLongClickListener();
        assertFalse(longPress.onLongClick(webView));
        run(new SetCalloutEnabled(false));
        assertTrue(longPress.onLongClick(webView));

        run(new SetDownloadEventForContextMenuEnabled(true));
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/f.zip"));
        assertTrue(longPress.onLongClick(webView));
        assertEquals("https://example.org/f.zip", sent("DownloadRequested").getString("data"));
    }

    @Test
    public void httpAuthIsCancelledUnlessAllowed() {
        boolean[] cancelled = {false};
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "example.org", "r");
        assertTrue(cancelled[0]);

        cancelled[0] = false;
        run(new SetAllowHTTPAuthPopUpWindow(true));
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "example.org", "r");
        assertFalse(cancelled[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void urlSchemesGoToTheEngine() throws Exception {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "uniwebview://x"));
        run(new AddUrlScheme("myapp"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "myapp://do?x=1"));
        assertEquals("myapp://do?x=1", sent("MessageReceived").getString("data"));
        run(new RemoveUrlScheme("myapp"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "myapp://do?x=1"));

        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/"));
        run(new SetOpenLinksInExternalBrowser(true));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/"), view.getData());
    }

    @Test
    public void sslErrorsProceedOnlyForExceptedDomains() throws Exception {
        run(new AddSslExceptionDomain("ok.example.org"));
        SslErrorHandler ok = new SslErrorHandler();
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, ok, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://ok.example.org/"));
        assertTrue(shadowOf(ok).wasProceedCalled());

        run(new RemoveSslExceptionDomain("ok.example.org"));
        SslErrorHandler other = new SslErrorHandler();
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, other, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://ok.example.org/"));
        assertTrue(shadowOf(other).wasCancelCalled());
        assertEquals(String.valueOf(SslError.SSL_UNTRUSTED), sent("PageErrorReceived").getString("resultCode"));
    }

    @Test
    public void permissionsAreGrantedOnlyToTrustedOrigins() {
        run(new AddPermissionTrustDomain("cam.example.org"));
        assertEquals("granted", permission("https://cam.example.org/"));
        assertEquals("denied", permission("https://other.example.org/"));
        run(new RemovePermissionTrustDomain("cam.example.org"));
        assertEquals("denied", permission("https://cam.example.org/"));
    }

    private String permission(String origin) {
        AtomicReference<String> answer = new AtomicReference<>();
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                answer.set("granted");
            }

            @Override
            public void deny() {
                answer.set("denied");
            }
        });
        return answer.get();
    }

    @Test
    public void popupWindowGoesBackByClosing() {
        run(SetSupportMultipleWindows.INSTANCE);
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, msg));
        assertEquals(2, container.getChildCount());
        assertEquals(true, get(CanGoBack.INSTANCE));
        run(GoBack.INSTANCE);
        assertEquals(1, container.getChildCount());
        assertEquals(false, get(CanGoBack.INSTANCE));
    }

    @Test
    public void spinnerShowsWhileAPageLoads() throws Exception {
        run(new SetShowSpinnerWhileLoading(true));
        run(new SetSpinnerText("Loading"));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://example.org/s", null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(findText(d.getWindow().getDecorView(), "Loading"));
        assertEquals("https://example.org/s", sent("PageStarted").getString("data"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.org/s");
        assertFalse(d.isShowing());
        assertEquals("https://example.org/s", sent("PageFinished").getString("data"));
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void snapshotIsWrittenToTheCacheDir() throws Exception {
        idle(50);
        run(new CaptureSnapshot("shot1.png"));
        JSONObject done = sent("CaptureSnapshotFinished");
        assertEquals("0", done.getString("resultCode"));
        File png = new File(activity.getCacheDir(), "shot1.png");
        assertEquals(png.getAbsolutePath(), done.getString("data"));
        assertTrue(png.length() > 0);

        run(new CaptureSnapshot("no-such-dir/shot2.png"));
        assertEquals("-1", sent("CaptureSnapshotFinished").getString("resultCode"));
    }

    @Test
    public void customTabOpensThePageWithItsToolbarColour() {
        UniWebViewDispatcher.run(null, new SafeBrowsingInit("https://example.org/", "sb1"));
        UniWebViewDispatcher.run(null, new SafeBrowsingSetToolbarColor("sb1", 1f, 0f, 0f));
        UniWebViewDispatcher.run(null, new SafeBrowsingShow("sb1"));
        UniWebViewDispatcher.run(null, new SafeBrowsingShow("unknown"));
        idle(0);
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/"), tab.getData());
        assertEquals(0xffff0000, tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(false, UniWebViewDispatcher.runSync(null, IsSafeBrowsingSupported.INSTANCE));
    }

    @Test
    public void runSyncFromAnotherThreadWaitsForTheUiThread() throws Exception {
        run(new Load("https://example.org/t"));
        AtomicReference<Object> result = new AtomicReference<>();
        Thread worker = new Thread(() -> result.set(UniWebViewDispatcher.runSync("w1", GetUrl.INSTANCE)));
        worker.start();
        while (worker.isAlive()) {
            idle(0);
            worker.join(10);
        }
        assertEquals("https://example.org/t", result.get());
    }
}
