package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigManager;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigSet;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;

/**
 * Static facade of the popups: the engine and the policy screen call it.
 */
public class MSDKPopup {
    private static MSDKPopupConfigManager configManager;
    private static MSDKPopupManager popupManager;

    public static synchronized void init(Context context) {
        if (configManager == null) {
            Context app = context.getApplicationContext();
            configManager = new MSDKPopupConfigManager(app);
            popupManager = new MSDKPopupManager(app);
            MSDKPopupLoginState.getInstance().setContext(app);
        }
        configManager.loadPopupConfig();
    }

    public static boolean havePopupWindow(Context context, int sceneType) {
        if (configManager == null) {
            init(context);
        }
        return !popupsToShow(sceneType).isEmpty();
    }

    /**
     * MSDKPopupManager.show blocks until each window is answered, so it runs on its own thread; the callback is
     * brought back to the main thread.
     */
    public static void showDialogs(final Activity activity, final int sceneType, final IMSDKPopupWindowCallback callback) {
        if (configManager == null) {
            init(activity);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final IMSDKPopupWindowCallback onMain = new IMSDKPopupWindowCallback() {
            @Override
            public void onComplete(final Action action, final String msg) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(action, msg);
                        }
                    }
                });
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MSDKPopupConfig> configs = popupsToShow(sceneType);
                if (configs.isEmpty()) {
                    onMain.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "no popup for scene " + sceneType);
                    return;
                }
                popupManager.show(activity, configs, onMain, false);
            }
        }, "MSDKPopup").start();
    }

    public static void requestRemoteConfig(String url, String gameId, String sdkKey) {
        if (configManager == null) {
            MSDKPopupLog.e("requestRemoteConfig before init");
            return;
        }
        MSDKPopupUriConstants.HOST = url;
        MSDKPopupLoginState state = MSDKPopupLoginState.getInstance();
        state.gameID = gameId;
        state.sdkKey = sdkKey;
        configManager.startUpdateConfigSet();
    }

    private static ArrayList<MSDKPopupConfig> popupsToShow(int sceneType) {
        ArrayList<MSDKPopupConfig> out = new ArrayList<>();
        MSDKPopupConfigSet set = configManager.getPopupConfigSet();
        ArrayList<MSDKPopupConfig> configs = set == null ? null
                : set.getPopupsBySceneType(MSDKPopupConfig.SceneType.valueOf(sceneType));
        if (configs != null) {
            for (MSDKPopupConfig c : configs) {
                if (popupManager.shouldPopup(c, false)) {
                    out.add(c);
                }
            }
        }
        return out;
    }
}
