/*
 * Turns a module name into a hot-update script URI by sending a JSON request to a separate VM that
 * is built on first use. initParams fills the shared gameID, appID and deviceInfo fields that
 * getHotUpdateParams reads, so it has to run first or those fields go out as empty strings.
 * HotUpdate needs PxEmbedMgr already started; it gets or builds the VM through getHotUpdateVM,
 * sends it the request and returns the reply, or null on any failure. Internal errors from this VM
 * are reported through MSDKTDMNativeProxy.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.syrotro.gcloud.msdk.pelronix.core.tdm.MSDKTDMNativeProxy;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and runs a second PelroNix VM that turns module names into hot-updated script URIs. All
 * state is static and created on first use.
 */
public class MSDKPIXHotUpdateManager {

    private static MSDKPxVmWrapper gPxHotUpdateVm = null;

    private static IPxVmListener gPixHotUpdateListener = null;

    /**
     * Sent as appletName in every request, with the constant below as the request's type value.
     */
    private static final String appletName = "msdk";

    private static final String type = "LoadAppletFile";

    /**
     * JSON keys of the request that getHotUpdateParams builds.
     */
    private static final String TYPE = "type";
    private static final String ENVIRONMENT = "environment";
    private static final String GAME_ID = "gameid";
    private static final String APP_ID = "appid";
    private static final String DEVICE_INFO = "deviceInfo";
    private static final String APPLET_NAME = "appletName";
    private static final String PRESET_ASSETS_PATH = "presetAssetsPath";
    private static final String PRESET_VERSION = "presetVersion";
    private static final String GAME_VERSION = "gameVersion";
    private static final String REQUEST_CGI = "requestCGI";
    private static final String CHANNEL = "channel";
    private static final String ENTRY_NAME = "entryName";

    private static final boolean isTestEnv = false;
    private static final String faas_hotupdate_url_subfix = "backend_polaris/?namespace=Faas&fn=MatchCGI&env=prod&lg=javascript&pdr_appid=YOUR_PDR_APP_ID&s=pandora";

    private static String deviceInfo = "";
    private static String gameID = "";
    private static String appID = "";

    private static final String PLUGIN_CLASS_PATH_FORMAT = "com.syrotro.gcloud.msdk.pelronix.%s.BuildConfig";

    public static void initParams() {

        // A fresh random UUID on each call, so deviceInfo changes whenever this runs again;
        // MSDKScriptVMManager.startUp calls it each time it gets past its vmInited check.
        deviceInfo = UUID.randomUUID().toString();
        gameID = String.valueOf(MSDKPIXINI.getGameID());
        appID = "0";
    }

    /**
     * Builds the request as a JSON string. A null channel throws NullPointerException at
     * toLowerCase, and it leaves this method because only JSONException is caught; a JSONException
     * keeps the fields put so far and still returns their text.
     */
    public static String getHotUpdateParams(String channel, String entryName,
                                            String presetAssetsPath) {
        JSONObject commonObj = new JSONObject();
        try {
            commonObj.put(TYPE, type);

            commonObj.put(ENVIRONMENT, "1");
            commonObj.put(GAME_ID, gameID);

            commonObj.put(APP_ID, appID);
            commonObj.put(DEVICE_INFO, deviceInfo);

            commonObj.put(APPLET_NAME, appletName);

            commonObj.put(PRESET_ASSETS_PATH, presetAssetsPath);

            commonObj.put(ENTRY_NAME, entryName);

            // Example: channel "Core" gives the class name
            // "com.syrotro.gcloud.msdk.pelronix.core.BuildConfig".
            String pluginClassName = String.format(PLUGIN_CLASS_PATH_FORMAT, channel.toLowerCase());
            String version = "";
            try {
                // Reads the static VERSION_NAME of the channel's BuildConfig by reflection; a
                // missing class or field, or a value that is not a String, lands in the catch,
                // which logs and uses the fixed fallback.
                version = (String) Class.forName(pluginClassName).getField("VERSION_NAME").get(null);
            } catch (Exception e) {
                MSDKLog.e("",  "get plugin version failed : " + e.toString());
                version = "5.42.100.7364";
            }

            // One version string fills both gameVersion and presetVersion.
            commonObj.put(GAME_VERSION, version);
            commonObj.put(PRESET_VERSION, version);

            // Example: a faas host "h" gives "h/" followed by the fixed query suffix.
            String realRequestCGI = String.format("%s/%s", MSDKPIXINI.getFaasHost(), faas_hotupdate_url_subfix);

            commonObj.put(REQUEST_CGI, realRequestCGI);
            commonObj.put(CHANNEL, channel);
        } catch (JSONException e) {
            MSDKLog.e("", e.toString());
        }
        return commonObj.toString();
    }

