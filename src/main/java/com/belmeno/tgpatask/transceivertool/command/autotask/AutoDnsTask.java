/*
 * Asks the server about the random probe domain and stores its reply in
 * TransceiverManager.localDns4. When the protocol setting includes IPv6, it first refreshes
 * localIp6 from the v6 host's getip endpoint. All inputs and outputs live on the
 * TransceiverManager singleton, so randomUrl must be set before executeTask runs. A non-empty
 * reply ends in DONE, an empty one in REDO, and any exception in FAILED.
 */
package com.belmeno.tgpatask.transceivertool.command.autotask;

import android.util.Base64;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;

public class AutoDnsTask extends TNetCommandTask {

    /**
     * Copies data into a fresh map, so later changes to the caller's map do not reach this task.
     * result starts with taskScene only.
     */
    public AutoDnsTask(String name, long taskId, String type, HashMap<String, String> data ,String actionId) {
        this.name = name;
        this.taskScene = actionId;
        this.taskID = taskId;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(data);
        this.result = new HashMap<>();
        this.result.put("taskScene", taskScene);

    }

    @Override
    public boolean checkParamValid() {
        // executeTask encodes randomUrl into the probe query, so a null value there would throw
        // and end the task as FAILED.
        return (TransceiverManager.getInstance().randomUrl != null);
    }

    @Override
    public void executeTask() {
        LogUtil.i(tag, "[AutoDnsTask.executeTask] Begin! " );
        try {
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmConnectTimeout(3000);
            httpUtil.setmReadTimeout(3000);

            // The IPv6 refresh runs only when netprottype contains "6" and localIp6 is longer than
            // three characters. Otherwise the task goes straight to the probe query.
            if(TransceiverManager.getInstance().netprottype.contains("6")&&TransceiverManager.getInstance().localIp6!=null&& TransceiverManager.getInstance().localIp6.length()>3){
                LogUtil.i(tag, "begin get v6ip http request:" );
                String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getV6Host(), "enq/getip");
                String v6ip=httpUtil.get(url);
                LogUtil.i(tag, "getip response:" + v6ip);
                // Only a reply containing a colon, as IPv6 text addresses do, replaces localIp6.
                // Anything else leaves the old value.
                if(v6ip!=null&&v6ip.contains(":")) {
                    TransceiverManager.getInstance().localIp6 = v6ip;
                }
            }
            String randomUrl = TransceiverManager.getInstance().randomUrl;
            String url = String.format("https://%s/%s?domain=%s",
                    TransceiverManager.getInstance().getBaseConfig().getHost(),
                    "enq/probe_redis",
                    Base64.encodeToString(randomUrl.getBytes(), 2));

            LogUtil.i(tag, "autodns url :" + url);
            // Blocks the thread for 2000 ms. An interrupt here is caught below and marks the task
            // FAILED.
            Thread.sleep(2000);

            String response = httpUtil.get(url);
                if (response != null && response.length() > 0) {
                    LogUtil.i(tag, "dns response:" + response);
                    TransceiverManager.getInstance().localDns4 = response;
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                } else {
                    LogUtil.e(tag, "Fail: autodns result is null");
                    // REDO is one of the statuses reportResult skips, so an empty reply sends no
                    // report for this run.
                    status = TaskStatus.REDO.getKey();
                    errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    return;
                }
        } catch (Exception exception) {
            LogUtil.e(tag, "Fail:" + exception.toString());
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        }finally {
            // Runs on every exit, including the early return and the catch, and logs whatever
            // localDns4 holds at that point.
            LogUtil.i(tag, "Success:" + TransceiverManager.getInstance().localDns4);
        }
    }
}
