package com.belmeno.mgpa.vendor;

public enum VendorErrCode {
    SUCCESS(0),
    FAILED(-1),
    TGPA_BINDER_AUTH_FAILED(-2),
    TGPA_BINDER_NOT_SUPPORT(-3),
    XIAOMI_MOBILE_NOT_SUPPORT_SDK(-4),
    XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION(-5),
    XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT(-6),
    XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR(-7);

    private final int code;

    VendorErrCode(int code) {
        this.code = code;
    }

    public String getStringCode() {
        return String.valueOf(code);
    }
}
