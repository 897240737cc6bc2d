package com.syrotro.gcloud.msdk.popup.config;

/**
 * Hands one model between the update thread and its readers.
 */
public class MSDKModelHolder<T> {
    private volatile T model;

    public T get() {
        return model;
    }

    public void set(T model) {
        this.model = model;
    }
}
