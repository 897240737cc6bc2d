package com.syrotro.gcloud.msdk.popup.network.bean;

public interface IJsonHandler {
    void parse(String json);

    String stringify();
}
