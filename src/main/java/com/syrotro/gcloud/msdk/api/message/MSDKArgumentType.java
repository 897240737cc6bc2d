package com.syrotro.gcloud.msdk.api.message;

/**
 * The type of the arguments a message to the script VM carries; the value crosses to the script side.
 */
public enum MSDKArgumentType {
    MSDKArgumentType_VOID(0);

    private final int value;

    MSDKArgumentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
