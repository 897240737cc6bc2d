package com.belmeno.mgpa.gradish;

/**
 * Answer of DeviceTokenHelper.requestOaid: the DeviceIDResult code and the id (null unless code 0).
 */
public interface OaidCallback {
    void onResult(int code, String oaid);
}
