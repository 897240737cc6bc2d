package com.belmeno.mgpa.vendor.utils;

public interface ServiceBindCallback {
    void bindCallBack();
}
