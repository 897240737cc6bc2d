/*
 * Shows the privacy-policy popup from an MSDKPopup module that is reached only through reflection,
 * then either waits for the user's answer or goes straight on to the target activity. onCreate
 * resolves the popup's static methods into fields, builds a dynamic-proxy callback from them and
 * asks whether scene 0 has a dialog. If the popup class cannot be loaded, the fields stay null,
 * haveDialog returns false and the activity takes the no-dialog path. That path and a confirm
 * click both read MSDKConfig.ini to request the popup's remote config and turn device-info
 * collection on. A cancel turns collection off and closes the activity.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * V2版本通过反射接入MSDKPopup来展示隐私协议弹窗。
 */
public class MSDKPolicyV2Activity extends MSDKPolicyBaseActivity {
    /**
     * Asset that is read line by line for the popup's URL, game ID and key; see
     * requestPopupRemoteConfig.
     */
    private static final String CONFIG_INI = "MSDKConfig.ini";

    /**
     * Reflective handles resolved by initMSDKPopup; each stays null if its class or method lookup
     * fails, and haveDialog and requestPopupRemoteConfig test theirs for null before use.
     */
    private Class msdkPopupClazz;
    private Method havePopupMethod;
    private Class popupCallbackClazz;
    private Method showDialogMethodBySceneType;
    private Method requestRemoteConfigMethod;
    /**
     * Proxy implementing the popup callback interface, built by initPopupCallback and passed to
     * showDialogs; null when that interface was not found.
     */
    private Object policyPopupCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this,"activity_msdk_policy_v2"));

        // Order matters: initPopupCallback needs popupCallbackClazz, which initMSDKPopup sets, and
        // the dialog check needs havePopupMethod.
        initMSDKPopup(this);
        initPopupCallback();
        // Scene type 0 is the same scene that showPolicyDialog passes to showDialogs.
        if (haveDialog(0)) {
            showPolicyDialog();
        } else {
            // With no dialog to show, collection is enabled and the config request is made here,
            // as a confirm click would do, before moving on.
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
            requestPopupRemoteConfig();
            navigateTargetActivity();
        }
    }

    private void initMSDKPopup(Context context) {
        try {
            // Class.forName throws rather than returning null, so a missing module lands in the
            // catch blocks below and the remaining fields stay null.
            msdkPopupClazz = Class.forName("com.syrotro.gcloud.msdk.popup.MSDKPopup");
            if (msdkPopupClazz != null) {
                //调用init方法
                Method methodInit= msdkPopupClazz.getMethod("init", Context.class);
                if (methodInit != null) {
                    // Static call, so the receiver is null, as in every reflective call on
                    // MSDKPopup here.
                    methodInit.invoke(null, context);
                }
                //调用havePopupWindow方法
                havePopupMethod = msdkPopupClazz.getMethod("havePopupWindow",Context.class, int.class);
                //回调函数
                popupCallbackClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
                if (popupCallbackClazz != null) {
                    // showDialogs takes the callback interface type as its third parameter, so its
                    // lookup has to wait until that class is loaded.
                    showDialogMethodBySceneType = msdkPopupClazz.getMethod("showDialogs", Activity.class, int.class, popupCallbackClazz);
                }
                //请求远程配置
                requestRemoteConfigMethod = msdkPopupClazz.getMethod("requestRemoteConfig",String.class,String.class,String.class);
            }
        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    /**
     * Builds the callback object handed to showDialogs; returns early, leaving policyPopupCallback
     * null, when the interface class was not loaded.
     */
    private void initPopupCallback() {
        if (popupCallbackClazz == null) {
            return;
        }
        MSDKPolicyPopupCallbackProxy callback = new MSDKPolicyPopupCallbackProxy() {
            @Override
            public void onConfirm() {
                // Confirm repeats the no-dialog setup from onCreate, then requests every
                // permission in requiredPermissions, converted to the array form that
                // requestPermissions takes.
                requestPopupRemoteConfig();
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));
                String[] permissionStrings = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(permissionStrings);
            }

            @Override
            public void onCancel() {
                //设置拒绝device request状态
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));
                // Rejecting ends here by closing the activity.
                finish();
            }
        };
        // The handler receives every call made on the proxy; the proxy is created with this
        // activity's class loader and implements only the popup callback interface.
        policyPopupCallback = Proxy.newProxyInstance(getClassLoader(), new Class[]{popupCallbackClazz}, callback);
    }

    /**
     * Returns false when havePopupWindow was not resolved or its invocation fails; otherwise it
     * unboxes the Boolean that the call returns.
     */
    private boolean haveDialog(int sceneType) {
        if (havePopupMethod == null) return false;
        boolean isExist = false;
        try {
            isExist = (Boolean) havePopupMethod.invoke(null, this, sceneType);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }

        return isExist;
    }

    private void showPolicyDialog() {
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("showPolicyDialog"));
        try {
            // Passes scene 0 and the proxy from initPopupCallback, whose handler holds the
            // onConfirm and onCancel reactions.
            showDialogMethodBySceneType.invoke(null, this, 0, MSDKPolicyV2Activity.this.policyPopupCallback);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    /**
     * Reads MSDKConfig.ini from the assets and forwards the three values it finds to
     * MSDKPopup.requestRemoteConfig; a key absent from the file is passed as an empty string.
     */
    private void requestPopupRemoteConfig() {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            inputStream = getAssets().open(CONFIG_INI);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            //use for config url
            String popupUrl = "";
            String gameId = "";
            String appKey = "";
            //init regex
            Pattern pattern = Pattern.compile("^MSDK_POP_URL\\s*=\\s*(\\S+)$");
            Pattern gamePattern = Pattern.compile("^MSDK_GAME_ID\\s*=\\s*(\\d+)$");
            Pattern keyPattern = Pattern.compile("^MSDK_SDK_KEY\\s*=\\s*(\\w+)$");

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                Matcher matcher = pattern.matcher(line);
                Matcher gameMatcher = gamePattern.matcher(line);
                Matcher keyMatcher = keyPattern.matcher(line);

                //read pop config url
                if (matcher.find()) {
                    popupUrl = matcher.group(1);
                }else if(gameMatcher.find()){//read game config info
                    gameId = gameMatcher.group(1);
                }else if(keyMatcher.find()){//read app key info
                    appKey = keyMatcher.group(1);
                }
            }
            //request remote config
            if (requestRemoteConfigMethod != null) {
                try {
                    requestRemoteConfigMethod.invoke(null, popupUrl,gameId,appKey);
                } catch (IllegalAccessException e) {
                    MSDKPolicyLog.e(e.toString());
                } catch (InvocationTargetException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
        } catch (IOException e) {
            // A failure to open or read the asset skips the remote request entirely; only the log
            // records it.
            MSDKPolicyLog.e(e.toString());
        } finally {
            // Closed outermost first; each close is guarded separately, so one failing close does
            // not keep the others from running.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
        }
    }
}
