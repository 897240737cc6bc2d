package com.syrotro.gcloud.msdk.pelronix.webview;

import android.net.Network;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Http {
    /**
     * GET over the given network without following redirects: the body for 2xx, "HTTP/1.1 CODE MSG\r\nLocation:
     * URL\r\n" for 3xx, "" otherwise.
     */
    public static String doGet(String urlStr, Network network) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) network.openConnection(new URL(urlStr));
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    return new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            } else if (code >= 300 && code < 400) {
                return "HTTP/1.1 " + code + " " + connection.getResponseMessage() + "\r\nLocation: "
                        + connection.getHeaderField("Location") + "\r\n";
            }
        } catch (Exception e) {
            MSDKLog.e("", "doGet " + urlStr + " : " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }
}
