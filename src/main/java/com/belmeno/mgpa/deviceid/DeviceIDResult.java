package com.belmeno.mgpa.deviceid;

/**
 * Outcome of a device id request; callers read code by reflection.
 */
public enum DeviceIDResult {
    SUCCESS(0),
    VENDOR_NOT_SUPPORT(1),
    OAID_GET_NULL(2),
    OAID_GET_EXCEPTION(3),
    OAID_SERVICE_BIND_FAILED(4),
    OAID_SERVICE_BIND_EXCEPTION(5);

    public final int code;

    DeviceIDResult(int code) {
        this.code = code;
    }
}
