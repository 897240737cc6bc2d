/*
 * Manages a single embedded web view that is shown over the game's activity, together with its JS
 * bridge and the callbacks that report its events to the game. openUrl closes any earlier view,
 * builds a ToolBarWebView from flags in the request's extra JSON, shows it in a dialog or inside
 * the activity, applies the stored layout params and background, then loads the URL. The
 * singleton's fields (the view, the bridge, the layout params, the weak activity reference and the
 * observer id) are shared by every call, and the tool bar's onClose event clears most of them.
 * Tool bar events become MSDKWebViewRet JSON that is sent through WebViewUtils.callback. Share
 * requests instead go out as an Intent to WebViewIPCActivity.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebViewManager {

    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";// json中判断是否嵌入式的信息
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";// json中判断是否以Dialog的方式打开WebView信息
    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";// json中判断是否支持back
                                                                              // pressed
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";// json中判断webview的背景色
    /**
     * The value is passed to IT.queryBitmap, and the same string is the key used to pick the
     * bitmap out of the returned map.
     */
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";// json中判断webview的背景图

    /**
     * volatile lets the double-checked getInstance see a fully built instance without taking the
     * lock on every call.
     */
    private static volatile EmbedWebViewManager instance;
    private ToolBarWebView toolBarWebView = null;
    /**
     * Static and shared by setPosition, openUrl and close. close nulls it, so the next setPosition
     * rebuilds it from the screen metrics.
     */
    private static FrameLayout.LayoutParams mFrameLayoutParams;
    private EmbedJsProcessor mJsBridge = null;
    /**
     * Filled only when setPosition builds the layout params. It then supplies the default width
     * and height when the position JSON leaves them out.
     */
    private DisplayMetrics mDisplayMetrics;
    /**
     * Path of the background image last applied, so that the same image is not queried again.
     * onClose resets it.
     */
    private String backgroundImagePath;
    /**
     * Weak, so the manager does not keep the activity alive. openUrl renews it when the platform
     * activity has changed.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Read from MSDK_KEY_OBSERVER_ID in the request's extra JSON, or -1 when absent. Every
     * callback and share Intent carries it.
     */
    private int mObserverId = -1;

    private EmbedWebViewManager() {

    }

    public static EmbedWebViewManager getInstance() {
        if (instance == null) {
            synchronized (EmbedWebViewManager.class) {
                if (instance == null) {
                    instance = new EmbedWebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * The lifecycle forwarders go through runOnUIThread and do nothing when no view is open.
     */
    public void onPause() {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onPause();
                }
            }
        });
    }

    public void onResume() {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onResume();
                }
                if (mJsBridge != null) {
                    mJsBridge.onResume();
                }
            }
        });
    }

    public void onStop() {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (mJsBridge != null) {
                    mJsBridge.onStop();
                }
            }
        });
    }

    /**
     * Only the view is closed here. The manager's fields are reset in
     * EmbedToolBarListener.onClose.
     */
    public void onDestroy() {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.close();
                }
            }
        });
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onActivityResult(requestCode, resultCode, data);

                }
            }
        });
    }

    /**
     * Position is JSON with x, y, width and height in pixels. For example, on a 1080x1920 screen,
     * {"x":10,"y":20} gives margins 10 and 20 and a size of 1080x1920. The params persist, and
     * openUrl applies them to later views, so a position can be set before a view opens.
     */
    public void setPosition(String seqId, final String position) {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                // Layout params are built lazily at full screen size. With no activity they stay
                // null and the call returns without effect.
                if (null == mFrameLayoutParams) {
                    mDisplayMetrics = new DisplayMetrics();
                    if (MSDKPlatform.getActivity() != null) {
                        // 获取屏幕尺寸参数，作为默认布局参数
                        MSDKPlatform.getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                        mFrameLayoutParams = new FrameLayout.LayoutParams(mDisplayMetrics.widthPixels,
                                mDisplayMetrics.heightPixels);
                    }
                }
                if (mFrameLayoutParams == null || mDisplayMetrics == null) {
                    MSDKLog.d("", "embedwebview mFrameLayoutParams initialization failed");
                    return;
                }
                int x = IT.getJsonInt(position, "x", 0);
                int y = IT.getJsonInt(position, "y", 0);
                int width = IT.getJsonInt(position, "width", mDisplayMetrics.widthPixels);
                int height = IT.getJsonInt(position, "height", mDisplayMetrics.heightPixels);
                MSDKLog.d("", "set position : " + x + ", " + y + ", " + width + ", " + height);
                // Top-start gravity makes the margins act as offsets from the top-left corner of
                // the parent.
                mFrameLayoutParams.gravity = Gravity.TOP | Gravity.START;
                mFrameLayoutParams.leftMargin = x;
                mFrameLayoutParams.topMargin = y;
                mFrameLayoutParams.width = width;
                mFrameLayoutParams.height = height;
                if (toolBarWebView != null) {
                    toolBarWebView.setLayoutParams(mFrameLayoutParams);
                }
            }
        });
    }

    /**
     * A no-op when no view is open. The flag is not stored for later views.
     */
    public void setVisibility(String seqId, final boolean visibility) {
        runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * An empty path, or the path already applied, returns at once. Otherwise the bitmap is fetched
     * asynchronously. The path is recorded only after the bitmap reaches a live view, so a failed
     * or dropped load can be retried with the same path.
     */
    private void setWebViewBackground(final String imagePath) {
        MSDKLog.d("", "setWebViewBackground：" + imagePath);
        if (IT.isEmpty(imagePath) || imagePath.equals(backgroundImagePath)) {
            return;
        }
        MSDKInnerCallback<HashMap<String, Bitmap>> callback = new MSDKInnerCallback<HashMap<String, Bitmap>>() {

            @Override
            public void onResult(MSDKRet ret) {
                MSDKLog.e("", "query bitmap failed");
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                if (IT.isEmpty(bitmapMap)) {
                    MSDKLog.e("", "query bitmap return null, return");
                    return;
                }
                // The lookup yields null if the map lacks this path, and that null is passed on to
                // the view.
                Bitmap imageBitmap = bitmapMap.get(imagePath);
                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        // The view may have closed while the bitmap was loading, so the result is
                        // dropped in that case.
                        if (toolBarWebView == null) {
                            return;
                        }
                        toolBarWebView.setWebViewBackground(imageBitmap);
                        backgroundImagePath = imagePath;
                    }
                });

            }
        };

        IT.queryBitmap(callback, imagePath);
    }

    /**
     * Needs a live activity and an open view. The send is posted to that activity's UI thread. The
     * bridge is checked again there because the view may have closed in between.
     */
    public void callJS(final String seqID, final String jsonJsPara) {
        MSDKLog.d(seqID, "call js:" + jsonJsPara);
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            MSDKLog.e(seqID, "EmbedWebView is destroyed:" + jsonJsPara);
            return;
        }

        currentActivity.get().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mJsBridge == null) {
                    MSDKLog.e(seqID, "EmbedWebView is destroyed:" + jsonJsPara);
                    return;
                }
                mJsBridge.sendToJs(jsonJsPara);
            }
        });
    }

    /**
     * Shows a toast for the share result code. If retJson does not parse, no toast is shown. The
     * activity is checked again inside the runnable because onClose may clear it before the
     * runnable runs.
     */
    public void onShareCallback(final String retJson) {
        MSDKLog.d("", "onShareCallback:" + retJson);
        if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            return;
        }
        MSDKRet ret = null;
        try {
            ret = new MSDKRet(retJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ret != null) {
            final int retCode = ret.retCode;
            currentActivity.get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (currentActivity == null || currentActivity.get() == null) {
                        return;
                    }
                    ShareManager.showToast(currentActivity.get().getApplicationContext(), retCode);

                }
            });
        }
    }

    /**
     * Needs a non-empty URL and a platform activity. View creation is posted to the UI thread,
     * while the background image query starts from the calling thread right after.
     */
    public void openUrl(final String seqId, final MSDKWebViewReqInfo wbInfo) {

        MSDKLog.d("", "open url start" + ", with observerId");
        if (wbInfo == null || IT.isEmpty(wbInfo.url)) {
            MSDKLog.e("", "url can not be null");
            return;
        }
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("", "activity can not be null");
            return;
        }
        // Read before the view exists, so that close and progress events from the new view are
        // tagged with this request's observer id.
        mObserverId = IT.getJsonInt(wbInfo.extraJson, "MSDK_KEY_OBSERVER_ID", -1);
        // 当currentActivity为空、被gc或与当前Activity不同时，重新赋值
        if (currentActivity == null || currentActivity.get() == null
                || currentActivity.get() != MSDKPlatform.getActivity()) {
            if (MSDKPlatform.getActivity() != null) {
                currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
            }
        }
        // If no activity can be held, no view is built. The background query at the end still
        // runs, and its callback drops the bitmap because no view exists.
        if (currentActivity != null && currentActivity.get() != null) {
            MSDKLog.d("", "start " + currentActivity.get());
            currentActivity.get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only one view may be open, so any earlier view is closed first.
                    // Activity.runOnUiThread runs at once on the UI thread, so when an old view
                    // exists, close also clears mFrameLayoutParams before the new view is built,
                    // and a position set for the old view is not carried over.
                    close();
                    // The global config value, default true, is overridden only when the extra
                    // JSON has the key. A parse error is logged and the config value is kept.
                    boolean isLongClickSavePhoto = IT.getConfig("WEBVIEW_LONG_CLICK_SAVE_PHOTO", true);
                    try {
                        if (IT.isNonEmpty(wbInfo.extraJson)) {
                            JSONObject jsObj = new JSONObject(wbInfo.extraJson);
                            if (jsObj.has("WEBVIEW_LONG_CLICK_SAVE_PHOTO")) {
                                isLongClickSavePhoto = IT.getJsonBoolean(wbInfo.extraJson, "WEBVIEW_LONG_CLICK_SAVE_PHOTO", true);
                            }
                        }
                    } catch (JSONException err) {
                        MSDKLog.d("", err.getMessage());
                    }
                    // Each constructor flag is read from the extra JSON through
                    // ToolBarWebViewSetting.
                    toolBarWebView = new ToolBarWebView(MSDKPlatform.getActivity(),
                            ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson),
                            ToolBarWebViewSetting.isX5Enable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson), isLongClickSavePhoto);

                    toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));
                    // The bridge is bound to this view, and the listener routes the view's events
                    // to the handlers below.
                    mJsBridge = new EmbedJsProcessor(toolBarWebView);
                    toolBarWebView.setToolBarListener(new EmbedToolBarListener());
                    if (toolBarWebView == null) {
                        return;
                    }
                    // withDialog picks a dialog over embedding in the activity. Full screen
                    // applies if either the extra JSON flag or wbInfo.isFullScreen is set.
                    if (IT.getJsonBoolean(wbInfo.extraJson, EmbedWebViewManager.KEY_WEBVIEW_WITH_DIALOG, false)) {
                        MSDKLog.d("", "open with dialog");
                        boolean canBackPressed = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
                        boolean isFullScreen = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson);
                        if (wbInfo.isFullScreen) {
                            isFullScreen = true;
                        }
                        toolBarWebView.showWithDialog(canBackPressed, isFullScreen);
                    } else {
                        MSDKLog.d("", "open in activity");
                        toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
                    }
                    // Applies a position stored by setPosition, if one exists.
                    if (mFrameLayoutParams != null) {
                        toolBarWebView.setLayoutParams(mFrameLayoutParams);
                    }

                    // 设置webview的背景色
                    toolBarWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR, Color.WHITE));
                    // The URL loads only after the view is shown, placed and given its background
                    // colour, which defaults to Color.WHITE.
                    toolBarWebView.loadUrl(wbInfo.url);

                }
            });
        }
        // Runs whether or not the UI runnable has executed yet, because the bitmap callback posts
        // back to the UI thread on its own.
        setWebViewBackground(IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH, ""));
    }

    /**
     * Turns tool bar events into MSDKWebViewRet messages for the game, or into share requests.
     */
    class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {

        @Override
        public void onClose() {
            MSDKLog.d("", "event from embed tool bar, onClose");
            // Close is reported as msgType 100 and methodNameID 411. The fields are then dropped,
            // so callJS and onShareCallback become no-ops and the next openUrl starts fresh.
            // mFrameLayoutParams is not touched here.
            MSDKWebViewRet ret = new MSDKWebViewRet();// 将处理后的json发给游戏层
            ret.msgType = 100;
            ret.retCode = 0;
            ret.retMsg = "close webview";
            ret.methodNameID = 411;
            webviewCallback(mObserverId, ret, "");
            toolBarWebView = null;
            mJsBridge = null;
            if (currentActivity != null) {
                currentActivity.clear();
            }
            currentActivity = null;
            backgroundImagePath = null;
            System.gc();
        }

        /**
         * Progress is reported as msgType 111 and methodNameID 416, with the view's current URL.
         * It is skipped once the view has closed.
         */
        @Override
        public void onProgress(int progress) {
            if (toolBarWebView == null) {
                MSDKLog.e("", "event from embed tool bar, but tool bar WebView is closed!");
                return;
            }
            MSDKLog.d("", "event from embed tool bar, onProgress:" + progress);
            MSDKWebViewRet ret = new MSDKWebViewRet();// 将处理后的json发给游戏层
            ret.msgType = 111;
            ret.embedProgress = progress;
            ret.embedUrl = toolBarWebView.getUrl();
            ret.retCode = 0;
            ret.retMsg = "webview progress";
            ret.methodNameID = 416;
            webviewCallback(mObserverId, ret, "");
        }

        /**
         * Returns the bridge's verdict on the prompt message, or false once the view has closed.
         */
        @Override
        public boolean onJsPrompt(String json) {
            MSDKLog.d("", "event from embed tool bar, onJsPrompt:" + json);
            if (mJsBridge == null) {
                return false;
            }
            return mJsBridge.processJsMessage(json);
        }

        /**
         * Maps the tool bar channel to a message code and target channel. For example, "Xinment"
         * becomes what 102 with target "XinXin", while "XinXin" becomes 103 with the same target.
         * "Browser" opens the URL directly. An unknown channel leaves what at 0 and only logs.
         */
        @Override
        public void onShare(String channel) {
            MSDKLog.d("", "event from embed tool bar, onShare:" + channel);
            if (toolBarWebView == null) {
                MSDKLog.d("", "event from embed tool bar, share failed");
                return;
            }
            int what = 0;
            String targetChannel = "";
            switch (channel) {
                case "Qiuzone": {
                    what = 102;
                    targetChannel = "QIUQIU";
                    break;
                }
                case "QIUQIU": {
                    what = 103;
                    targetChannel = "QIUQIU";
                    break;
                }
                case "XinXin": {
                    what = 103;
                    targetChannel = "XinXin";
                    break;
                }
                case "Xinment": {
                    what = 102;
                    targetChannel = "XinXin";
                    break;
                }
                case "Facebook": {
                    what = 102;
                    targetChannel = "Facebook";
                    break;
                }
                case "Browser": {
                    ShareManager.shareToBrowser(MSDKPlatform.getActivity(), toolBarWebView.getUrl());
                    return;
                }
            }
            if (what != 0 && IT.isNonEmpty(targetChannel)) {
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("channel", targetChannel);
                    jsonData.put("title", toolBarWebView.getTitle());
                    String url = toolBarWebView.getUrl();
                    if (url != null && url.startsWith("file://")){
                        MSDKLog.e("", "not allow to share illegal URL begins with \"file://\"");
                        return;
                    }
                    jsonData.put("link", url);
                    jsonData.put("type", 10001);
                    jsonData.put("thumbPath", toolBarWebView.getWebViewImagePath());
                    jsonData.put("isToastShow", true);
                    jsonData.put("from_key", 2);
                    // The share payload is handed to WebViewIPCActivity along with the observer
                    // id.
                    sendMessageToGame(what, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MSDKLog.d("", "handleShareEvent data error");
            }
        }

    }

    /**
     * Needs a live activity reference, or it only logs. Layout params are cleared so a later view
     * starts at its own default position.
     */
    public void close() {
        MSDKLog.d("", "close web view");
        if (currentActivity == null || currentActivity.get() == null) {
            MSDKLog.e("", "EmbedWebView is already destroyed");
            return;
        }
        currentActivity.get().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (toolBarWebView == null) {
                    return;
                }
                mFrameLayoutParams = null;
                toolBarWebView.close();
            }
        });
    }

    /**
     * Starts WebViewIPCActivity with the message type, the JSON payload, the current observer id
     * and an empty sequence id. It relies on MSDKPlatform.getActivity being non-null.
     */
    private void sendMessageToGame(int what, String parasJsonMsg) {
        MSDKLog.d("", "what = " + what + ", parasJsonMsg = " + parasJsonMsg);
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);

        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", mObserverId);
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }

    /**
     * Relays a JS message to the game as msgType 101 with methodNameID 413.
     */
    public void sendJsToGame(String msgJsonData) {
        MSDKLog.d("", "sendJsToGame:" + msgJsonData);
        MSDKWebViewRet ret = new MSDKWebViewRet();// 将处理后的json发给游戏层
        ret.msgType = 101;
        ret.msgJsonData = msgJsonData;
        ret.retCode = 0;
        ret.retMsg = "js call webview nativie";
        ret.methodNameID = 413;
        webviewCallback(mObserverId, ret, "");
    }

    /**
     * Serialises ret and sends it with the current mObserverId field and an empty sequence id. If
     * serialisation fails, the error is logged and no callback is made.
     */
    private void webviewCallback(int observerID, MSDKWebViewRet ret, String seqId) {
        try {
            WebViewUtils.callback.embedwebviewCallback(mObserverId, ret.toJSONString(), "");
        } catch (JSONException e) {
            MSDKLog.e("", "ret convert to string err: " + e.getMessage());
        }
    }

    /**
     * On the main thread the runnable runs inline, so its effects are visible before this returns.
     * Otherwise it is posted through the platform activity, and it is dropped with an error log
     * when there is none.
     */
    private void runOnUIThread(final Runnable runnable) {
        // Check if UI thread
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            runnable.run();
            return;
        }

        // Run on UI thread
        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            MSDKLog.e("", "EmbedWebView runOnUIThread failed, MSDKPlatform get Activity is null");
        }
    }
}
