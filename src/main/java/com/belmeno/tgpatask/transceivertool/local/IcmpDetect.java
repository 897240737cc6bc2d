/*
 * Runs a ping task. checkParam validates the parameter map and copies host, count, size, timeout
 * and interval into this object's fields. exceuteLocalTask then hands an AsyncTask to a cached
 * thread pool and returns at once. The AsyncTask resolves the host on a helper thread, calls the
 * native ping with the stored settings, and turns its semicolon-separated reply into round-trip
 * and loss statistics. Whatever the outcome, it builds a localTaskApi JSON object for the caller's
 * callback and sends a key-value report with the elapsed time.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

public class IcmpDetect implements ILocalTask {

    /**
     * These are the settings AsyncTask uses when it runs. A successful checkParam always replaces
     * host, count and size. timeout keeps 1000 and interval keeps 10 unless an in-range value is
     * supplied.
     */
    String host = "";
    int count = 3;
    int size = 32;
    int timeout = 1000;
    int interval = 10;

    /**
     * Returns SUCCESS as soon as the task is queued, and the ping outcome reaches the caller only
     * through customCallback. A validation failure returns its error code and queues nothing.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam data, String taskUuid, VmpCallback customCallback) {

        // checkParam writes missing count and size defaults into data.param itself, so the
        // caller's map gains those keys.
        int errorCode = checkParam(data.param);

        if (errorCode != ErrorCode.SUCCESS.getKey()) {
            return errorCode;
        }

        AsyncTask asy = new AsyncTask(data, taskUuid, customCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asy);

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Checks run in this order and the first failure returns: app context, null map, host, count,
     * size. timeout and interval never fail the check; an absent or unparsable value is printed
     * and ignored.
     */
    @Override
    public int checkParam(HashMap<String, String> data) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        if (data == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "extraData is null");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // Hosts shorter than four characters are rejected. A valid host is stored as given and
        // resolved only later, in AsyncTask.
        if (data.get("host") == null || data.get("host").length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            this.host = data.get("host");
        }

        try {
            // A missing count defaults to one, not to the field's initial three. Non-numeric
            // values and values outside 1 to 200 fail.
            if (!data.containsKey("count")) {
                data.put("count", "1");
            }
            int c = Integer.parseInt(data.get("count"));
            if (c > 200 || c < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            this.count = c;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing size defaults to 16, and the accepted range is 16 to 1472 inclusive.
            if (!data.containsKey("size")) {
                data.put("size", String.valueOf(16));
            }
            int s = Integer.parseInt(data.get("size"));
            if (s > 1472 || s < 16) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid size");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            this.size = s;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid size");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // Only values strictly between 1 and 1000 are taken; 1000 or 0, for example, leave the
            // previous timeout in place. A missing key makes parseInt throw on null, which is
            // caught below.
            int t = Integer.parseInt(data.get("timeout"));
            if (t < 1000 && t > 1) {
                this.timeout = t;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The value is accepted only when it is strictly between 1 and 1500; otherwise the
            // previous interval stays.
            int i = Integer.parseInt(data.get("interval"));
            if (i < 1500 && i > 1) {
                this.interval = i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds one run's inputs. host, size, count, interval and timeout are read from the enclosing
     * IcmpDetect when run executes, not captured at construction.
     */
    class AsyncTask implements Runnable {
        LocalTaskParam rawData;
        String uuid;
        VmpCallback customCallback;
        InetAddress targetIp;
        /**
         * Starts as SUCCESS and is replaced by a failure code; the finally block reports whatever
         * value it holds then.
         */
        int resCode = ErrorCode.SUCCESS.getKey();

        AsyncTask(LocalTaskParam data, String uuid, VmpCallback customCallback) {
            this.rawData = data;
            this.uuid = uuid;
            this.customCallback = customCallback;
        }

        @Override
        public void run() {

            JSONObject ret = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject detectResult = new JSONObject();
            String msg = "";
            // Taken before DNS resolution, so executeTime covers the fixed two-second wait, the
            // ping and the callback.
            long startTime = System.currentTimeMillis();

            try {
                //refresh network info
                TransceiverManager.getInstance().refreshNetworkInfo();

                //parse host in a separate thread, waits 2 seconds for the result.
                Thread host2Ip = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                host2Ip.start();
                Thread.sleep(2000);//阻塞2秒, 2秒后线程不结束则判解析超时
                // The wait is the full two seconds even if resolution finishes early. Returning
                // here still runs finally, so the callback and report go out with the DNS error
                // code and an empty data object.
                if (host2Ip.isAlive() || targetIp == null) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    msg = "detect failed response:null";
                    return;
                }

                // A zero-filled buffer whose length is the validated size.
                byte[] buffer = new byte[size];
                //sync operation, will block
                String pingRes = NativeManager.getInstance().ping(targetIp.getHostAddress(), buffer, count, interval, timeout);

                if (pingRes != null) {
                    float min_rtt = 0.0f;
                    float max_rtt = 0.0f;
                    float avg_rtt = 0.0f;
                    float sum_rtt = 0.0f;
                    int rece_pkg = 0;
                    int pkg_loss_rate = 0;
                    // Each non-empty token except -1.000 counts as one received reply. Example:
                    // "12.500;-1.000;10.000;" with count 3 gives rece_pkg 2, min 10.0, max 12.5,
                    // avg 11.25, and loss 100*1/3 = 33 by integer division, reported as "33.0".
                    // Any other non-numeric token makes parseFloat throw, ending in
                    // ERROR_TASK_FAIL_UNKNOWN.
                    String[] s = pingRes.split(";");
                    for (String ss : s) {
                        if (ss.length() < 1 || ss.compareToIgnoreCase("-1.000") == 0) {
                            continue;
                        }
                        float rtt = Float.parseFloat(ss);
                        rece_pkg++;
                        // The first parsed value always becomes the minimum.
                        if (min_rtt > rtt || rece_pkg == 1) {
                            min_rtt = rtt;
                        }
                        if (max_rtt < rtt) {
                            max_rtt = rtt;
                        }
                        sum_rtt += rtt;
                    }
                    // With no replies, min, max and avg all stay 0.0 and the loss rate is 100.
                    // checkParam keeps count at least 1, so the division guard below holds.
                    if (rece_pkg != 0) {
                        avg_rtt = sum_rtt / rece_pkg;
                    }
                    if (count != 0) {
                        pkg_loss_rate = 100 * (count - rece_pkg) / count;
                    }
                    detectResult.put("ip", targetIp.getHostAddress());
                    // raw_info keeps every token, including -1.000 entries, with the semicolons
                    // turned into spaces.
                    detectResult.put("raw_info", pingRes.replaceAll(";", " ").trim());
                    detectResult.put("min_rtt", String.valueOf(min_rtt));
                    detectResult.put("max_rtt", String.valueOf(max_rtt));
                    detectResult.put("avg_rtt", String.valueOf(avg_rtt));
                    detectResult.put("pkg_loss_rate", String.valueOf((float) (pkg_loss_rate)));
                    detectResult.put("send_pkg", String.valueOf(count));
                    detectResult.put("rece_pkg", String.valueOf(rece_pkg));
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("remote server response:%s", pingRes));
                } else {
                    LogUtil.e(ConfigConsts.LOG_TAG, "detect failed response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    msg = "detect failed response:null";
                }
            } catch (Exception e) {
                msg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exceptin:%s\n", e.toString()));
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            } finally {
                // The callback gets the result before the report is sent. Both share this try, so
                // an exception from the callback skips the report and is only logged.
                try {
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", detectResult);
                    localTaskApi.put("cmd", rawData.cmd);
                    ret.put("localTaskApi", localTaskApi);

                    if (customCallback != null) {
                        customCallback.notifySystemInfo(ret.toString());
                    }

                    // 上报
                    long endTime = System.currentTimeMillis();
                    HashMap<String, String> kv = new HashMap<String, String>();
                    kv.put("type", rawData.type);
                    kv.put("cmd", rawData.cmd);
                    kv.put("name", rawData.name);
                    kv.put("param", LocalTaskParam.generateJsonStr(rawData));
                    kv.put("taskUuid", uuid);
                    kv.put("invokeCode", "");
                    kv.put("executeCode", String.valueOf(resCode));
                    kv.put("executeTime", String.valueOf(endTime - startTime));
                    kv.put("executeResult", detectResult.toString());
                    ReportBase.report("localTaskApi", kv);
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exceptin:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }

}
