package com.syrotro.gcloud.msdk.popup.config;

import java.util.ArrayList;

public interface ICheckPopupConfigCallback {
    void onSucc();

    void onFail(ArrayList<MSDKPopupConfig> unavailableConfigs);
}
