/*
 * Runs a local DNS probe as a background task. exceuteLocalTask checks only that
 * TransceiverManager has an app context, then queues an AsyncTask on the cached thread pool and
 * returns at once, so its return code reflects setup and not the probe's outcome. The runnable
 * resolves a name made from the task uuid and the configured LDNS domain, waits two seconds, then
 * asks the configured host over HTTPS about that name. On every path it sends a JSON result under
 * "localTaskApi" to the callback, if one was given, and reports the code and elapsed time through
 * ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.util.Base64;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * @brief describe:local dns
 */

public class LocalDns implements ILocalTask {
    @Override
    public int exceuteLocalTask(LocalTaskParam localTaskParam, String taskUuid, VmpCallback customPipeCallback) {
        // The param map is never inspected; the only failure checkParam can return is the
        // missing-context one.
        int errorCode = checkParam(localTaskParam.param);
        if (errorCode == ErrorCode.SUCCESS.getKey()) {
            AsyncTask task = new AsyncTask(localTaskParam, taskUuid, customPipeCallback);
            // A SUCCESS return means only that the runnable was queued; the probe result reaches
            // the caller later through the callback.
            ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);
        } else {
            return errorCode;
        }
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        // A null context means TransceiverManager has not been initialised, and run() depends on
        // its network info and base config.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Carries one task's input and callback to the pool thread; resCode starts as SUCCESS and is
     * overwritten only on a failure path, so the finally block reports whichever outcome was
     * reached.
     */
    static class AsyncTask implements Runnable {

        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customPipeCallback;
        private int resCode = ErrorCode.SUCCESS.getKey();

        AsyncTask(LocalTaskParam localTaskParam, String uuid, VmpCallback customPipeCallback) {
            this.rawData = localTaskParam;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        @Override
        public void run() {

            String msg = "";
            JSONObject result = new JSONObject();
            JSONObject callbackData = new JSONObject();
            JSONObject data = new JSONObject();
            // Taken before the lookup, so executeTime includes the two-second sleep and any HTTP
            // wait.
            long beginTime = System.currentTimeMillis();
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                String ldnsDomain =
                        TransceiverManager.getInstance().getBaseConfig().getLdnsDomain();
                // Prefixes the task uuid to the configured domain, e.g. "a.b" and "u1" give
                // "u1.a.b". Each task therefore looks up a different name.
                String domain = String.format("%s.%s", uuid, ldnsDomain);

                // The returned address is discarded; the call matters only because it issues the
                // query. The server is then asked about this same name, and an unresolvable name
                // throws into the catch and skips the HTTP step.
                InetAddress.getByName(domain);
                // Puts two seconds between the lookup and the server query; an interrupt throws
                // InterruptedException and ends in the catch as an unknown failure.
                Thread.sleep(2000L);
                HttpUtil mHttpUtil = new HttpUtil();
                // Connect and read are each capped at 3000 ms, so with the sleep a slow run can
                // take about 8 s.
                mHttpUtil.setmConnectTimeout(3 * 1000);
                mHttpUtil.setmReadTimeout(3 * 1000);

                String path = "enq/probe_redis";
                String hostName = TransceiverManager.getInstance().getBaseConfig().getHost();
                // NO_WRAP keeps the encoding on one line so it can sit in the query string; the
                // standard alphabet is used, so the value may contain '+', '/' or '='.
                String dnSub = Base64.encodeToString(domain.getBytes(), Base64.NO_WRAP);
                String url = String.format(Locale.ENGLISH, "https://%s/%s?domain=%s", hostName, path, dnSub);
                String response = mHttpUtil.get(url);
                // A null body is the only failure this branch detects; "result" is still set to an
                // empty string so the reported data has the key.
                if (response != null) {
                    data.put("result", response);
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("remote server response:%s", response));
                }
                else {
                    LogUtil.e(ConfigConsts.LOG_TAG, "remote server response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    msg = "no response from remote svr";
                    data.put("result", "");
                }

            } catch (Exception e) {
                // Any exception, including a failed lookup, an interrupted sleep or a JSON error,
                // becomes ERROR_TASK_FAIL_UNKNOWN with the exception text as msg; data may then
                // have no "result".
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
            } finally {
                // The inner try keeps a JSON or reporting failure from escaping the pool thread;
                // such a failure is only logged.
                try {
                    callbackData.put("code", resCode);
                    callbackData.put("msg", msg);
                    callbackData.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                    callbackData.put("data", data);
                    callbackData.put("cmd", this.rawData.cmd);
                    result.put("localTaskApi", callbackData);
                    // With no callback the result is not delivered to the caller, but the report
                    // below is still sent.
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(result.toString());
                    }

                    long endTime = System.currentTimeMillis();
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                    reportData.put("taskUuid", uuid);
                    // Left empty because the executor reports the invoke code separately under the
                    // same "localTaskApi" event, with execution fields empty.
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(resCode));
                    // Milliseconds from before the lookup to the end of the callback.
                    reportData.put("executeTime", String.valueOf(endTime - beginTime));
                    reportData.put("executeResult", data.toString());

                    ReportBase.report("localTaskApi", reportData);
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
