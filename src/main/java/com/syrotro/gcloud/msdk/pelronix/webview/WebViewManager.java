/*
 * Opens a requested URL either in an external browser or in WebViewActivity, forwards JavaScript
 * call payloads to that activity while it runs, and shows a toast for a share result. openUrl
 * turns the request fields, the WebViewConfiguration values and selected extraJson entries into
 * Intent extras. It also adds a JSON string built by getWebViewConfig, then starts WebViewActivity
 * and sets WebViewUtils.isRunning. callJS depends on that flag and only restarts the activity with
 * a payload while it is true. Every path uses MSDKPlatform.getActivity(), so the platform must
 * hold an activity first.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance reached through getInstance; it keeps no per-request fields, so calls
 * share only the static WebViewUtils.isRunning flag and the platform activity.
 */
public class WebViewManager {

    /**
     * Stays null until the first getInstance call creates it.
     */
    private static WebViewManager sInstance = null;

    /**
     * Keys under which openUrl and callJS put Intent extras for WebViewActivity.
     */
    public static final String EXTRA_KEY_URL = "webview_url";
    public static final String EXTRA_KEY_WEBVIEW_CONFIG = "webview_config";
    public static final String EXTRA_KEY_LOADING_COLOR = "webview_key_loading_color";
    public static final String EXTRA_KEY_TIELE_BAR_COLOR = "webview_key_title_bar_color";
    public static final String EXTRA_KEY_TOOL_BAR_COLOR = "webview_key_tool_bar_color";
    public static final String EXTRA_KEY_TIELE_BAR_ALPHA = "webview_key_title_bar_alpha";
    public static final String EXTRA_KEY_TOOL_BAR_ALPHA = "webview_key_tool_bar_alpha";
    public static final String EXTRA_KEY_SCREEN = "webview_screen";
    public static final String EXTRA_KEY_CALLJS_CONFIG = "webview_calljs";
    public static final String EXTRA_KEY_FROM_KEY = "from_key";
    public static final int EXTRA_KEY_FROM_JS = 0x01;
    public static final int EXTRA_KEY_FROM_NATIVE = 0x02;
    public static final String EXTRA_KEY_SEQ_ID = "webview_key_seq_id";
    public static final String EXTRA_USER_AGENT = "user_agent";

    public static final String LOADING_BACKGROUND_COLOR = "WEBVIEW_LOADING_BACKGROUND_COLOR";
    public static final String TOOL_BAR_ALPHA = "WEBVIEW_TOOL_BAR_ALPHA";
    public static final String TOOL_BAR_BACKGROUND_COLOR = "WEBVIEW_TOOL_BAR_BACKGROUND_COLOR";
    public static final String TITLE_BAR_ALPHA = "WEBVIEW_TITLE_BAR_ALPHA";
    public static final String TITLE_BAR_BACKGROUND_COLOR = "WEBVIEW_TITLE_BAR_BACKGROUND_COLOR";
    /**
     * Fallback color strings in the form Color.parseColor accepts, usable as the defaultStr
     * argument of parseColor.
     */
    public static final String TOOL_BAR_BACKGROUND_COLOR_DEFAULT = "#333333";
    public static final String TITLE_BAR_BACKGROUND_COLOR_DEFAULT = "#333333";
    /**
     * These CONFIG_KEY names also serve as field names in the JSON built by getWebViewConfig, and
     * the bar and back keys are looked up in extraJson to override the configuration.
     */
    public static final String CONFIG_KEY_PORTRAIT_BAR = "WEBVIEW_PORTRAIT_BAR_HIDEABLE";//竖屏模式下底部导航栏的隐藏与显示
    public static final String CONFIG_KEY_LANDSCAPE_BAR = "WEBVIEW_LANDSCAPE_BAR_HIDEABLE";//横屏模式下底部导航栏的隐藏与显示
    public static final String CONFIG_KEY_IS_FULLSCREEN = "WEBVIEW_IS_FULLSCREEN";//是否设置全屏模式
    public static final String CONFIG_KEY_SHARE_CHANNEL = "WEBVIEW_SHARE_CHANNEL";
    public static final String CONFIG_KEY_X5_CLOSE = "WEBVIEW_X5_CLOSE_ANDROID";
    public static final String CONFIG_KEY_X5_UPLOAD = "WEBVIEW_X5_UPLOAD_ANDROID";
    public static final String CONFIG_KEY_BACK_DISABLE = "CONFIG_KEY_BACK_DISABLE";//禁用页面的返回按钮
    public static final String CONFIG_KEY_IS_DEBUG = "CONFIG_KEY_IS_DEBUG";
    public static final String EXTRA_KEY_OBSERVER_ID = "webview_key_observer_id";
    public static final String MSDK_KEY_OPEN_URL = "open_url";
    public static final String MSDK_GAME_ID = "MSDK_GAME_ID";
    public static final String MSDK_KEY_CARRIER = "carrier";
    public static final String MSDK_KEY_PORT = "port";
    public static final String MSDK_KEY_PROVIDER = "Provider";
    public static final String CONFIG_KEY_IMMERSIVE_MODE = "WEBVIEW_IMMERSIVE_MODE";
    public static final String CONFIG_KEY_LONG_CLICK_SAVE_PHOTO = "WEBVIEW_LONG_CLICK_SAVE_PHOTO";
    public static final String MSDK_WEBVIEW_MODE_FLAG = "MSDK_WEBVIEW_MODE";
    public static final String MSDK_WEBVIEW_CLOSE_LOADING_VIEW = "closeLoadingView";


