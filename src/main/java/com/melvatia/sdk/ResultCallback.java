/*
 * Callback with one method that receives an error code and a message.
 */
package com.melvatia.sdk;

/**
 * 结果回调
 */
public interface ResultCallback {

    void onResult(int errCode, String errMsg);

}
