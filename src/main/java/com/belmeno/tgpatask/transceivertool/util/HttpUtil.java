package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Plain HttpURLConnection requests (https or http as the URL says). A body comes back only for a
 * 2xx answer.
 */
public class HttpUtil {
    private int mConnectTimeout = 5000;
    private int mReadTimeout = 5000;

    public void setmConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    public void setmReadTimeout(int readTimeout) {
        this.mReadTimeout = readTimeout;
    }

    public String get(String url) {
        return postWithCode(url, null, null).get("respData");
    }

    public String post(String url, String json) {
        return postWithCode(url, json, "application/json").get("respData");
    }

    public String postForm(String url, String form) {
        return postWithCode(url, form, "application/x-www-form-urlencoded").get("respData");
    }

    /** respData: the body (null unless 2xx); httpCode: the status, "-1" without an answer. */
    public HashMap<String, String> postWithCode(String url, String body) {
        return postWithCode(url, body, "application/json");
    }

    private HashMap<String, String> postWithCode(String url, String body, String contentType) {
        HashMap<String, String> result = new HashMap<>();
        result.put("respData", null);
        result.put("httpCode", "-1");
        HttpURLConnection conn = null;
        try {
            conn = open(url, body == null ? "GET" : "POST");
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            result.put("httpCode", String.valueOf(code));
            if (code >= 200 && code < 300) {
                try (InputStream in = conn.getInputStream()) {
                    result.put("respData", new String(readAll(in), StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[HttpUtil] %s %s", url, e.toString()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /** PUTs the file with the authorization code; returns the HTTP status, 0 without an answer. */
    public int putFile(String url, String authCode, String path) {
        HttpURLConnection conn = null;
        try (InputStream in = new FileInputStream(path)) {
            conn = open(url, "PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authCode);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(readAll(in));
            }
            return conn.getResponseCode();
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[HttpUtil.putFile] %s %s", url, e.toString()));
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mReadTimeout);
        return conn;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
