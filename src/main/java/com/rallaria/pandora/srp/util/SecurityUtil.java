package com.rallaria.pandora.srp.util;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtil {
    private static final String TAG = "PSR SecurityUtil";

    /**
     * MD5 of the bytes as lowercase hex, or "" when no MD5 digest is available.
     */
    public static String encrypt(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.getMessage());
            return "";
        }
    }
}
