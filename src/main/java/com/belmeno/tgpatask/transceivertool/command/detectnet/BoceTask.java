/*
 * Runs a UDP or TCP probe against one host and port and fills a result map with timings and packet
 * counts. checkParamValid must run before executeTask, because it copies and normalises the raw
 * task parameters into the private fields that the probe reads. executeTask first checks the
 * release list and the whitelist, then resolves the host through local DNS and keeps the first
 * IPv4 and the first IPv6 address. It probes one of those addresses through reallyExecuteTask. The
 * UDP or TCP result checker then writes the sent and received counts, totals and averages into the
 * result map.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 服务器接口探测任务
 */
public class BoceTask extends TNetCommandTask {
    /**
     * Set in "all" mode when both address families resolved and a separate v6 task was queued, so
     * this task probes only the IPv4 address.
     */
    private boolean hasDevided = false; // 是否已拆分出单独的v6子任务

    private String methodParam = "";
    private String hostParam = "";
    private String contentParam = "";
    private String v4v6Param = "";
    private String sensitiveInfoParam = "";
    private int portParam = 0;
    private int countParam = 0;
    private int timeoutParam = 0;
    private int intervalParam = 0;

    /**
     * First address of each family from local DNS, or null when the host returned none; these
     * choose which probe branch executeTask takes.
     */
    private String ipv4Param = null;
    private String ipv6Param = null;

