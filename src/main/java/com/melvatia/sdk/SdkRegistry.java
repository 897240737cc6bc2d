package com.melvatia.sdk;

/**
 * The accelerator and the auxiliary network in use.
 */
public class SdkRegistry {
    private static volatile Accelerator accelerator;
    private static volatile CloudSdk cloudSdk;

    public static Accelerator getAccelerator() {
        return accelerator;
    }

    public static void setAccelerator(Accelerator current) {
        accelerator = current;
    }

    public static CloudSdk getCloudSdk() {
        return cloudSdk;
    }

    public static void setCloudSdk(CloudSdk current) {
        cloudSdk = current;
    }
}
