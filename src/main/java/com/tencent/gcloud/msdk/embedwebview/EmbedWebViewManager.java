/*
 * Keeps one embedded ToolBarWebView on top of the platform's current activity and routes requests
 * from the game into it and events from it back to the game. openUrl rebuilds the view, its
 * EmbedJsProcessor bridge and an EmbedToolBarListener whenever the platform activity has changed.
 * It then shows the view on the UI thread, either in a dialog or in the activity, and loads the
 * URL. EmbedToolBarListener sends close, progress and share events to the observer id read from
 * the request. Its onClose resets all shared fields, so the next openUrl builds a fresh view.
 */
package com.tencent.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.core.webview.WebViewInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.view.ToolBarWebView;
import com.tencent.gcloud.msdk.view.ToolBarWebViewSetting;
import com.tencent.gcloud.msdk.webview.ShareManager;
import com.tencent.gcloud.msdk.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebViewManager implements WebViewInterface {
	/**
	 * Stays -1 until openUrl reads it from the request's extra JSON; every callback and IPC
	 * message to the game carries it.
	 */
	private int mObserverId = -1;
	public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";
	public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";
	public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";
	public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";
	public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";
	private ToolBarWebView toolBarWebView = null;
	/**
	 * Held weakly so the manager does not keep the activity alive; openUrl compares it with the
	 * platform activity to decide whether to rebuild.
	 */
	private WeakReference<Activity> currentActivity;
	private EmbedJsProcessor mJsBridge = null;
	/**
	 * Path of the last background image that was actually applied, so a repeated openUrl with the
	 * same path skips the query; cleared in onClose.
	 */
	private String backgroundImagePath;
	private static volatile EmbedWebViewManager instance = null;


	/**
	 * Double-checked locking; the volatile field makes sure other threads see a fully built
	 * instance.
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

	private EmbedWebViewManager() {
	}

	/**
	 * Lifecycle calls forwarded from the host; each one does nothing while no view exists.
	 */
	public void onPause() {
		if (toolBarWebView != null)
			toolBarWebView.onPause();
	}

	public void onResume() {
		if (toolBarWebView != null)
			toolBarWebView.onResume();

		if (mJsBridge != null) {
			mJsBridge.onResume();
		}
	}

	public void onStop() {
		if(mJsBridge != null){
            mJsBridge.onStop();
        }
	}

	public void onDestroy() {
		if (toolBarWebView != null)
			toolBarWebView.close();
	}

	public void onActivityResult(int i, int i1, Intent intent) {
		if (toolBarWebView != null)
			toolBarWebView.onActivityResult(i, i1, intent);
	}

	@Override
	public void openUrl(final MSDKWebViewReqInfo wbInfo, String openFrom, int observerId) {
		MSDKLog.d("[ " + openFrom + " ]" + " open url start, with observerId" + observerId);
		// A null request or an empty URL aborts before any state is touched.
		if (wbInfo == null || IT.isEmpty(wbInfo.url)) {
			MSDKLog.e("url can not be null");
			return;
		}

		if (MSDKPlatform.getActivity() == null) {
			MSDKLog.e("activity can not be null");
			return;
		}

		mObserverId = IT.getJsonInt(wbInfo.extraJson, "MSDK_KEY_OBSERVER_ID");

		// A view is built only when there is no live remembered activity or the platform activity
		// differs from it. Otherwise the existing view and bridge are reused, so share channels,
		// X5 and bar settings in extraJson take effect only on a rebuild.
		if (currentActivity == null || currentActivity.get() == null || currentActivity.get() != MSDKPlatform.getActivity()){
			if (MSDKPlatform.getActivity() != null) {
				// Posts the old view's close to the old activity's UI thread before toolBarWebView
				// is replaced.
				close();
				toolBarWebView = new ToolBarWebView(
						MSDKPlatform.getActivity(),
						ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson),
						ToolBarWebViewSetting.isX5Enable(wbInfo.extraJson),
						ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson),
						ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
						ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson));
				toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));

				mJsBridge = new EmbedJsProcessor(toolBarWebView);

				// The listener records toolBarWebView as its owner when it is constructed, so it
				// must be created after the assignment above.
				toolBarWebView.setToolBarListener(new EmbedToolBarListener());
				currentActivity = new WeakReference<Activity>(MSDKPlatform.getActivity());
			}
		}

		if (currentActivity != null && currentActivity.get() != null){
			MSDKLog.d("start " + currentActivity.get());
			// View calls must run on the UI thread; the null check inside covers an onClose that
			// ran between posting and running.
			currentActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (toolBarWebView == null) {
						return;
					}

					if (IT.getJsonBoolean(wbInfo.extraJson, EmbedWebViewManager.KEY_WEBVIEW_WITH_DIALOG)) {
						MSDKLog.d("open with dialog");
						boolean canBackPressed = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
						boolean isFullScreen = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson);
						// The request flag can only force fullscreen on. For example, extraJson
						// false with wbInfo.isFullScreen true still gives a fullscreen dialog.
						if(wbInfo.isFullScreen)
						{
							isFullScreen = true;
						}
						toolBarWebView.showWithDialog(canBackPressed, isFullScreen);
					} else {
						MSDKLog.d("open in activity");
						toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
					}

					toolBarWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, EmbedWebViewManager.KEY_WEBVIEW_BACKGROUND_COLOR));
					toolBarWebView.loadUrl(wbInfo.url);
				}
			});
		}

		// Runs on the caller's thread right after posting, so the image may arrive before or after
		// the view is shown.
		String imagePath = IT.getJsonString(wbInfo.extraJson, EmbedWebViewManager.KEY_WEBVIEW_BACKGROUND_PATH);
		setWebViewBackground(imagePath);
	}

	private void setWebViewBackground(final String imagePath) {
		MSDKLog.d("setWebViewBackground：" + imagePath);
		// backgroundImagePath is set only after a successful apply on the UI thread, so two quick
		// calls with the same new path can both query.
		if (IT.isEmpty(imagePath) || imagePath.equals(backgroundImagePath)) {
			return;
		}

		IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
			@Override
			public void onNotify(HashMap<String, Bitmap> bitmapHashMap) {
				if(IT.isEmpty(bitmapHashMap)) {
					MSDKLog.e("query bitmap return null, return");
					return;
				}
				final Bitmap bitmap = bitmapHashMap.get(imagePath);
				final Activity activity = MSDKPlatform.getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// the web view may have been closed while the bitmap was loading
						if (toolBarWebView == null) {
							return;
						}
						toolBarWebView.setWebViewBackground(bitmap);
						backgroundImagePath = imagePath;
					}
				});
			}

			@Override
			public void onResult(MSDKRet msdkRet) {
				// A failure is only logged and leaves backgroundImagePath unchanged, so a later
				// call with the same path tries again.
				MSDKLog.e("query bitmap failed");
			}
		}, imagePath);
	}


	@Override
	public void callJS(final String jsonJsPara) {
		MSDKLog.d("call js:" + jsonJsPara);
		// Messages are dropped when there is no live activity or view.
		if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
			MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
			return;
		}
		currentActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again because onClose may null the bridge after the message was posted.
				if(mJsBridge == null){
					MSDKLog.e("EmbedWebView is destroyed:" + jsonJsPara);
					return;
				}
				mJsBridge.sendToJs(jsonJsPara);
			}
		});
	}


	@Override
	public void onShareCallback(String jsonShareCallback) {
		MSDKLog.d("onShareCallback:" + jsonShareCallback);
		if (currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
			return;
		}
		// If parsing fails, ret stays null and no toast is shown.
		MSDKRet ret = null;
		try {
			ret = new MSDKRet(jsonShareCallback);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		if(ret == null) {
			return;
		}
		final int retCode = ret.retCode;
		// Read again because the weak reference may have been cleared since the check above.
		final Activity activity = currentActivity.get();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShareManager.showToast(activity.getApplicationContext(), retCode);
			}
		});
	}


	@Override
	public void close() {
		MSDKLog.d("close web view");
		if (currentActivity == null || currentActivity.get() == null) {
			MSDKLog.e("EmbedWebView is already destroyed");
			return;
		}
		// Captures the current view so the runnable closes that one even if openUrl replaces
		// toolBarWebView first. The fields themselves are reset only in
		// EmbedToolBarListener.onClose.
		final ToolBarWebView viewToClose = toolBarWebView;
		currentActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (viewToClose == null) {
					return;
				}
				viewToClose.close();
			}
		});
	}

	/**
	 * Starts WebViewIPCActivity with the message type, the JSON payload and the current observer
	 * id; the sequence id is left empty.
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
	 * Hands JS data straight to the observer on the caller's thread, with fixed message type 101
	 * and method id 413.
	 */
	public void sendJsToGame(String jsonData) {
		MSDKLog.d("sendJsToGame:" + jsonData);
		MSDKWebViewRet msdkWebViewRet = new MSDKWebViewRet();
		msdkWebViewRet.msgType = 101;
		msdkWebViewRet.msgJsonData = jsonData;
		msdkWebViewRet.retCode = 0;
		msdkWebViewRet.retMsg = "js call webview nativie";
		msdkWebViewRet.methodNameID = 413;
		IT.onPluginRetCallback(mObserverId, msdkWebViewRet, "");
	}

	class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {
		/**
		 * The view that was current when this listener was made; onClose uses it to tell stale
		 * events from current ones.
		 */
		private final ToolBarWebView owner = toolBarWebView;

		@Override
		public void onClose() {
			MSDKLog.d("event from embed tool bar, onClose");
			MSDKWebViewRet msdkWebViewRet = new MSDKWebViewRet();
			msdkWebViewRet.msgType = 100;
			msdkWebViewRet.retCode = 0;
			msdkWebViewRet.retMsg = "close webview";
			msdkWebViewRet.methodNameID = 411;
			IT.onPluginRetCallback(mObserverId, msdkWebViewRet, "");

			// State is cleared only if the closing view is still the current one. A listener for a
			// view replaced by openUrl leaves the new view, bridge and activity alone.
			if (owner == toolBarWebView) {
				toolBarWebView = null;
				mJsBridge = null;
	            if (currentActivity != null) {
		            currentActivity.clear();
	            }
	            currentActivity = null;
	            backgroundImagePath = null;
	            // Asks for a collection after the view, bridge and activity references are
	            // dropped.
	            System.gc();
			}
		}

		@Override
		public void onProgress(int progress) {
			// Progress that arrives after close is ignored; the reported URL is read from the
			// current view.
			if (toolBarWebView == null) {
				MSDKLog.e("event from embed tool bar, but tool bar WebView is closed!");
				return;
			}
			MSDKLog.d("event from embed tool bar, onProgress:" + progress);
			MSDKWebViewRet msdkWebViewRet = new MSDKWebViewRet();
			msdkWebViewRet.msgType = 111;
			msdkWebViewRet.embedProgress = progress;
			msdkWebViewRet.embedUrl = toolBarWebView.getUrl();
			msdkWebViewRet.retCode = 0;
			msdkWebViewRet.retMsg = "webview progress";
			msdkWebViewRet.methodNameID = 415;
			IT.onPluginRetCallback(mObserverId, msdkWebViewRet, "");
		}

		@Override
		public boolean onJsPrompt(String message) {
			MSDKLog.d("event from embed tool bar, onJsPrompt:" + message);
			if(mJsBridge == null){
				return false;
			}
			// Returns the bridge's answer, or false once the bridge is gone.
			return mJsBridge.processJsMessage(message);
		}

		@Override
		public void onShare(String channel) {
			MSDKLog.d("event from embed tool bar, onShare:" + channel);
			if (toolBarWebView == null) {
				MSDKLog.d("event from embed tool bar, share failed");
				return;
			}

			// Mapping takes two steps: the channel name becomes a code, then the code becomes a
			// message type and a target channel. For example, "Moment" becomes 4, which gives
			// channel "WeChat" with msgType 102, and "Qzone" becomes 2, which gives "QQ" with 102.
			// An unknown name stays -1, falls to msgType 0 and is logged as a data error.
			int _channel = -1;
			switch (channel) {
				case "WeChat":{
					_channel = 3;
					break;
				}
				case "Moment":{
					_channel = 4;
					break;
				}
				case "QQ":{
					_channel = 1;
					break;
				}
				case "Qzone":{
					_channel = 2;
					break;
				}
				case "Facebook":{
					_channel = 5;
					break;
				}
				case "Browser":{
					_channel = 0;
					break;
				}
			}
			int msgType = 0;
			switch (_channel) {
				// Browser sharing opens the page URL directly and sends nothing to the game.
				case 0: {
					ShareManager.shareToBrowser(MSDKPlatform.getActivity(),
							toolBarWebView.getUrl());
					return;
				}
				//微信好友参数不同
				case 3:
					msgType = 103;
					channel = "WeChat";
					break;
				//微信朋友圈参数不同
				case 4:
					channel = "WeChat";
					msgType = 102;
					break;
				case 1:
					msgType = 103;
					channel = "QQ";
					break;
				case 2: {
					channel = "QQ";
					msgType = 102;
					break;
				}// qq空间参数不同
				case 5:
					msgType = 102;
					channel = "Facebook";
					break;
				default:
					msgType = 0;
					break;
			}

			if (msgType != 0 && IT.isNonEmpty(channel)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("channel", channel);
					jsonObject.put("title", toolBarWebView.getTitle());
					String link = toolBarWebView.getUrl();
					// Local file links are refused before any message is built.
					if(link != null && link.startsWith("file://")){
						MSDKLog.e("not allow to share illegal URL begins with \"file://\"");
						return;
					}
					jsonObject.put("link", link);
					jsonObject.put("type", 10001);
					jsonObject.put("thumbPath", toolBarWebView.getWebViewImagePath());
					jsonObject.put("isToastShow", true);
					jsonObject.put("from_key", 2);

					// The share request reaches the game through the IPC activity, not through the
					// observer callback.
					sendMessageToGame(msgType, jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MSDKLog.d("handleShareEvent data error");
			}
		}
	}
}
