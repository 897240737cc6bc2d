/*
 * Shows a web page in an activity that is configured by the launching Intent. onCreate reads the
 * URL, bar colours, orientation and a JSON config, sets up the WebView, and then builds the title
 * bar, tool bar, share menu and loading view. Requests from the page arrive through onJsPrompt,
 * which answers some methods itself and passes the rest to JsProcessor. JsProcessor was given a
 * MsgHandler that runs on a background HandlerThread and switches to the UI thread for any view
 * work. sendMessageToGame sends each message to the game by starting WebViewIPCActivity. Fling
 * gestures slide the bars in and out with margin and colour animators, and a long press on an
 * image can save it to the gallery on a worker thread.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.NDKHelper;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.LoadingView;
import com.syrotro.gcloud.msdk.tools.FileUtils;
import com.tbs.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tbs.smtt.export.external.interfaces.JsPromptResult;
import com.tbs.smtt.export.external.interfaces.JsResult;
import com.tbs.smtt.export.external.interfaces.PermissionRequest;
import com.tbs.smtt.sdk.CookieManager;
import com.tbs.smtt.sdk.CookieSyncManager;
import com.tbs.smtt.sdk.DownloadListener;
import com.tbs.smtt.sdk.QbSdk;
import com.tbs.smtt.sdk.ValueCallback;
import com.tbs.smtt.sdk.WebChromeClient;
import com.tbs.smtt.sdk.WebSettings;
import com.tbs.smtt.sdk.WebView;
import com.tbs.smtt.sdk.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the tool bar and menu buttons through onClick. The AdapterView item
 * listener it implements has an empty body.
 */
