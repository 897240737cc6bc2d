/*
 * Runs a UDP probe as a local task. checkParam validates the task parameters and copies them into
 * this object's fields, then exceuteLocalTask hands an AsyncTask to a cached thread pool and
 * returns at once. The worker resolves the host on its own thread, sends the probe packets through
 * NetUtil.sendUDPClient, and reduces the replies to RTT statistics and a loss rate. Its finally
 * block always builds a JSON result for the optional callback and a flat map for ReportBase. The
 * worker reads the fields when it runs, so a later checkParam on the same instance changes what a
 * pending worker sees.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UdpDetect implements ILocalTask {

    String host;
    String localIP;
    /**
     * checkParam overwrites these defaults. Of the fields the worker reads, only timeout and
     * interval can keep their defaults, because a missing count is filled in as 1 rather than left
     * at 3.
     */
    int port = 80;
    int localPort = 0;
    int count = 3;
    int timeout = 200;
    int interval = 10;
    String content = "123";

    /**
     * Only the validation result is synchronous. SUCCESS means the probe was queued, and its
     * outcome arrives later through the callback and the report.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam task, String mdid, VmpCallback customCallback) {

        // 检测参数合法性
        int invokeResult = checkParam(task.param);
        if (invokeResult != ErrorCode.SUCCESS.getKey()) {
            //invalid task, return error code immediately;
            return invokeResult;
        }

        // 异步执行任务
        AsyncTask asyncTask = new AsyncTask(task, mdid, customCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

        //task has been in loop, caller need to wait for result;
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        // 检测sdk初始化
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // 检测远端主机地址
        if (param.get("host") == null || param.get("host").length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        host = param.get("host");


        // 检测远端主机端口
        try {
            // A missing port makes parseInt throw, so the catch below rejects it; port is
            // therefore required and must be in 1..65535.
            int tmpPort = Integer.parseInt(param.get("port"));
            if (tmpPort > 65535 || tmpPort < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else {
                port = tmpPort;
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // 检测包数量
        try {
            // A missing count is written back into the caller's map as "1" before it is parsed,
            // then checked against 1..200.
            if (!param.containsKey("count")) {
                param.put("count", "1");
            }
            int tmpCount = Integer.parseInt(param.get("count"));
            if (tmpCount > 200 || tmpCount < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else {
                count = tmpCount;
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // 检测超时
        try {
            // A timeout that is missing, unparsable or outside 2..1499 is ignored, so the field
            // keeps its current value, which is 200 on the first call.
            int tmpTimeout = Integer.parseInt(param.get("timeout"));
            if (tmpTimeout < 1500 && tmpTimeout > 1) {
                timeout = tmpTimeout;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 检测content
        if (param.get("content") == null || param.get("content").length() < 2 || param.get("content").length() > 60000) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid content");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        content = param.get("content");
        return ErrorCode.SUCCESS.getKey();
    }

    class AsyncTask implements Runnable {

        private int resCode = ErrorCode.SUCCESS.getKey();
        private VmpCallback customCallback;
        private LocalTaskParam rawData;
        private String uuid;

        /**
         * Written by the resolver thread and read by run once the wait is over.
         */
        private InetAddress targetIp;

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback callback) {
            this.rawData = rawData;
            this.uuid = uuid;
            this.customCallback = callback;
        }

        @Override
        public void run() {
            JSONObject json = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject data = new JSONObject();
            long startTime = System.currentTimeMillis();
            String msg = "";
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();

                //寻找目标主机地址
                Thread getIpThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                getIpThread.start();
                // The wait always lasts the full 2 seconds, even if the lookup finishes sooner. A
                // lookup still running, or one that failed and left targetIp null, counts as a DNS
                // error.
                Thread.sleep(2000);
                //超时或无结果则为失败
                if (getIpThread.isAlive() || targetIp == null) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    msg = "detect failed response:" + "null";
                    // Returning here still runs the finally block, so the callback and report get
                    // the DNS error code with empty data.
                    return;
                }

                //发送探测包读取结果
                List<NetworkData> result = NetUtil.sendUDPClient(targetIp.getHostAddress(), port, count, content, timeout, interval);
                int currentRtt;
                int minTime = 0;
                int maxTime = 0;
                int totalRtt = 0;
                // This local count of replies shadows the field, which is reached below as
                // UdpDetect.this.count, the number of packets sent.
                int count = 0;

                String rawResponse = "";
                String rawInfo = "";
                float avgTime = 0;
                int lossRate = 0;

                for (NetworkData networkData : result) {
                    // Replies are joined with a trailing space each, and a null content is shown
                    // as "x".
                    rawResponse = String.format(Locale.ENGLISH, "%s%s ", rawResponse, networkData.mRawContent == null ? "x" : networkData.mRawContent);

                    // A failed packet adds "-1" to rawInfo and is left out of the statistics. For
                    // RTTs 12, fail, 8, rawInfo is "12 -1 8 ", min is 8, max is 12 and the average
                    // is 20/2 = 10.0.
                    if (!networkData.mResult) {
                        rawInfo = String.format("%s%s ", rawInfo, "-1");
                        continue;
                    } else {
                        currentRtt = networkData.mRTT;
                        rawInfo = String.format(Locale.ENGLISH, "%s%d ", rawInfo, currentRtt);
                    }
                    ++count;
                    // The first reply received sets minTime, including a reply with an RTT of 0.
                    if (minTime > currentRtt || count == 1) {
                        minTime = currentRtt;
                    }
                    if (maxTime < currentRtt) {
                        maxTime = currentRtt;
                    }
                    totalRtt += currentRtt;
                }
                if (count != 0) {
                    // totalRtt is widened to float before the division, so RTTs of 10 and 11
                    // give 10.5.
                    avgTime = (float) totalRtt / count;
                }

                if (UdpDetect.this.count != 0) {
                    // Integer division truncates: 3 sent and 2 received gives (1*100)/3 = 33.
                    // After a successful checkParam the field is at least 1, so the guard only
                    // matters otherwise.
                    lossRate = ((UdpDetect.this.count - count) * 100) / UdpDetect.this.count;
                }

                data.put("ip", targetIp.getHostAddress());
                data.put("raw_info", rawInfo);
                data.put("raw_response", rawResponse);
                // With no replies at all, min, max and average all stay 0 while the loss rate is
                // 100.
                data.put("min_rtt", String.valueOf(minTime));
                data.put("max_rtt", String.valueOf(maxTime));
                data.put("avg_rtt", String.valueOf(avgTime));
                data.put("pkg_loss_rate", String.valueOf(lossRate));
                data.put("send_pkg", String.valueOf(UdpDetect.this.count));
                data.put("rece_pkg", String.valueOf(count));
                LogUtil.i(ConfigConsts.LOG_TAG, String.format("remote server response: %s", rawResponse));
            } catch (Exception e) {
                // Any exception, including a JSON put failure, ends with the unknown-failure code,
                // and its text becomes msg.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
            } finally {
                // 回调并上报结果
                try {
                    // The result always has the same shape: code, msg, param, data and cmd,
                    // wrapped under "localTaskApi".
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", data);
                    localTaskApi.put("cmd", rawData.cmd);
                    json.put("localTaskApi", localTaskApi);
                    // The callback is optional, but the report below is sent either way.
                    if (customCallback != null) {
                        customCallback.notifySystemInfo(json.toString());
                    }
                    long executeTime = System.currentTimeMillis() - startTime;
                    HashMap<String, String> dataReport = new HashMap<>();
                    dataReport.put("type", rawData.type);
                    dataReport.put("cmd", rawData.cmd);
                    dataReport.put("name", rawData.name);
                    dataReport.put("param", LocalTaskParam.generateJsonStr(rawData));
                    dataReport.put("taskUuid", uuid);
                    dataReport.put("invokeCode", "");
                    // executeCode carries the same resCode as the callback, and executeTime covers
                    // the whole run, including the 2-second resolve wait.
                    dataReport.put("executeCode", String.valueOf(resCode));
                    dataReport.put("executeTime", String.valueOf(executeTime));
                    dataReport.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", dataReport);
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
