package com.valneria.gpm.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Encodings and the object-storage request signature for the attachment upload. */
public class AttachmentUtil {
    public static String toBase64String(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String toMd5ByteToBase64String(String s) {
        return toMd5ByteToBase64String(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String toMd5ByteToBase64String(byte[] data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The HMAC-SHA1 signature of a request to the object-storage service, valid from startSec to endSec,
     * over the method, the path and the given headers (names lower-cased and sorted).
     */
    public static String cosSignature(String secretKey, String secretId, Map<String, String> headers, String method,
                                      long startSec, long endSec, String uriPath) {
        try {
            String keyTime = startSec + ";" + endSec;
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                sorted.put(encode(e.getKey().toLowerCase(Locale.ROOT)), encode(e.getValue()));
            }
            StringBuilder headerList = new StringBuilder();
            StringBuilder headerString = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                if (headerList.length() > 0) {
                    headerList.append(';');
                    headerString.append('&');
                }
                headerList.append(e.getKey());
                headerString.append(e.getKey()).append('=').append(e.getValue());
            }
            String httpString = method.toLowerCase(Locale.ROOT) + "\n" + uriPath + "\n\n" + headerString + "\n";
            String stringToSign = "sha1\n" + keyTime + "\n" + hex(MessageDigest.getInstance("SHA-1")
                    .digest(httpString.getBytes(StandardCharsets.UTF_8))) + "\n";
            String signKey = hex(hmacSha1(secretKey, keyTime));
            String signature = hex(hmacSha1(signKey, stringToSign));
            return "q-sign-algorithm=sha1&q-ak=" + secretId + "&q-sign-time=" + keyTime + "&q-key-time=" + keyTime
                    + "&q-header-list=" + headerList + "&q-url-param-list=&q-signature=" + signature;
        } catch (Exception e) {
            GPMLogger.e("signature error: " + e.getMessage());
            return "";
        }
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static byte[] hmacSha1(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
