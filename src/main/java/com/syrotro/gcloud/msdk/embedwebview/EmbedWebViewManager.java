/*
 * Keeps one ToolBarWebView for the current platform activity and relays events between it and the
 * game. openUrl rebuilds the view and its EmbedJsProcessor whenever the platform activity differs
 * from the one held in a weak reference. It then shows the view as a dialog or inside the activity
 * on the UI thread, loads the URL, and queries the background bitmap asynchronously. Lifecycle
 * calls are forwarded to the view and the bridge. The inner toolbar listener reports close,
 * progress and share events to the game using the observer id from the last openUrl. On close from
 * the current view, it clears the shared view, bridge, activity and background path.
 */
package com.syrotro.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.core.webview.WebViewInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;
import com.syrotro.gcloud.msdk.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.view.ToolBarWebViewSetting;
import com.syrotro.gcloud.msdk.webview.ShareManager;
import com.syrotro.gcloud.msdk.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebViewManager implements WebViewInterface {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile EmbedWebViewManager instance;
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";
    /**
     * 只针对自定义Dialog的WebView有效
     */
    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";
    /**
     * 是否嵌入式WebView
     */
    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";
    /**
     * Dialog / Activity，默认 Activity
     */
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";

    /**
     * Read from the request's extra JSON on every openUrl, so all later callbacks to the game go
     * to the most recent caller's observer.
     */
    private int mObserverId = -1;

    /**
     * Replaced in openUrl and set back to null only by EmbedToolBarListener.onClose, and only when
     * the close comes from this same view.
     */
    private ToolBarWebView tbWebView = null;
    private EmbedJsProcessor mJsBridge = null;

    /**
     * Weak so the manager does not keep the activity alive. It also marks which activity the
     * current view was built for.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Set only after a bitmap has been applied, so a later request for the same path is skipped.
     */
    private String backgroundImagePath;

    private EmbedWebViewManager(){

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still unset.
     */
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

    public void onPause() {
        if (null != tbWebView) {
            tbWebView.onPause();
        }
    }

    public void onResume() {
        if (null != tbWebView) {
            tbWebView.onResume();
        }

        if(null != mJsBridge) {
            mJsBridge.onResume();
        }
    }

    public void onStop() {
        if(null != mJsBridge) {
            mJsBridge.onStop();
        }
    }

    /**
     * Closes the view without resetting the fields; that reset happens in
     * EmbedToolBarListener.onClose.
     */
    public void onDestroy() {
        if (null != tbWebView) {
            tbWebView.close();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != tbWebView) {
            tbWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void openUrl(final MSDKWebViewReqInfo wbInfo, String webviewTag, final int observerId) {
        MSDKLog.d("[ " + webviewTag +" ] open url start, with observerId" + observerId);

        // A missing request, an empty URL or no platform activity ends the call with only a log
        // line.
        if(null == wbInfo || IT.isEmpty(wbInfo.url)) {
            MSDKLog.e("url can not be null");
            return;
        }

        if (null == MSDKPlatform.getActivity()) {
            MSDKLog.e("activity can not be null");
            return;
        }

        mObserverId = IT.getJsonInt(wbInfo.extraJson, "MSDK_KEY_OBSERVER_ID");

        // The view is rebuilt only when no activity is cached or the platform activity has
        // changed. With the same activity, the existing view and bridge are reused, and the share,
        // X5 and bar settings from this request's extra JSON are not applied again.
        if (null == currentActivity || null == currentActivity.get()
                || currentActivity.get() != MSDKPlatform.getActivity()) {
            if (null != MSDKPlatform.getActivity()) {
                //释放资源
                close();

                tbWebView = new ToolBarWebView(
                        MSDKPlatform.getActivity(),
                        ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson),
                        ToolBarWebViewSetting.isX5Enable(wbInfo.extraJson),
                        ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson),
                        ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
                        ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson));
                tbWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));
                // The listener keeps the new view as its owner, so a late close event from an
                // older view can be told apart from the current one.
                mJsBridge = new EmbedJsProcessor(tbWebView);
                tbWebView.setToolBarListener(new EmbedToolBarListener(tbWebView));

                currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
            }
        }

        if (null != currentActivity && null != currentActivity.get()) {
            MSDKLog.d("start " + currentActivity.get());
            // Showing and loading run later on the UI thread, so tbWebView is checked again
            // inside: onClose may have cleared it in the meantime.
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tbWebView == null) {
                        return;
                    }

                    if (IT.getJsonBoolean(wbInfo.extraJson, KEY_WEBVIEW_WITH_DIALOG)) {
                        MSDKLog.d("open with dialog");
                        boolean canBackPressed = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
                        boolean isFullscreenEnable = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson);
                        // The request's isFullScreen can only force fullscreen on. For example,
                        // isFullScreen false with an extra JSON setting of true still gives
                        // fullscreen.
                        isFullscreenEnable = wbInfo.isFullScreen ? true : isFullscreenEnable;
                        tbWebView.showWithDialog(canBackPressed, isFullscreenEnable);
                    } else {
                        MSDKLog.d("open in activity");
                        tbWebView.showWithActivity(MSDKPlatform.getActivity());
                    }

                    // The colour is applied after the view is shown, and before the URL is loaded.
                    tbWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR));
                    tbWebView.loadUrl(wbInfo.url);
                }
            });
        }

        // Runs on the calling thread right away, without waiting for the posted show to finish.
        setWebViewBackground(IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH));
    }

    private void setWebViewBackground(String wbImgPath) {
        MSDKLog.d("setWebViewBackground：" + wbImgPath);

        // Empty paths and the path already applied are skipped. Because the field is updated only
        // on success, two quick requests for the same new path both query.
        if (IT.isEmpty(wbImgPath) || wbImgPath.equals(backgroundImagePath)) {
            return;
        }

        final String imagePath = wbImgPath;
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                if (IT.isEmpty(bitmapMap)) {
                    MSDKLog.e("query bitmap return null, return");
                    return;
                }

                // The result map is keyed by the requested path, so that path is used for the
                // lookup.
                final Bitmap bitmap = bitmapMap.get(imagePath);
                final Activity activity = MSDKPlatform.getActivity();
                if (null == activity) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the web view may have been closed while the bitmap was loading
                        if (tbWebView == null) {
                            return;
                        }
                        tbWebView.setWebViewBackground(bitmap);
                        // Recorded only after the view has taken the bitmap.
                        backgroundImagePath = imagePath;
                    }
                });
            }

            @Override
            public void onResult(MSDKRet retInfo) {
                MSDKLog.e("query bitmap failed");
            }
        }, wbImgPath);
    }

    @Override
    public void callJS(final String jsonJsPara) {
        MSDKLog.d("call js:" + jsonJsPara);

        // A call with no activity or no view is dropped with a log line, and nothing is posted.
        if (null == currentActivity || null == currentActivity.get()
                || tbWebView == null) {
            MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
            return;
        }

        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, since onClose may have cleared the bridge after
                // the post.
                if (mJsBridge == null) {
                    MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
                } else {
                    mJsBridge.sendToJs(jsonJsPara);
                }
            }
        });
    }

    @Override
    public void onShareCallback(String jsonMsg) {
        MSDKLog.d("onShareCallback:" + jsonMsg);

        if ((null == currentActivity) || (null == currentActivity.get()) ||
                (tbWebView == null)) {
            return;
        }

        // A JSONException leaves msdkRet null, so the call returns and shows no toast.
        MSDKRet msdkRet = null;
        try {
            msdkRet = new MSDKRet(jsonMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == msdkRet) return;

        final int retCode = msdkRet.retCode;

        final Activity activity = currentActivity.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a toast chosen from the parsed retCode, using the application context.
                ShareManager.showToast(activity.getApplicationContext(), retCode);
            }
        });
    }

    @Override
    public void close() {

        MSDKLog.d("close web view");
        // With no cached activity there is no UI thread to post to, and tbWebView is left
        // unchanged.
        if ((null == currentActivity) || (null == currentActivity.get())) {
            MSDKLog.e("EmbedWebView is already destroyed");
            return;
        }

        // Captured before posting. If openUrl replaces tbWebView right after this call, the
        // runnable still closes the old view, not the new one.
        final ToolBarWebView view = tbWebView;
        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                view.close();
            }
        });
    }

    /**
     * Forwards a message from the page's JavaScript to the game as a fixed-type result, with
     * retCode 0, under the current observer id.
     */
    public void sendJsToGame(String msgJsonData) {
        MSDKLog.d("sendJsToGame:" + msgJsonData);

        MSDKWebViewRet retMsg = new MSDKWebViewRet();
        retMsg.msgType = 101;
        retMsg.msgJsonData = msgJsonData;
        retMsg.retCode = 0;
        retMsg.retMsg = "js call webview nativie";
        retMsg.methodNameID = 413;

        // No sequence id is tracked for these pushes, so an empty one is sent.
        String seqID = "";
        IT.onPluginRetCallback(mObserverId, retMsg, seqID);
    }

    /**
     * Reaches the game by starting WebViewIPCActivity with the message type, payload and observer
     * id as extras. The share path passes its action code as what.
     */
    private void sendMessageToGame(int what, String parasJsonMsg) {
        MSDKLog.d("what = " + what + ", parasJsonMsg = " + parasJsonMsg);
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", mObserverId);
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }

    /**
     * internal class for listening tool bar.
     */
    class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {

        /**
         * The view this listener was created for, compared with the manager's current view when a
         * close arrives.
         */
        private final ToolBarWebView mOwner;

        EmbedToolBarListener(ToolBarWebView owner) {
            mOwner = owner;
        }

        @Override
        public void onClose() {
            // The close is reported to the game even when it comes from a view that has already
            // been replaced.
            MSDKLog.d("event from embed tool bar, onClose");
            MSDKWebViewRet retMsg = new MSDKWebViewRet();
            retMsg.msgType = 100;
            retMsg.retCode = 0;
            retMsg.retMsg = "close webview";
            retMsg.methodNameID = 411;

            String seqID = "";
            IT.onPluginRetCallback(mObserverId, retMsg, seqID);

            // A close from an older view, such as the one closed by openUrl before a rebuild, must
            // not clear the new view's state.
            if (mOwner != tbWebView) {
                return;
            }

            tbWebView = null;
            mJsBridge = null;
            if (currentActivity != null) {
                currentActivity.clear();
            }
            currentActivity = null;
            // Cleared so that the next openUrl applies its background image again, even if the
            // path is the same.
            backgroundImagePath = null;
            System.gc();
        }

        @Override
        public void onProgress(int progress) {
            // Progress after the view has been cleared is dropped, since the report needs the
            // view's current URL.
            if (tbWebView == null) {
                MSDKLog.e("event from embed tool bar, but tool bar WebView is closed!");
                return;
            } else {
                MSDKLog.d("event from embed tool bar, onProgress:" + progress);
            }

            MSDKWebViewRet retMsg = new MSDKWebViewRet();
            retMsg.msgType = 111;
            retMsg.embedProgress = progress;
            // The URL is read from the view when the event arrives, so each progress report
            // carries the page being loaded at that moment.
            retMsg.embedUrl = tbWebView.getUrl();
            retMsg.retCode = 0;
            retMsg.retMsg = "webview progress";
            retMsg.methodNameID = 416;

            String seqID = "";
            IT.onPluginRetCallback(mObserverId, retMsg, seqID);
        }

        @Override
        public boolean onJsPrompt(String message) {
            MSDKLog.d("event from embed tool bar, onJsPrompt:" + message);

            // Returns false when the bridge is gone. Otherwise, whether the prompt counts as
            // handled is left to the bridge.
            if (mJsBridge == null) {
                return false;
            } else {
                return mJsBridge.processJsMessage(message);
            }
        }

        @Override
        public void onShare(String channel) {
            MSDKLog.d("event from embed tool bar, onShare:" + channel);
            int handleChannel = -1;
            String shareChannelName = null;

            if (tbWebView == null) {
                MSDKLog.d("event from embed tool bar, share failed");
                return;
            }

            // A channel name not listed here leaves handleChannel at -1. That hits the default
            // branch, so action stays 0 and the check below logs and returns.
            switch (channel) {
                case "XinXin":
                    handleChannel = 3;
                    break;
                case "QIUQIU":
                    handleChannel = 1;
                    break;
                case "Qiuzone":
                    handleChannel = 2;
                    break;
                case "Xinment":
                    handleChannel = 4;
                    break;
                case "Facebook":
                    handleChannel = 5;
                    break;
                case "Browser":
                    handleChannel = 0;
                    break;
            }

            int action = 0;
            switch (handleChannel) {
                case 0:
                    // Sharing to the browser is handled right here with the page URL, and sends
                    // nothing to the game.
                    ShareManager.shareToBrowser(MSDKPlatform.getActivity(), tbWebView.getUrl());
                    return;
                case 1:
                    // Two channel names map to the same shareChannelName with different action
                    // codes, so the action is what tells them apart.
                    action = 103;
                    shareChannelName = "QIUQIU";
                    break;
                case 2:
                    action = 102;
                    shareChannelName = "QIUQIU";
                    break;
                case 3:
                    action = 103;
                    shareChannelName = "XinXin";
                    break;
                case 4:
                    action = 102;
                    shareChannelName = "XinXin";
                    break;
                case 5:
                    action = 102;
                    shareChannelName = "Facebook";
                    break;
                default:
                    ;
            }

            // For example, "Facebook" gives action 102 and name "Facebook" and continues, while an
            // unknown channel gives action 0 and stops here.
            if ((action == 0) || (IT.isEmpty(shareChannelName))) {
                MSDKLog.d("handleShareEvent data error");
                return;
            }

            JSONObject rspData = new JSONObject();
            try {
                rspData.put("channel", shareChannelName);
                rspData.put("title", tbWebView.getTitle());

                String url = tbWebView.getUrl();
                // A local file URL ends the share with a log line, before any message is built or
                // sent.
                if (url != null && url.startsWith("file://")){
                    MSDKLog.e("not allow to share illegal URL begins with \"file://\"");
                    return;
                }
                rspData.put("link", url);
                rspData.put("type",10001);
                rspData.put("thumbPath", tbWebView.getWebViewImagePath());
                rspData.put("isToastShow",true);
                rspData.put("from_key",2);

                // The JSON payload carries the channel, page title, link, thumbnail path and fixed
                // flags. It is sent with the chosen action as the message type.
                sendMessageToGame(action, rspData.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
