/*
 * Measures reachability of a host with ping and writes the outcome into the inherited `result` map
 * as report fields. checkParamValid has to run first, because it reads the raw `data` map, repairs
 * bad values and fills the param fields that executeTask uses. executeTask checks the task type
 * and the whitelist, then resolves the host through local DNS and keeps the first IPv4 and IPv6
 * address. It then calls doPingCmd for the family chosen by `v4v6`. doPingCmd either calls the
 * native ping in NativeManager or runs a system ping/ping6 process, and it parses that process's
 * text with parseDetailFromPing and parseStepInfoFromPing. In "all" mode with both families
 * resolved, the task queues a second PingTask for IPv6 through TransceiverManager.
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

/**
 * One instance pings one address family; only the "all" mode with both families present fans out
 * into a second instance.
 */
public class PingTask extends TNetCommandTask {

    /**
     * Set once this task has queued its IPv6 companion, so that another pass of the executeTask
     * loop would not queue a second one.
     */
    private boolean hasDevided = false;

    /**
     * These fields are filled only by checkParamValid; until it runs they keep these empty or zero
     * defaults.
     */
    private String hostParam = "";
    private String v4v6Param = "";
    private String sensitiveInfoParam = "";
    private String methodParam = "";
    private int countParam = 0;
    private int durationParam = 0;
    private int sizeParam = 0;

    /**
     * The caller's map is copied into a fresh HashMap, so the in-place repairs done by
     * checkParamValid never reach `mdata`.
     */
    public PingTask(String mEventType, long mtaskId, String mtype, HashMap<String, String> mdata, String mtaskScene) {
        name = mEventType;
        taskScene = mtaskScene;
        this.taskID = mtaskId;
        this.type = mtype;

        data = new HashMap<>();
        data.putAll(mdata);

        // Every report key is seeded with an empty string, so a run that fails early or skips the
        // ping still reports the full key set.
        result = new HashMap<>();
        result.put("taskScene", mtaskScene);
        result.put("taskid", String.valueOf(this.taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", mEventType);
        result.put("client_type", "");  //传默认值
        result.put("client_iptype", "");  //传默认值
        result.put("client_addr", "");  //传默认值
        result.put("server_addr", "");  //传默认值
        result.put("local_dns", "");  //传默认值
        result.put("domain", "");  //传默认值
        result.put("network_type", "");  //传默认值
        result.put("ttl", "");  //传默认值
        result.put("send_pkg", "");  //传默认值
        result.put("rece_pkg", "");  //传默认值
        result.put("min_rtt", "");  //传默认值
        result.put("max_rtt", "");  //传默认值
        result.put("avg_rtt", "");  //传默认值
        result.put("pkg_loss_rate", "");  //传默认值
        result.put("dns_resolve_time", "");  //传默认值
        result.put("event_code", "");  //传默认值
        result.put("event_total_time", "");  //传默认值
    }

    @Override
    public void executeTask() {
        // Read before any work so that event_total_time, written in the finally block, covers DNS,
        // ping and failure paths alike.
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID, this.data.toString(), startTimeStamp));

        // Only the config and whitelist checks set `success` to false. Because retryCount starts
        // at 0, `--retryCount > 0` is false, so the loop body runs exactly once and `break` is
        // just an early exit.
        boolean success = true;
        int retryCount = 0;

        try {
            result.put("domain", hostParam);
            result.put("send_size", String.valueOf(sizeParam));
            //公共信息
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);

            //GDPR 信息
            result.putAll(SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(",")));

