/*
 * Implements a login channel that does no network work of its own: login reads an idToken string
 * from the caller's extra JSON, repackages it under "id_token" as the plugin data, and reports it
 * tagged with channel "RSO" and ID 16. Logout only logs and reports a fixed result. Both methods
 * answer synchronously through IT.onPluginRetCallback, keyed by the request's seqID so the caller
 * can match replies.
 */
package com.syrotro.gcloud.msdk.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RSOLogin implements LoginInterface {

    public static final int RSO_CHANNEL_ID = 16;

    public static final String RSO_CHANNEL = "RSO";

    private static final String RSO_ID_TOKEN_KEY = "idToken";

    public RSOLogin(String log) {
        MSDKLog.d("[ " + log + "] RSO Login initialize");
    }

    @Override
    public void login(MSDKLoginParams loginParams) {
        MSDKLoginPluginInfo loginRet = new MSDKLoginPluginInfo(loginParams.methodID);
        loginRet.channel = RSO_CHANNEL;
        loginRet.channelID = RSO_CHANNEL_ID;

        try {
            // A malformed extraJson or one without an idToken key raises JSONException here, so
            // pluginData is never set and the failure branch reports instead.
            JSONObject extra = new JSONObject(loginParams.extraJson);
            String rsoIDToken = extra.getString(RSO_ID_TOKEN_KEY);
            JSONObject pluginDataJson = new JSONObject();
            pluginDataJson.put("id_token", rsoIDToken);
            loginRet.pluginData = pluginDataJson.toString();
        } catch (JSONException e) {
            MSDKLog.e("[ " + loginParams.seqID + " ] " + "login json op error: " + e.getMessage());

            // The failure result carries the parser's message and goes out under callback code 101
            // rather than the success code 109; the early return keeps the success callback from
            // also firing.
            MSDKLoginRet ret = new MSDKLoginRet(loginParams.methodID,
                    11,
                    "Invalid extra json, need idToken",
                    -1,
                    e.getMessage());
            IT.onPluginRetCallback(101, ret, loginParams.seqID);
            return;
        }

        MSDKLog.d("[ " + loginParams.seqID + " ] methodID : " + loginParams.methodID + ", pluginResult : " + loginRet.toString());
        IT.onPluginRetCallback(109, loginRet, loginParams.seqID);
    }

    @Override
    public void logout(MSDKBaseParams baseParams) {
        MSDKLog.d("[ " + baseParams.seqID + " ] logout success");
        IT.onPluginRetCallback(108,
                new MSDKRet(117, 0),
                baseParams.seqID);
    }

}