public class WebViewActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    protected WebView mWebView;
    private int mBarHeight;
    private int mFlingLimitX;
    private int mFlingLimitY;
    private Dialog mDownloadDlg;
    private CustomWebChromeClient mWebChromeClient;
    /**
     * Pending single-file upload callback set by openFileChooser. onActivityResult answers it once
     * and then nulls it so it is never answered twice.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Has the same value as the literal 1 that both file choosers pass to startActivityForResult
     * and that onActivityResult checks.
     */
    private static final int REQUESTCODE_FILECHOOSER = 1;
    /**
     * Requested orientation saved by onShowCustomView and restored by onHideCustomView.
     */
    private int mOriginalOrientation;
    private View mCustomView;
    /**
     * Decor view system UI flags saved before a custom view goes full screen, so onHideCustomView
     * can put them back.
     */
    private int mOriginalSystemUiVisibility;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Pending multi-file upload callback set by onShowFileChooser. It is cleared after one answer,
     * just like uploadFile.
     */
    private ValueCallback<Uri[]> uploadFileArray;
    private String loadingColor;
    /**
     * Set from the closeLoadingView extra. When true, initLayout skips the loading view even if a
     * loading colour was given.
     */
    private boolean isCloseLoading;

    private static final int FRIEND_REQ_LINK = 10001;
    private GestureDetector mDetector;
    private ViewGroup mParentLayout;
    private RelativeLayout mTitleBar;
    private LinearLayout mToolBar;
    private ImageButton mRefreshBtn;
    private ImageButton mStopBtn;
    private ImageButton mBackBtn;
    private ImageButton mBackUnclickableBtn;
    private ImageButton mForwardBtn;
    private ImageButton mForwardUnclickableBtn;
    private ImageButton mMoreBtn;
    private View mReturnAppBtn;
    private Dialog mMoreDlg;
    private String mUserAgent;
    /**
     * Orientation of the current configuration, set in onCreate and onConfigurationChanged. It
     * decides whether the title bar and the landscape "more" button are shown, and which hideable
     * flag a fling uses.
     */
    private int mWebViewOrientation;
    /**
     * Cleared when the config's WEBVIEW_SHARE_CHANNEL is "NONE". Nothing in this class sets it
     * back to true, so a later intent cannot turn sharing on again.
     */
    private boolean mShareEnable = true;
    private String mShareChannel;
    private String mOriginalUrl;
    private Animation mAnimationTitlebarHide;
    private Animation mAnimationTitlebarShow;
    private Animation mAnimationToolbarHide;
    private Animation mAnimationToolbarShow;
    private ValueAnimator mTitleBarHide;
    private ValueAnimator mTitleBarShow;
    private ValueAnimator mToolBarHide;
    private ValueAnimator mToolBarShow;
    private ValueAnimator mColorHide;
    private ValueAnimator mColorShow;
    /**
     * Keeps its default of false unless the intent has WEBVIEW_LONG_CLICK_SAVE_PHOTO. So with the
     * extra absent, a long press on an image saves nothing.
     */
    private boolean savePhoto;

    private View mLandMoreBtn;

    /**
     * Both title bar and portrait tool bar flags come from the same WEBVIEW_PORTRAIT_BAR_HIDEABLE
     * key. The landscape title bar is never animated, because checkToolbarStatus already hides it.
     */
    private Boolean titlebarHideable = false;
    private Boolean toolbarPortraitHideable = false;
    private Boolean toolbarLandscapeHideable = false;
    /**
     * Whether the bars count as shown. A fling flips it before the animations start, so a second
     * fling in the same direction does nothing.
     */
    private Boolean mIsShow = true;

    /**
     * Stays at -1 until handleIntent reads webview_screen. That extra defaults to 1 (sensor
     * orientation) when absent.
     */
    private int mOrientation = -1;
    private boolean isFullScreen = false;
    /**
     * When true, onBackPressed ignores the system back key entirely.
     */
    private boolean isBackDisable = false;

    /**
     * Opacity from 0 to 1, made from a percentage extra. For example, 80 becomes 80 / 100.0 = 0.8,
     * and a missing extra gives 100 / 100.0 = 1.0.
     */
    private float toolBarAlpha;
    private float titleBarAlpha;
    private String toolBarColor;
    private String titleBarColor;

    private TextView mWebTitle;
    private String mTitleStr;

    private ImageButton mOpenBrowserBtn;

    private ShareAnimMenu mShareAnimMenu = null;
    private RecyclerView mShareRecyclerView = null;
    private SimpleAdapter mAdapter;
    List<ShareAdapter.ItemData> mShareDataList = null;
    /**
     * -1 means no observer. handleIntent only overwrites it with a value other than -1, so a later
     * intent without the extra keeps the earlier id.
     */
    private int observerId = -1;
    /**
     * Overwritten on every handled intent, and null when the extra is missing. It is forwarded
     * unchanged with every game message.
     */
    private String seqId = "";

    /**
     * Folder name passed to IT.saveBitmapToLocal for the screenshot used as the share thumbnail.
     */
    private final String CAPTURE_LOCATION = "webview_capture";

    /**
     * JSON key that onJsPrompt checks to choose a native method, and that the phone number result
     * uses to name its callback method.
     */
    private final String MSDKMETHOD = "MsdkMethod";
    private final String GAMELINE_METHOD = "WGGetGameLinePicture";
    private FileUtils fileUtils = new FileUtils();
    /**
     * Kept so onDestroy can stop the looper thread that MsgHandler runs on.
     */
    private HandlerThread mHandlerThread;

    static {
        // Runs once, when the class is loaded, before any instance's onCreate.
        NDKHelper.loadSO();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads only the debug flag here, so logging is set before any other step logs. A config
        // without CONFIG_KEY_IS_DEBUG throws JSONException and turns debug logging off.
        try {
            if (null != getIntent()) {
                String webview_config = getIntent().getStringExtra("webview_config");
                if (null != webview_config && !webview_config.isEmpty()) {
                    JSONObject config_obj = new JSONObject(webview_config);
                    boolean isDebug = config_obj.getBoolean("CONFIG_KEY_IS_DEBUG");
                    MSDKLog.setIsDebug(isDebug);
                }
            }
        } catch (JSONException e) {
            MSDKLog.setIsDebug(false);
        }

        // Android allows setDataDirectorySuffix only before any WebView is used in the process, so
        // this must come before setContentView inflates one. Outside the msdk_inner_webview
        // process, the default data directory is used.
        if (Application.getProcessName().contains("msdk_inner_webview")) {
            try {
                android.webkit.WebView.setDataDirectorySuffix("msdk_inner_webview");
            } catch (Exception ex) {
                MSDKLog.d("", ex.getMessage());
            }
        }

        MSDKPlatform.setActivityCur(WebViewActivity.this);
        MSDKLog.d("", "BEGIN");

        // Runs before the layout is inflated, so that QbSdk.forceSysWebView can take effect before
        // the WebView instance exists.
        handleX5Intent(getIntent());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WebViewResID.init(this);
        // A layout id of 0 means WebViewResID.init found no matching resource. The activity then
        // closes instead of inflating nothing.
        if(WebViewResID.layout_webview_activity == 0) {
            MSDKLog.e("", "WebViewResID.layout_webview_activity == 0x00");
            finish();
            return;
        }

        // A landscape start also sets the window full-screen flag. A portrait start leaves the
        // status bar as it is unless setFullScreen changes it later.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        mDetector = new GestureDetector(this, new WebViewGestureListener());
        // Must run before setContentView and initWebView. It fills mUserAgent, mShareEnable,
        // isFullScreen and the colours that those later steps read, and it also calls initX5Config
        // before the WebView is created.
        handleIntent(this.getIntent());

        setContentView(WebViewResID.layout_webview_activity);
        mWebView = (WebView) findViewById(WebViewResID.webview);

        if (null != mWebView) {
            // The touch listener only lets the gesture detector see the event. Returning false
            // lets the WebView scroll as usual.
            this.mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mDetector.onTouchEvent(motionEvent);
                    return false;
                }
            });

            this.mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                    // Only image hits and image links are handled. Returning false for other hit
                    // types lets the WebView run its default long-press handling.
                    if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        String imageUrl = hitTestResult.getExtra();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            MSDKLog.d("", "Get image url:" + imageUrl);
                            if (null != getIntent() && getIntent().hasExtra("WEBVIEW_LONG_CLICK_SAVE_PHOTO")) {
                                savePhoto = getIntent().getBooleanExtra("WEBVIEW_LONG_CLICK_SAVE_PHOTO", true);
                            }
                            if (savePhoto) {
                                savePhotoFromUrl(imageUrl);
                            } else {
                                MSDKLog.d("", "close webview long click save photo");
                            }
                        } else {
                            MSDKLog.e("", "Image url is null");
                        }

                        // Returns true for any image hit, even when the URL is empty or saving is
                        // turned off, so the default long-press menu never appears on images.
                        return true;
                    }
                    return false;
                }
            });

        } else {
            MSDKLog.e("", "Fail to instance webview");
            finish();
            return;
        }

        // initWebView installs the clients before loadUrl starts the first navigation, so the
        // first page's callbacks and the user agent are already in place.
        initWebView();
        loadUrl();

        // initLayout assigns the bar and button fields that checkToolbarStatus,
        // checkBackForwardBtnState, initAnimation and setFullScreen dereference. So it has to come
        // before them.
        initLayout();
        checkToolbarStatus();
        checkBackForwardBtnState();
        initAnimation();

        setFullScreen(isFullScreen);

        //支持全屏时的全面屏特性
        if (null != getIntent() && getIntent().hasExtra("WEBVIEW_IMMERSIVE_MODE")) {
            boolean isImmersiveMode = getIntent().getBooleanExtra("WEBVIEW_IMMERSIVE_MODE", false);
            // Immersive mode is applied only when both the config's full-screen flag and the
            // WEBVIEW_IMMERSIVE_MODE extra are true.
            if (isFullScreen && isImmersiveMode) {
                MSDKLog.d("", "set immersive mode");
                setImmersiveMode();
            }
        }

        //初始化和游戏交互的管道
        HandlerThread handlerThread = new HandlerThread("handler-thread-activity");
        // The thread must be started before getLooper is called; until then it has no looper to
        // return.
        handlerThread.start();
        mHandlerThread = handlerThread;

        // MsgHandler is bound to the background looper, so its handleMessage runs off the UI
        // thread. That is why each of its view changes is wrapped in runOnUiThread.
        MsgHandler msgHandler = new MsgHandler(handlerThread.getLooper());
        JsProcessor.getInstance().init(msgHandler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MSDKLog.d("", "onNewIntent invoked");
        // isAllowReload returns false for a GCloudMode intent while the activity is in GameMode.
        // That intent is then ignored completely, including any webview_calljs it carries.
        if (null != intent && null != this.mWebView &&isAllowReload(intent)) {
            handleIntent(intent);
            // handleIntent only updates mOriginalUrl when the intent has both webview_url and
            // webview_config. So a URL without a config reloads the old URL.
            if (intent.hasExtra("webview_url")) {
                loadUrl();
            }
        } else {
            MSDKLog.d("", "not allow onNewIntent WebViewActivity");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;

        MSDKLog.d("", "WebViewActivity onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Any other result code leaves both
        // pending callbacks untouched.
        if (resultCode == -1) {
            if (requestCode != 1) {
                return;
            }

            // Only one of the two callbacks is answered on success, and the multi-file one wins if
            // both are pending. The chosen document's URI is wrapped in a one-element array, and a
            // null intent answers with null.
            if (null != this.uploadFileArray) {
                this.uploadFileArray.onReceiveValue(null == intent ? (Uri[]) null : new Uri[]{intent.getData()});
                this.uploadFileArray = null;

            } else if (null != this.uploadFile) {
                if (null == intent) {
                    result = null;
                } else {
                    result = intent.getData();
                }
                this.uploadFile.onReceiveValue(result);
                this.uploadFile = null;
            }

        } else if (resultCode == 0) {
            // On cancel, both pending callbacks get null, so the page's file input is released and
            // not left waiting.
            if (null != this.uploadFileArray) {
                this.uploadFileArray.onReceiveValue(null);
                this.uploadFileArray = null;

            }

            if (null != this.uploadFile) {
                this.uploadFile.onReceiveValue(null);
                this.uploadFile = null;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the cached orientation first, because setFullScreen and checkToolbarStatus
        // read it to decide which bars to show.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        setFullScreen(isFullScreen);
        checkToolbarStatus();

        // Builds a new share adapter and layout manager, so the share list matches the new
        // configuration.
        initShareLayoutData();

        return;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == WebViewResID.back) {
            // While a full-screen custom view such as video is showing, back only closes that view
            // and does not navigate history.
            if (null != mCustomView) {
                if (null != mWebChromeClient) {
                    mWebChromeClient.onHideCustomView();
                }
                return;
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if (resId == WebViewResID.forward) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        } else if (resId == WebViewResID.refresh) {
            mWebView.reload();
        } else if (resId == WebViewResID.stop) {
            mWebView.stopLoading();
        } else if (resId == WebViewResID.return_app) {
            finish();
        } else if (resId == WebViewResID.more || resId == WebViewResID.land_more) {
            // Share data is rebuilt on every tap before the menu opens. If the share dialog layout
            // was not found, mShareAnimMenu is null and the tap does nothing.
            initShareLayoutData();
            if (mShareAnimMenu != null) {
                mShareAnimMenu.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // quitSafely lets messages already queued to MsgHandler finish, and then ends the thread.
        if (null != mHandlerThread) {
            mHandlerThread.quitSafely();
        }

        LoadingView.destroy();

        MSDKLog.d("", "END");
        // Reads the mode before the last line of this method resets it to DefaultMode. A
        // GCloudMode session therefore sends its mode JSON with message 21, and other modes send
        // an empty string.
        sendMessageToGame(21, MSDKWebViewMode.GetWebViewMode() == MSDKWebViewModeType.GCloudMode ? "{\"MSDK_WEBVIEW_MODE\":\"GCloudMode\"}" : "");

        if (null != mWebView) {
            // The WebView is detached from its parent before destroy is called on it.
            mWebView.removeAllViews();
            if (null != mParentLayout) {
                mParentLayout.removeView(mWebView);
            }
            mWebView.destroy();
        }

        if (mMoreDlg != null && mMoreDlg.isShowing()) {
            mMoreDlg.dismiss();
            mMoreDlg = null;
        }

        if (mDownloadDlg != null && mDownloadDlg.isShowing()) {
            mDownloadDlg.dismiss();
            mDownloadDlg = null;
        }

        // Deletes the gameline.jpg that getGameLinePicture serves to the page, so it does not
        // outlive this screen.
        deleteGamelinePicture();
        MSDKWebViewMode.SetWebViewMode(MSDKWebViewModeType.DefaultMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != this.mWebView) {
            // Pauses the WebView together with the activity and resumes it in onResume.
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != this.mWebView) {
            mWebView.onResume();
        }
    }

    private void setImmersiveMode() {
        //设置全面屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Lets the window draw into the short-edge display cutout. The black decor background
        // fills any area the page does not cover.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        //扩展布局模式
        int flags = getWindow().getDecorView().getSystemUiVisibility();
            // The layout flags let content extend under the status and navigation bars. The sticky
            // immersive flag brings the bars back only for a short time after a swipe.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Reads only the WEBVIEW_X5_CLOSE_ANDROID flag, so the system WebView can be forced before the
     * layout creates one. A config without that key throws, and the exception is only logged.
     */
    public void handleX5Intent(Intent intent) {
        if (null != intent) {
            String config = intent.getStringExtra("webview_config");
            if (config != null) {
                MSDKLog.d("", "handleX5Intent:" + config);
                try {
                    JSONObject jsonConfig = new JSONObject(config);
                    boolean disable_X5 = jsonConfig.getBoolean("WEBVIEW_X5_CLOSE_ANDROID");
                    if (disable_X5) {
                        MSDKLog.d("", "QbSdk forceSysWebView");
                        QbSdk.forceSysWebView();
                    }
                } catch (Exception e) {
                    MSDKLog.e("", "handleX5Intent, parsing json with error: " + e.getMessage());
                }
            }
        }
    }


    private void handleIntent(Intent intent) {
        if (null != intent) {

            // The mode is set on every handled intent, not just the first one. Any intent without
            // MSDK_WEBVIEW_MODE equal to "GCloudMode" switches the activity to GameMode.
            setWebViewMode(intent);

            if (intent.hasExtra("user_agent")) {
                mUserAgent = intent.getStringExtra("user_agent");
            }

            // An intent with both a URL and a config is a full configuration. Any other intent can
            // only carry a JavaScript call for the current page.
            if (intent.hasExtra("webview_url") && intent.hasExtra("webview_config")) {
                mOriginalUrl = intent.getStringExtra("webview_url");
                loadingColor = intent.getStringExtra("webview_key_loading_color");

                // The colour extras have no leading '#', so one is added here. A missing extra
                // gives the string "#null", which checkToolbarStatus later passes to
                // WebViewManager.parseColor along with "#333333".
                titleBarColor = "#" + intent.getStringExtra("webview_key_title_bar_color");
                titleBarAlpha = (float) (intent.getIntExtra("webview_key_title_bar_alpha", 100) / 100.0);
                toolBarColor = "#" + intent.getStringExtra("webview_key_tool_bar_color");
                toolBarAlpha = (float) (intent.getIntExtra("webview_key_tool_bar_alpha", 100) / 100.0);

                isCloseLoading = intent.getBooleanExtra("closeLoadingView", false);
                //config
                String config = intent.getStringExtra("webview_config");
                MSDKLog.d("", "webview config = " + config);

                try {
                    // The keys are read in order with throwing getters. If one key is missing, the
                    // rest are skipped and keep their earlier values. For example, a missing
                    // WEBVIEW_X5_UPLOAD_ANDROID means initX5Config is never called and the bar,
                    // full-screen and back flags are unchanged.
                    JSONObject jsonConfig = new JSONObject(config);
                    mShareChannel = jsonConfig.getString("WEBVIEW_SHARE_CHANNEL");
                    if ("NONE".equals(mShareChannel)) {
                        mShareEnable = false;
                    }
                    boolean disable_X5 = jsonConfig.getBoolean("WEBVIEW_X5_CLOSE_ANDROID");
                    boolean allow_X5_upload = jsonConfig.getBoolean("WEBVIEW_X5_UPLOAD_ANDROID");
                    initX5Config(disable_X5, allow_X5_upload);
                    titlebarHideable = toolbarPortraitHideable = jsonConfig.getBoolean("WEBVIEW_PORTRAIT_BAR_HIDEABLE");
                    toolbarLandscapeHideable = jsonConfig.getBoolean("WEBVIEW_LANDSCAPE_BAR_HIDEABLE");
                    isFullScreen = jsonConfig.getBoolean("WEBVIEW_IS_FULLSCREEN");
                    isBackDisable = jsonConfig.getBoolean("CONFIG_KEY_BACK_DISABLE");
                } catch (Exception e) {
                    MSDKLog.e("", "handleIntent, parsing json with error: " + e.getMessage());
                }

                mOrientation = intent.getIntExtra("webview_screen", 1);
                // 1 asks for sensor orientation, 2 for sensor portrait and 3 for sensor landscape.
                // Any other value is only logged, and the requested orientation stays as it was.
                switch (mOrientation) {
                    case 1:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;
                    case 2:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        break;
                    case 3:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;
                    default:
                        MSDKLog.d("", "mOrientation is " + mOrientation + ", type error");
                }
            } else {
                if (intent.hasExtra("webview_calljs")) {
                    String parasJson = intent.getStringExtra("webview_calljs");
                    // callJs posts the call to the UI thread, so it runs after the current
                    // handling finishes. It targets whatever page is loaded at that moment.
                    callJs(parasJson);
                }
            }
            //获取监听靶点信息
            if (intent.getIntExtra("webview_key_observer_id", -1) != -1) {
                observerId = intent.getIntExtra("webview_key_observer_id", -1);
            }
            //获取要求seqId
            seqId = intent.getStringExtra("webview_key_seq_id");
        } else {
            MSDKLog.e("", "Start WebViewActivity error, without intent data");
            // An activity started with a null intent closes immediately. onCreate then goes on
            // with empty configuration until a later step fails or finishes.
            finish();
        }
    }

    /**
     * 是否允许重新加载
     * @param intent
     * @return true：允许;false：不允许重新
     */
    private boolean isAllowReload(Intent intent) {
        // Returns false only when the intent is not null, the current mode is GameMode, and the
        // intent asks for "GCloudMode". For example, GameMode with the extra "GCloudMode" gives
        // false, and GCloudMode with the same extra gives true.
        return intent == null || MSDKWebViewMode.GetWebViewMode() != MSDKWebViewModeType.GameMode
                || !intent.hasExtra("MSDK_WEBVIEW_MODE")
                || !intent.getStringExtra("MSDK_WEBVIEW_MODE").equals("GCloudMode");
    }

    private void setWebViewMode(Intent intent) {
        if (intent.hasExtra("MSDK_WEBVIEW_MODE") && intent.getStringExtra("MSDK_WEBVIEW_MODE").equals("GCloudMode")) {
            MSDKWebViewMode.SetWebViewMode(MSDKWebViewModeType.GCloudMode);
        } else {
            MSDKWebViewMode.SetWebViewMode(MSDKWebViewModeType.GameMode);
        }
    }

    private void initWebView() {
        this.mWebChromeClient = new CustomWebChromeClient();
        // The chrome client is kept in a field so onClick can call its onHideCustomView when back
        // is pressed.
        this.mWebView.setWebChromeClient(this.mWebChromeClient);

        this.mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                MSDKLog.d("", "loading url:" + s);
                // Whether to override navigation is decided entirely by
                // WebViewCommonUtil.shouldOverrideUrlLoading.
                return WebViewCommonUtil.shouldOverrideUrlLoading(webView, s);
            }

            public void onPageFinished(WebView webView, String s) {
                // Both page callbacks set the title from mWebView.getTitle, not from the mTitleStr
                // that onReceivedTitle stores.
                LoadingView.cancel();
                checkBackForwardBtnState();
                refreshUIAfterStop();
                mWebTitle.setText(mWebView.getTitle());
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                refreshUIAfterStartLoading();
                mWebTitle.setText(mWebView.getTitle());
            }
        });

        this.mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        //移除js漏洞
        this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Removes these built-in JavaScript interface names so pages cannot reach them.
        this.mWebView.removeJavascriptInterface("accessibility");
        this.mWebView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // File URLs can be opened, but pages loaded from file URLs cannot read other files or
        // other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Long.MAX_VALUE removes any app cache size limit. The cache, database and geolocation
        // paths are private app directories created by getDir.
        webSettings.setAppCacheMaxSize(9223372036854775807L);
        String appCachePath = this.getDir("appcache", MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The caller's user_agent extra is added straight onto the default user agent, with no
        // separator. Without the extra, the default stays unchanged.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + (null != mUserAgent ? mUserAgent : ""));
        MSDKLog.d("", "useragent : " + this.mWebView.getSettings().getUserAgentString());
        // A fixed text zoom of 100 keeps the page text from following the system font scale.
        webSettings.setTextZoom(100);

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        // Third-party cookies are accepted only for this WebView instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        String stime = String.valueOf(System.currentTimeMillis());
        String msgTemper = stime + ":";
        if (mWebView.getX5WebViewExtension() != null) {
            WebView.getTbsCoreVersion(this);
            WebView.getTbsSDKVersion(this);
        }
    }

    private void loadUrl() {
        // A null or empty URL is skipped without any error, so the page simply stays blank.
        if (TextUtils.isEmpty(mOriginalUrl)) {
            MSDKLog.d("", "mOriginalUrl is empty!");
            return;
        }

        this.mWebView.loadUrl(mOriginalUrl);
    }

    private void initLayout() {
        this.mParentLayout = (ViewGroup) this.findViewById(WebViewResID.playout);
        this.mWebTitle = (TextView) this.findViewById(WebViewResID.webTitle);
        this.mTitleBar = (RelativeLayout) this.findViewById(WebViewResID.titleBar);

        this.mToolBar = (LinearLayout) this.findViewById(WebViewResID.toolbar);
        this.mRefreshBtn = (ImageButton) this.findViewById(WebViewResID.refresh);
        this.mRefreshBtn.setOnClickListener(this);
        this.mStopBtn = (ImageButton) this.findViewById(WebViewResID.stop);
        this.mStopBtn.setOnClickListener(this);
        this.mBackBtn = (ImageButton) this.findViewById(WebViewResID.back);
        this.mBackBtn.setOnClickListener(this);
        this.mBackUnclickableBtn = (ImageButton) findViewById(WebViewResID.backUnclickable);
        this.mForwardBtn = (ImageButton) this.findViewById(WebViewResID.forward);
        this.mForwardBtn.setOnClickListener(this);
        this.mForwardUnclickableBtn = (ImageButton) findViewById(WebViewResID.forwardUnclickable);

        this.mLandMoreBtn = findViewById(WebViewResID.land_more);
        this.mLandMoreBtn.setOnClickListener(this);
        ((View) this.mLandMoreBtn.getParent()).setVisibility(mShareEnable ? View.VISIBLE : View.GONE);

        this.mReturnAppBtn = findViewById(WebViewResID.return_app);
        this.mReturnAppBtn.setOnClickListener(this);
        this.mOpenBrowserBtn = (ImageButton) findViewById(WebViewResID.openByBrowser);
        this.mOpenBrowserBtn.setOnClickListener(this);
        this.mMoreBtn = (ImageButton) this.findViewById(WebViewResID.more);
        this.mMoreBtn.setOnClickListener(this);
        this.mMoreBtn.setVisibility(mShareEnable ? View.VISIBLE : View.GONE);

        // The share menu is only built when a layout named msdk_webview_share_dlg exists. Its
        // cancel button and recycler view are looked up by resource name and may be missing.
        int showLayoutId = ResourceUtil.getLayoutId(this, "msdk_webview_share_dlg");
        if (showLayoutId != 0) {
            mShareAnimMenu = new ShareAnimMenu(this, showLayoutId);
            int cancelId = ResourceUtil.getId(this,"share_cancel");
            Button cancelBtn = (Button) mShareAnimMenu.findViewById(cancelId);
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing null to dismiss closes the menu without running a follow-up
                        // action, unlike an item click.
                        mShareAnimMenu.dismiss(null);
                    }
                });
                Typeface typeface = ResourceUtil.getTypeface(this, "share_cancel");
                if (typeface != null) {
                    cancelBtn.setTypeface(typeface);
                }
            }
            int shareRecyclerId = ResourceUtil.getId(this, "share_recyclerView");
            mShareRecyclerView = (RecyclerView) mShareAnimMenu.findViewById(shareRecyclerId);
        }

        // The loading view needs a non-empty colour and no closeLoadingView request.
        // onPageFinished and onJsPrompt cancel it later.
        if (!isCloseLoading && null != loadingColor && loadingColor.length() > 0) {
            LoadingView loadingView = new LoadingView(MSDKPlatform.getActivityCur(), loadingColor);
            loadingView.addViewToGroup(mParentLayout);
            LoadingView.start();
        } else {
            MSDKLog.d("", "no set loading background hex color");
        }
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // The window flag only changes when WebViewCommonUtil reports system full-screen
            // support. The bars are hidden or shown either way.
            if (WebViewCommonUtil.isSystemFullScreenSupport(this)) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            this.mTitleBar.setVisibility(View.GONE);
            this.mToolBar.setVisibility(View.GONE);
        } else {
            if (WebViewCommonUtil.isSystemFullScreenSupport(this)) {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            this.mTitleBar.setVisibility(View.VISIBLE);
            this.mToolBar.setVisibility(View.VISIBLE);
            // Leaving full screen runs checkToolbarStatus again, so landscape hides the title bar
            // that was just made visible.
            this.checkToolbarStatus();
        }
        // The flag is stored last. In the non-full-screen branch, checkToolbarStatus therefore
        // still sees the previous value, but the title bar was already made visible just before.
        isFullScreen = fullScreen;
    }

    private void checkToolbarStatus() {
        // Landscape never shows the title bar, and it shows the side "more" button when sharing is
        // on. Portrait does the opposite but keeps the title bar hidden in full screen.
        if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
            this.mTitleBar.setVisibility(ViewGroup.GONE);
            ((View) this.mLandMoreBtn.getParent()).setVisibility(mShareEnable ? View.VISIBLE : ViewGroup.GONE);
        } else {
            if(!isFullScreen)
            {
                this.mTitleBar.setVisibility(ViewGroup.VISIBLE);
            }
            ((View) this.mLandMoreBtn.getParent()).setVisibility(ViewGroup.GONE);
        }

        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) this.mTitleBar.getLayoutParams();
        // Resetting both margins to 0 undoes any offset a hide animation left, so the bars sit
        // back in place after a rotation.
        titleParams.topMargin = 0;
        this.mTitleBar.setLayoutParams(titleParams);

        // Colour and alpha are applied again on each call, so they survive configuration changes.
        this.mTitleBar.setBackgroundColor(WebViewManager.parseColor(titleBarColor, "#333333"));
        this.mTitleBar.setAlpha(titleBarAlpha);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.mToolBar.getLayoutParams();
        params.bottomMargin = 0;
        this.mToolBar.setLayoutParams(params);
        this.mToolBar.setBackgroundColor(WebViewManager.parseColor(toolBarColor, "#333333"));
        this.mToolBar.setAlpha(toolBarAlpha);


    }

    private void checkBackForwardBtnState() {
        // Each direction has two buttons, an active one and an inactive one. Exactly one of each
        // pair is visible, based on the WebView history.
        if (this.mWebView.canGoForward()) {
            this.mForwardBtn.setVisibility(View.VISIBLE);
            this.mForwardUnclickableBtn.setVisibility(View.GONE);
        } else {
            this.mForwardBtn.setVisibility(View.GONE);
            this.mForwardUnclickableBtn.setVisibility(View.VISIBLE);
        }

        if (this.mWebView.canGoBack()) {
            this.mBackBtn.setVisibility(View.VISIBLE);
            this.mBackUnclickableBtn.setVisibility(View.GONE);
        } else {
            this.mBackBtn.setVisibility(View.GONE);
            this.mBackUnclickableBtn.setVisibility(View.VISIBLE);
        }
    }

    private void refreshUIAfterStop() {
        // Checking the visibility first skips a redundant setVisibility call. After loading stops,
        // only the refresh button shows.
        if(this.mStopBtn.getVisibility() != View.GONE)
        {
            this.mStopBtn.setVisibility(View.GONE);
        }

        if(this.mRefreshBtn.getVisibility() != View.VISIBLE)
        {
            this.mRefreshBtn.setVisibility(View.VISIBLE);
        }
    }

    private void refreshUIAfterStartLoading() {
        // During loading, the stop button replaces the refresh button.
        if(this.mStopBtn.getVisibility() != View.VISIBLE)
        {
            this.mStopBtn.setVisibility(View.VISIBLE);
        }

        if(this.mRefreshBtn.getVisibility() != View.GONE)
        {
            this.mRefreshBtn.setVisibility(View.GONE);
        }
    }

    private void initAnimation() {
        mFlingLimitX = this.getResources().getDimensionPixelSize(WebViewResID.dimen_fling_limit_x);
        mFlingLimitY = this.getResources().getDimensionPixelSize(WebViewResID.dimen_fling_limit_y);
        mBarHeight = this.getResources().getDimensionPixelSize(WebViewResID.dimen_titlebar_height);


        // The hide animators move a bar's margin from 0 to minus the bar height, sliding it past
        // the screen edge. The show animators go back from there to 0.
        mTitleBarHide = ValueAnimator.ofInt(0, -mBarHeight);
        mTitleBarHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The layout params are captured once when the listener is created, then changed and
            // applied again on every frame.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                lp.topMargin = value;
                mTitleBar.setLayoutParams(lp);
            }
        });
        // Hiding speeds up and showing slows down. Both start at 120 ms, and
        // WebViewGestureListener replaces this per fling through setAnimationDuration.
        mTitleBarHide.setInterpolator(new AccelerateInterpolator());
        mTitleBarHide.setDuration(120);

        mTitleBarShow = ValueAnimator.ofInt(-mBarHeight, 0);
        mTitleBarShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                lp.topMargin = value;
                mTitleBar.setLayoutParams(lp);
            }
        });
        mTitleBarShow.setInterpolator(new DecelerateInterpolator());
        mTitleBarShow.setDuration(120);

        mToolBarHide = ValueAnimator.ofInt(0, -mBarHeight);
        mToolBarHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                lp.bottomMargin = value;
                mToolBar.setLayoutParams(lp);

            }
        });
        mToolBarHide.setInterpolator(new AccelerateInterpolator());
        mToolBarHide.setDuration(120);

        mToolBarShow = ValueAnimator.ofInt(-mBarHeight, 0);
        mToolBarShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                lp.bottomMargin = value;
                mToolBar.setLayoutParams(lp);
            }
        });
        mToolBarShow.setInterpolator(new DecelerateInterpolator());
        mToolBarShow.setDuration(120);

        int colorHide = this.getResources().getColor(WebViewResID.color_toolbar_visible),
                colorShow = this.getResources().getColor(WebViewResID.color_toolbar_invisible);
        // mColorHide blends from the color_toolbar_visible resource to color_toolbar_invisible,
        // and mColorShow goes the other way. Both use ColorEvaluator, so each ARGB channel is
        // blended on its own.
        mColorHide = ValueAnimator.ofObject(new ColorEvaluator(), colorHide, colorShow);
        mColorHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                mToolBar.setBackgroundColor(color);
            }
        });
        mColorHide.setDuration(120);
        mColorShow = ValueAnimator.ofObject(new ColorEvaluator(), colorShow, colorHide);
        mColorShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                mToolBar.setBackgroundColor(color);
            }
        });
        mColorShow.setDuration(120);
    }

    /**
     * Gives all six animators the same length, so the bars and the tool bar colour finish
     * together.
     */
    private void setAnimationDuration(int duration) {
        mTitleBarHide.setDuration(duration);
        mTitleBarShow.setDuration(duration);
        mToolBarHide.setDuration(duration);
        mToolBarShow.setDuration(duration);
        mColorHide.setDuration(duration);
        mColorShow.setDuration(duration);
    }

    //初始化分享区域数据
    private void initShareLayoutData() {
        if (null != mShareRecyclerView) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mShareRecyclerView.setLayoutManager(linearLayoutManager);
            final ShareAdapter shareAdapter = new ShareAdapter(this);
            // The share entries come from ShareManager for the configured channel. mShareDataList
            // keeps them so handleShareEvent can turn a clicked position back into a channel.
            mShareDataList = ShareManager.getShareListData(this,mShareChannel);
            shareAdapter.setShareData(mShareDataList);
            shareAdapter.setOnItemClickListener(new ShareAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // 先收起再分享
                    if (mShareAnimMenu != null) {
                        mShareAnimMenu.dismiss(new ShareAnimMenu.IDismissListener() {
                            @Override
                            public void onDismiss() {
                                // The clicked position is captured as final, so the share runs
                                // with it after the menu has finished closing.
                                handleShareEvent(position);
                            }
                        });
                    }
                }
            });
            mShareRecyclerView.setAdapter(shareAdapter);
        }
    }

    private void handleShareEvent(int position) {
        // A null or empty list ends the method early. Otherwise the position comes from the
        // adapter built from this same list.
        if (mShareDataList == null || mShareDataList.size() == 0) {
            MSDKLog.e("", "handleShareEvent mShareDataList null/size = 0!");
            return;
        }

        String channel = mShareDataList.get(position).channel;
        String msdkChannel = "";
        int msgType = 0;
        // Maps the list channel to a message type and a channel name. For example, "Qiuzone" gives
        // type 102 with "QIUQIU" and "XinXin" gives 103 with "XinXin". "Browser" opens the current
        // URL directly, and any other name leaves type 0.
        switch (channel) {
            case "QIUQIU":
                msgType = 103;
                msdkChannel = "QIUQIU";
                break;
            case "Facebook":
                msgType = 102;
                msdkChannel = "Facebook";
                break;
            case "Xinment":
                msgType = 102;
                msdkChannel = "XinXin";
                break;
            case "Qiuzone":
                msgType = 102;
                msdkChannel = "QIUQIU";
                break;
            case "XinXin":
                msgType = 103;
                msdkChannel = "XinXin";
                break;
            case "Browser":
                ShareManager.shareToBrowser(getApplicationContext(), mWebView.getUrl());
                return;
            default:
                break;
        }

        // Type 0 or an empty channel name means the entry matched no case, so nothing is sent.
        if (msgType == 0 || !IT.isNonEmpty(msdkChannel)) {
            MSDKLog.d("", "handleShareEvent data error");
            return;
        }
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("channel", msdkChannel);
            paramsObject.put("title", mWebView.getTitle());
            String currentUrl = mWebView.getUrl();
            // Pages loaded from file URLs are never shared. The check runs before the thumbnail is
            // captured, so no screenshot is taken for them.
            if(currentUrl !=null && currentUrl.startsWith("file://")) {
                MSDKLog.e("", "not allow to share illegal URL begins with \"file://\"");
                return;
            }
            paramsObject.put("link", currentUrl);
            paramsObject.put("type", FRIEND_REQ_LINK);
            paramsObject.put("thumbPath", getWebViewImagePath());
            paramsObject.put("isToastShow",true);
            // from_key 2 marks shares started from this menu. MsgHandler sets 1 on the messages it
            // forwards for the page.
            paramsObject.put("from_key", 2);
            sendMessageToGame(msgType, paramsObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getWebViewImagePath() {
        // Reads the WebView's drawing cache as a bitmap. If no bitmap is available, the share goes
        // out with an empty thumbPath.
        mWebView.setDrawingCacheEnabled(true);
        Bitmap captureBitmap = mWebView.getDrawingCache();
        if (captureBitmap == null) {
            return "";
        }
        File capFile = IT.saveBitmapToLocal(this, captureBitmap, CAPTURE_LOCATION, "capture", 1);
        String pathImage = capFile.getAbsolutePath();
        // Marks the screenshot for deletion when the process exits, and then drops the drawing
        // cache.
        capFile.deleteOnExit();
        mWebView.setDrawingCacheEnabled(false);
        MSDKLog.d("", "the path of capture image : " + pathImage);

        return pathImage;
    }

    private String getCurrentUrl() {
        String tmpCurrentUrl = this.mWebView.getUrl();
        if (tmpCurrentUrl != null && this.mOriginalUrl != null) {
            if (tmpCurrentUrl.replace("/", "").toLowerCase().equals(mOriginalUrl.replace("/", "")
                    .toLowerCase())) {
                MSDKLog.d("", "getCurrentUrl state:" + true);

                return tmpCurrentUrl;
            } else {
                return tmpCurrentUrl;
            }
        } else {
            MSDKLog.e("", "getCurrentUrl = null");
            return tmpCurrentUrl;
        }
    }

    //强制关闭X5,强制允许上传
    private void initX5Config(boolean disable_X5Shutdown, boolean allow_X5Updolaod) {
        Context context = this.getApplicationContext();
        try {
            // Calls QbSdk.canGetSubscriberId(false) through reflection. If that method is missing,
            // the problem is only logged and setup continues.
            Class<?> clazz = Class.forName("com.tbs.smtt.sdk.QbSdk");
            Method methodGet = clazz.getMethod("canGetSubscriberId", boolean.class);
            methodGet.invoke(null, false);
            MSDKLog.d("", "canGetSubscriberId  invoked");
        } catch (Exception ex) {
            MSDKLog.e("", "no class com.tbs.smtt.sdk.QbSdk canGetSubscriberId method found: " + ex.getMessage());
        }
        // Turning off uploads passes a one-entry settings map to QbSdk.initTbsSettings.
        if(!allow_X5Updolaod)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, false);
            QbSdk.initTbsSettings(map);
        }
        if(disable_X5Shutdown)
        {
            MSDKLog.d("", "QbSdk forceSysWebView");
            QbSdk.forceSysWebView();
        }
        // Both init callbacks only log, so loading goes ahead without waiting for the core to
        // finish starting.
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                MSDKLog.d("","Qbsdk onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                MSDKLog.d("","Qbsdk onViewInitFinished : " + isX5Core);
            }
        });
    }

    public void callJs(final String parasJson) {
        MSDKLog.d("","callJs parasJson : " + parasJson);
        //防止webview为null而导致应用崩溃
        if (null != this.mWebView) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Backslashes are escaped before quotes and line breaks, so the escapes added
                    // later are not doubled. For example, the text it's becomes msdkCall('it\'s'),
                    // which keeps the JSON inside one single-quoted JavaScript string.
                    WebViewActivity.this.mWebView.evaluateJavascript("msdkCall('" + parasJson.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r") + "')",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    MSDKLog.d("","onReceiveValue = " + value);
                                }
                            });
                }
            });
        }
        else {
            MSDKLog.d("","webView instance is null");
        }
    }

    private void sendMessageToGame(int what, String parasJsonMsg) {
        MSDKLog.d("", "what = " + what + ", parasJsonMsg = " + parasJsonMsg);

        // 通过IPC方式传回game
        Intent intent = new Intent(this, WebViewIPCActivity.class);
        // The message type, the JSON text and the session's observer and seq ids travel as extras
        // to WebViewIPCActivity.
        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", observerId);
        intent.putExtra("webview_key_seq_id", seqId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (isBackDisable) {
            MSDKLog.d("", "onBackPressed disable");
            return;
        }
        // When back is allowed, the default handling closes the activity. It does not step back
        // through WebView history.
        super.onBackPressed();
    }

    class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Content height is scaled by the zoom. If the bars are shown and the content fits
            // within the view height plus 60, the bars stay. For example, 1000 < 960 + 60, so
            // nothing hides.
            int contentHeight = (int) (mWebView.getContentHeight() * mWebView.getScale());

            if(mIsShow && contentHeight < (mWebView.getHeight()+60))
            {
                MSDKLog.d("", "contentHeight : " + contentHeight +
                        "WebViewHeight" + (mWebView.getHeight()+60));
                return false;
            }

            // 横向滑动不处理
            if(e1.getX()-e2.getX()>mFlingLimitX || e2.getX()-e1.getX()>mFlingLimitX)
            {
                return false;
            }
            // 处理顶部拉动
            if (e1.getY() - e2.getY() > mFlingLimitY) {
                if (!mIsShow) {
                    return false;
                }
                mIsShow = false;
                try {
                    // The duration is shorter for faster flings. For example, with a bar height of
                    // 120 and velocityY of -3000, 120 * 5000 / 3000 gives 200 ms.
                    int duration = (int) (mBarHeight * 5000 / -velocityY);
                    setAnimationDuration(duration);
                    // The title bar follows only its own flag. The tool bar follows the flag for
                    // the current orientation.
                    if (titlebarHideable) {
                        mTitleBarHide.start();
                    }
                    if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
                        if (toolbarLandscapeHideable) {
                            mToolBarHide.start();
                            mColorHide.start();
                        }
                    } else {
                        if (toolbarPortraitHideable) {
                            mToolBarHide.start();
                            mColorHide.start();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A downward fling past the vertical limit brings the bars back, timed from the now
            // positive velocityY.
            if (e2.getY() - e1.getY() > mFlingLimitY) {
                if (mIsShow) {
                    return false;
                }
                mIsShow = true;
                try {
                    int duration = (int) (mBarHeight * 5000 / velocityY);
                    setAnimationDuration(duration);

                    if (titlebarHideable) {
                        mTitleBarShow.start();
                    }
                    if (Configuration.ORIENTATION_LANDSCAPE == mWebViewOrientation) {
                        if (toolbarLandscapeHideable) {
                            mToolBarShow.start();
                            mColorShow.start();
                        }
                    } else {
                        if (toolbarPortraitHideable) {
                            mToolBarShow.start();
                            mColorShow.start();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Always returns false, so a fling never consumes the touch stream.
            return false;
        }
    }


    /**
     * An animation listener that hides the bars when a hide animation starts and shows them again
     * when a show animation ends. In landscape the title bar is left alone.
     */
    class WebViewAnimListener implements Animation.AnimationListener {
        private static final int STATE_SHOW = 1;
        private static final int STATE_HIDE = 2;

        private int state;

        WebViewAnimListener(int state) {
            this.state = state;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (state == STATE_HIDE) {
                mToolBar.setVisibility(View.GONE);
                if (Configuration.ORIENTATION_LANDSCAPE != mWebViewOrientation) {
                    mTitleBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (state == STATE_SHOW) {
                if (mToolBar.getVisibility() == View.GONE) {
                    mToolBar.setVisibility(View.VISIBLE);
                }
                if (Configuration.ORIENTATION_LANDSCAPE != mWebViewOrientation && mTitleBar.getVisibility() == View.GONE) {
                    mTitleBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    class MsgHandler extends Handler {

        public MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // handleMessage runs on the background looper. The null check stops every case if the
            // WebView was never created.
            super.handleMessage(msg);
            MSDKLog.d("", "handleMessage, msg = " + msg.what);
            if (null == mWebView) {
                MSDKLog.e("", "mWebView is null, please check!");
                return;
            }
            String jsonData = "";
            Bundle bundle = msg.getData();

            switch (msg.what) {
                // 100 closes the activity on the UI thread.
                case 100: {
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
                }
                case 103:
                case 101:
                case 102:
                {
                    Bundle sendBundle = msg.getData();
                    if (null != sendBundle) {
                        jsonData = sendBundle.getString("jsonData");
                    }

                    //增加提示来源标识
                    JSONObject paramsObject = null;
                    try {
                        paramsObject = new JSONObject(jsonData);
                        paramsObject.put("isToastShow", true);
                        paramsObject.put("from_key", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendMessageToGame(msg.what, null != paramsObject ? paramsObject.toString() : jsonData);
                    break;
                }
                case 104: {
                    // 104 toggles full screen on the UI thread. A missing bundle or key gives
                    // false.
                    boolean isFullScreen = false;                    Bundle data = msg.getData();
                    if (null != data) {
                        isFullScreen = data.getBoolean("isFullScreen");
                    }
                    final boolean full = isFullScreen;
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFullScreen(full);
                        }
                    });
                    break;
                }
                //通过系统浏览器打开
                case 105: {
                    String jsonStr = "";
                    if (null != bundle) {
                        jsonStr = bundle.getString("jsonData");
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    // 105 opens the url field of the JSON in a browsable VIEW intent. A URL that
                    // is missing or cannot be opened only leads to a logged failure.
                    String url = IT.getJsonString(jsonStr, "url", "");
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        MSDKLog.e("", "open browser failed: " + e.getMessage());
                    }
                    break;
                }
                case 106:
                case 112:{
                    // 106 and 112 forward the JSON text unchanged. Both keep their own type
                    // number.
                    String msdkJsonData = null != bundle ? bundle.getString("jsonData") : "" ;
                    sendMessageToGame(msg.what, msdkJsonData);
                    break;
                }
                case 107:{
                    // 107 passes the screenOrientation int directly to setRequestedOrientation,
                    // with 0 when it is missing.
                    int screenOrientation = 0;
                    if (null != bundle ) {
                        screenOrientation = bundle.getInt("screenOrientation", 0);
                    }
                    final int orientation = screenOrientation;
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(orientation);
                        }
                    });
                    break;
                }
                case 108:{
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 108 and 109 check the history on the UI thread before going back or
                            // forward, so a step that is not possible is only logged.
                            if (mWebView.canGoBack()) {
                                MSDKLog.d("", "Webview do go back");
                                mWebView.goBack();
                            } else {
                                MSDKLog.d("", "Webview can't go back");
                            }
                        }
                    });
                    break;
                }
                case 109:{
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView.canGoForward()) {
                                MSDKLog.d("", "Webview do go forward");
                                mWebView.goForward();
                            } else {
                                MSDKLog.d("", "Webview can't go forward");
                            }
                        }
                    });
                    break;
                }
                case 110: {
                    String msdkJsonData = null != bundle ? bundle.getString("jsonData") : "" ;
                    try {
                        JSONObject jsonObject = new JSONObject(msdkJsonData);
                        MSDKLog.d("","sendGetPhoneNumberRequest");
                        String urlStr = jsonObject.optString("open_url", "");
                        // 110 reads the same fields as the page's sendGetPhoneNumberRequest
                        // prompt. A parse failure still starts a request, with an empty URL and
                        // zeros.
                        int port = jsonObject.optInt("port", 0);
                        int carrier = jsonObject.optInt("carrier", 0);
                        int provider = jsonObject.optInt("Provider", 0);
                        sendGetPhoneNumberRequest(urlStr, port, carrier, provider);
                    }
                    catch (Exception ex) {
                        MSDKLog.e("","SendGetPhoneNumberRequest failed: " + ex.getMessage());
                        sendGetPhoneNumberRequest("", 0, 0, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    class CustomWebChromeClient extends WebChromeClient {
        public CustomWebChromeClient() {
            super();
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // The title is stored in mTitleStr, but the title bar text is set from the page
            // callbacks in initWebView.
            mTitleStr = s;
        }

        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return super.onJsAlert(webView, s, s1, jsResult);
        }

        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            // A progress of 100 refreshes the history buttons and swaps stop for refresh, even
            // before onPageFinished arrives.
            if (i >= 100) {
                checkBackForwardBtnState();
                refreshUIAfterStop();
            }
        }

        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult jsPromptResult) {
            // Any prompt from the page cancels the loading view, including prompts meant for the
            // default dialog.
            LoadingView.cancel();
            MSDKLog.d("", "onJsPrompt: " + message);

            // Only prompts that JsProcessor accepts are handled here. Any other prompt falls
            // through to the default WebChromeClient handling.
            if (JsProcessor.getInstance().canResolved(message)) {
                JSONObject object;
                try {
                    object = new JSONObject(message);
                    MSDKLog.d("", "MsdkMethod:" + object.has(MSDKMETHOD));
                    String result = "";
                    //生成base64图片
                    if (object.has(MSDKMETHOD) && object.getString(MSDKMETHOD).equalsIgnoreCase(GAMELINE_METHOD)) {
                        // Only the gameline and isAppInstalled methods produce a result string.
                        // Every other branch leaves it empty, so the prompt is confirmed without a
                        // value.
                        result = getGameLinePicture();
                    }
                    else if (object.has(MSDKMETHOD) && "isAppInstalled".equalsIgnoreCase(object.getString(MSDKMETHOD))) {
                        result = String.valueOf(JsProcessor.isAppInstall(WebViewActivity.this, message));
                    }
                    else if (object.has(MSDKMETHOD) && "sendGetPhoneNumberRequest".equalsIgnoreCase(object.getString(MSDKMETHOD))) {
                        MSDKLog.d("","sendGetPhoneNumberRequest");
                        String open_url = object.optString("open_url", "");
                        int port1 = object.optInt("port", 0);
                        int carrier = object.optInt("carrier", 0);
                        int Provider = object.optInt("Provider", 0);
                        sendGetPhoneNumberRequest(open_url, port1, carrier, Provider);
                    }
                    else if (object.has(MSDKMETHOD) && "accountTicket".equalsIgnoreCase(object.getString(MSDKMETHOD))) {
                        // accountTicket sends the whole prompt JSON to the game as message 111.
                        sendMessageToGame(111, object.toString());
                    }
                    else if (object.has(MSDKMETHOD) && "closeLoadingView".equalsIgnoreCase(object.getString(MSDKMETHOD))) {
                        LoadingView.cancel();
                    }
                    else {
                        JsProcessor.getInstance().parseMessage(message);
                    }

                    if (result.isEmpty()) {
                        // 其他方法需要直接清空弹窗
                        jsPromptResult.confirm();
                    }else {
                        jsPromptResult.confirm(result);
                    }

                } catch (Exception ex) {
                    MSDKLog.e("", "parse jsonMessage error : " + ex.getMessage());
                    // A parse or handling error cancels the prompt but still returns true, so the
                    // default dialog is never shown.
                    jsPromptResult.cancel();
                }
                return true;
            }

            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFiles, FileChooserParams fileChooserParams) {
            MSDKLog.d("", "onShowFileChooser");
            // A still-pending earlier callback is answered with null first, so the page is never
            // left waiting on a request that was replaced.
            if (WebViewActivity.this.uploadFileArray != null) {
                WebViewActivity.this.uploadFileArray.onReceiveValue(null);
            }

            WebViewActivity.this.uploadFileArray = uploadFiles;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            try {
                // Request code 1 sends the result to onActivityResult. If no chooser can open, the
                // callback stays pending until the next chooser request replaces it.
                WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, WebViewActivity.this.getResources().getString(WebViewResID.str_upload_file_title)), 1);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }

            // Returning true tells the WebView that this client owns the callback.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            MSDKLog.d("", "openFileChooser " + acceptType + " " + capture);
            // Handles file uploads that give a single-Uri callback, pending in uploadFile, and
            // replaces a pending one in the same way as onShowFileChooser.
            if (WebViewActivity.this.uploadFile != null) {
                WebViewActivity.this.uploadFile.onReceiveValue(null);
            }

            WebViewActivity.this.uploadFile = uploadFile;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            try {
                WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, WebViewActivity.this.getResources().getString(WebViewResID.str_upload_file_title)), 1);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            MSDKLog.d("", "onShowCustomView");
            // A second show request while a custom view is up closes the current one instead of
            // stacking another view.
            if (null != WebViewActivity.this.mCustomView) {
                this.onHideCustomView();
            } else {
                WebViewActivity.this.mCustomView = view;
                // The current UI flags and orientation are saved before they change, so
                // onHideCustomView can restore them exactly.
                WebViewActivity.this.mOriginalSystemUiVisibility = WebViewActivity.this.getWindow().getDecorView().getSystemUiVisibility();
                WebViewActivity.this.mOriginalOrientation = WebViewActivity.this.getRequestedOrientation();
                view.setBackgroundColor(-16777216);
                WebViewActivity.this.mCustomViewCallback = customViewCallback;
                ((ViewGroup) WebViewActivity.this.getWindow().getDecorView()).addView(WebViewActivity.this.mCustomView, new ViewGroup.LayoutParams(-1, -1));
                WebViewActivity.this.getWindow().getDecorView().setSystemUiVisibility(3846);
            }
        }

        /**
         * Expects a custom view and its callback to be present. The back button reaches this
         * method only when mCustomView is set.
         */
        public void onHideCustomView() {
            MSDKLog.d("", "onHideCustomView");
            ((ViewGroup) WebViewActivity.this.getWindow().getDecorView()).removeView(WebViewActivity.this.mCustomView);
            WebViewActivity.this.mCustomView = null;
            WebViewActivity.this.getWindow().getDecorView().setSystemUiVisibility(WebViewActivity.this.mOriginalSystemUiVisibility);
            WebViewActivity.this.setRequestedOrientation(WebViewActivity.this.mOriginalOrientation);
            WebViewActivity.this.mCustomViewCallback.onCustomViewHidden();
            WebViewActivity.this.mCustomViewCallback = null;
        }

        // 允许H5调用getUserMedia（经用户确认）
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // Nothing is granted until the user answers. Confirming grants exactly the listed
            // resources, and cancelling or dismissing denies them.
            final String[] resources = request.getResources();
            String origin = request.getOrigin() != null ? request.getOrigin().toString() : "";
            int strResId = ResourceUtil.getStringId(WebViewActivity.this, "msdk_webview_sure");
            // Button labels come from string resources found by name, with English fallbacks when
            // a resource is missing.
            String sure = strResId != 0 ? getString(strResId) : "Sure";
            strResId = ResourceUtil.getStringId(WebViewActivity.this, "msdk_webview_cancel");
            String cancel = strResId != 0 ? getString(strResId) : "Cancel";

            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            builder.setMessage(origin + "\n" + TextUtils.join("\n", resources));
            builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.grant(resources);
                }
            });
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.deny();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    request.deny();
                }
            });
            builder.create().show();
        }
    }

    static class ColorEvaluator implements TypeEvaluator<Integer> {
        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int startInt = (int) startValue;
            // Alpha uses an unsigned shift, because a signed shift of 0xFF000000 would give -1
            // instead of 255.
            int startA = (startInt & 0xFF000000) >>> 24;
            int startR = (startInt & 0x00FF0000) >> 16;
            int startG = (startInt & 0x0000FF00) >> 8;
            int startB = (startInt & 0x000000FF);

            int endInt = (int) endValue;
            int endA = (endInt & 0xFF000000) >>> 24;
            int endR = (endInt & 0x00FF0000) >> 16;
            int endG = (endInt & 0x0000FF00) >> 8;
            int endB = (endInt & 0x000000FF);

            // Blends each channel on its own and packs them back together. For example, 0xFF000000
            // to 0x80FFFFFF at 0.5 gives alpha 255 - 127 * 0.5 = 191, and 127 for each colour
            // channel, which is 0xBF7F7F7F.
            return (getCurrentColor(startA, endA, fraction) << 24) |
                    (getCurrentColor(startR, endR, fraction) << 16) |
                    (getCurrentColor(startG, endG, fraction) << 8) |
                    getCurrentColor(startB, endB, fraction);
        }

        private int getCurrentColor(int beginValue, int endValue, float fraction) {
            // Both branches give start + (end - start) * fraction, truncated toward zero.
            if (beginValue < endValue) {
                return (int) (beginValue + (endValue - beginValue) * fraction);
            } else {
                return (int) (beginValue - (beginValue - endValue) * fraction);
            }
        }
    }

    private void sendGetPhoneNumberRequest(final String urlStr, final int port, final int carrier, final int provider) {
        MSDKLog.d("", "Send get phone number request urlStr:" + urlStr + ", port:" + port + ", carrier:" + carrier + ", provider:" + provider);
        try {
            // Asks for a cellular network with internet access, so the request goes over mobile
            // data even when Wi-Fi is connected.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest request = builder.build();
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // The network is passed to Http.doGet so the request uses it. The callback is
                    // unregistered after the first response, so only one onAvailable is acted on.
                    String result = Http.doGet(urlStr, network);
                    ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(this);
                    MSDKLog.d("", "Get result:" + result);
                    if (IT.isEmpty(result)) {
                        getPhoneNumberRequestResultCallbackToH5(-2, "Response empty!", carrier, provider);
                    } else if (needToRedirect(result)) {
                        MSDKLog.d("", "Need to redirect");
                        String redirectUrl = getRedirectUrl(result);
                        MSDKLog.d("", "Resend request to redirect url:" + redirectUrl);
                        sendGetPhoneNumberRequest(redirectUrl, 0, carrier, provider);
                    } else {
                        getPhoneNumberRequestResultCallbackToH5(0, result, carrier, provider);
                    }
                }
            };
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or registering the request reports flag -3 to the page. An
            // empty response reports -2, and success reports 0.
            getPhoneNumberRequestResultCallbackToH5(-3, "Request Exception", carrier, provider);
        }

    }

    private boolean needToRedirect(String result) {
        // Looks only at the first CRLF-separated line. For example, "HTTP/1.1 302 Found" returns
        // true, but a 302 anywhere in a later line does not.
        String[] resultArray = result.split("\r\n");
        if (resultArray.length > 0) {
            String statusCodeString = resultArray[0];
            if (statusCodeString.startsWith("HTTP") || statusCodeString.startsWith("http")) {
                if (statusCodeString.contains("302")) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getRedirectUrl(String result) {
        String redirectUrl = "";
        String[] resultArray = result.split("\r\n");
        for (String s : resultArray) {
            // The first line containing "Location:" wins. All spaces are removed before the value
            // is cut 9 characters after the label. For example, "Location: /auth?id=7" gives
            // "/auth?id=7".
            if (s.contains("Location:")) {
                String locationString = s;
                locationString = locationString.replaceAll("\r", "");
                locationString = locationString.replaceAll("\n", "");
                locationString = locationString.replaceAll(" ", "");
                int index = locationString.indexOf("Location:") + 9;
                redirectUrl = locationString.substring(index);
                break;
            }
        }
        MSDKLog.d("", "Got redirect url:" + redirectUrl);
        return redirectUrl;
    }

    private void getPhoneNumberRequestResultCallbackToH5(final int flag, final String data, final int carrier, final int Provider) {
        // Network callbacks arrive off the main thread, so the result is posted to the main looper
        // before calling evaluateJavascript.
        Handler mainLoop = new Handler(Looper.getMainLooper());
        mainLoop.post(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                String resultStr = "";
                try {
                    jsonObject.put(MSDKMETHOD, "sendGetPhoneNumberRequestResult");
                    jsonObject.put("flag", flag);
                    jsonObject.put("carrier", carrier);
                    jsonObject.put("Provider", Provider);
                    // With flag 0 the data must be JSON text and is nested as an object. If it is
                    // not JSON, resultStr stays empty and the page receives
                    // msdkNativeCallback("").
                    if (flag == 0) {
                        jsonObject.put("data", new JSONObject(data));
                    } else {
                        jsonObject.put("data", data);
                    }
                    resultStr = jsonObject.toString();
                    MSDKLog.d("", "resultStr:" + resultStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MSDKLog.d("", "Result back to H5:" + resultStr);
                if (mWebView != null) {
                    // JSONObject.quote turns the result into a quoted, escaped JavaScript string
                    // literal.
                    mWebView.evaluateJavascript("msdkNativeCallback(" + JSONObject.quote(resultStr) + ")", null);
                    MSDKLog.d("", "Result back to H5 done");
                }
            }
        });
    }

    private String getGameLinePicture() {
        // The file's full contents are read by sizing the buffer with available(). A missing file
        // returns an empty string, so the prompt is confirmed with no value.
        String filePath = fileUtils.filePathForMSDK(true);
        File dir = new File(filePath);
        File file = new File(dir, "gameline.jpg");
        String base64 = "";
        if (file.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(file);
                int available = inputStream.available();
                byte[] bytes = new byte[available];
                inputStream.read(bytes);
                inputStream.close();
                // Base64.DEFAULT adds a line break every 76 output characters.
                base64 = Base64.encodeToString(bytes,Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    private void deleteGamelinePicture() {
        String filePath = fileUtils.filePathForMSDK(true);
        File dir = new File(filePath);
        File file = new File(dir, "gameline.jpg");
        if(file.exists()) {
            file.delete();
        }
    }

    private void savePhotoFromUrl(final String toSaveUrlStr) {
        MSDKLog.d("", "Save photo from urlStr:" + toSaveUrlStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int strResId = ResourceUtil.getStringId(this,"msdk_webview_save_photo");
        String save_photo = strResId != 0 ? getString(strResId) : "Save Photo";
        strResId = ResourceUtil.getStringId(this,"msdk_webview_sure");
        String sure = strResId != 0 ? getString(strResId) : "Sure";
        strResId = ResourceUtil.getStringId(this,"msdk_webview_cancel");
        String cancel = strResId != 0 ? getString(strResId) : "Cancel";

        builder.setMessage(save_photo);
        builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MSDKLog.d("", "Positive button clicked, start to save photo");
                // The dialog opens on the UI thread, and the download and save run on a new
                // thread.
                Thread saveThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap photoBitmap = downloadPhotoFromUrl(toSaveUrlStr);
                        if (photoBitmap != null) {
                            String saveFileName;
                            // Data URIs get a generated name made of the 32 hex characters of a
                            // UUID plus a yyyyMMddHHmmss timestamp. Other URLs use the text after
                            // the last slash.
                            if (toSaveUrlStr.startsWith("data:image") && toSaveUrlStr.contains(",")) {
                                Date current = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                saveFileName = UUID.randomUUID().toString().replace("-", "") +
                                        sdf.format(current);
                            } else {
                                String[] urlSplitStr = toSaveUrlStr.split("/");
                                saveFileName = urlSplitStr[urlSplitStr.length - 1];
                            }
                            // The extension check is case sensitive. For example, "cat.png" stays
                            // as it is, while "cat.webp" and "CAT.JPG" both get ".jpeg" added.
                            if (!saveFileName.endsWith(".jpg")
                                    && !saveFileName.endsWith(".jpeg")
                                    && !saveFileName.endsWith(".png")
                            ) {
                                saveFileName += ".jpeg";
                            }
                            saveToAlbum(saveFileName, photoBitmap);
                        } else {
                            MSDKLog.e("", "Photo bitmap is null");
                        }
                    }
                });
                saveThread.start();
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MSDKLog.d("", "Negative button clicked, cancel save");
            }
        });
        builder.create().show();
    }

    private Bitmap downloadPhotoFromUrl(final String photoUrlStr) {
        MSDKLog.d("", "Download photo from url:" + photoUrlStr);
        Bitmap bitmap = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            if (photoUrlStr.startsWith("data:image") && photoUrlStr.contains(",")) {
                // The payload is the text after the comma that ends the data URI header. For
                // example, "data:image/png;base64,AAAA" decodes "AAAA".
                String photoCode = photoUrlStr.split(",")[1];
                byte[] photoBytes = Base64.decode(photoCode, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            } else {
                URL url = new URL(photoUrlStr);
                URLConnection connection = url.openConnection();
                // Non-HTTP URLs fail this cast, and the exception is caught, so the method returns
                // null.
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                int length = httpConnection.getContentLength();
                connection.connect();
                is = connection.getInputStream();
                // content length is -1 when the server does not send one
                bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
                bitmap = BitmapFactory.decodeStream(bis);
            }
            MSDKLog.d("", "Download photo success");
        } catch (Exception e) {
            e.printStackTrace();
            MSDKLog.e("", "Download photo failed! url:" + photoUrlStr);
        } finally {
            try {
                // Both the buffered and the raw stream are closed, and a failure in closing is
                // only printed.
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void saveToAlbum(final String fileName, Bitmap photoBitmap) {
        MSDKLog.d("", "Save photo:" + fileName);
        // From API 29 onward the image goes through MediaStore. Older versions write to a folder
        // named after the package in external storage.
        if (Build.VERSION.SDK_INT > 28) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DESCRIPTION, fileName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The bitmap is always written as JPEG at quality 100 whatever the file name says. The
            // title gets another ".jpeg", so "cat.png" becomes "cat.png.jpeg".
            values.put(MediaStore.Images.Media.TITLE, fileName + ".jpeg");
            Uri insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uri = getContentResolver().insert(insertUri, values);
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(uri);
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                MSDKLog.d("", "Save photo success");
            } catch (IOException e) {
                e.printStackTrace();
                MSDKLog.e("", "Save photo failed! fileName:" + fileName);
            } finally {
                if (null != outputStream) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The scanner broadcast is sent with the new MediaStore URI whether or not the write
            // succeeded.
            android.content.Intent intent = new android.content.Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            this.sendBroadcast(intent);
        } else {
            String customPkgName;
            try {
                String pkgName = this.getPackageName();
                PackageInfo info = this.getPackageManager().getPackageInfo(pkgName, 0);
                // This gives back the same package name that getPackageName returned. "MSDK" is
                // used only if the lookup throws.
                customPkgName = info.packageName;
            } catch (Exception e) {
                MSDKLog.e("", e.getMessage());
                customPkgName = "MSDK";
            }
            File fileDir = new File(Environment.getExternalStorageDirectory(), customPkgName);
            if (!fileDir.exists()) {
                // Only one directory level is created, directly under the external storage root.
                fileDir.mkdir();
            }
            File saveFle = new File(fileDir, fileName);
            MSDKLog.d("", "Save photo to path:" + Uri.fromFile(saveFle).getPath());
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(saveFle);
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                MSDKLog.d("", "Save photo success");
                // The scanner broadcast for the legacy path is sent only after a successful write.
                onSaveSuccess(saveFle);
            } catch (IOException e) {
                e.printStackTrace();
                MSDKLog.e("", "Save photo failed! fileName:" + fileName);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void onSaveSuccess(final File saveFile) {
        // Called from the save thread, this posts the media scan broadcast to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(saveFile));
                sendBroadcast(intent);
                MSDKLog.d("", "Send broadcast done");
            }
        });
    }
}
