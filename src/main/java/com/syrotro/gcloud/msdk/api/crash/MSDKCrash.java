package com.syrotro.gcloud.msdk.api.crash;

/**
 * Native side of crash reporting: the extra data the game attaches to a crash report.
 */
public class MSDKCrash {
    public static native String attachmentMessageForException();

    public static native byte[] attachmentForException();
}