    protected static final String KEY_JAVA_TO_JS_MSG = "java_to_js_msg";
    protected static final String KEY_JS_DATA = "jsonData";
    protected static final String KEY_JS_SCREEN_ORIENTATION = "screenOrientation";
    public static final String KEY_JS_IMGDATA = "imgData";
    public static final String KEY_JS_TOAST = "isToastShow";
    public static final String KEY_JS_FULLSCREEN = "isFullScreen";
    public static final String KEY_JS_CHANNEL = "channel";

    public static final String IPC_WEBVIEW_MSG_TYPE = "ipc_webview_msg_type";
    public static final String IPC_WEBVIEW_MSG = "ipc_webview_msg";
    protected static final int MSG_A2S_WEBVIEW_CLOSED = 21;
    protected static final int MSG_A2S_RECEIVE_MESSENGER = 22;
    protected static final int MSG_A2S_JS_RETURN = 23;
    protected static final int MSG_S2A_JAVA_CALL_JS = 30;

    /* Screen Direction*/
    public static final int SCREEN_DIRECTION_SENSOR = 0x01;

    public static final int SCREEN_DIRECTION_PORTRAIT = 0x02;

    public static final int SCREEN_DIRECTION_LANDSCAPE = 0x03;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private WebViewManager() {
        MSDKLog.d("", "init");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static WebViewManager getInstance() {
        if (null == sInstance) {
            sInstance = new WebViewManager();
        }
        return sInstance;
    }

    /**
     * Browser requests only pass the URL to ShareManager; in-app requests must pass a non-null
     * config, whose fields are read to fill the Intent.
     */
    public void openUrl(String seqId, final MSDKWebViewReqInfo webViewReqInfo, WebViewConfiguration config) {

        MSDKLog.d(seqId, "openUrl with url: " + webViewReqInfo.url
                + " screenType: " + webViewReqInfo.screenType
                + " isBrowser: " + webViewReqInfo.isBrowser
                + " isFullScreen: " + webViewReqInfo.isFullScreen
                + " isUseURLEncode: " + webViewReqInfo.isUseURLEncode
                + " extraJson: " + webViewReqInfo.extraJson+" "+config);

        // Both the browser context and the Intent need the platform activity, so nothing is opened
        // before one is set.
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e(seqId, "Must execute USDKPlatform.initialize() first !!!");
            return;
        }

        // The browser branch ignores config, screenType and extraJson and never sets
        // WebViewUtils.isRunning, so a later callJS is still dropped.
        if (webViewReqInfo.isBrowser) {
            ShareManager.shareToBrowser(MSDKPlatform.getActivity().getApplicationContext(), webViewReqInfo.url);
        } else {
            Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewActivity.class);
            intent.putExtra(WebViewManager.EXTRA_KEY_URL, webViewReqInfo.url);
            intent.putExtra(WebViewManager.EXTRA_KEY_SCREEN, webViewReqInfo.screenType);//显示方向
            intent.putExtra(WebViewManager.EXTRA_KEY_SEQ_ID, seqId);

            intent.putExtra(WebViewManager.EXTRA_KEY_LOADING_COLOR, config.loadingColor);
            intent.putExtra(EXTRA_KEY_TIELE_BAR_COLOR, config.toolbarBackgroundColor);
            intent.putExtra(EXTRA_KEY_TIELE_BAR_ALPHA, config.titleBarAlpha);
            intent.putExtra(EXTRA_KEY_TOOL_BAR_COLOR, config.toolbarColor);
            intent.putExtra(EXTRA_KEY_TOOL_BAR_ALPHA, config.toolbarAlpha);
            // With msdkGameID 1001 and msdkDeviceID abc, the string ends in " mGameId/1001
            // MSDKdeviceId/abc"; the leading space separates it from text placed before it.
            String userAgent = " MSDK/5.42.100.7364 mGameId/" + config.msdkGameID;
            userAgent = MSDKPlatform.getActivity() != null ? userAgent + " MSDKdeviceId/" + (config.msdkDeviceID) : userAgent;
            intent.putExtra(EXTRA_USER_AGENT, userAgent);
            // When extraJson lacks the observer ID, the activity receives -1.
            intent.putExtra(EXTRA_KEY_OBSERVER_ID, IT.getJsonInt(webViewReqInfo.extraJson, "MSDK_KEY_OBSERVER_ID", -1));
            // Missing mode, close-loading and immersive entries fall back to an empty string,
            // false and false.
            intent.putExtra(MSDK_WEBVIEW_MODE_FLAG, IT.getJsonString(webViewReqInfo.extraJson, WebViewManager.MSDK_WEBVIEW_MODE_FLAG, ""));
            intent.putExtra(MSDK_WEBVIEW_CLOSE_LOADING_VIEW, IT.getJsonBoolean(webViewReqInfo.extraJson, WebViewManager.MSDK_WEBVIEW_CLOSE_LOADING_VIEW, false));
            intent.putExtra(CONFIG_KEY_IMMERSIVE_MODE, IT.getJsonBoolean(webViewReqInfo.extraJson, WebViewManager.CONFIG_KEY_IMMERSIVE_MODE, false));
            // The global setting defaults to true when it is not configured.
            boolean longClickSavePicture = IT.getConfig(WebViewManager.CONFIG_KEY_LONG_CLICK_SAVE_PHOTO, true);
            try {//extraJson中有此项时覆盖全局配置
                if (IT.isNonEmpty(webViewReqInfo.extraJson)) {
                    JSONObject json = new JSONObject(webViewReqInfo.extraJson);
                    // The override happens only when the key is present, so a global false stays
                    // false unless extraJson sets the key; for example, a true value in extraJson
                    // turns it back on.
                    if (json.has(WebViewManager.CONFIG_KEY_LONG_CLICK_SAVE_PHOTO)) {
                        longClickSavePicture = IT.getJsonBoolean(webViewReqInfo.extraJson, WebViewManager.CONFIG_KEY_LONG_CLICK_SAVE_PHOTO, true);
                    }
                }
            } catch (JSONException exception) {
                // Malformed extraJson is only logged, and the global value is kept.
                MSDKLog.d("", exception.getMessage());
            }
            intent.putExtra(CONFIG_KEY_LONG_CLICK_SAVE_PHOTO, longClickSavePicture);
            // The activity receives the merged settings as one JSON string rather than as separate
            // extras.
            String webViewConfig = getWebViewConfig(webViewReqInfo, config);
            intent.putExtra(EXTRA_KEY_WEBVIEW_CONFIG, webViewConfig);
            try {
                // isRunning becomes true only if startActivity returns without throwing; when the
                // activity is not registered, the flag keeps its previous value.
                MSDKPlatform.getActivity().startActivity(intent);
                WebViewUtils.isRunning = true;
            } catch (ActivityNotFoundException e) {
                MSDKLog.d(seqId, "can't start WebViewActivity，Make sure you have register" + " \"" + "WebViewActivity" + "\"");
            }
        }
    }

    /**
     * Delivers jsonParam to an already open WebViewActivity by starting it again with the payload
     * as its only extra.
     */
    public void callJS(String seqId, String jsonParam) {
        // Null or empty payloads are rejected before any Intent is built.
        if (!IT.isNonEmpty(jsonParam)) {
            MSDKLog.e(seqId, "jsonJsPara is null, return");
            return;
        }
        if (WebViewUtils.isRunning) {
            MSDKLog.d(seqId, "webview instance is running = " + jsonParam);
            // This Intent carries no URL, only EXTRA_KEY_CALLJS_CONFIG.
            Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewActivity.class);
            intent.putExtra(EXTRA_KEY_CALLJS_CONFIG, jsonParam);
            try {
                MSDKPlatform.getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MSDKLog.d(seqId, "can't start WebViewActivity，Make sure you have register" + " \"" + "WebViewActivity" + "\"");
            } catch (Exception e) {
                MSDKLog.e(seqId, "send message by start activity error : " + e.getMessage());
            }
        } else {
            // Payloads sent while no page is running are dropped, not queued.
            MSDKLog.e(seqId, "webview instance is not running , ignore message : " + jsonParam);
        }
    }

    /**
     * 分享后分享状态的回调
     *
     * @param webViewResult 分享后的回调内容
     */
    public void onShareCallback(final String webViewResult) {
        MSDKLog.d("", "onResult webViewResult = " + webViewResult);
        // The activity is captured once, and the toast is posted to its UI thread.
        final Activity activity = MSDKPlatform.getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 stays the result code when webViewResult cannot be parsed into an
                    // MSDKRet, and the toast is still shown with that code.
                    int retCode = -1;
                    try {
                        retCode = new MSDKRet(webViewResult).retCode;
                    } catch (Exception e) {
                        MSDKLog.e("", "onShareCallback : " + e.getMessage());
                    }
                    ShareManager.showToast(activity.getApplicationContext(), retCode);
                }
            });
        } else {
            MSDKLog.e("", "MSDKPlatform.getActivity() return null");
        }
    }

    /**
     * Precedence runs from lowest to highest: the configuration values, then the request's
     * full-screen flag, then back and bar entries from extraJson. For example, config.backDisable
     * false with extraJson holding CONFIG_KEY_BACK_DISABLE true yields true.
     */
    private String getWebViewConfig(MSDKWebViewReqInfo webViewReqInfo, WebViewConfiguration config) {
        JSONObject webViewConfig = new JSONObject();
        try {
            webViewConfig.put(CONFIG_KEY_X5_CLOSE, config.x5Close);
            webViewConfig.put(CONFIG_KEY_X5_UPLOAD, config.x5Upload);
            webViewConfig.put(CONFIG_KEY_PORTRAIT_BAR, config.portraitBar);
            webViewConfig.put(CONFIG_KEY_LANDSCAPE_BAR, config.landscapeBar);
            webViewConfig.put(CONFIG_KEY_IS_FULLSCREEN, config.isFullScreen);
            webViewConfig.put(CONFIG_KEY_SHARE_CHANNEL, config.shareChannel);
            webViewConfig.put(CONFIG_KEY_BACK_DISABLE, config.backDisable);
            webViewConfig.put(CONFIG_KEY_IS_DEBUG, config.isDebug);
            // The request can only switch full screen on; a false request leaves
            // config.isFullScreen unchanged.
            if (webViewReqInfo.isFullScreen) {
                webViewConfig.put(CONFIG_KEY_IS_FULLSCREEN, true);
            }
            if (!IT.isEmpty(webViewReqInfo.extraJson)) {
                //extraJson不为空
                JSONObject extraJsonObj = new JSONObject(webViewReqInfo.extraJson);
                if (extraJsonObj.has(CONFIG_KEY_BACK_DISABLE)) {
                    // getBoolean throws JSONException for values that are neither booleans nor
                    // "true"/"false" strings, which skips the remaining overrides.
                    webViewConfig.put(CONFIG_KEY_BACK_DISABLE, extraJsonObj.getBoolean(CONFIG_KEY_BACK_DISABLE));
                }
                if (extraJsonObj.has(CONFIG_KEY_PORTRAIT_BAR)) {
                    webViewConfig.put(CONFIG_KEY_PORTRAIT_BAR, extraJsonObj.getBoolean(CONFIG_KEY_PORTRAIT_BAR));
                }
                if (extraJsonObj.has(CONFIG_KEY_LANDSCAPE_BAR)) {
                    webViewConfig.put(CONFIG_KEY_LANDSCAPE_BAR, extraJsonObj.getBoolean(CONFIG_KEY_LANDSCAPE_BAR));
                }
            }
        } catch (JSONException e) {
            // After a JSON error, the fields put before the failure are still returned, so the
            // result may be partial.
            e.printStackTrace();
        }
        return webViewConfig.toString();
    }

    /**
     * Null or empty colorStr uses defaultStr. For example, parseColor("", "#333333") returns the
     * opaque gray 0xFF333333, while an unparseable string returns 0, which is fully transparent
     * black.
     */
    public static int parseColor(String colorStr, String defaultStr) {
        int color = 0;
        if (colorStr == null || colorStr.isEmpty()) {
            colorStr = defaultStr;
        }
        try {
            // A null or unparseable defaultStr also ends here, and any exception leaves color at
            // 0.
            color = Color.parseColor(colorStr);
        } catch (Exception e) {
            MSDKLog.d("", e.getMessage());
        }
        return color;
    }

}
