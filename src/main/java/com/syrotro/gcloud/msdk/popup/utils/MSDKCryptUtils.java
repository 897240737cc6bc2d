package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * Stores and reads the downloaded popup cache (files/popup/). It is kept as UTF-8 text; there is one format, so
 * nothing is ever re-stored.
 */
public class MSDKCryptUtils {
    public interface OnUpdateEncryptionListener {
        void onUpdate(byte[] buf);
    }

    public static String encrypt(Context context, String content) {
        return content;
    }

    public static String encrypt(Context context, byte[] content) {
        return new String(content, StandardCharsets.UTF_8);
    }

    public static String decrypt(Context context, byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String decrypt(Context context, byte[] data, OnUpdateEncryptionListener listener) {
        return decrypt(context, data);
    }
}