    /**
     * Copies taskParams into a new map, so later normalisation in checkParamValid does not write
     * into the caller's map. Every reported key is pre-filled with an empty string, so an early
     * return still yields a result with the full key set.
     */
    public BoceTask(String taskName, long taskId, String taskType, HashMap<String, String> taskParams, String taskScene) {
        name = taskName;
        this.taskScene = taskScene;
        taskID = taskId;
        type = taskType;
        data = new HashMap<>();
        data.putAll(taskParams);
        result = new HashMap<>();
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskId));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", taskName);
        result.put("client_type", "");
        result.put("client_iptype", "");
        result.put("client_addr", "");
        result.put("server_addr", "");
        result.put("local_dns", "");
        result.put("domain", "");
        result.put("protocol", "");
        result.put("port", "");
        result.put("network_type", "");
        result.put("send_pkg", "");
        result.put("rece_pkg", "");
        result.put("send_pkg_total_time", "");
        result.put("rece_pkg_total_time", "");
        result.put("send_pkg_avg_time", "");
        result.put("rece_pkg_avg_time", "");
        result.put("dns_resolve_time", "");
        result.put("connect_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        // Both dns_resolve_time and event_total_time are measured from this timestamp.
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeStamp));
        try {
            //0.任务开始
            result.put("domain", data.get("host"));
            result.put("protocol", data.get("method"));
            result.put("port", data.get("port"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type",TransceiverManager.getInstance().netprottype);
            // The "sensitiveInfo" value is split on commas into the field list passed to
            // getGdprInfo, and the returned entries are merged into the result.
            result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));

            //1.判断该探测类型是否已开放
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e(tag, String.format("forbidden task type %s", name));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            //1.判断host是否在白名单内
            if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam)) {
                LogUtil.e(tag, String.format("Taskid=%d Failed: checkDetectValidByWhiteList false",taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                return;
            }

            //2.通过本地DNS解析ip地址

            checkIpByLocalDns();

            // The elapsed time is taken from task start, so dns_resolve_time also includes the
            // release-list and whitelist checks above.
            long netifTimeStamp = System.currentTimeMillis();
            result.put("dns_resolve_time", String.valueOf(netifTimeStamp - startTimeStamp));

            // In "all" mode IPv4 is probed here when present. IPv6 is probed here only when it is
            // the sole family; when both exist, shouldDevideV6Task hands IPv6 to a new task.
            if (v4v6Param.compareToIgnoreCase("all") == 0) {
                hasDevided = shouldDevideV6Task();
                if (ipv4Param != null) {
                    errorCode = reallyExecuteTask(ipv4Param, false).getKey();
                } else if (ipv6Param != null) {
                    errorCode = reallyExecuteTask(ipv6Param, true).getKey();
                }
            } else if (v4v6Param.compareToIgnoreCase("v6") == 0) {
                // When the needed address is null, no probe runs and errorCode is left as it was,
                // but status still becomes DONE below.
                if (ipv6Param != null) {
                    errorCode = reallyExecuteTask(ipv6Param, true).getKey();// 如果该条任务是子任务则只执行v6地址
                }
            } else if (v4v6Param.compareToIgnoreCase("v4") == 0) {
                if (ipv4Param != null) {
                    errorCode = reallyExecuteTask(ipv4Param, false).getKey();
                }
            } else {
                // Any v4v6 value other than all, v6 or v4 ends with this code and status DONE.
                errorCode = ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
            }
            status = TaskStatus.DONE.getKey();

        } catch (Exception e) {
            // This catch also covers the UnknownHostException from checkIpByLocalDns and any parse
            // error in the result checkers.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(tag, String.format(Locale.ENGLISH,"TaskId=%d Fail:%s", taskID,e.toString()));
        } finally {
            LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d End!", taskID));
            // Runs on every path, including the early returns, so event_code and event_total_time
            // are always written.
            result.put("event_code", String.valueOf(errorCode));
            long endTimeStamp = System.currentTimeMillis();
            result.put("event_total_time",String.valueOf(endTimeStamp - startTimeStamp));
        }
    }

    /**
     * 检测参数合法性. 若返回false则不执行task
     *
     * @return 合法性
     */
    @Override
    public boolean checkParamValid() {
        if (data == null) {
            return false;
        }
        if (!data.containsKey("type")) {
            return false;
        }

        // The method must be exactly three characters long; reallyExecuteTask then accepts only
        // UDP or TCP, ignoring case.
        if (!data.containsKey("method") || data.get("method") == null || data.get("method").length() != 3) {
            return false;
        }
        methodParam = data.get("method");
        if (!data.containsKey("host") || data.get("host") == null || data.get("host").length() < 1) {
            return false;
        }
        hostParam = data.get("host");
        try {
            // A port that is missing or not numeric makes parseInt throw, and the parameters are
            // rejected; so is any port outside 1..65535.
            int nPort = Integer.parseInt(data.get("port"));
            if (nPort <= 65535 && nPort >= 1) {
                portParam = nPort;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        StringBuilder defaultParam = new StringBuilder();
        try {
            // Unlike port, a missing or out-of-range count does not reject the task; it falls back
            // to 3 and writes that value back into data.
            int count = Integer.parseInt(data.get("count"));
            if (count <= 100 && count >= 1) {
                countParam = count;
            } else {
                countParam = 3;
                data.put("count", String.valueOf(countParam));
                defaultParam.append("count:3");
            }
        } catch (Exception e) {
            countParam = 3;
            data.put("count", String.valueOf(countParam));
            defaultParam.append("count:3");
        }

        try {
            if (data.containsKey("timeout")) {
                int timeout = Integer.parseInt(data.get("timeout"));
                // Values below 10 are raised to 10, but values above 30000 fall back to 1500, not
                // to 30000. For example, 5 becomes 10 and 40000 becomes 1500.
                if (timeout < 10) { //低于下限取下限，超过上限取默认值
                    timeout = 10;
                } else if (timeout > 30000) {
                    timeout = 1500;
                }

                timeoutParam = timeout;
                data.put("timeout", String.valueOf(timeoutParam));
                // The timeout is recorded in fixedParam even when the given value was kept
                // unchanged.
                defaultParam.append("timeout:").append(timeout);
            } else {
                timeoutParam = 1500;
                data.put("timeout", String.valueOf(timeoutParam));
                defaultParam.append("timeout:1500");
            }
        } catch (Exception e) {
            LogUtil.e(tag, "parse timeout param exception!");
            timeoutParam = 1500;
            data.put("timeout", String.valueOf(timeoutParam));
            defaultParam.append("timeout:1500");
        }

        try {
            if (data.containsKey("interval")) {
                int interval = Integer.parseInt(data.get("interval"));
                // Both out-of-range directions map to 10. For example, 0 and 50000 both become 10,
                // while 500 is kept.
                if (interval < 10) { //超出范围取默认值
                    interval = 10;
                } else if (interval > 30000) {
                    interval = 10;
                }
                intervalParam = interval;
                data.put("interval", String.valueOf(interval));
                defaultParam.append("interval:").append(interval);
            } else {
                intervalParam = 10;
                data.put("interval", String.valueOf(intervalParam));
                defaultParam.append("interval:10");
            }
        } catch (Exception e) {
            LogUtil.e(tag, "parse interval param exception!");
            intervalParam = 10;
            data.put("interval", String.valueOf(intervalParam));
            defaultParam.append("interval:10");
        }

        String content = null;
        if (data.containsKey("content")) {
            content = data.get("content");
        }
        // Content longer than 128 characters or empty is replaced by "boce".
        if (content == null || content.length() > 128 || content.length() < 1) {
            data.put("content", "boce");
            defaultParam.append("content:boce");
            content = "boce";
        }
        contentParam = content;

        // v4v6Param is read before the null check, so a missing value is replaced by "all" before
        // executeTask compares it.
        v4v6Param = data.get("v4v6");
        if (!data.containsKey("v4v6") || data.get("v4v6") == null) {
            data.put("v4v6", "all");
            v4v6Param = "all";
        }

        sensitiveInfoParam = data.get("sensitiveInfo");
        if( !data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null){
            data.put("sensitiveInfo", "");
            sensitiveInfoParam = "";
        }
        // The entries are joined with no separator. With all defaults the value is
        // "count:3timeout:1500interval:10content:boce".
        result.put("fixedParam",defaultParam.toString());
        return true;
    }

    public void checkIpByLocalDns() throws UnknownHostException {
        // Each returned string is passed to InetAddress.getByName to learn its family. A string
        // that fails to parse throws UnknownHostException out of this method.
        ArrayList<String> lDnsArray = NetUtil.getIPByLocalDns(hostParam);

        String ipv4ParamBeforeSet = null;
        String ipv6ParamBeforeSet = null;
        for (int i = 0; i < lDnsArray.size(); i++) {
            InetAddress address = InetAddress.getByName(lDnsArray.get(i));
            if (address instanceof Inet6Address) {
                if (ipv6ParamBeforeSet == null) {
                    ipv6ParamBeforeSet = lDnsArray.get(i);
                }
            } else if (address instanceof Inet4Address) {
                if (ipv4ParamBeforeSet == null) {
                    ipv4ParamBeforeSet = lDnsArray.get(i);
                }
            }
        }
        // The fields are assigned only when a family was found, so a family that is missing keeps
        // its earlier value, which is null on a fresh task.
        if (ipv4ParamBeforeSet != null) {
            ipv4Param = ipv4ParamBeforeSet;
        } else {
            LogUtil.w(tag, "this device is not support ip v4!");
        }

        if (ipv6ParamBeforeSet != null) {
            ipv6Param = ipv6ParamBeforeSet;
        } else {
            LogUtil.w(tag, "this device is not support ip v6!");
        }

    }

    public boolean shouldDevideV6Task() {
        // The copy carries the already-normalised data with v4v6 forced to "v6". The new task then
        // probes only the IPv6 address, and this task keeps IPv4.
        if (ipv4Param != null && ipv6Param != null) {
            HashMap<String, String> v6Data = new HashMap<>(data);
            v6Data.put("v4v6", "v6");
            // The new task's type is the literal "boce" rather than this task's own type, so its
            // release-list check in executeTask is done against "boce".
            BoceTask v6Task = new BoceTask(name, taskID, "boce", v6Data, taskScene);
            TransceiverManager.getInstance().addTaskList(-1, v6Task);
            LogUtil.i(tag, String.format(Locale.ENGLISH,"TaskId=%d Host %s has v6 ip,so auto add a new task ipv4=%s,ipv6=%s,v4v6=%s", taskID, hostParam, ipv4Param, ipv6Param, v4v6Param));
            return true;
        }
        return false;
    }

    public ErrorCode reallyExecuteTask(String execIP, boolean isv6) {
        // The client address, local DNS and iptype are taken from the manager's settings for the
        // same family as execIP.
        if (isv6) {
            result.put("client_addr",TransceiverManager.getInstance().localIp6);
            result.put("local_dns",TransceiverManager.getInstance().localDns6);
            result.put("client_iptype", "6");
        }else {
            result.put("client_addr",TransceiverManager.getInstance().localIp4);
            result.put("local_dns",TransceiverManager.getInstance().localDns4);
            result.put("client_iptype", "4");
        }
        result.put("server_addr", execIP);
        if (methodParam.compareToIgnoreCase("UDP") == 0) {
            // UDP sends countParam packets with the timeout and interval applied. TCP below is
            // called without timeout or interval, so those two parameters affect UDP only.
            ArrayList<NetworkData> networkDatas = NetUtil.sendUDPClient(execIP, portParam, countParam, contentParam, timeoutParam, intervalParam);
            return checkUDPResult(networkDatas);
        } else if (methodParam.compareToIgnoreCase("TCP") == 0) {
            ArrayList<String> networkDatas = NetUtil.sendTCPClient(execIP, portParam, countParam, contentParam);
            return checkTCPResult(networkDatas);
        }
        return ErrorCode.ERROR_PARAM_TASK_INVALID;
    }

    public ErrorCode checkUDPResult(ArrayList<NetworkData> netWorkDatas) {
        int totalAttempTime = 0;
        float totalSendTime = 0;
        float totalReceTime = 0;
        int totalReceTimes = 0;
        // An empty list means no probe result at all. It is reported as ERROR_NETSTACK_UNSUPPORT
        // and leaves the packet fields empty.
        if (netWorkDatas.size() < 1) {
            return ErrorCode.ERROR_NETSTACK_UNSUPPORT;
        }
        // Every entry counts as sent, but only entries with mResult add to the time totals. For
        // example, with three entries of which two succeeded, with send times 5 and 7 and receive
        // times 20 and 24: send_pkg is 3, rece_pkg is 2, send_pkg_avg_time is 12/3 = 4.0 and
        // rece_pkg_avg_time is 44/2 = 22.0.
        for (int i = 0; i < netWorkDatas.size(); i++) {
            totalAttempTime++;
            NetworkData networkData = netWorkDatas.get(i);
            if (networkData.mResult) {
                totalSendTime += networkData.mSendTime;
                totalReceTime += networkData.mRecvTime;
                totalReceTimes++;
            }
        }
        result.put("send_pkg",String.valueOf(totalAttempTime));
        result.put("rece_pkg",String.valueOf(totalReceTimes));
        result.put("send_pkg_total_time",String.valueOf(totalSendTime));
        result.put("rece_pkg_total_time",String.valueOf(totalReceTime));
        // totalAttempTime is at least 1 here because of the size check above, so the else branch
        // is never taken.
        if (totalAttempTime > 0) {
            result.put("send_pkg_avg_time",String.valueOf(totalSendTime / totalAttempTime));
        } else {
            result.put("send_pkg_avg_time","0");
        }
        if (totalReceTimes > 0) {
            result.put("rece_pkg_avg_time",String.valueOf(totalReceTime / totalReceTimes));
        } else {
            result.put("rece_pkg_avg_time","0");
        }
        return ErrorCode.SUCCESS;
    }

    public ErrorCode checkTCPResult(ArrayList<String> netWorkDatas) {
        int totalAttempTime = 0;
        float totalSendTime = 0;
        float totalReceTime = 0;
        int totalReceTimes = 0;
        if (netWorkDatas.size() < 1) {
            return ErrorCode.ERROR_NETSTACK_UNSUPPORT;
        }
        // The first entry is skipped. A list holding only that entry returns SUCCESS and leaves
        // the packet fields as empty strings.
        if (netWorkDatas.size() == 1) {
            return ErrorCode.SUCCESS;
        }
        for (int i = 1; i < netWorkDatas.size(); i++) {
            // Each later entry is "send;recv", and a recv of "-1" marks a lost packet. For
            // ["x","12;30","15;-1"], send_pkg is 2 and rece_pkg is 1. Only the first entry's 12
            // enters the send total, so send_pkg_avg_time is 12/2 = 6.0 and rece_pkg_avg_time is
            // 30.0.
            String sendTime = netWorkDatas.get(i).split(";")[0];
            String reveTime = netWorkDatas.get(i).split(";")[1];
            totalAttempTime++;
            if (reveTime.compareToIgnoreCase("-1") != 0) {
                totalSendTime += Float.parseFloat(sendTime);
                totalReceTime += Float.parseFloat(reveTime);
                totalReceTimes++;
            }
        }
        result.put("send_pkg",String.valueOf(totalAttempTime));
        result.put("rece_pkg",String.valueOf(totalReceTimes));
        result.put("send_pkg_total_time",String.valueOf(totalSendTime));
        result.put("rece_pkg_total_time",String.valueOf(totalReceTime));
        if (totalAttempTime > 0) {
            result.put("send_pkg_avg_time",String.valueOf(totalSendTime / totalAttempTime));
        } else {
            result.put("send_pkg_avg_time","0");
        }
        if (totalReceTimes > 0) {
            result.put("rece_pkg_avg_time",String.valueOf(totalReceTime / totalReceTimes));
        } else {
            result.put("rece_pkg_avg_time","0");
        }
        return ErrorCode.SUCCESS;
    }
}
