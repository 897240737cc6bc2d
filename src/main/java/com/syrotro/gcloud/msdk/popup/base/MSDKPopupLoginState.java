package com.syrotro.gcloud.msdk.popup.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The game and player the popup requests are made for. The engine sets the login fields.
 */
public class MSDKPopupLoginState {
    private static final String SP_NAME = "MSDKPopupLoginState";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final MSDKPopupLoginState INSTANCE = new MSDKPopupLoginState();

    public String gameID = "";
    public String sdkKey = "";
    public String gOpenID = "";
    public String token = "";
    public String jwtToken = "";
    public int channelID;

    private Context context;

    public static MSDKPopupLoginState getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A UUID made on first use and kept for the installation.
     */
    public synchronized String getInstallId() {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_INSTALL_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }
}
