/*
 * Hosts a WebView whose page loads, navigation choices and load errors are driven by native code
 * through static native callbacks keyed by a session uuid and the current pageId. The native side
 * receives this activity in onLaunch and then calls launchUrl, closePage, sendJavaScriptMessage
 * and closeActivity, which post their work to the UI thread, while page scripts answer through the
 * JavaScript interface object registered in onCreate. Both WebViewClient variants send URL
 * decisions through handleUrlLoading and failures through handleOnReceivedError, and
 * loadUrlInWebView remaps file URLs into the app assets. The uuid, pageId, bundleId, launchUrl and
 * displayCancel fields are shared state that is saved and restored across recreation; each native
 * callback is skipped while uuid is null, and most also need pageId. The cancel-toolbar setting
 * also switches the window between immersive mode, kept up by a timer that re-hides the system
 * bars, and a mode with the navigation bar shown.
 */
package com.cysavia.platformui.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.webkit.WebResourceErrorCompat;
import androidx.webkit.WebResourceRequestCompat;
import androidx.webkit.WebViewClientCompat;
import androidx.webkit.WebViewFeature;

import java.io.StringReader;

/**
 * Subclasses supply the layout through the abstract find methods, and every caller here checks
 * their results for null, so a platform without a toolbar, modal or root view can return null for
 * it.
 */
public abstract class WebViewActivity extends ComponentActivity {
    private static final String LOG_TAG = "PlatformUIWebViewActivity";
    private static final String FILE_PATH = "file:///android_asset";
    /**
     * Global name under which the bridge object is exposed to page scripts, so a page calls
     * window.<this name>.sendMessage(text) to reach safeOnJavaScriptMessage.
     */
    private static final String BRIDGE_NAME = "riotSDK";
    /**
     * Name of the page-side function that sendJavaScriptMessage looks up on window and calls with
     * each decoded message.
     */
    private static final String BRIDGE_MESSAGE_HANDLER = "onRiotSDKMessage";

