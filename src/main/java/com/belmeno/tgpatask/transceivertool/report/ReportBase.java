package com.belmeno.tgpatask.transceivertool.report;

import android.os.Build;
import android.os.SystemClock;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Sends each event to https://<host>/enq/report on the single executor, one at a time, and uploads
 * files to the object store the server names. Reports made before init are dropped.
 */
public class ReportBase {
    private static final ReportBase instance = new ReportBase();
    private static final Semaphore SENDING = new Semaphore(1);
    private volatile boolean ready = false;

    public static ReportBase getInstance() {
        return instance;
    }

    public void init() {
        ready = true;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public static void report(final String event, final HashMap<String, String> map) {
        if (!instance.ready) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[ReportBase.report] not inited, %s dropped", event));
            return;
        }
        final HashMap<String, String> data = map == null ? new HashMap<String, String>() : new HashMap<>(map);
        Runnable send = new Runnable() {
            @Override
            public void run() {
                try {
                    TransceiverManager manager = TransceiverManager.getInstance();
                    JSONObject body = new JSONObject();
                    body.put("event", event);
                    body.put("openid", manager.openid);
                    body.put("xid", manager.xid);
                    body.put("appid", manager.appid);
                    body.put("sdk_version", manager.getVersion());
                    JSONObject dataObj = new JSONObject();
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        dataObj.put(entry.getKey(), entry.getValue());
                    }
                    body.put("data", dataObj);
                    String url = String.format("https://%s/%s", manager.getBaseConfig().getHost(), "enq/report");
                    String response = new HttpUtil().post(url, body.toString());
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[ReportBase.report] %s response:%s", event, response));
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "[ReportBase.report] " + e.toString());
                } finally {
                    SENDING.release();
                }
            }
        };
        // The single executor takes one report at a time: wait for the one before, at most 5 s.
        try {
            if (!SENDING.tryAcquire(5, TimeUnit.SECONDS)) {
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("[ReportBase.report] busy, %s dropped", event));
                return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        for (int i = 0; !ThreadPoolManager.getInstance().executeTaskBySingleExecutor(send); i++) {
            if (i == 100) {
                SENDING.release();
                return;
            }
            SystemClock.sleep(50);
        }
    }

    /**
     * Sends the file by method (PUT or POST) to url, plus destName when url ends with "/", with
     * the header Authorization: authCode. Returns an ErrorCode key.
     */
    public int upload2Cos(String zip, String destName, String url, String authCode, String method) {
        HttpURLConnection conn = null;
        try (InputStream in = new FileInputStream(zip)) {
            String target = url.endsWith("/") ? url + destName : url;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method.toUpperCase());
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authCode);
            try (OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                return ErrorCode.SUCCESS.getKey();
            }
            if (code == 401 || code == 403) {
                return ErrorCode.ERROR_AUTH_COS.getKey();
            }
            return ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[ReportBase.upload2Cos] " + e.toString());
            return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
