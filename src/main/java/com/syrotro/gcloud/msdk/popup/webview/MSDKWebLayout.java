/*
 * Hosts a WebView inside an inflated popup layout and relays what the page and the buttons report
 * to an IMSDKJSCall callback. Each of the four load methods stores its source and a LoadType, then
 * calls load(), which picks the source by that type. The refresh button calls load() again with
 * the same stored source after a main-frame or SSL error has blanked the page. The page reports
 * back in two ways: JSON strings passed through JavaScript prompt, and bridge methods that wrap
 * their argument as action/msg JSON. The dialog's lifecycle calls pause and resume the WebView,
 * and onDestroy tears it down and leaves webView null.
 */
package com.syrotro.gcloud.msdk.popup.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;
import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.CommonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import java.io.File;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKWebLayout implements IMSDKDialogLayout {
	private static final String TAG = "MSDKWebDialog";

	private View contentView;
	private WebView webView;
	/**
	 * Receives every action from the page and the buttons. Each load method replaces it, and every
	 * handler checks it for null, so clicks before any load do nothing.
	 */
	private IMSDKJSCall msdkJsCall;
	private ImageView closeTv;
	private ImageView backTv;
	private ImageView refreshBt;
	private File htmlFile;
	private String htmlContent;
	private String htmlAsset;
	private String htmlUrl;
	/**
	 * Tells load() which of the four source fields to read. Fields of earlier types are not
	 * cleared, so it alone decides which one is used.
	 */
	private LoadType loadType;

	enum LoadType {
		HTML_FILE,
		HTML_CONTENT,
		HTML_ASSET,
		HTML_URL
	}

	public MSDKWebLayout(Activity activity) {
		// Inflated with a null parent, so it has no layout params until the dialog attaches it;
		// removeFromParent detaches it again.
		contentView = activity.getLayoutInflater().inflate(ResUtils.getLayoutId(activity,
				"msdkpopup_dialog_webview_layout"), null);
		// The WebView gets the application context, so activities started through its context need
		// FLAG_ACTIVITY_NEW_TASK, which every intent below sets.
		initWebView(activity.getApplicationContext());
        RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(ResUtils.getId(activity, 
        		"msdkpopup_webview_dialog_container"));
        rl_content.addView(webView, 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

		closeTv = (ImageView) contentView.findViewById(ResUtils.getId(activity,
				"msdkpopup_webview_dialog_close"));
		closeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (msdkJsCall != null) {
					msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.SKIP, "");
				}
			}
		});

		backTv = (ImageView) contentView.findViewById(ResUtils.getId(activity, 
				"msdkpopup_webview_dialog_back"));
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (msdkJsCall != null) {
					msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.CANCEL, "");
				}
			}
		});

		refreshBt = (ImageView) contentView.findViewById(ResUtils.getId(activity, 
				"msdkpopup_webview_dialog_refresh"));
		refreshBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides itself before reloading; if the reload fails again, dealWithWebError shows
				// it once more.
				refreshBt.setVisibility(View.GONE);
				load();
			}
		});

		// All three buttons start hidden. setWindowType reveals close or back, and refresh appears
		// only after a page error.
		resetButtonsVisibility();
	}

	@Override
	public View getLayout() {
		return this.contentView;
	}

	private void resetButtonsVisibility() {
		closeTv.setVisibility(View.GONE);
		backTv.setVisibility(View.GONE);
		refreshBt.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		if (webView != null) {
			webView.onResume();
			// Re-enables the JavaScript that onPause turned off, so page scripts run only while
			// the dialog is in the foreground.
			webView.getSettings().setJavaScriptEnabled(true);
		}
	}

	@Override
	public void onPause() {
		if (webView != null) {
			webView.onPause();
			webView.getSettings().setJavaScriptEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		destroyWebView();
	}

	@Override
	public void removeFromParent() {
		if (contentView != null) {
			ViewGroup parent = (ViewGroup)contentView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				parent.removeView(contentView);
			}
		}
	}

	public void setWindowType(MSDKPopupConfig.WindowType type) {
		// Hides all three first, so switching type never leaves both close and back visible; any
		// type other than these two shows neither.
		resetButtonsVisibility();
		switch (type) {
		case CAN_SKIP:
			closeTv.setVisibility(View.VISIBLE);
			break;
		case NO_SKIP:
			backTv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void loadUrl(String resPath, IMSDKJSCall call) {
		msdkJsCall = call;
		this.htmlUrl = resPath;
		loadType = LoadType.HTML_URL;
		load();
	}

	public void loadFromAssets(String assertsPath, IMSDKJSCall call) {
		msdkJsCall = call;
		this.htmlAsset = assertsPath;
		loadType = LoadType.HTML_ASSET;
		load();
	}

	public void loadHtml(File file, IMSDKJSCall call) {
		msdkJsCall = call;
		htmlFile = file;
		loadType = LoadType.HTML_FILE;
		load();
	}

	public void loadHtml(String html, IMSDKJSCall call) {
		msdkJsCall = call;
		htmlContent = html;
		loadType = LoadType.HTML_CONTENT;
		load();
	}

	private void load() {
		// Runs on every load, refresh included, so nothing cached from an earlier attempt is
		// reused.
		webView.clearCache(true);
		switch (loadType) {
		case HTML_URL:
			if (!TextUtils.isEmpty(htmlUrl)) {
				webView.loadUrl(htmlUrl);
			}
			break;
		case HTML_ASSET:
			if (!TextUtils.isEmpty(htmlAsset)) {
				webView.loadUrl("file:///android_asset/" + htmlAsset);
			}
			break;
		case HTML_FILE:
			if (null != htmlFile && htmlFile.exists()) {
				webView.loadUrl("file://" + htmlFile.getAbsolutePath());
			}
			break;
		case HTML_CONTENT:
			if (!TextUtils.isEmpty(htmlContent)) {
				// With a null base URL, relative links and resources inside the markup have no
				// base to resolve against.
				webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);				
			}
			break;
		default:
			break;
		}
	}

	private void initWebView(final Context context) {
		webView = new WebView(context);
		initViewSetting();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//如果是打开系统的viewer：比如浏览器或者打开第三方的应用
				if (CommonUtils.isSystemScheme(url)) {
					// Every link click returns true, so the WebView never navigates itself; the
					// URL goes to another app instead. Schemes that CommonUtils treats as system
					// ones open with ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						webView.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						MSDKPopupLog.e(TAG, "shouldOverrideUrlLoading, error: " + e.toString());
					}
				} else {
					//用自定义的uri://形式的连接打开第三方app，比如如果已安装则打开qq,weixin
					try {
						// Any other URL is parsed as an intent: URI. The component and selector
						// are cleared and BROWSABLE is added, so it reaches only activities that
						// accept browsable intents. Parse and launch failures are only logged.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						webView.getContext().startActivity(intent);
					} catch (URISyntaxException e) {
						MSDKPopupLog.e(TAG, "shouldOverrideUrlLoading, error: " + e.toString());
					} catch (ActivityNotFoundException e) {
						MSDKPopupLog.e(TAG, "shouldOverrideUrlLoading, error: " + e.toString());
					}
				}
		    	return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				MSDKPopupLog.e(String.format("onReceivedError, requestUrl = %s, error = [code: %d, desc: %s]"
						, request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString()));
				// Every failed resource is logged, but only a main-frame failure blanks the page,
				// so a broken image leaves the page shown.
				if (request.isForMainFrame()) {
					dealWithWebError(view);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any SSL error is handled like a page failure: the page is blanked and refresh is
				// shown.
				dealWithWebError(view);
			}
		});

		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				if (!TextUtils.isEmpty(message)) {
					try {
						// Expects a message like {"action":"close","msg":"x"}. The action must be
						// a string and is mapped with Action.valueOfString, and a missing msg
						// arrives as "". Non-JSON text is only logged, and the default prompt
						// handling still runs afterwards.
						JSONObject msgBody = new JSONObject(message);
						Object actionObj = msgBody.opt("action");
						if (actionObj != null && actionObj instanceof String
								&& msdkJsCall != null) {
							msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.valueOfString((String)actionObj),
									msgBody.optString("msg"));
						}
					} catch (JSONException e) {
						MSDKPopupLog.e("onJsPrompt, e = " + e.toString());
					}						
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not saved here; the URL is handed to whatever app views it, using
				// the application context captured above.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		// Exposes this object's @JavascriptInterface methods to page scripts under this name;
		// other public methods are not reachable from the page.
		webView.addJavascriptInterface(this, "__wxOpenSdk");
    }

	private void dealWithWebError(WebView view) {
		// Each step has its own try, so a failure in one still lets the blank page load and the
		// refresh button appear.
		try {
			view.stopLoading();
		} catch (Exception e) {
			MSDKPopupLog.e(TAG, e.toString());
		}

		try {
			view.clearView();
		} catch (Exception e) {
			MSDKPopupLog.e(TAG, e.toString());
		}
		view.loadUrl("about:blank");// 避免出现默认的错误界面
		refreshBt.setVisibility(View.VISIBLE);//出现网络错误时，打开刷新按钮
	}

	private void initViewSetting() {
		WebSettings settings = webView.getSettings();

		//设置支持JavaScript
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(true);
		//不使用缓存
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//支持文件读取
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		//允许JS自动打开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		//允许加载图片
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		// Lets an HTTPS page load some insecure subresources, following WebView's compatibility
		// rules, instead of blocking all of them.
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		settings.setSavePassword(false);
		settings.setDefaultFontSize(25);
    }

	private void destroyWebView() {
        if (webView != null) {
            // Swaps in an empty document and clears history before the WebView is detached and
            // destroyed; the field is nulled so onResume and onPause skip it afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

	@JavascriptInterface  
	public void onConfirm(String msgBody) {
		if (msdkJsCall != null) {
			JSONObject data = new JSONObject();
			try {
				data.put("action", "confirm"); 
				data.put("msg", msgBody);
				msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT, data.toString());
			} catch (JSONException e) {
				MSDKPopupLog.e(e.toString());
			}
		}
	}

	@JavascriptInterface  
	public void onReject(String msgBody) {
		if (msdkJsCall != null) {
			JSONObject data = new JSONObject();
			try {
				data.put("action", "reject"); 
				data.put("msg", msgBody);
				msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT, data.toString());
			} catch (JSONException e) {
				MSDKPopupLog.e(e.toString());
			}
		}
	}

	@JavascriptInterface  
	public void onCancel(String msgBody) {
		if (msdkJsCall != null) {
			JSONObject data = new JSONObject();
			try {
				data.put("action", "cancel"); 
				data.put("msg", msgBody);
				msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT, data.toString());
			} catch (JSONException e) {
				MSDKPopupLog.e(e.toString());
			}
		}
	}

	@JavascriptInterface  
	public String onGetWording() {
		// The page gets an empty string from every call.
		return "";
	}
}