    /**
     * Creates one listener on the first call and returns that same one afterwards. Every callback
     * only logs except OnInternalError, which also reports with vm "update" so these reports are
     * told apart from the main VM's "core" ones.
     */
    public static IPxVmListener getPxVMListener() {
        if (gPixHotUpdateListener == null) {
            gPixHotUpdateListener = new IPxVmListener() {
                @Override
                public int OnExternalOpen(String strWorkUri, String strPerferedHandler, String strOpenList, boolean bIsSync, IPxExternOpenListener listener) {
                    MSDKLog.e("", "PixVM OnExternalOpen : " + strWorkUri + ", " + strPerferedHandler + ", " + strOpenList + ", " + bIsSync);
                    return 0;
                }

                @Override
                public void OnExternalClose() {
                    MSDKLog.e("", "PixVM OnExternalClose");
                }

                @Override
                public void OnLoadComplete(String msg, int code) {
                    MSDKLog.e("", "PixVM OnLoadComplete : " + code +", "+msg);
                }

                @Override
                public void OnInternalError(int errorCode, String strErrorMsg) {
                    try {
                        MSDKLog.e("", "PixVM OnInternalError : " + errorCode + ", " + strErrorMsg);

                        Map<String, String> params = new HashMap<>();
                        params.put(TYPE, "OnInternalError");
                        params.put("vm", "update");
                        params.put("code", String.valueOf(errorCode));
                        params.put("msg", strErrorMsg);
                        // Reporting is wrapped so that a failure there is logged rather than
                        // thrown back into the VM callback.
                        MSDKTDMNativeProxy.innerReportLog("OnInternalError", params);
                    } catch (Exception e) {
                        MSDKLog.e("", "PixVM report log error : " + e.getMessage());
                    }
                }

                @Override
                public void OnMessage(String msg) {
                    MSDKLog.d("", "OnMessage : " + msg);
                }

                @Override
                public void OnDestroy() {
                    MSDKLog.e("", "OnDestroy");
                }
            };
        }
        return gPixHotUpdateListener;
    }

    /**
     * Returns the shared VM and builds it on the first call, in this order: listener, Init, loader
     * script, then a ready handshake.
     */
    public static MSDKPxVmWrapper getHotUpdateVM() {
        if (gPxHotUpdateVm == null) {
            gPxHotUpdateVm = new MSDKPxVmWrapper();
            gPxHotUpdateVm.SetPxVmListener(getPxVMListener());

            //Pix实例初始化
            gPxHotUpdateVm.Init(false, -1);

            // 执行初始化js
            gPxHotUpdateVm.DoFile("asset://metaJs/applet_loader_entrance", -1);

            // The VM must answer "ok" to "ready"; any other reply destroys it and resets the field
            // to null, so this call returns null and the next call rebuilds it from scratch.
            String strData = gPxHotUpdateVm.SendMessage("ready", gPxHotUpdateVm.VmId(), 5000);
            if (!strData.equals("ok")) {
                gPxHotUpdateVm.Destroy(-1);
                gPxHotUpdateVm = null;
                MSDKLog.e("", "MSDKPIX HotUpdate vm init failed, return null" + strData);
            }
        }

        return gPxHotUpdateVm;
    }

    /**
     * Sends strData to the hot-update VM, with nDataSize as the message call's third argument, and
     * returns the reply. Returns null when PxEmbedMgr is not started or the VM could not be built;
     * getModuleJSPath then falls back to the asset URI.
     */
    public static String HotUpdate(String strData, int nDataSize) {
        if (PxEmbedMgr.IsStartUp()) {
            MSDKPxVmWrapper gPxHotUpdateVm = getHotUpdateVM();
            if (gPxHotUpdateVm != null) {

                return gPxHotUpdateVm.SendMessage(strData, gPxHotUpdateVm.VmId(), nDataSize);
            } else {
                MSDKLog.e("", "MSDKPIX HotUpdate gPxHotUpdateVm is null");
            }
        } else {
            MSDKLog.e("", "MSDKPIX HotUpdate MSDKPxEmbedMgrWrapper is not start up");
        }
        return null;
    }
}
