/*
 * Runs a traceroute toward a host as a tool task and fills a flat string map with the outcome.
 * checkParamValid must run first: it checks and clamps the request parameters into fields that
 * executeTask then reads. executeTask checks the configuration and whitelist gates, resolves the
 * host and picks the first IPv4 and IPv6 address. It then traces one family, or for "all" traces
 * IPv4 and queues a second task for IPv6. doTraceCmd either calls the native engine or builds hops
 * from repeated ping runs, and the two parse helpers turn ping output into hop addresses and
 * delays.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TracertTask extends TNetCommandTask {
    /**
     * Set once this instance has queued its IPv6 twin, so a repeated executeTask on the same
     * object does not queue it again.
     */
    private boolean hasDevided = false;
    /**
     * These fields keep their defaults ("" and 0) until checkParamValid fills them.
     */
    String hostParam = "";
    String v4v6Param = "";
    String sensitiveInfoParam = "";
    int maxHopsParam = 0;
    int methodParam = 0;
    int countParam = 0;
    int sizeParam = 0;
    /**
     * Lowercase on purpose, because the parse helpers lowercase the ping output before matching.
     */
    static String rMatchTtlExceed4 = "time to live exceeded";
    static String rMatchTtlExceed6 = "time exceeded: hop limit";
    static String rMatchTtlIp = "icmp_seq=1 ttl=";

    /**
     * Copies the request parameters into data and presets every result key with "" so the reported
     * map has the same keys even when the task stops early; each instance gets its own event_id
     * from CosSigUtil.getUUID.
     */
    public TracertTask(String taskName, long taskid, String commandType, HashMap<String, String> commandParam, String taskScene) {
        this.name = taskName;
        this.taskScene = taskScene;
        this.taskID = taskid;
        this.type = commandType;

        this.data = new HashMap<>();
        this.data.putAll(commandParam);

        this.result = new HashMap<>();
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskid));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", taskName);
        this.result.put("client_type", "");
        this.result.put("client_iptype", "");
        this.result.put("client_addr", "");
        this.result.put("server_addr", "");
        this.result.put("local_dns", "");
        this.result.put("domain", "");
        this.result.put("network_type", "");
        this.result.put("size", "");
        this.result.put("count", "");
        this.result.put("maxHops", "");
        this.result.put("method", "");
        this.result.put("trace_info", "");
        this.result.put("dns_resolve_time", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        // Taken before any check so that event_total_time in finally covers the gates, DNS and
        // tracing.
        long start_timestamp = System.currentTimeMillis();
        LogUtil.i(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), start_timestamp));

        try {
            // 公共结果字段设置
            result.put("size", this.data.get("size"));
            // These are read back from data, which checkParamValid has already rewritten with
            // clamped defaults, so the report shows the values actually used.
            result.put("count", this.data.get("count"));
            result.put("method", this.data.get("method"));
            result.put("maxHops", this.data.get("maxHops"));
            result.put("domain", this.hostParam);
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);
            // 敏感信息字段
            result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));

            // 任务类型未开放时不执行
            if(!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {
                LogUtil.e(this.tag, String.format("forbidden task type %s", this.name));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                // Returning here still runs finally, so event_code and event_total_time are filled
                // for gate failures too.
                return;
            }

            // 检查域名或ip是否在白名单内
            if(!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(this.hostParam)) {
                LogUtil.e(this.tag, String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", this.taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                return;
            }

            // Only the local DNS lookup is timed; the result is kept in milliseconds in
            // dns_resolve_time.
            long dnsStartTimestamp = System.currentTimeMillis();
            // 通过localdns获取domain的ip，支持ipv4和ipv6，可能会有多个返回
            ArrayList<String> ips = NetUtil.getIPByLocalDns(hostParam);

            // domain解析时长
            long dns_resolve_time = System.currentTimeMillis() - dnsStartTimestamp;
            result.put("dns_resolve_time", String.valueOf(dns_resolve_time));

            // 从dns结果中分别取ipv4和ipv6的结果
            String ipv4 = null;
            String ipv6 = null;
            // Keeps only the first address of each family in DNS order, e.g. [a4, b6, c4] gives
            // ipv4=a4, ipv6=b6; an entry getByName cannot parse throws into the catch below and
            // fails the task.
            for (int i = 0; i < ips.size(); i++) {
                if(InetAddress.getByName(ips.get(i)) instanceof Inet6Address) {
                    if(ipv6 == null) {
                        ipv6 = ips.get(i);
                    }
                } else if(InetAddress.getByName(ips.get(i)) instanceof Inet4Address) {
                    if(ipv4 == null) {
                        ipv4 = ips.get(i);
                    }
                }
            }
            LogUtil.i(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s", taskID, ipv4, ipv6, v4v6Param));

            String result_trace_info = "";
            // 如果域名有ipv4和ipv6两种类型的ip，则拆分为2个task执行
            if(v4v6Param.compareToIgnoreCase("all") == 0) {
                if (ipv4 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");
                    result_trace_info = doTraceCmd(ipv4, countParam, sizeParam, methodParam, maxHopsParam);
                }
                // When both families exist, this instance traces IPv4 and hands IPv6 to a separate
                // task instead of tracing it itself.
                if (ipv6 != null && !hasDevided) {
                    // 没有ipv4时直接探测ipv6
                    if (ipv4 == null) {
                        result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        result.put("server_addr", ipv6);
                        result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        result.put("client_iptype", "6");
                        result_trace_info = doTraceCmd(ipv6, countParam, sizeParam, methodParam, maxHopsParam);
                    } else {
                        // 构造出一个ipv6的trace_info task
                        HashMap<String, String> params = new HashMap<>(this.data);
                        // The copy carries the same taskID and parameters but v4v6=v6, so it takes
                        // the v6 branch and cannot split again; its constructor gives it a new
                        // event_id.
                        params.put("v4v6", "v6");
                        TracertTask task = new TracertTask(this.name, this.taskID, "tracert", params, this.taskScene);
                        TransceiverManager.getInstance().addTaskList(-1, task);
                        LogUtil.i(this.tag, String.format(Locale.ENGLISH, "Taskid=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s", taskID, hostParam, ipv4, ipv6, v4v6Param));
                        hasDevided = true;
                    }
                }
            } else if(v4v6Param.compareToIgnoreCase("v6") == 0) {
                // v6的分支
                if (ipv6 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp6);
                    result.put("server_addr", ipv6);
                    result.put("local_dns", TransceiverManager.getInstance().localDns6);
                    result.put("client_iptype", "6");
                    result_trace_info = doTraceCmd(ipv6, countParam, sizeParam, methodParam, maxHopsParam);
                }
            } else if(v4v6Param.compareToIgnoreCase("v4") == 0) {
                // v4的分支
                if (ipv4 != null) {
                    result.put("client_addr", TransceiverManager.getInstance().localIp4);
                    result.put("server_addr", ipv4);
                    result.put("local_dns", TransceiverManager.getInstance().localDns4);
                    result.put("client_iptype", "4");
                    result_trace_info = doTraceCmd(ipv4, countParam, sizeParam, methodParam, maxHopsParam);
                }
            }

            // Also reached when the requested family had no address, which yields DONE with an
            // empty trace_info.
            result.put("trace_info", result_trace_info);
            status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            // Any exception, including a failed address parse or a bad host, is reported only as
            // an unknown failure.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(this.tag, String.format(Locale.ENGLISH, "Taskid=%d Fail:%s", taskID, e.toString()));
        } finally {
            LogUtil.i(this.tag, String.format(Locale.ENGLISH, "Taskid=%d End! ", this.taskID));
            // errorCode is set only on the failure paths here; on success it keeps whatever value
            // it already had.
            result.put("event_code", String.valueOf(errorCode));
            long end_timestamp = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(end_timestamp - start_timestamp));
        }
    }

    @Override
    public boolean checkParamValid() {
        // Valid only when data exists, has a "type" key and a non-empty "host"; the numeric
        // options never cause rejection and are clamped instead.
        if (this.data == null) {
            return false;
        }
        if (!this.data.containsKey("type")) {
            return false;
        }

        if (this.data.containsKey("host")) {
            if (this.data.get("host") == null) {
                return false;
            }

            if (this.data.get("host").length() < 1) {
                return false;
            }

            hostParam = this.data.get("host");
            StringBuilder fixedDesc = new StringBuilder();

            try {
                // A missing key gives parseInt(null), which throws NumberFormatException and lands
                // in the same default branch as an out-of-range value.
                int param = Integer.parseInt(this.data.get("maxHops"));
                if(param > 32 || param < 1) {
                    this.data.put("maxHops", String.valueOf(30));
                    // fixedDesc joins corrections with no separator, e.g. bad maxHops and count
                    // give "maxHops:30count:3".
                    fixedDesc.append("maxHops:30");
                    maxHopsParam = 30;
                } else {
                    maxHopsParam = param;
                }
            } catch (Exception e) {
                this.data.put("maxHops", String.valueOf(30));
                fixedDesc.append("maxHops:30");
                maxHopsParam = 30;
            }

            try {
                int param = Integer.parseInt(this.data.get("method"));
                if(param > 9 || param < 1) {
                    this.data.put("method", String.valueOf(1));
                    fixedDesc.append("method:1");
                    methodParam = 1;
                } else {
                    methodParam = param;
                }
            } catch (Exception e) {
                this.data.put("method", String.valueOf(1));
                fixedDesc.append("method:1");
                methodParam = 1;
            }

            try {
                int param = Integer.parseInt(this.data.get("count"));
                if(param > 10 || param < 1) {
                    this.data.put("count", String.valueOf(3));
                    fixedDesc.append("count:3");
                    countParam = 3;
                } else {
                    countParam = param;
                }
            } catch (Exception e) {
                this.data.put("count", String.valueOf(3));
                fixedDesc.append("count:3");
                countParam = 3;
            }

            try {
                int param = Integer.parseInt(this.data.get("size"));
                if(param > 1500 || param < 1) {
                    this.data.put("size", String.valueOf(16));
                    fixedDesc.append("size:16");
                    sizeParam = 16;
                } else {
                    sizeParam = param;
                }
            } catch (Exception e) {
                this.data.put("size", String.valueOf(16));
                fixedDesc.append("size:16");
                sizeParam = 16;
            }

            // A missing or null family choice falls back to "all", which traces both families.
            if(!this.data.containsKey("v4v6") || this.data.get("v4v6") == null) {
                this.data.put("v4v6", "all");
            }
            v4v6Param = this.data.get("v4v6");


            if(!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null) {
                this.data.put("sensitiveInfo", "");
            }
            sensitiveInfoParam = this.data.get("sensitiveInfo");
            // fixedParam is added to result only here, so a task that fails validation has no such
            // key.
            result.put("fixedParam", fixedDesc.toString());
            return true;
        }

        // A request without a "host" key is rejected even when every other field is present.
        return false;
    }

    /**
     * traceroute
     */
    private String doTraceCmd(String testIp, int count, int size, int method, int maxHops) {
        StringBuilder builder = new StringBuilder();

        if(method == 6) {
            // 使用自研引擎探测
            byte[] recvBuff = new byte[size];
            // The receive buffer length comes from the clamped size parameter; count and maxHops
            // are passed through unchanged.
            String string = NativeManager.getInstance().tracert(testIp, recvBuff, count, 10, 300, maxHops);
            builder.append(string);
        } else {
            // 使用ping命令进行探测
            for(int i = 1; i <= maxHops; i++) {
                int singleCount = 1;
                int pingSize = 32;
                int singleTtl = i;
                // The discovery probe always uses one packet of 32 bytes; the requested count and
                // size apply only to the timing ping further down.
                String pingResult = pingCmd(singleCount,pingSize,singleTtl,testIp);
                // pingCmd returns "" when it cannot run ping, so very short output ends the whole
                // trace rather than recording silent hops.
                if (pingResult.length() < 3) {
                    LogUtil.i(tag, "调用执行ping命令异常");
                    break;
                }
                String switchIp = parseIpFromPing(pingResult);
                String costTime = "*";
                // ping命令没有返回ip时，默认method结束探测，其余method记为*
                if (switchIp == null || switchIp.length() == 0) {
                    // Method 1 treats a silent hop as the end of the trace; the other methods
                    // record "***" with delay "*" and keep going.
                    if (method == 1) {
                        break;
                    } else {
                        costTime = "*";
                        switchIp = "***";
                    }
                } else {
                    // The hop found is pinged again with the requested count and size and TTL 30
                    // to measure its delays, e.g. count 3 gives three times.
                    singleCount = count;
                    singleTtl = 30;
                    pingResult = pingCmd(singleCount,size,singleTtl,switchIp);
                    costTime = parseDelayFromPing(pingResult);
                }
                builder.append(String.format(Locale.ENGLISH, "%d %s %s;", i, switchIp, costTime));
                // traceroute结束条件
                if(switchIp.compareToIgnoreCase(testIp) == 0) {
                    break;
                }
            }
        }
        return builder.toString();
    }

    /**
     * 发送ping包并返回命令输出
     */
    private String pingCmd(int count, int size, int ttl, String host) {
        // Runs ping, or ping6 when the host contains a colon, with -c count, -s payload size, -i
        // 0.2 s between packets, -w 1 s deadline and -t ttl, and returns stderr followed by stdout
        // as one text.
        Process proc = null;
        InputStreamReader reader = null;
        LineNumberReader lineReader = null;
        StringBuilder builder = new StringBuilder();
        try {
            final ArrayList<String> commands = new ArrayList<String>();
            boolean isIpv6 = host.contains(":");
            commands.add(isIpv6 ? "ping6" : "ping");

            commands.add("-c");
            commands.add(String.valueOf(count));

            commands.add("-s");
            commands.add(String.valueOf(size));

            commands.add("-i");
            commands.add("0.2");

            commands.add("-w");
            commands.add("1");

            commands.add("-t");
            commands.add(String.valueOf(ttl));

            commands.add(host);

            proc = Runtime.getRuntime().exec(commands.toArray(new String[commands.size()]));
            // stderr is read to its end before stdout, so any error lines come first in the
            // returned text.
            reader = new InputStreamReader(proc.getErrorStream());
            lineReader = new LineNumberReader(reader);

            String line = null;

            while ((line = lineReader.readLine()) != null) {
                builder.append(line).append("\n");
            }

            reader = new InputStreamReader(proc.getInputStream());
            lineReader = new LineNumberReader(reader);


            while ((line = lineReader.readLine()) != null) {
                builder.append(line).append("\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }

                if(proc != null) {
                    // The process is destroyed after both streams are drained, or after a failure,
                    // so no ping child is left running.
                    proc.destroy();
                }

                if(lineReader != null) {
                    lineReader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // On any failure the text gathered so far is returned, often "", which doTraceCmd reads as
        // a failed call.
        return builder.toString();
    }

    /**
     * 从ping命令输出中解析出ip
     */
    private String parseIpFromPing(String pingInfo) {
        // Returns "" when no pattern matches or the expected tokens are missing; the catch turns
        // index errors into that same empty result.
        String switchIp = "";
        if(pingInfo != null && pingInfo.length() > 0) {
            pingInfo = pingInfo.toLowerCase();
            try {
                if (pingInfo.contains(rMatchTtlExceed4)) {
                    String[] switchInfos = pingInfo.split(rMatchTtlExceed4)[0].split("\n");
                    // 取匹配内容之前的最后一行
                    if (switchInfos.length > 0) {
                        switchIp = switchInfos[switchInfos.length - 1].split(":")[0].split(" ")[1];
                    }
                } else if (pingInfo.contains(rMatchTtlExceed6)) {
                    String[] switchInfos = pingInfo.split(rMatchTtlExceed6)[0].split("\n");
                    // 取匹配内容之前的最后一行
                    if (switchInfos.length > 0) {
                        // The IPv6 form is trimmed and takes the second word without cutting at a
                        // colon, since IPv6 addresses contain colons.
                        switchIp = switchInfos[switchInfos.length - 1].trim().split(" ")[1];
                    }
                } else if (pingInfo.contains("time=") && pingInfo.contains(rMatchTtlIp)) {
                    String[] switchInfos = pingInfo.split(rMatchTtlIp)[0].split("\n");
                    // 取匹配内容之前的最后一行
                    if (switchInfos.length > 0) {
                        String[] switchTemps = switchInfos[switchInfos.length - 1].trim().split(" ");
                        switchIp = switchTemps[switchTemps.length - 1];
                        if (switchIp.endsWith(":")) {
                            switchIp = switchIp.substring(0, switchIp.length() - 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return switchIp;
    }

    /**
     * 解析ping包返回的延时信息
     */
    private String parseDelayFromPing(String pingInfo) {
        // Collects the number after "time=" on each reply line that also has icmp_seq= and ttl=,
        // e.g. "time=12.3 ms" adds "12.3".
        String delays = "";
        if(pingInfo != null && pingInfo.length() > 0) {
            pingInfo = pingInfo.toLowerCase();
            // 解析各行对应的延时
            try {
                // ping输出的各行
                String[] singleInfos = pingInfo.split("\\n");
                for(String item : singleInfos) {
                    if(item.contains("icmp_seq=") && item.contains("ttl=") && item.contains("time=")) {
                        delays = String.format("%s %s", delays, item.split("time=")[1].split(" ")[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each delay was added with a leading space, so trimming leaves values like "12.3 11.8",
        // or "" when no reply line matched.
        return delays.trim();
    }
}
