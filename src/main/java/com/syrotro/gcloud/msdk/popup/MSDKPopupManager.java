/*
 * Shows a batch of popup dialogs one after another from a list of configs: a policy page, rich
 * text, local HTML or a remote URL. show first posts a UI-thread task that builds at most one
 * layout of each kind the configs need. It then walks the configs on the calling thread, filtering
 * each through shouldPopup and an optional server condition query, loading and MD5-checking its
 * content, and showing the matching layout in the shared dialog fragment. The calling thread waits
 * on a latch until a layout callback fires. Those callbacks record one-time popups in shared
 * preferences, start a report on COMMIT and set preventShowDialogs on cancel so the remaining
 * configs are skipped; a last UI task dismisses the fragment.
 */
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;
import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.network.bean.ReportDataRet;
import com.syrotro.gcloud.msdk.popup.policy.MSDKPolicyLayout;
import com.syrotro.gcloud.msdk.popup.policy.OnPolicyCallback;
import com.syrotro.gcloud.msdk.popup.richtext.MSDKRichTextLayout;
import com.syrotro.gcloud.msdk.popup.richtext.OnRichTextCallback;
import com.syrotro.gcloud.msdk.popup.utils.CommonUtils;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;
import com.syrotro.gcloud.msdk.popup.utils.Md5;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;
import com.syrotro.gcloud.msdk.popup.utils.UriUtils;
import com.syrotro.gcloud.msdk.popup.webview.IMSDKJSCall;
import com.syrotro.gcloud.msdk.popup.webview.MSDKWebLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class MSDKPopupManager {
	/**
	 * Tag under which the shared dialog fragment is added to the activity's fragment manager.
	 */
	private static final String DIALOG_FRAGMENT_TAG = "msdk_dialog_fragment";
	/**
	 * Drawable resource name resolved through ResUtils for the policy (DEFAULT scene) background.
	 */
	private static final String MSDK_POLICY_DIALOG_BG = "msdk_policy_dialog_bg";
	/**
	 * Fixed ARGB background colour used for every scene other than DEFAULT.
	 */
	private static final String MSDK_POP_DEFAULT_COLOR = "#CCFFFFFF";

	//私有弹窗是否不再继续弹
	private volatile boolean preventShowDialogs = false;

	/**
	 * Application context rather than the activity, used for the one-time-popup preferences in
	 * shouldPopup and handleAction.
	 */
	private final Context applicationContext;

	//记录哪些页面需要使用
	private MSDKRichTextLayout richTextLayout;
	/**
	 * Like richTextLayout, built on the UI thread by show and read by the show*Dialog runnables;
	 * null means no config in the current batch needed a layout of this kind.
	 */
	private MSDKWebLayout webLayout;
	private MSDKPolicyLayout policyLayout;
	
	public MSDKPopupManager(Context context) {
		applicationContext = context.getApplicationContext();
	}
	
	/**
	 * Convenience form that wraps one config in a list, so the single result is the last one and
	 * always reaches the callback.
	 */
	public void show(final Activity activity,
			final MSDKPopupConfig config,
			final IMSDKPopupWindowCallback callback,
			boolean ignoreFrequency) {
		ArrayList<MSDKPopupConfig> configs = new ArrayList<>();
		configs.add(config);
		show(activity, configs, callback, ignoreFrequency);
	}
	
	/**
	 * The calling thread is held for the whole batch, because each dialog blocks on a latch until
	 * the user or page finishes it.
	 */
	public void show(final Activity activity,
			final ArrayList<MSDKPopupConfig> configs,
			final IMSDKPopupWindowCallback callback,
			boolean ignoreFrequency) {
		// Serialises batches on this manager: a second caller waits here until the first batch,
		// including all its blocking dialogs, has finished.
		synchronized (this) {
			// Cleared per batch so a cancel in an earlier batch does not stop this one.
			preventShowDialogs = false;
			// Posted before any show*Dialog runnable, and runOnUiThread keeps that order, so the
			// layout fields are set before they are read.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Dropping the previous batch's layouts keeps views tied to an older activity
					// from being reused.
					richTextLayout = null;
					webLayout = null;
					policyLayout = null;
					//根据配置获取初始化
					for (final MSDKPopupConfig config : configs) {
						MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
						// Repeats the first two checks of shouldPopup, so layouts are built only
						// for configs that could be shown; time and frequency are not checked
						// here, so a layout may exist for a config that is later skipped.
						if (config.isValid() && CommonUtils.checkValidPlatform(config.validPlatform, loginState.channelID)) {
							// The DEFAULT scene always uses the policy layout, whatever its
							// contentType.
							if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) {
								if (policyLayout == null) {
									policyLayout = new MSDKPolicyLayout(activity);
								}
							}else {
								switch (config.contentType) {
								case RICH_TEXT:
									if (richTextLayout == null) {
										richTextLayout = new MSDKRichTextLayout(activity);
									}
									break;
								case HTML:
								// HTML and URL content share one web layout.
								case URL:
									if (webLayout == null) {
										webLayout = new MSDKWebLayout(activity);
									}
									break;
								default:
									break;
								}
							}
						}
					}
				}
				
			});

			int configLen = configs.size();
			for (int i = 0; i < configLen; i++) {
				//要预防私有弹窗手动关闭后不再继续弹出
				if (preventShowDialogs) {
					// Checked before each config; since every show call blocks until its dialog
					// ends, a cancel in dialog i stops configs i+1 onward.
					break;
				}
				final int index = i;
				// Each dialog gets its own wrapper so only the batch's final outcome reaches the
				// caller.
				showDialogAtMainThread(activity, configs.get(i), ignoreFrequency, new IMSDKPopupWindowCallback() {
					@Override
					public void onComplete(Action action, String message) {
						MSDKPopupLog.e(String.format("action = %s, message = %s", action.toString(), message));
						// With three configs, results from index 0 and 1 are swallowed unless a
						// cancel has set preventShowDialogs; the result of index 2 is always
						// forwarded.
						if (index < configLen - 1 && !preventShowDialogs) {
							return;
						}
						if (callback != null) {
							callback.onComplete(action, message);
						}
					}
				});
			}
			
			//关闭弹窗
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Runs after every dialog has returned, closing the shared fragment that was
					// reused for all of them.
					MSDKDialogFragment dialog = MSDKDialogFragment.getInstance();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Returns the popup's HTML only when its MD5 matches config.sig ignoring case; every failure
	 * is logged and returns "", which callers treat as an error.
	 */
	private String getValidDecryptedHtmlContent(Context context, final  MSDKPopupConfig config) {
		// asset的可以直接获取的html
		if (config.isAssetsConfig()) {
			// Asset content is stored in plain text and is read directly.
			byte[] htmlBytes = FileUtils.readAssets(context, config.uri);
			if (htmlBytes != null && htmlBytes.length > 0) {
				// Decoded with the platform default charset before hashing, so the signature must
				// match that encoding.
				String htmlContent = new String(htmlBytes);
				if (!TextUtils.isEmpty(htmlContent) && TextUtils.equals(
						config.sig.toLowerCase(), Md5.md5(htmlContent).toLowerCase())) {
					return htmlContent;
				}
				MSDKPopupLog.e(String.format("assets config is invalid, uri: %s", config.uri));
			}else {
				MSDKPopupLog.e(String.format("assets html content is empty, uri: %s", config.uri));
			}
			return "";
		}

		// 文件内容需要解密的
		File htmlFile = new File(config.getPopupFilePath(context));
		// Non-asset content must already be stored at getPopupFilePath; it is encrypted and
		// decrypted before the signature check.
		if (htmlFile.exists()) {//html文件已下载
			byte[] htmlBytes = FileUtils.read(htmlFile);
			if (htmlBytes != null && htmlBytes.length > 0) {
				String htmlContent = MSDKCryptUtils.decrypt(context, htmlBytes);
				if (!TextUtils.isEmpty(htmlContent) && TextUtils.equals(
						config.sig.toLowerCase(), Md5.md5(htmlContent).toLowerCase())) {
					return htmlContent;
				}
				MSDKPopupLog.e(String.format("html content is invalid, uri: %s", config.uri));
			}else {
				MSDKPopupLog.e(String.format("html content is empty, uri: %s", config.uri));
			}
		}else {
			MSDKPopupLog.e(String.format("no html file, uri: %s", config.uri));
		}
		return "";
	}

	/**
	 * Does nothing if the fragment singleton or the layout is null, so callers waiting on a latch
	 * depend on the dialog actually appearing.
	 */
	private void showDialogFragment(Activity activity, IMSDKDialogLayout layout, MSDKPopupConfig config) {
		MSDKDialogFragment dialog = MSDKDialogFragment.getInstance();
		if (dialog != null && layout != null) {
			// The fragment is shown first and then given the layout, after which its background is
			// set according to the scene.
			dialog.show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
			dialog.loadLayout(layout);

			if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) {
				dialog.setBackgroundRes(MSDKDialogFragment.BG_IMAGE_RES,
						ResUtils.getDrawableId(activity, MSDK_POLICY_DIALOG_BG));
			}else {
				dialog.setBackgroundRes(MSDKDialogFragment.BG_COLOR, Color.parseColor(MSDK_POP_DEFAULT_COLOR));
			}
		}
	}

	/**
	 * Shows the policy page and blocks until the user confirms or cancels; confirm reports SKIP
	 * and cancel reports CANCEL.
	 */
	private void showPolicyDialog(final Activity activity, final MSDKPopupConfig config,
	                              final IMSDKPopupWindowCallback callback) {
		// Content is read and decrypted on the calling thread, before any UI work is posted.
		final String richTextContent = getValidDecryptedHtmlContent(activity, config);
		if (!TextUtils.isEmpty(richTextContent)) {
			// Counted down once by either policy button, releasing the await below.
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (policyLayout != null) {
						policyLayout.setPolicyCallback(new OnPolicyCallback() {
							@Override
							public void onCancel() {
								// Set before the callback so the wrapper in show sees it and
								// forwards this result as final.
								preventShowDialogs = true;
								if (callback != null) {
									callback.onComplete(IMSDKPopupWindowCallback.Action.CANCEL, "");
								}
								countDownLatch.countDown();
							}

							@Override
							public void onConfirm() {
								if (callback != null) {
									callback.onComplete(IMSDKPopupWindowCallback.Action.SKIP, "");
								}
								countDownLatch.countDown();

								// Records the signature whatever the config's frequency, so a
								// confirmed policy is skipped later by ONCE checks; a cancel is
								// not recorded, so the policy is shown again.
								MSDKPopupSpUtils.putString(activity, "MSDKPopupFrequencyOnce", config.sig, "");
							}
						});
						policyLayout.setHTML(richTextContent);
						policyLayout.setButtonStyle(config.nativeStyle);
						showDialogFragment(activity, policyLayout, config);
					}else {
						if (callback != null) {
							callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showPolicyDialog, policyLayout is null");
						}
						MSDKPopupLog.e("MSDKPopupManager.showPolicyDialog error: policyLayout is null");
					}
				}
			});

			try {
				// If interrupted, an ERROR result is reported and the caller moves on while the
				// dialog may still be on screen.
				countDownLatch.await();
			} catch (InterruptedException e) {
				if (callback != null) {
					callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showPolicyDialog, countDownLatch.wait error");
				}
				MSDKPopupLog.e("MSDKPopupManager.showPolicyDialog (countDownLatch.wait) error: " + e.toString());
			}
		}else {
			if (callback != null) {
				callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showPolicyDialog, richTextContent is empty");
			}
			MSDKPopupLog.e("MSDKPopupManager.showPolicyDialog, richTextContent is empty");
		}
	}

	/**
	 * Close maps to SKIP, the negative button to COMMIT "cancel" and the positive button to COMMIT
	 * "confirm"; each runs handleAction before the caller's callback.
	 */
	private void showRichTextDialog(final Activity activity, final MSDKPopupConfig config,
	                                final IMSDKPopupWindowCallback callback) {
		final String richTextContent = getValidDecryptedHtmlContent(activity, config);
		if (!TextUtils.isEmpty(richTextContent)) {
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (richTextLayout != null) {
						richTextLayout.setRichTextCallback(new OnRichTextCallback() {
							@Override
							public void onClose() {
								//先处理
								handleAction(config, IMSDKPopupWindowCallback.Action.SKIP, "");
								
								// handleAction ran first so the one-time marker, report and
								// prevent flag are in place before the wrapper decides whether to
								// forward.
								if (callback != null) {
									callback.onComplete(IMSDKPopupWindowCallback.Action.SKIP, "");
								}
								countDownLatch.countDown();
							}

							@Override
							public void onNegative() {
								//先处理
								handleAction(config, IMSDKPopupWindowCallback.Action.COMMIT, "cancel");
								
								if (callback != null) {
									callback.onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "cancel");
								}
								countDownLatch.countDown();
							}

							@Override
							public void onPositive() {
								//先处理
								handleAction(config, IMSDKPopupWindowCallback.Action.COMMIT, "confirm");
								
								if (callback != null) {
									callback.onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "confirm");
								}
								countDownLatch.countDown();
							}
						});
						richTextLayout.setHTML(richTextContent);
						// Window type and native style are taken from the config on each show,
						// because the layout is shared across configs.
						richTextLayout.setStyle(config.windowType, config.nativeStyle);
						showDialogFragment(activity, richTextLayout, config);
					}else {
						if (callback != null) {
							callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRichTextDialog, richTextLayout is null");
						}
						MSDKPopupLog.e("MSDKPopupManager.showRichTextDialog error: richTextLayout is null");
					}
				}
			});

			try {
				countDownLatch.await();
			} catch (InterruptedException e) {
				if (callback != null) {
					callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRichTextDialog, countDownLatch.wait error");
				}
				MSDKPopupLog.e("MSDKPopupManager.showRichTextDialog (countDownLatch.wait) error: " + e.toString());
			}
		}else {
			if (callback != null) {
				callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRichTextDialog, richTextContent is empty");
			}
			MSDKPopupLog.e("MSDKPopupManager.showRichTextDialog, richTextContent is empty");
		}
	}

	/**
	 * Same flow as the rich-text dialog, but the page itself reports an action and data through
	 * IMSDKJSCall, and that pair is passed on unchanged.
	 */
	private void showLocalHtmlDialog(final Activity activity, final MSDKPopupConfig config,
	                                 final IMSDKPopupWindowCallback callback) {
		final String localHtmlContent = getValidDecryptedHtmlContent(activity, config);
		if (!TextUtils.isEmpty(localHtmlContent)) {
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webLayout != null) {
						webLayout.setWindowType(config.windowType);
						webLayout.loadHtml(localHtmlContent, new IMSDKJSCall() {
							@Override
							public void onJSCall(IMSDKPopupWindowCallback.Action action, String data) {
								//先处理
								handleAction(config, action, data);

								if (callback != null) {
									callback.onComplete(action, data);
								}
								countDownLatch.countDown();
							}
						});
						showDialogFragment(activity, webLayout, config);
					}else {
						if (callback != null) {
							callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showLocalHtmlDialog, webLayout is null");
						}
						MSDKPopupLog.e("MSDKPopupManager.showLocalHtmlDialog error: webLayout is null");
					}
				}
			});

			try {
				countDownLatch.await();
			} catch (InterruptedException e) {
				if (callback != null) {
					callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showLocalHtmlDialog, countDownLatch.wait error");
				}
				MSDKPopupLog.e("MSDKPopupManager.showLocalHtmlDialog (countDownLatch.wait) error: " + e.toString());
			}
		}else {
			if (callback != null) {
				callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showLocalHtmlDialog, localHtmlContent is empty");
			}
			MSDKPopupLog.e("MSDKPopupManager.showLocalHtmlDialog, localHtmlContent is empty");
		}
	}

	/**
	 * Loads config.uri in the web layout after adding the condition-query extra and the stored
	 * language and region as query parameters.
	 */
	private void showRemoteHtmlDialog(final Activity activity, final MSDKPopupConfig config,
	                                  String extra, final IMSDKPopupWindowCallback callback) {
		if (!TextUtils.isEmpty(config.uri)) {
			String tempUri = config.uri;
			if (!TextUtils.isEmpty(extra)) {
				// extra is a JSON string whose fields UriUtils turns into URL parameters.
				tempUri = UriUtils.appendParamsByJson(tempUri, extra);
			}
			String popupLang = MSDKPopupSpUtils.getString(activity, "itop", "lang_popup", "");
			String regionJson = MSDKPopupSpUtils.getString(activity, "itop", "region_popup", "");
			String popupRegionCountry = "";
			String popupRegionProvince = "";
			String popupRegionCity = "";
			// An empty or malformed region string throws here, leaving country, province and city
			// as "".
			try {
				JSONObject regionJsonObj = new JSONObject(regionJson);
				popupRegionCountry = JsonUtils.getString(regionJsonObj, "country", "");
				popupRegionProvince = JsonUtils.getString(regionJsonObj, "province", "");
				popupRegionCity = JsonUtils.getString(regionJsonObj, "city", "");
			} catch (Exception e) {
				MSDKPopupLog.e("shouldAppendRegion error");
			}

			Uri parsedUri = Uri.parse(tempUri);
			Uri.Builder builder = parsedUri.buildUpon();
			// The four parameters are appended even when empty; for example, "page" with lang "en"
			// and region {"country":"US"} becomes "page?lang=en&country=US&province=&city=".
			builder.appendQueryParameter("lang", popupLang);
			builder.appendQueryParameter("country", popupRegionCountry);
			builder.appendQueryParameter("province", popupRegionProvince);
			builder.appendQueryParameter("city", popupRegionCity);
			final String finalUri = builder.build().toString(); // 构建带有查询参数的完整URL

			MSDKPopupLog.d("popupRegionCountry = " + popupRegionCountry + ",popupRegionProvince = " + popupRegionProvince + ",popupRegionCity = " + popupRegionCity);
			MSDKPopupLog.d("webView will loadRequest the popupUri = " + finalUri);

			// Counted down by the first JS call from the page, whatever its action.
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (webLayout != null) {
						webLayout.setWindowType(config.windowType);
						webLayout.loadUrl(finalUri, new IMSDKJSCall() {
							@Override
							public void onJSCall(IMSDKPopupWindowCallback.Action action, String data) {
								//先处理
								handleAction(config, action, data);

								if (callback != null) {
									callback.onComplete(action, data);
								}
								countDownLatch.countDown();
							}
						});
						showDialogFragment(activity, webLayout, config);
					}else {
						if (callback != null) {
							callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRemoteHtmlDialog, webLayout is null");
						}
						MSDKPopupLog.e("MSDKPopupManager.showRemoteHtmlDialog error: webLayout is null");
					}
				}
			});

			try {
				countDownLatch.await();
			} catch (InterruptedException e) {
				if (callback != null) {
					callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRemoteHtmlDialog, countDownLatch.wait error");
				}
				MSDKPopupLog.e("MSDKPopupManager.showRemoteHtmlDialog (countDownLatch.wait) error: " + e.toString());
			}
		}else {
			if (callback != null) {
				callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRemoteHtmlDialog, uri is empty");
			}
			MSDKPopupLog.e("MSDKPopupManager.showRemoteHtmlDialog, uri is empty");
		}
	}

	/**
	 * Runs on the caller's thread, not the main thread: the condition query and content loading
	 * happen here, and only the view work is posted to the UI thread.
	 */
	private void showDialogAtMainThread(final Activity activity,
			final MSDKPopupConfig config,
			boolean ignoreFrequency,
			final IMSDKPopupWindowCallback callback) {
		// callback here is always the non-null wrapper built in show, so no null checks are
		// needed.
		if (shouldPopup(config, ignoreFrequency)) {
			//检查通用条件是否展示
			QueryConditionRet queryConditionRet = null;
			if (config.frequency == MSDKPopupConfig.Frequency.CONDITION) {
				MSDKPopupLog.d("checkCanShow, scene = " + config.sceneType.name());
				// Synchronous network call; the config is shown only if it returns code 0 and
				// needPopup 1.
				queryConditionRet = MSDKPopupHttpUtils.queryCondition(config);
				if (queryConditionRet == null || queryConditionRet.code != 0 || queryConditionRet.needPopup != 1) {
					callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, String.format("should not show this conditional dialog, queryConditionRet = %s",
							(queryConditionRet == null)? "null" : queryConditionRet.toString()));
					return;
				}
			}

			if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) {
				showPolicyDialog(activity, config, callback);
			}else {
				switch (config.contentType) {
					case RICH_TEXT:
						showRichTextDialog(activity, config, callback);
						break;
					case HTML:
						showLocalHtmlDialog(activity, config, callback);
						break;
					case URL:
						// Only the URL type uses the condition query's extra; when no query ran,
						// "" is passed and nothing is appended.
						showRemoteHtmlDialog(activity, config,
								(queryConditionRet == null)? "" : queryConditionRet.extra, callback);
						break;
					default:
						callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, String.format("should not show this dialog, contentType is error: %s", config.contentType));
						MSDKPopupLog.e("MSDKPopupManager.showDialogAtMainThread, richTextContent is empty");
						break;
				}
			}
		} else {
			callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "should not show this dialog");
		}
	}

	/**
	 * Returns true only if the config is valid, its platform matches the logged-in channel, the
	 * current time lies in its window, and a ONCE config has not been recorded yet (unless
	 * ignoreFrequency).
	 */
	public boolean shouldPopup(MSDKPopupConfig config, boolean ignoreFrequency) {
		if (config == null || !config.isValid()) {
			MSDKPopupLog.d("config is invalid");
			return false;
		}

		MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
		if (!CommonUtils.checkValidPlatform(config.validPlatform, loginState.channelID)) {
			MSDKPopupLog.d("channelID is invalid");
			return false;
		}

		// Both bounds are compared in seconds and 0 disables a bound: with validTime 1000 and
		// expireTime 2000, second 1500 passes while 900 and 2500 fail.
		long currentSecond = TimeUtils.currentTime() / 1000L;
		if ((config.validTime > 0 && currentSecond < config.validTime)
				|| (config.expireTime > 0 && currentSecond > config.expireTime)) {
			MSDKPopupLog.d("time is incorrect");
			return false;
		}

		if (!ignoreFrequency && config.frequency == MSDKPopupConfig.Frequency.ONCE) {
			// The marker is written by handleAction and by a confirmed policy, keyed by the
			// config's signature.
			if (MSDKPopupSpUtils.contains(applicationContext, "MSDKPopupFrequencyOnce", config.sig)) {
				MSDKPopupLog.d("dialog can not show again");
				return false;
			}
		}

		return true;
	}
	
	//处理动作
	private void handleAction(final MSDKPopupConfig config, IMSDKPopupWindowCallback.Action action, final String data) {
		// A ONCE config is marked as shown on any action. Beyond that, only CANCEL and COMMIT have
		// effects; any other action is left to the caller's callback.
		if (config.frequency == MSDKPopupConfig.Frequency.ONCE) {
			// Keyed by signature, so a config with changed content gets a new signature and can
			// show again.
			MSDKPopupSpUtils.putString(applicationContext, "MSDKPopupFrequencyOnce", config.sig, "");
		}
		if (action == IMSDKPopupWindowCallback.Action.CANCEL) {
			// Stops the loop in show from opening any further configs in this batch.
			preventShowDialogs = true;
		}else if (action == IMSDKPopupWindowCallback.Action.COMMIT){
			//这里无论是否不再提示都上报

			if (!TextUtils.isEmpty(config.reportUrl)) {//有上报链接才上报
				// The report runs on its own thread so the UI callback that triggered it is not
				// held up by the network call.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						ReportDataRet dataRet = MSDKPopupHttpUtils.reportData(config, data);
						if (dataRet != null) {
							MSDKPopupLog.d(String.format("handleWebViewMessage, reportDataRet = %s",
									dataRet.stringify()));
						}
					}
				});
				//提高线程优先级
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();
			}
			
		}
	}
}
