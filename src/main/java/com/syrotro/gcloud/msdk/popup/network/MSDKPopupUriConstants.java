package com.syrotro.gcloud.msdk.popup.network;

public class MSDKPopupUriConstants {
    /**
     * The popup server, set from the MSDK_POP_URL setting through MSDKPopup.requestRemoteConfig.
     */
    public static volatile String HOST = "";
}