    /**
     * These keys are used both as Intent extras and as Bundle keys in onSaveInstanceState, so
     * onCreate can read the same names from either source.
     */
    protected static final String KEY_UUID = "uuid";
    protected static final String KEY_PAGE_ID = "pageId";
    protected static final String KEY_BUNDLE_ID = "bundleId";
    protected static final String KEY_LAUNCH_URL = "launchUrl";
    protected static final String KEY_FORCE_PORTRAIT = "forcePortrait";
    protected static final String KEY_DISPLAY_CANCEL = "displayCancel";
    protected static final String KEY_ACTIVITY_ID = "activityId";
    /**
     * Identifies the native session; closeActivity and the preCreateSetup failure path set it to
     * null, which turns every native callback wrapper into a no-op.
     */
    private String uuid;
    /**
     * Id of the page now shown; launchUrl sets it and closePage clears it, and while it is null
     * navigation decisions default to IgnoreNavigation and resources count as optional.
     */
    private String pageId;
    /**
     * Names the asset folder that file URLs are mapped into by loadUrlInWebView; closePage leaves
     * it set.
     */
    private String bundleId;
    private String launchUrl;
    private boolean displayCancel;
    /**
     * Milliseconds to wait, through postDelayed, before the system bars are hidden again after
     * they appear.
     */
    private final int NAV_DISMISS_DELAY = 2000;
    /**
     * Gates the re-hide loop in checkImmersiveMode; focus changes and the system UI visibility
     * listener both write it.
     */
    private boolean isSystemUiVisible = false;
    /**
     * Bound to the main looper so the re-hide runnable runs on the UI thread; its queue is emptied
     * on focus loss and in onDestroy.
     */
    private final Handler navDismissHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself through checkImmersiveMode for as long as isSystemUiVisible stays true.
     */
    private final Runnable checkSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            checkImmersiveMode();
        }
    };

    // WebView provider version that the device's WebView package version is compared against
    // in useNonCompatWebViewClient() to pick the WebViewClient implementation.
    private final int[] WEBVIEW_PROVIDER_FIXED_COMPAT_LIB = new int[]{
            73, 0, 0, 0, 0
    };

    /**
     * Starts DefaultWebViewActivity with only the session uuid and orientation flag; the page id,
     * bundle and URL arrive later through launchUrl once the native side has the activity.
     */
    public static void startActivity(Context context, String instanceUUID, boolean forcePortrait) {
        Intent intent = new Intent(context, DefaultWebViewActivity.class);
        setActivityIntentInfo(intent, instanceUUID, forcePortrait);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an Activity,
     * and FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of it in the
     * task.
     */
    public static void setActivityIntentInfo(Intent intent, String instanceUUID, boolean forcePortrait) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_UUID, instanceUUID);
        intent.putExtra(KEY_FORCE_PORTRAIT, forcePortrait);
    }

    // Native methods

    // called once the activity has been created
    static native void onLaunch(String uuid, WebViewActivity window, boolean isRestored);

    // called when the activity is destroyed
    static native void onSystemDestroy(String uuid);

    // called when the activity is recreated from a saved state
    static native void onSystemRecreate(String uuid, String pageId);

    // called when the page loading state changes
    static native void onPageStateUpdate(String uuid, String pageId, WebViewPageState state);

    // called when the user cancels the page
    static native void onCancel(String uuid, String pageId);

    // called when there is an error in the javascript
    static native void onJavaScriptError(String uuid, String pageId, String errorMessage);

    // called when there is a message from javascript to be handled
    static native void onJavaScriptMessage(String uuid, String pageId, String message);

    // called when an error occurs in the window
    static native void onError(String uuid, String pageId, String errorMessage, WebViewPageCloseReason closeReason);

    // window calls this before loading the url
    static native WebViewNavigationDecision decidePolicyForNavigationAction(String uuid, String pageId, String url);

    // tells us if we care that the resource fails to load
    static native boolean decideResourceIsOptional(String uuid, String pageId, String url);

    // All the abstract methods should be run on the UI thread. They manipulate the UI in various ways for different platforms/situations

    // Responsible for finding the WebView in the platform's view hierarchy
    protected abstract WebView findWebViewNativeWebView();

    // Sets loading indicator to given state (on or off)
    protected abstract void setLoadingIndicator(Boolean show);

    // Root view that gets padded when the keyboard is shown
    protected abstract View findWebViewRoot();

    // Toolbar contains the button to close the window. Some platforms might not do this
    protected abstract View findWebViewCancelToolbar();

    // Modal view that is made visible when the activity is created
    protected abstract View findWebViewModal();

    // Button that cancels the webview.
    protected abstract View findWebViewCancelToolbarButton();

    // Runs at the start of onCreate; if it throws, the activity is finished
    protected void preCreateSetup() {}

    // JS --> platform
    class RiotSDKJSBridge
    {
        /**
         * The activity whose safe wrapper receives page messages; held for the life of the
         * registered interface object.
         */
        private WebViewActivity activity;
        RiotSDKJSBridge(WebViewActivity webViewActivity) { activity = webViewActivity; }

        /**
         * Only public methods with this annotation are callable from page script, and the WebView
         * invokes them on a background thread rather than the UI thread.
         */
        @JavascriptInterface
        public void sendMessage(String arg)
        {
            // The text is passed unchanged; it reaches native code only while both uuid and pageId
            // are set.
            activity.safeOnJavaScriptMessage(arg);
        }
    }

    // native side callbacks

    // notifies the native side that there is an error
    private void safeOnError(String msg, WebViewPageCloseReason reason)
    {
        // Catches only UnsatisfiedLinkError and logs it instead of reporting through safeOnError,
        // since that would call this same method again.
        try {
            // Needs only uuid, so errors can still be reported before any page is launched or
            // after closePage has cleared pageId.
            if(uuid != null) {
                onError(uuid, pageId, msg, reason);
            }
        }catch(UnsatisfiedLinkError e){
            Log.e(LOG_TAG, "Error finding onError handler", e);
        }
    }

    // notifies the native side that the activity has been launched
    private void safeOnLaunch(boolean isRestore) {
        try{
            if(uuid != null) {
                // Hands this activity to native code so it can call the public control methods;
                // isRestore is true when onCreate found a saved instance state.
                onLaunch(uuid, this, isRestore);
            }
        }catch(UnsatisfiedLinkError e){
            // Each wrapper that cannot reach its native method reports that through safeOnError,
            // which itself only logs when its own method is missing.
            safeOnError("Error finding onLaunch handler", WebViewPageCloseReason.None);
        }
    }

    // notifies the native side that the activity was destroyed
    private void safeOnSystemDestroy() {
        try {
            if(uuid != null) {
                // After closeActivity has nulled uuid, onDestroy reaches here and nothing is sent.
                onSystemDestroy(uuid);
            }
        }catch(UnsatisfiedLinkError e){
            safeOnError("Error finding onSystemDestroy handler", WebViewPageCloseReason.None);
        }
    }

    // notifies the native side that the activity was recreated by the system
    private void safeOnSystemRecreate()
    {
        try {
            // Only reached from onCreate with restored values; a page that was closed before the
            // save has a null pageId and sends nothing.
            if (uuid != null && pageId != null) {
                onSystemRecreate(uuid, pageId);
            }
        }catch(UnsatisfiedLinkError e){
            safeOnError("Error finding onSystemRecreate handler", WebViewPageCloseReason.None);
        }
    }

    //notifies the native side of any javascript messages that we capture from the bridge
    private void safeOnJavaScriptMessage(String message)
    {
        try {
            if(uuid != null && pageId != null) {
                // Drops messages that arrive when no page is open, for example after closePage.
                onJavaScriptMessage(uuid, pageId, message);
            }
        }catch(UnsatisfiedLinkError e){
            safeOnError("Error finding onJavaScriptMessage handler", WebViewPageCloseReason.None);
        }
    }

    // notifies the native side that there was an error in the javascript
    private void safeOnJavaScriptError(String message)
    {
        try {
            if (uuid != null && pageId != null) {
                onJavaScriptError(uuid, pageId, message);
            }
        }catch(UnsatisfiedLinkError e){
            safeOnError("Error finding onJavaScriptError handler", WebViewPageCloseReason.None);
        }
    }

    // notifies the native side that the user has cancelled out of the activity
    private void safeOnCancel()
    {
        try {
            if (uuid != null && pageId != null) {
                onCancel(uuid, pageId);
            }
        }catch(UnsatisfiedLinkError e){
            safeOnError("Error finding onCancel handler", WebViewPageCloseReason.None);
        }
    }

    // notifies the native side that the webview has changed the state that it is in
    private void safeOnPageStateUpdate(WebViewPageState state)
    {
        try {
            // Like safeOnError, a missing handler is only logged here, so a page-state update
            // never produces an error report.
            if (uuid != null && pageId != null) {
                onPageStateUpdate(uuid, pageId, state);
            }
        }catch(UnsatisfiedLinkError e){
            Log.e(LOG_TAG, "Error finding onPageStateUpdate handler", e);
        }
    }

    // notifies the native side about the error and gives a bit of stack trace to show how we got to this moment
    private void safeOnError(String message, WebViewPageCloseReason reason, Exception e)
    {
        // Builds at most about maxLen characters of stack trace, one frame per line, before the
        // message is reported.
        StringBuilder str = new StringBuilder();
        // Budget for frame text; the newlines and the truncation marker are added on top of it.
        int maxLen = 300;
        for (StackTraceElement traceElement : e.getStackTrace()) {
            String traceElementStr = traceElement.toString();
            // Each frame is cut to the budget that remains; with 120-character frames the lengths
            // go 121, 242, then the third frame is cut to 58 characters, reaching 301 after its
            // newline and ending the loop.
            str.append(traceElementStr.substring(0, Math.min(traceElementStr.length(), maxLen - str.length())));
            str.append("\n");
            // The check follows the appended newline, so the loop always stops on the first frame
            // that uses up the budget.
            if (str.length() >= maxLen) {
                str.append("... (truncated)");
                break;
            }
        }
        // Yields text such as the message, then Exception: and the exception's toString, then
        // Stack trace: and the frames, all separated by newlines.
        safeOnError(String.format("%s\nException: %s\nStack trace:\n%s", message, e.toString(), str.toString()), reason);
    }

    // asks the native side how the navigation to the url should be handled
    private WebViewNavigationDecision safeDecidePolicyForNavigationAction(String url)
    {
        try {
            if (uuid != null && pageId != null) {
                // The native result decides how handleUrlLoading and the error handlers treat this
                // URL.
                return decidePolicyForNavigationAction(uuid, pageId, url);
            }
        }catch(UnsatisfiedLinkError e){
            safeOnError("Error finding decidePolicyForNavigationAction handler", WebViewPageCloseReason.None);
        }
        // Reached when uuid or pageId is null or the native method is missing, so navigation is
        // blocked in handleUrlLoading and load errors are dropped in handleOnReceivedError.
        return WebViewNavigationDecision.IgnoreNavigation;
    }

    // is the resource optional? I.E. does it not break the page if it fails to load?
    private boolean safeDecideResourceIsOptional(String url)
    {
        try {
            if (uuid != null && pageId != null) {
                return decideResourceIsOptional(uuid, pageId, url);
            }
        }catch(UnsatisfiedLinkError e){
            safeOnError("Error finding decideResourceIsOptional handler", WebViewPageCloseReason.None);
        }
        // Same fallback cases as the navigation decision; treating the resource as optional means
        // a failed main-frame load is only logged.
        return true;
    }


    /* ----------------------------------------
     *  Public methods used to control the window.
     * ---------------------------------------*/

    // launches a url into the webview
    public void launchUrl(final String pageId, final String bundleId, final String launchUrl, final boolean displayCancel) {
        // The lock covers only posting the runnable; the field writes and the load run later on
        // the UI thread, in the order calls were posted.
        synchronized (WebViewActivity.this) {
            final WebViewActivity self = this;
            this.runOnUiThread(new Runnable() {
                public void run() {

                    // Fields are set before loading because loadUrlInWebView reads bundleId for
                    // file URLs when its posted runnable runs.
                    self.pageId = pageId;
                    self.launchUrl = launchUrl;
                    self.bundleId = bundleId;

                    // The intent extras mirror the fields so onResume and onWindowFocusChanged
                    // read the current displayCancel, and a later onCreate without saved state
                    // starts from this page.
                    Intent intent = getIntent();
                    intent.putExtra(KEY_PAGE_ID, pageId);
                    intent.putExtra(KEY_BUNDLE_ID, bundleId);
                    intent.putExtra(KEY_LAUNCH_URL, launchUrl);
                    intent.putExtra(KEY_DISPLAY_CANCEL, displayCancel);

                    // Applied before the load so the toolbar and immersive setting are in place
                    // when the page appears.
                    updateDisplayCancel(displayCancel);
                    loadUrlInWebView(launchUrl);
                }
            });
        }
    }

    // sends a message from the java to the js bridge
    public void sendJavaScriptMessage(byte[] message) {
        synchronized (WebViewActivity.this) {
            // NO_WRAP keeps the encoding on one line, and the Base64 alphabet has no characters
            // that would end the quoted literal in the script.
            final String encodedMsg = Base64.encodeToString(message, Base64.NO_WRAP);
            // atob yields one character per byte, each is turned into a %XX escape and
            // decodeURIComponent decodes them as UTF-8; for example the bytes C3 A9 encode to w6k=
            // and come back as the single character é. The %% becomes one percent sign after
            // String.format.
            final String bridgeTemplateStr = "(function(){" +
                    "   if (\"%s\" in window) {" +
                    "       window.%s(decodeURIComponent(atob(\"%s\").split(\"\").map(function(c) {" +
                    "           return \"%%\" + (\"00\" + c.charCodeAt(0).toString(16)).slice(-2);" +
                    "       }).join(\"\")));" +
                    "       return true;" +
                    "   }" +
                    "   return false;" +
                    "})()";
            // The handler name fills both the existence check and the call, and the encoded
            // message fills the atob argument.
            final String bridgeStr = String.format(bridgeTemplateStr, BRIDGE_MESSAGE_HANDLER, BRIDGE_MESSAGE_HANDLER, encodedMsg);

            WebView nativeWebView = this.findWebViewNativeWebView();
            if (nativeWebView != null) {
                // Posting puts evaluateJavascript on the UI thread, which the WebView requires,
                // whichever thread calls this method.
                nativeWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback gets the script's return value encoded as JSON text, here
                        // true when the handler was found and false when it was not.
                        nativeWebView.evaluateJavascript(bridgeStr, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // Lenient mode lets the reader accept a bare top-level value such
                                // as false.
                                JsonReader reader = new JsonReader(new StringReader(value));
                                reader.setLenient(true);
                                try {
                                    // Null and non-boolean results are skipped; only a false
                                    // result is logged, and any read failure is ignored.
                                    if (reader.peek() != JsonToken.NULL) {
                                        if (reader.peek() == JsonToken.BOOLEAN) {
                                            if (!reader.nextBoolean()) {
                                                // js-bridge was either not loaded or is a different version than the SDK
                                                logInfo("Unable to send message. js-bridge was not yet loaded -- " + encodedMsg);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // ignore
                                } finally {
                                    try {
                                        reader.close();
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    // clears the webview and returns it to about:blank
    public void closePage(final String pageId) {
        // Runs on the UI thread after any earlier posted launchUrl, so it compares against the
        // page id that call set.
        synchronized (WebViewActivity.this) {
            final WebViewActivity self = this;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // it is possible that we know about a different page id now, only close out the current page
                    if (self.pageId == null || !self.pageId.equals(pageId)) {
                        return;
                    }

                    // bundleId is kept; with pageId null the page-state update sent by the coming
                    // about:blank load is skipped.
                    self.pageId = null;
                    self.launchUrl = null;

                    // Clearing the extras means onResume, focus changes and a later onCreate from
                    // this intent see no page and a false displayCancel.
                    Intent intent = getIntent();
                    intent.removeExtra(KEY_PAGE_ID);
                    intent.removeExtra(KEY_BUNDLE_ID);
                    intent.removeExtra(KEY_LAUNCH_URL);
                    intent.removeExtra(KEY_DISPLAY_CANCEL);

                    // The indicator stays on because onPageFinished does not turn it off for
                    // about:blank.
                    self.setLoadingIndicator(true);
                    self.clearWebView();
                }
            });
        }
    }

    // finishes the activity and sets the uuid to null so that we don't hold onto old references
    public void closeActivity() {
        // The lock covers only posting; finish happens later on the UI thread.
        synchronized (WebViewActivity.this) {
            logInfo("closeActivity");

            final WebViewActivity self = this;
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // uuid is cleared before finish so the safeOnSystemDestroy call in onDestroy,
                    // and any other native callback, sends nothing.
                    self.uuid = null;
                    self.finish();
                }
            });
        }
    }

    // If the user hits the back button or a back gesture, but the webview has no pages to go back too
    // we will set off the cancel call.
    private void handleBackEvent() {
        logInfo("handleBackEvent");
        // Without a WebView there is nothing to go back in, so the back press is reported as a
        // cancel.
        WebView webView = findWebViewNativeWebView();
        if (webView == null) {
            safeOnCancel();
        }
        else if (webView.canGoBack()) {
            // Normal case: the WebView's own history has an earlier entry.
            webView.goBack();
        } else {
            // The history may not reflect the page's current state (e.g. after window.location.replace).
            // Check if the webview has a historic state that it can navigate back too
            // by checking its current index in its history list.
            WebBackForwardList sessionHistory = webView.copyBackForwardList();
            // An index above zero means an earlier entry exists even though canGoBack said
            // otherwise.
            if (sessionHistory.getCurrentIndex() > 0) {
                // Posted so the script runs on the UI thread after the current back event
                // completes.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // let the page handle the back navigation through a popstate event
                        String script = "window.dispatchEvent(new PopStateEvent('popstate'));";
                        webView.evaluateJavascript(script, null);
                    }
                });
            } else {
                safeOnCancel();
            }
        }
    }

    /* ----------------------------------------
     *  These are overridden delegate methods,
     * they should be called based on the Activity
     * lifecycle.
     * ---------------------------------------*/
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Everything stored here is read back in onCreate, where a non-null bundle marks the
        // launch as a restore.
        super.onSaveInstanceState(outState);
        logInfo("onSaveInstanceState");

        // Null strings are stored as null and come back as null, so a closed page restores with no
        // pageId.
        outState.putString(KEY_UUID, uuid);
        outState.putString(KEY_PAGE_ID, pageId);
        outState.putString(KEY_BUNDLE_ID, bundleId);
        outState.putString(KEY_LAUNCH_URL, launchUrl);
        outState.putBoolean(KEY_DISPLAY_CANCEL, displayCancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state means the activity was recreated by the system; restore the session from it,
        // otherwise read it from the launching intent.
        boolean onRestore = false;
        // A saved state means the system recreated the activity, so it takes precedence over the
        // launching intent.
        if (savedInstanceState != null) {
            uuid = savedInstanceState.getString(KEY_UUID);
            pageId = savedInstanceState.getString(KEY_PAGE_ID);
            bundleId = savedInstanceState.getString(KEY_BUNDLE_ID);
            launchUrl = savedInstanceState.getString(KEY_LAUNCH_URL);
            // Defaults to false, which selects the immersive mode without the cancel toolbar.
            displayCancel = savedInstanceState.getBoolean(KEY_DISPLAY_CANCEL, false);
            onRestore = true;
        } else {
            Intent intent = getIntent();
            uuid = intent.getStringExtra(KEY_UUID);
            pageId = intent.getStringExtra(KEY_PAGE_ID);
            bundleId = intent.getStringExtra(KEY_BUNDLE_ID);
            launchUrl = intent.getStringExtra(KEY_LAUNCH_URL);
            displayCancel = intent.getBooleanExtra(KEY_DISPLAY_CANCEL, false);
        }

        // Runs after the fields are read so a failure can still be reported under the session
        // uuid.
        try {
            preCreateSetup();
        } catch (Exception e) {
            // Reports with SystemFailure and up to about 300 characters of stack trace.
            safeOnError("preCreateSetup failed!", WebViewPageCloseReason.SystemFailure, e);
            // The native side still gets a launch event for this session before uuid is cleared
            // and the activity finishes.
            safeOnLaunch(false);
            uuid = null;
            finish();
            return;
        }

        // Navigation back pressed callbacks
        final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logInfo("OnBackPressedCallback::handleOnBackPressed");
                handleBackEvent();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the platform back callback forwards to the same dispatcher, so
            // both back paths end in handleBackEvent.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, () -> {
                logInfo("OnBackInvokedCallback::handleOnBackPressed");
                getOnBackPressedDispatcher().onBackPressed();
            });
        }

        // Disable the activity transition animation
        if (Build.VERSION.SDK_INT >= 34) {
            // API 34 added overrideActivityTransition; older versions use the older call, both
            // with zero animations.
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0);
        } else {
            overridePendingTransition(0, 0);
        }

        if (onRestore) {
            // Called before the uuid check, using the restored uuid and pageId.
            safeOnSystemRecreate();
        }

        // Without a session uuid nothing can be reported, so the activity closes itself.
        if (uuid == null) {
            logError("onCreate: No uuid defined for webview");
            // closeActivity posts the finish, so the return below only ends onCreate.
            WebViewActivity.this.closeActivity();
            return;
        }

        logInfo("onCreate");

        // Also registers the keyboard layout listener and may switch to immersive mode.
        updateDisplayCancel(displayCancel);
        setLoadingIndicator(true);

        WebView nativeWebView = this.findWebViewNativeWebView();
        if (nativeWebView != null) {
            // Which client is used depends on the device WebView version, see
            // useNonCompatWebViewClient.
            nativeWebView.setWebViewClient(getWebViewClient());
            configureWebView(nativeWebView);
            // Registered before any page loads, since loadUrlInWebView only posts the load to run
            // later.
            nativeWebView.addJavascriptInterface(new RiotSDKJSBridge(this), BRIDGE_NAME);
            // a WebChromeClient is needed to handle opening new windows for links with target=_blank
            nativeWebView.setWebChromeClient(getWebChromeClient());
        }

        // about:blank counts as no page, so the WebView is hidden instead of loaded.
        if (launchUrl != null && !launchUrl.equals("about:blank")) {
            loadUrlInWebView(launchUrl);
        } else if (nativeWebView != null) {
            nativeWebView.setVisibility(View.GONE);
        }

        View modal = this.findWebViewModal();
        if (modal != null) {
            // The modal is shown even when no page is loaded.
            modal.setVisibility(View.VISIBLE);
        }

        // Sent last, after the views, clients and any first load are set up, with the restore flag
        // passed through.
        safeOnLaunch(onRestore);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logInfo("onResume");

        // Read from the intent that launchUrl and closePage keep in sync, defaulting to false and
        // so to immersive mode.
        boolean displayCancelState = getIntent().getBooleanExtra(KEY_DISPLAY_CANCEL, false);
        setNavigationBarDisplay(displayCancelState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        logInfo("onWindowFocusChanged");
        // Focus gain marks the system UI as visible so the re-hide loop may run; focus loss stops
        // it below.
        isSystemUiVisible = hasFocus;
        if (hasFocus) {
            boolean displayCancelState = getIntent().getBooleanExtra(KEY_DISPLAY_CANCEL, false);
            setNavigationBarDisplay(displayCancelState);
        } else {
            // Drops any pending re-hide so no immersive change is made while the window lacks
            // focus.
            navDismissHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logInfo("onStart");
    }

    @Override
    protected void onStop() {
        logInfo("onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        logInfo("onDestroy");

        WebView nativeWebView = this.findWebViewNativeWebView();
        if (nativeWebView != null) {
            // Removes the page's route back into this activity before it goes away.
            nativeWebView.removeJavascriptInterface(BRIDGE_NAME);
        }

        // Cancels pending re-hide runnables so none run against a destroyed window.
        navDismissHandler.removeCallbacksAndMessages(null);
        // Sends nothing if closeActivity or a failed onCreate already cleared uuid.
        safeOnSystemDestroy();
        super.onDestroy();
    }

    /**
     * Stores the setting and registers a layout listener that captures it, then shows or hides the
     * cancel toolbar.
     */
    private void updateDisplayCancel(boolean displayCancel) {
        this.displayCancel = displayCancel;
        setSystemUIResizeListener(displayCancel);

        View toolbar = this.findWebViewCancelToolbar();
        if (toolbar == null) {
            return;
        }

        if (displayCancel) {
            // A click only notifies native code through safeOnCancel; nothing here finishes the
            // activity on click.
            final View toolbarButton = this.findWebViewCancelToolbarButton();
            if (toolbarButton != null) {
                toolbarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        safeOnCancel();
                    }
                });
            }
            // Clearing the translucent flag keeps content from drawing behind the navigation bar
            // while the toolbar is shown.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
            WebView nativeWebView = this.findWebViewNativeWebView();
            if (nativeWebView != null) {
                nativeWebView.setOnTouchListener(null);
            }
            View toolbarButton = this.findWebViewCancelToolbarButton();
            if (toolbarButton != null) {
                toolbarButton.setOnClickListener(null);
            }
            // With the toolbar hidden, content may draw behind the navigation bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Always called with false here, so this enters immersive mode and installs the
            // re-hide listener.
            setNavigationBarDisplay(displayCancel);
        }
    }

    /**
     * Pads the root view by the keyboard height so the page stays above the keyboard, but only
     * when the cancel toolbar is off.
     */
    private void setSystemUIResizeListener(final boolean displayCancel) {
        final View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return;
        }

        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at zero, so the first layout pass always sets the padding.
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                View view = WebViewActivity.this.findWebViewRoot();
                if (view != null) {
                    Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    // Height of the part of the window not covered by the keyboard or system bars.
                    int nh = (rect.bottom - rect.top);
                    if (nh != previousHeight) {
                        int h = decorView.getRootView().getHeight();
                        int keypadHeight = h - nh;
                        // Example: a root view 2000 pixels tall with a 1200-pixel visible frame
                        // gives 800, which is above 500, so 800 pixels of bottom padding are set;
                        // a 100-pixel difference from the bars alone resets it to zero.
                        if (keypadHeight > h / 4 && !displayCancel) {
                            view.setPadding(0, 0, 0, keypadHeight);
                        } else {
                            view.setPadding(0, 0, 0, 0);
                        }
                        view.requestLayout();
                        // Remembered so later layout passes with the same visible height do
                        // nothing.
                        previousHeight = nh;
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private void checkImmersiveMode() {
        if (isSystemUiVisible) {
            setImmersiveMode();
            // Removing before posting keeps at most one pending runnable, so the bars are
            // re-hidden every 2000 ms while the flag stays true.
            navDismissHandler.removeCallbacks(checkSystemUiRunnable);
            navDismissHandler.postDelayed(checkSystemUiRunnable, NAV_DISMISS_DELAY);
        }
    }

    private void setImmersiveMode() {
        // API 30 and later use the insets controller; older versions use the system UI visibility
        // flags.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setDecorFitsSystemWindows(true);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                int hideFlags = WindowInsets.Type.statusBars();

                // The navigation bar is hidden only when the app's minSdkVersion is 24 or more;
                // otherwise only the status bar is hidden.
                if (this.getApplicationContext().getApplicationInfo().minSdkVersion >= Build.VERSION_CODES.N) {
                    hideFlags = hideFlags | WindowInsets.Type.navigationBars();
                }

                getWindow().getInsetsController().hide(hideFlags);
            }
        } else {
            // Sticky immersive flags let a swipe show the bars for a while without clearing these
            // flags.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void removeImmersiveMode() {
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setDecorFitsSystemWindows(true);
            if (getWindow().getInsetsController() != null) {
                getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                // The status bar stays hidden here too; only the navigation bar is shown again.
                getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
                getWindow().getInsetsController().show(WindowInsets.Type.navigationBars());
            }
        } else {
            // Clears every visibility flag, showing both bars on older versions.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    private void setNavigationBarDisplay(boolean isWebViewWithNav) {
        View decorView = getWindow().getDecorView();
        if (isWebViewWithNav) {
            // Stops the re-hide loop before the bars are shown so they are not hidden again.
            navDismissHandler.removeCallbacks(checkSystemUiRunnable);
            this.removeImmersiveMode();
            decorView.setOnSystemUiVisibilityChangeListener(null);
        } else {
            // Hides the bars now and re-hides them 2000 ms after each time they become visible.
            this.setImmersiveMode();
            // re-hide the system ui a while after it becomes visible
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(final int flags) {
                    // the system ui counts as visible while the fullscreen flag is cleared
                    isSystemUiVisible = ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);

                    // Each time the bars appear a fresh re-hide is scheduled; when they hide, the
                    // flag turns false and checkImmersiveMode stops reposting.
                    if (isSystemUiVisible) {
                        navDismissHandler.removeCallbacks(checkSystemUiRunnable);
                        navDismissHandler.postDelayed(checkSystemUiRunnable, NAV_DISMISS_DELAY);
                    }
                }
            });
        }
    }

    /**
     * Filters in order: ignored navigations, subframe errors, then optional resources; only what
     * is left is reported to native code, with a close reason picked from the error code or
     * description.
     */
    private void handleOnReceivedError(int errorCode, String errorDesc, String url, boolean isForMainFrame) {
        // if we want to ignore this navigation, thats fine.
        WebViewNavigationDecision decision = this.safeDecidePolicyForNavigationAction(url);
        // The error clients already checked this, so the native decision is asked again for the
        // same URL.
        if (decision == WebViewNavigationDecision.IgnoreNavigation) {
            return;
        }

        // This error could have come from an iframe - ignore if it's not for top-level frame, we only care about the main page.
        if (!isForMainFrame) {
            // Subframe failures are only logged.
            logInfo(String.format("Ignoring failed resource for subframe %s", url));
            return;
        }

        // Decide if this resource is "optional"
        boolean isOptional = this.safeDecideResourceIsOptional(url);
        // Includes the fallback case where native code cannot be asked.
        if (isOptional) {
            logInfo(String.format("Ignoring failed optional resource %s", url));
            return;
        }

        // Get a message for this error
        String msg = String.format("Error: code=%d, description=%s url=%s", errorCode, errorDesc, url);

        // Handle specific errors
        if (errorCode == -14 || errorDesc.equals("net::ERR_FILE_NOT_FOUND")) { // ERROR_FILE_NOT_FOUND
            // We could not find the file!
            this.safeOnError(msg, WebViewPageCloseReason.ResourceNotFound);
        } else if (errorCode == -2 || // ERROR_HOST_LOOKUP
                errorCode == -12 || // ERROR_BAD_URL
                errorCode == -8 || // ERROR_TIMEOUT
                errorCode == -6 || // ERROR_CONNECT
                errorCode == -11 || // ERROR_FAILED_SSL_HANDSHAKE
                errorCode == -1) { // ERROR_UNKNOWN

            // We could not navigate to this page.
            this.safeOnError(msg, WebViewPageCloseReason.NavigationError);
        } else {
            // Error codes outside the listed ones are only logged; native code gets no report and
            // the page stays as it is.
            this.logError(String.format("Unhandled webview error: %s", msg));
        }
    }

    private WebChromeClient getWebChromeClient() {
        // Needed because setSupportMultipleWindows(true) sends target=_blank links and
        // script-opened windows to onCreateWindow.
        return new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView.HitTestResult result = view.getHitTestResult();
                // Only taps on links are handled; any other window request is refused.
                if (result.getType() != WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    return false;
                }

                String data = result.getExtra();
                if (data == null) {
                    logInfo("WebChromeClient::onCreateWindow() called but had no touch info: " + resultMsg.toString());
                    return false;
                }

                // The link is handed to whatever app handles ACTION_VIEW for it, usually a
                // browser.
                Uri url = Uri.parse(data);
                Context ctx = view.getContext();
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, url));
                } catch (ActivityNotFoundException e) {
                    logError("WebChromeClient::onCreateWindow() no activity found to open url: " + data);
                }
                // Every path returns false, so the WebView never creates a new window and
                // resultMsg is never sent.
                return false;
            }
        };
    }

    @SuppressLint({"NewApi"})
    private WebViewClient getWebViewClient() {
        // The choice is made once per client creation, in onCreate.
        final boolean useNonCompatWebViewClient = useNonCompatWebViewClient();
        logInfo(String.format("WebViewClient library: %s", useNonCompatWebViewClient ? "WebViewClient" : "WebViewClientCompat"));
        if (useNonCompatWebViewClient) {
            return getNonCompatWebViewClient();
        } else {
            return getWebViewClientCompat();
        }
    }

    @SuppressWarnings("deprecation")
    private WebViewClient getNonCompatWebViewClient() {
        final WebViewActivity self = this;
        return new WebViewClient() {
            // Kept per client instance, so it lasts while the same client serves the WebView.
            private String lastClearedUrl = null;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The string-only overload treats every URL as a main-frame, non-redirect
                // navigation.
                return self.handleUrlLoading(view, url, false, false, self);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final boolean isForMainFrame = request.isForMainFrame();
                final boolean isRedirect = request.isRedirect();
                // Subframe requests become iframe navigations, which the WebView loads itself
                // unless they are ignored.
                return self.handleUrlLoading(view, request.getUrl().toString(), !isForMainFrame, isRedirect, self);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logInfo("onPageFinished: " + url);

                // don't clear the history twice for the same url
                if (lastClearedUrl == null || url == null || !lastClearedUrl.equals(url)) {
                    // History is cleared after each new URL finishes loading; a repeat finish for
                    // the same URL leaves it alone.
                    view.clearHistory();
                    lastClearedUrl = url;
                }

                // about:blank is what closePage loads, so the indicator stays on for it.
                if (url != null && !url.equals("about:blank")) {
                    setLoadingIndicator(false);
                }

                // Sent even for about:blank; after closePage it is dropped because pageId is null.
                safeOnPageStateUpdate(WebViewPageState.LoadingFinished);
            }

            @TargetApi(8)
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // on API 23+ this is only reached from the default request-based callback, which reports the error itself
                if (Build.VERSION.SDK_INT >= 23) {
                    return;
                }

                // if we want to ignore this navigation, thats fine.
                WebViewNavigationDecision decision = self.safeDecidePolicyForNavigationAction(failingUrl);
                if (decision == WebViewNavigationDecision.IgnoreNavigation) {
                    return;
                }

                // The default handling runs only for errors that are not ignored.
                super.onReceivedError(view, errorCode, description, failingUrl);

                // this callback is treated as a top-level frame error
                handleOnReceivedError(errorCode, description, failingUrl, true);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
                // These values feed handleOnReceivedError, which can tell main-frame from
                // subresource failures here.
                final int errorCode = error.getErrorCode();
                final String errorDesc = error.getDescription().toString();
                final String url = req.getUrl().toString();

                WebViewNavigationDecision decision = self.safeDecidePolicyForNavigationAction(url);
                if (decision == WebViewNavigationDecision.IgnoreNavigation) {
                    return;
                }

                // As in the older overload, the default handling runs only for errors that are not
                // ignored.
                super.onReceivedError(view, req, error);

                // received either a top-level or subresource error
                handleOnReceivedError(errorCode, errorDesc, url, req.isForMainFrame());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error; native code then gets the
                // error text with NavigationError.
                handler.cancel();
                self.safeOnError(error.toString(), WebViewPageCloseReason.NavigationError);
            }
        };
    }


    @SuppressWarnings("deprecation")
    private WebViewClient getWebViewClientCompat() {
        final WebViewActivity self = this;
        // The androidx compat client, used when the device WebView version is newer than the
        // comparison array.
        return new WebViewClientCompat() {
            private String lastClearedUrl = null;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // requests that are not for the main frame are handled as iframe navigations in handleUrlLoading
                final boolean isForMainFrame = request.isForMainFrame();
                // Defaults to false when the WebView cannot report redirects, so an OpenInBrowser
                // decision then opens the browser even for a server redirect.
                boolean isRedirect = false;
                if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_REQUEST_IS_REDIRECT)) {
                    isRedirect = WebResourceRequestCompat.isRedirect(request);
                }
                // Same mapping as the platform client: non-main-frame requests become iframe
                // navigations.
                return self.handleUrlLoading(view, request.getUrl().toString(), !isForMainFrame, isRedirect, self);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                logInfo("onPageFinished: " + url);

                // don't clear the history twice for the same url
                if (lastClearedUrl == null || url == null || !lastClearedUrl.equals(url)) {
                    view.clearHistory();
                    lastClearedUrl = url;
                }

                if (url != null && !url.equals("about:blank")) {
                    setLoadingIndicator(false);
                }

                safeOnPageStateUpdate(WebViewPageState.LoadingFinished);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceErrorCompat error) {
                final int errorCode = error.getErrorCode();
                final String errorDesc = error.getDescription().toString();
                final String url = request.getUrl().toString();

                WebViewNavigationDecision decision = self.safeDecidePolicyForNavigationAction(url);
                if (decision == WebViewNavigationDecision.IgnoreNavigation) {
                    return;
                }

                // Only errors not ignored get the default handling and a report.
                super.onReceivedError(view, request, error);

                // received either a top-level or subresource error
                handleOnReceivedError(errorCode, errorDesc, url, request.isForMainFrame());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Same handling as the platform client: the load is cancelled and reported as a
                // NavigationError.
                handler.cancel();
                self.safeOnError(error.toString(), WebViewPageCloseReason.NavigationError);
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Lets scripts open windows, which reach onCreateWindow, where only link taps are handled.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Makes target=_blank links and window.open go through onCreateWindow instead of loading
        // in this WebView.
        settings.setSupportMultipleWindows(true);
        // Lets the WebView draw content before it is shown.
        settings.setOffscreenPreRaster(true);
    }

    private void clearWebView() {
        WebView nativeWebView = this.findWebViewNativeWebView();
        if (nativeWebView != null) {
            // Hidden before the blank load so no old page is shown.
            nativeWebView.setVisibility(View.GONE);
            nativeWebView.clearHistory();
            nativeWebView.clearFormData();
        }
        // about:blank has no file scheme, so it loads as is, and its LoadingStarted update is
        // skipped since closePage already cleared pageId.
        this.loadUrlInWebView("about:blank");
    }

    private void loadUrlInWebView(final String url) {
        // A null URL loads nothing and sends no page-state update.
        if (url == null) {
            return;
        }

        final WebView nativeWebView = WebViewActivity.this.findWebViewNativeWebView();
        if (nativeWebView != null) {
            // Posted to the WebView's thread, so bundleId and the parsed URL are read when the
            // runnable runs, not when it was queued.
            nativeWebView.post(new Runnable() {
                @Override
                public void run() {
                    Uri urlUri = Uri.parse(url);
                    String scheme = urlUri.getScheme();
                    if (scheme != null && scheme.equals("file")) {
                        String path = urlUri.getPath();
                        String query = urlUri.getQuery();
                        String fragment = urlUri.getFragment();

                        // we cannot attempt to load local content without a bundle-id!
                        if (bundleId == null || bundleId.isEmpty()) {
                            // The load stops here and no LoadingStarted update is sent.
                            String msg = String.format("Error: bundleId required for local file %s", url);
                            // we could not find the file because it was not specified
                            safeOnError(msg, WebViewPageCloseReason.ResourceNotFound);
                            return;
                        }

                        // local files are loaded from the app assets, under the folder named by bundleId
                        String digestedUrl = FILE_PATH + "/" + bundleId;
                        // The path keeps its leading slash, so it joins directly after the bundle
                        // folder.
                        if (path != null) {
                            digestedUrl = digestedUrl + path;
                        }

                        if (query != null) {
                            digestedUrl = digestedUrl + "?" + query;
                        }

                        if (fragment != null) {
                            digestedUrl = digestedUrl + "#" + fragment;
                        }

                        logInfo("loadUrl: " + digestedUrl);

                        nativeWebView.loadUrl(digestedUrl);
                    } else {
                        logInfo("loadUrl: " + url);
                        nativeWebView.loadUrl(url);
                    }
                    // Sent after either kind of load, but not after the missing-bundle error
                    // above.
                    safeOnPageStateUpdate(WebViewPageState.LoadingStarted);
                }
            });
        }
    }

    // returns true if shouldOverrideUrlLoading should return true. i.e. the webview should not navigate any further itself
    public boolean handleUrlLoading(WebView webView, String url, Boolean isForIframe, Boolean isRedirect, Activity activity) {
        // The native decision is asked for every request, subframes included, before any branch.
        WebViewNavigationDecision decision = this.safeDecidePolicyForNavigationAction(url);
        // Example: an iframe request that native code would open in the browser still returns
        // false, so the WebView loads it inside the iframe; only IgnoreNavigation blocks an
        // iframe.
        if (isForIframe && decision != WebViewNavigationDecision.IgnoreNavigation) {
            logInfo("handleUrlLoading for iframe: " + url);
            return false;
        }

        switch (decision) {
            case IgnoreNavigation:
                logInfo("handleUrlLoading IgnoreNavigation: " + url);
                return true;
            // The original load is cancelled and reissued through loadUrlInWebView, so file URLs
            // get remapped into the assets.
            case OpenInWebView:
                logInfo("handleUrlLoading OpenInWebView: " + url);
                this.loadUrlInWebView(url);
                return true;
            case OpenInBrowser:
                try {
                    // A server redirect stays in the WebView even when the decision is to use the
                    // browser.
                    if (isRedirect) {
                        logInfo("handleUrlLoading server redirect in webview: " + url);
                        this.loadUrlInWebView(url);
                    } else {
                        logInfo("handleUrlLoading OpenInBrowser: " + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }

                    return true;
                } catch (ActivityNotFoundException e) {
                    // The navigation is still cancelled and the failure is reported to native
                    // code.
                    this.safeOnError("Activity not found to open url. Check that the device has a browser installed.", WebViewPageCloseReason.SystemFailure);
                    return true;
                }
        }
        // Each of the three enum values already returns inside the switch.
        return true;
    }

    // Logging Helpers -------------------------------------------------------------------------------------------------
    private void logInfo(String str) {
        // Example: uuid u1, page p1 and a launch URL give [u1] message - [p1] (launch URL); with
        // no uuid the line starts with a space.
        String uuidStr = uuid != null ? "[" + uuid + "]" : "";
        str = uuidStr + " " + str;
        if (pageId != null) {
            str += " - [" + pageId + "]";
        }

        if (launchUrl != null) {
            str += " (" + launchUrl + ")";
        }

        Log.i(LOG_TAG, str);
    }

    /**
     * Appends pageId and launchUrl only while a page is open, and launchUrl may print as null.
     */
    private void logError(String str) {
        if (pageId != null) {
            Log.e(LOG_TAG, str + " " + pageId + " " + launchUrl);
        } else {
            Log.e(LOG_TAG, str);
        }
    }

    // @returns false when the device's WebView package version is newer than WEBVIEW_PROVIDER_FIXED_COMPAT_LIB,
    //          true when it is older, equal, cannot be parsed or no WebView package is known.
    private boolean useNonCompatWebViewClient() {
        // With no known WebView package the platform client is chosen.
        PackageInfo info = WebView.getCurrentWebViewPackage();
        if (info == null) {
            return true;
        }
        logInfo(String.format("Device WebView Package Version: %s", info.versionName));

        // split the version name on periods and whitespace
        final String[] vers = info.versionName.split("\\.|\\s");
        // The shorter list is padded with zeros; version 72.0.3626.121 stops at 72 against 73 and
        // returns true, while 73.0.3683.90 matches twice and returns false at 3683 against 0.
        int versLen = Math.max(vers.length, WEBVIEW_PROVIDER_FIXED_COMPAT_LIB.length);
        for (int i = 0; i < versLen; i++) {
            final int versNum;
            try {
                // An empty or non-numeric part, such as a word after a space, makes parseInt
                // throw.
                versNum = i < vers.length ? Integer.parseInt(vers[i]) : 0;
            } catch (NumberFormatException e) {
                // Any unparsable version selects the platform client.
                return true;
            }
            final int fixedVersNum = i < WEBVIEW_PROVIDER_FIXED_COMPAT_LIB.length ? WEBVIEW_PROVIDER_FIXED_COMPAT_LIB[i] : 0;
            final int comparison = Integer.valueOf(versNum).compareTo(fixedVersNum);
            if (comparison == 0) {
                continue;
            }
            // The first differing part decides: lower means older, which selects the platform
            // client.
            return comparison < 0;
        }
        // Reached only when every part equals the comparison array, which also selects the
        // platform client.
        return true;
    }

    /**
     * Values returned by native code for each navigation; handleUrlLoading handles all three.
     */
    enum WebViewNavigationDecision {
        IgnoreNavigation,
        OpenInWebView,
        OpenInBrowser
    }

    /**
     * Reasons passed with error reports; this class itself sends only None, ResourceNotFound,
     * NavigationError and SystemFailure.
     */
    enum WebViewPageCloseReason {
        None,
        UserRequestedClose,
        PageRequestedClose,
        ResourceNotFound,
        NavigationError,
        RestoreOnResume,
        SystemFailure
    }

    /**
     * Page states for native code; this class sends LoadingStarted from loadUrlInWebView and
     * LoadingFinished from onPageFinished.
     */
    enum WebViewPageState {
        Requested,
        LoadingStarted,
        LoadingFinished
    }
}