            do {
                //0.check task_type validation
                if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {      //检测任务类型合法性
                    errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                    success = false;
                    this.status = TaskStatus.FAILED.getKey();
                    LogUtil.e(tag, String.format("forbidden task type %s", name));
                    break;
                }

                //1. start task
                //1.1 check white list
                if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam)) {     //是否请求的host符合白名单格式
                    success = false;
                    this.status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                    LogUtil.e(tag, String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", this.taskID));
                    break;
                }

                //1.2 resolve host
                long dnsStartTime = System.currentTimeMillis();
                // dns_resolve_time, in milliseconds, covers only this local lookup, not the
                // address parsing that follows.
                ArrayList<String> addresslist = NetUtil.getIPByLocalDns(hostParam);
                result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - dnsStartTime));
                String ipv4 = null;
                String ipv6 = null;
                // Keeps the first IPv6 and the first IPv4 entry in list order and ignores the
                // rest. Any exception thrown by getByName jumps to the catch below and is reported
                // as ERROR_TASK_FAIL_UNKNOWN.
                for (int i = 0; i< addresslist.size(); i++){
                    InetAddress ip = InetAddress.getByName(addresslist.get(i));
                    if (ip instanceof Inet6Address) {
                        if (ipv6 == null)
                            ipv6 = addresslist.get(i);
                    } else if (ip instanceof Inet4Address) {
                        if (ipv4 == null)
                            ipv4 = addresslist.get(i);
                    }
                }
                LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s", this.taskID, ipv4, ipv6, this.v4v6Param));

                //2.1 start ping
                if (this.v4v6Param.compareToIgnoreCase("all") == 0){
                    if (ipv4 != null){
                        result.put("client_addr", TransceiverManager.getInstance().localIp4);
                        result.put("server_addr", ipv4);
                        result.put("local_dns", TransceiverManager.getInstance().localDns4);
                        result.put("client_iptype", "4");
                        errorCode = doPingCmd(ipv4, durationParam, countParam, sizeParam, methodParam);
                    }
                    //有ipv4时自动生成一个ipv6的ping任务
                    if (ipv6 != null && !hasDevided){
                        if (ipv4 == null){
                            result.put("client_addr", TransceiverManager.getInstance().localIp6);
                            result.put("server_addr", ipv6);
                            result.put("local_dns", TransceiverManager.getInstance().localDns6);
                            result.put("client_iptype", "6");
                            // The IPv6 ping runs only when netprottype contains "6"; otherwise the
                            // event code becomes ERROR_NETSTACK_UNSUPPORT and no packets are sent.
                            if (TransceiverManager.getInstance().netprottype.contains("6"))
                                errorCode = doPingCmd(ipv6, durationParam, countParam, sizeParam, methodParam);
                            else
                                errorCode = ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey();
                        }else{
                            // The companion task gets a copy of this task's repaired data with
                            // v4v6 forced to "v6", the same task id and the fixed type "ping". It
                            // is queued through addTaskList(-1, ...).
                            HashMap<String, String> taskdata = new HashMap<>(this.data);
                            taskdata.put("v4v6", "v6");
                            PingTask ipv6ptask = new PingTask(this.name, this.taskID, "ping", taskdata, this.taskScene);
                            TransceiverManager.getInstance().addTaskList(-1, ipv6ptask);
                            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s", this.taskID, this.hostParam, ipv4, ipv6, this.data.get("v4v6")));
                            hasDevided = true;
                        }
                    }
                }else if (this.v4v6Param.compareToIgnoreCase("v6") == 0){
                    // "v6" mode pings the first IPv6 address under the same netprottype check as
                    // above, and does nothing when no IPv6 address resolved.
                    if (ipv6 != null){
                        result.put("client_addr", TransceiverManager.getInstance().localIp6);
                        result.put("server_addr", ipv6);
                        result.put("local_dns", TransceiverManager.getInstance().localDns6);
                        result.put("client_iptype", "6");
                        if (TransceiverManager.getInstance().netprottype.contains("6"))
                            errorCode = doPingCmd(ipv6, durationParam, countParam, sizeParam, methodParam);
                        else
                            errorCode = ErrorCode.ERROR_NETSTACK_UNSUPPORT.getKey();
                    }
                }else if (this.v4v6Param.compareToIgnoreCase("v4") == 0){
                    // "v4" mode pings the first IPv4 address with no stack check, and does nothing
                    // when no IPv4 address resolved.
                    if (ipv4 != null){
                        result.put("client_addr", TransceiverManager.getInstance().localIp4);
                        result.put("server_addr", ipv4);
                        result.put("local_dns", TransceiverManager.getInstance().localDns4);
                        result.put("client_iptype", "4");
                        errorCode = doPingCmd(ipv4, durationParam, countParam, sizeParam, methodParam);
                    }
                }

                //X. 任务收尾
                if (success) {
                    this.status = TaskStatus.DONE.getKey();
                }
            } while (--retryCount > 0 && !success);
        } catch (Exception e) {
            // Any exception from the lookup or the ping marks the task FAILED with
            // ERROR_TASK_FAIL_UNKNOWN; fields written before the exception remain in `result`.
            this.status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", this.taskID, e.toString()));
        } finally {
            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d End! ", this.taskID));
            // This runs on every path, including the early breaks, so event_code and
            // event_total_time are always present.
            result.put("event_code", String.valueOf(errorCode));
            long stopTimeStamp = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(stopTimeStamp - startTimeStamp));
        }
    }

    @Override
    public boolean checkParamValid() {
        // Returns false only for a null map, a missing "type" or a missing, null or empty "host";
        // in every other case it repairs the remaining values and returns true.
        if(this.data == null) return false;
        if(!this.data.containsKey("type"))  return false;

        if(!this.data.containsKey("host") || this.data.get("host") == null || this.data.get("host").length() < 1)   return false;
        this.hostParam = this.data.get("host");

        // Each substituted default is appended with no separator. For example, count "0" and a
        // missing size give "count:3size:16".
        StringBuilder fixedParams = new StringBuilder();
        try {
            // A count from 1 to 200 is kept. An out-of-range value such as "500", or a missing or
            // non-numeric one, which makes parseInt throw, becomes 3.
            int count = Integer.parseInt(this.data.get("count"));
            if(count > 200 || count < 1){
                this.data.put("count", String.valueOf(3));
                fixedParams.append("count:3");
                this.countParam = 3;
            }else {
                this.countParam = count;
            }
        }catch (Exception e){
            this.data.put("count", String.valueOf(3));
            fixedParams.append("count:3");
            this.countParam = 3;
        }
        try {
            // The duration is in seconds and later becomes the ping -w deadline; anything outside
            // 1 to 40, or unparseable, becomes 20.
            int duration = Integer.parseInt(this.data.get("duration"));
            if(duration > 40 || duration < 1){
                this.data.put("duration", String.valueOf(20));
                fixedParams.append("duration:20");
                this.durationParam = 20;
            }else{
                this.durationParam = duration;
            }

        }catch (Exception e){
            this.data.put("duration", String.valueOf(20));
            fixedParams.append("duration:20");
            this.durationParam = 20;
        }

        try {
            // A size from 16 to 1500 bytes is kept; anything else becomes 16, including values
            // above the top, so 2000 becomes 16, not 1500.
            int size = Integer.parseInt(this.data.get("size"));
            if(size > 1500 || size < 16){
                this.data.put("size", String.valueOf(16));
                fixedParams.append("size:16");
                this.sizeParam = 16;
            }else{
                this.sizeParam = size;
            }
        }catch (Exception e){
            this.data.put("size", String.valueOf(16));
            fixedParams.append("size:16");
            this.sizeParam = 16;
        }

        // The default is "all"; any present value is kept as given, even one that executeTask does
        // not recognise.
        if(!this.data.containsKey("v4v6") || this.data.get("v4v6") == null){
            this.data.put("v4v6", "all");
            this.v4v6Param = this.data.get("v4v6");
        }else{
            this.v4v6Param = this.data.get("v4v6");
        }

        if(!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null){
            this.data.put("sensitiveInfo", "");
            this.sensitiveInfoParam = this.data.get("sensitiveInfo");
        }else{
            this.sensitiveInfoParam = this.data.get("sensitiveInfo");
        }

        // The default is "system"; only "native", in any case, selects the JNI path in doPingCmd.
        if(!this.data.containsKey("method") || this.data.get("method") == null){
            this.data.put("method", "system");
            this.methodParam = this.data.get("method");
        }else{
            this.methodParam = this.data.get("method");
        }

        // Written as an empty string when every value was usable.
        result.put("fixedParam", fixedParams.toString());
        return true;
    }

    /**
     * Parses the text of a system ping. All seven keys start empty so the caller can copy them
     * straight into `result`. An exception is logged and leaves the keys already filled in place.
     */
    private HashMap<String, String> parseDetailFromPing(String obj){
        HashMap<String, String> detailinfo = new HashMap<>();

        detailinfo.put("pkg_loss_rate", "");
        detailinfo.put("min_rtt", "");
        detailinfo.put("avg_rtt", "");
        detailinfo.put("max_rtt", "");
        detailinfo.put("send_pkg", "");
        detailinfo.put("rece_pkg", "");
        detailinfo.put("ttl", "");

        if(obj != null && obj.length() > 0){
            // Lowercasing lets "TTL" or "Statistics" in the output match the lowercase searches
            // below.
            obj = obj.toLowerCase();    //转换小写
            try{
                //0. get ttl
                if (obj.contains("ttl")) {
                    // Takes the first "ttl" in the text and reads the digits after the next "=" up
                    // to a space. For example, "icmp_seq=1 ttl=64 time=1.2 ms" gives "64".
                    String ttl = obj.substring(obj.indexOf("ttl"));
                    ttl = ttl.substring(ttl.indexOf("=") + 1).split(" ")[0];
                    detailinfo.put("ttl", String.valueOf(Integer.parseInt(ttl)));
                }
                // 1. get RTT
                if (obj.contains("rtt")) {
                    // For a summary such as "rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms", the +2
                    // skips "= ", and the "/" split yields 1.1, 2.2 and 3.3 as min, avg and max.
                    String rtt = obj.substring(obj.indexOf("rtt"));
                    String[] rtts = rtt.substring(rtt.indexOf("=") + 2).split("/");

                    detailinfo.put("min_rtt", String.valueOf(Float.parseFloat(rtts[0])));
                    detailinfo.put("avg_rtt", String.valueOf(Float.parseFloat(rtts[1])));
                    detailinfo.put("max_rtt", String.valueOf(Float.parseFloat(rtts[2])));
                }

                // 2.获取发送和接收包情况
                int offset;
                float transmitted = 0.0f;
                float received = 0.0f;
                float errors = 0.0f;
                float packet_loss = 0.0f;
                if (obj.contains("statistics")) {
                    // The counts sit on the line after the one containing "statistics". That line
                    // ends with "\n" because doPingCmd appends one to every line. Each comma part
                    // is parsed by the text before its keyword; for example, " 0% packet loss"
                    // parses as 0.0, since Float.parseFloat trims spaces.
                    offset = obj.indexOf("\n", obj.indexOf("statistics"));
                    String[] statistics = obj.substring(offset + 1).substring(0, obj.substring(offset + 1).indexOf("\n")).split(",");
                    for (String statistic : statistics) {
                        if (statistic.contains("packets transmitted")) {
                            transmitted = Float.parseFloat(statistic.substring(0, statistic.indexOf("packets transmitted")));
                        } else if (statistic.contains("received")) {
                            received = Float.parseFloat(statistic.substring(0, statistic.indexOf("received")));
                        } else if (statistic.contains("errors")) {
                            errors = Float.parseFloat(statistic.substring(0, statistic.indexOf("errors")));
                        } else if (statistic.contains("packet loss")) {
                            packet_loss = Float.parseFloat(statistic.substring(0, statistic.indexOf("%")));
                        }
                    }
                }

                //判断100%的情况
                if (obj.contains("100%") && !obj.contains("exceed")) {    //有statistics字段，最后一个参数，统计包情况
                    detailinfo.put("pkg_loss_rate", String.valueOf(packet_loss));
                    detailinfo.put("send_pkg", String.valueOf(transmitted));
                    detailinfo.put("rece_pkg", String.valueOf(received));
                } else {        //数包数，计算发包数，和丢包数
                    // Loss here comes from the received count. For example, "5 packets transmitted, 4
                    // received, +1 errors" gives (5-4)*100/5 = 20.0, send 5.0 and rece 4.0.
                    if (transmitted != 0) {      // 有full log
                        detailinfo.put("pkg_loss_rate", String.valueOf((transmitted - received) * 100 / transmitted));
                        detailinfo.put("send_pkg", String.valueOf(transmitted));
                        detailinfo.put("rece_pkg", String.valueOf(received));
                    } else if (packet_loss != 0) {     // 第二个full log 直接取stastic
                        detailinfo.put("pkg_loss_rate", String.valueOf(packet_loss));
                    } else if (errors + received != 0) {        // 应对第三种full log
                        detailinfo.put("pkg_loss_rate", String.valueOf(errors * 100 / (errors + received)));
                        detailinfo.put("send_pkg", String.valueOf(errors + received));
                        detailinfo.put("rece_pkg", String.valueOf(received));
                    } else {      // 既无full log 也无 statistic: 直接显示丢包率0
                        // This is reached only when packet_loss is 0, so the rate is reported as
                        // "0.0" and the counts stay empty.
                        detailinfo.put("pkg_loss_rate", String.valueOf(packet_loss));
                    }
                }

            }catch (Exception e){
                LogUtil.e(tag, e.toString());
            }

        }
        return detailinfo;
    }

    /**
     * Builds one entry per reply line in output order: the time for a normal reply, "-1" for an
     * exceeded one and "-2" for a timeout. For example, "icmp_seq=1 ttl=64 time=12.3 ms" gives
     * "12.3". Lines without icmp_seq add nothing, and an exception keeps the entries gathered so
     * far.
     */
    private ArrayList<String> parseStepInfoFromPing(String obj) {
        ArrayList<String> stepInfoPackets = new ArrayList<>();
        if(obj != null && obj.length() > 0){
            obj = obj.toLowerCase();    //转换小写
            try {
                String[] infos = obj.split("\n");
                for (String line : infos) {
                    if (line.contains("ttl") && line.contains("icmp_seq") && line.contains("time=") && line.contains(" ")) {
                        String delay = line.split("time=")[1].split(" ")[0];
                        stepInfoPackets.add(delay);
                    } else if (line.contains("icmp_seq") && line.contains("exceed")){
                        stepInfoPackets.add("-1");
                    } else if (line.contains("icmp_seq") && line.contains("timeout")){
                        stepInfoPackets.add("-2");
                    }
                }
            }catch (Exception e){
                LogUtil.e(tag, e.toString());
            }
        }
        return stepInfoPackets;
    }

    /**
     * Returns SUCCESS or ERROR_PROCESS_EXECUTE_READ and writes the statistics straight into
     * `result`. The timeout argument is used only by the system-process path.
     */
    private int doPingCmd(String host, int timeout, int count, int size, String method) {   //timeout单位秒, size单位byte
        InputStreamReader in_put = null;
        LineNumberReader input = null;
        InputStreamReader err_input = null;
        LineNumberReader error = null;
        Process process = null;
        int error_code = ErrorCode.SUCCESS.getKey();
        if(method.compareToIgnoreCase("native") == 0){  //使用jni进行ping
            try {
                // The payload is a zero-filled buffer of `size` bytes. The native result is split
                // on ";", one entry per probe.
                byte[] sendbuff = new byte[size];
                String output = NativeManager.getInstance().ping(host, sendbuff, count, 10, 200);
                String[] sList = output.split(";");

                int send = 0, rece = 0;     //发送接收数
                float min = 0.0f, avg = 0.0f, max = 0.0f;

                // Every entry counts as sent, and empty or "-1.000" entries count as lost. For
                // example, "12.5;-1.000;10.0" gives send 3, rece 2, min 10.0, max 12.5, avg 11.25
                // and a loss of about 33.3.
                for (String delay : sList) {
                    send++;
                    if (delay != null && delay.length() >= 1 && delay.compareToIgnoreCase("-1.000") != 0) {
                        rece++;
                        float delay_time = Float.parseFloat(delay);
                        if (delay_time > max){
                            max = delay_time;
                        }
                        // The first reply received sets the minimum, including a reply of 0.
                        if (rece == 1 || delay_time < min){
                            min = delay_time;
                        }
                        avg += delay_time;
                    }
                }

                // raw_info keeps the native entries comma-joined in brackets, for example
                // "[12.5,-1.000,10.0]". ttl is "na" because the native output carries no TTL.
                this.result.put("raw_info", String.format("[%s]", output.replaceAll(";",",")));

                this.result.put("ttl", "na");
                this.result.put("send_pkg", String.valueOf(send));
                this.result.put("rece_pkg", String.valueOf(rece));
                this.result.put("min_rtt", String.valueOf(min));
                this.result.put("max_rtt", String.valueOf(max));
                // avg_rtt is written only when a reply arrived; otherwise it keeps the empty value
                // from the constructor.
                if (rece != 0){
                    this.result.put("avg_rtt", String.valueOf(avg / rece));
                }
                if (send != 0){
                    this.result.put("pkg_loss_rate", String.valueOf((send - rece) / (float) send * 100));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, the fields not yet written keep their earlier values in
                // `result`.
                error_code = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
            }
        } else {
            StringBuilder cmd = new StringBuilder();
            ArrayList<String> command = new ArrayList<>();
            // A host containing ":" is treated as an IPv6 literal and gets ping6. The arguments go
            // in as an array, so no shell splits or interprets the host string.
            command.add(host.contains(":") ? "ping6" : "ping");
            command.add("-c"); //发送次数
            command.add(String.valueOf(count));
            command.add("-s"); //字节大小
            command.add(String.valueOf(size));
            command.add("-i"); //包的间隔200ms
            command.add("0.2");
            command.add("-w"); //整个ping过程的截止时间
            command.add(String.valueOf(timeout));
            command.add(host);
            try {
                // stderr is read to its end first and stdout second, both into the same buffer, so
                // the parsers see any error text ahead of the ping output.
                process = Runtime.getRuntime().exec(command.toArray(new String[0]));
                err_input = new InputStreamReader(process.getErrorStream());
                error = new LineNumberReader(err_input);
                String errline = "";

                while ((errline = error.readLine()) != null) {
                    cmd.append(errline).append("\n");
                }

                in_put = new InputStreamReader(process.getInputStream());
                input = new LineNumberReader(in_put);
                String line = "";
                while ((line = input.readLine()) != null) {
                    cmd.append(line).append("\n");
                }
                // SUCCESS here means only that the output was read; the process exit status is
                // never checked, so an unreachable host still returns SUCCESS.
                error_code = ErrorCode.SUCCESS.getKey();
            } catch (Exception e) {
                e.printStackTrace();
                error_code = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
                LogUtil.e(tag, e.toString());
            } finally {
                try {
                    if (in_put != null)
                        in_put.close();
                    if (process != null)
                        process.destroy();
                    if(input != null)
                        input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtil.v(tag, String.format("ping result:%s ", cmd.toString()));

            // The parsers run even after a read failure, on whatever text was gathered. Empty text
            // yields empty detail values and an empty step list.
            HashMap<String, String> detailinfo = parseDetailFromPing(cmd.toString());
            ArrayList<String> stepinfo = parseStepInfoFromPing(cmd.toString());

            // Here raw_info is the step list in ArrayList form, for example "[12.3, -2]", with ",
            // " separators unlike the native path.
            this.result.put("raw_info", stepinfo.toString());
            this.result.put("ttl", detailinfo.get("ttl"));
            this.result.put("send_pkg", detailinfo.get("send_pkg"));
            this.result.put("rece_pkg", detailinfo.get("rece_pkg"));
            this.result.put("min_rtt", detailinfo.get("min_rtt"));
            this.result.put("max_rtt", detailinfo.get("max_rtt"));
            this.result.put("avg_rtt", detailinfo.get("avg_rtt"));
            this.result.put("pkg_loss_rate", detailinfo.get("pkg_loss_rate"));
        }

        return error_code;
    }
}
