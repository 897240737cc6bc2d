/*
 * Manages network QoS sessions for individual target IPs and keeps them in step with a server and
 * a local JSON file. startQosApp checks a local task, then on a background thread checks the
 * network type and the configured qosType, may fetch a token, tears down any earlier session for
 * the host, may ping it natively, and posts to enq/startQos. It then stores the returned per-IP
 * instance ids with an end time and may start a PingMonitor. Every change to ipQoSInfoMap is
 * rewritten to the record file by rsyncQosRecord, and clearHistoryQos uses that file to cancel
 * unexpired sessions left from an earlier run. Outcomes go back through signalPipeCallback as a
 * "localTaskApi" message and through ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosService {

    /**
     * Holder idiom: INSTANCE is built when this nested class is first loaded, which happens on the
     * first getInstance call, and the JVM's class initialisation makes that creation happen once
     * even with concurrent callers.
     */
    static class QosServiceInstance {
        private static final QosService INSTANCE = new QosService();

        private QosServiceInstance() {}
    }

    /**
     * Stays empty until refreshSecurityToken gets a body with "result"; nonce and mdatetime are
     * regenerated in the same step, so all three change together.
     */
    private String securityToken = "";
    /**
     * Null until the first successful token refresh; afterwards a random UUID with its dashes
     * removed and letters uppercased, giving 32 characters.
     */
    private String nonce;
    /**
     * Current time text in the pattern used in refreshSecurityToken, captured at the same moment
     * as the token; null before the first refresh.
     */
    private String mdatetime;

    /**
     * Host to server uuid from the last start response for that host. cancelQosAll and
     * clearHistoryQos replace the whole map instead of clearing entries.
     */
    private HashMap<String, String> qosEventIdMap = new HashMap<>(); // 按ip记录qos的uuid
    /**
     * One tag shared by all hosts, so each successful start overwrites the tag of the one before.
     */
    private String qosEventTag = "";

    /**
     * Each value holds correlationId, qosType and endTimeStamp in seconds, already 30 seconds
     * earlier than the granted duration (see addQosInfo). This is the map that rsyncQosRecord
     * writes to disk.
     */
    private HashMap<String, JSONObject> ipQoSInfoMap = new HashMap<>(); // 每个ip的qos信息：correlationId、qosType、endTimeStamp

    /**
     * At most one monitor per host. startQosApp replaces an entry after stopping the old monitor,
     * and cancelQosAll stops and removes them all. Both do this while holding the lock on this
     * map.
     */
    private HashMap<String, PingMonitor> ipPingMonitorInfoMap = new HashMap<>(); // 每个ip的ping监控

    /**
     * Returns null for a host that has no recorded start since the last reset.
     */
    public String getQosEventId(String host) {
        return qosEventIdMap.get(host);
    }

    public String getQosEventTag() {
        return qosEventTag;
    }

    /**
     * Replaces any earlier id stored for the same host.
     */
    public void setQosEventId(String host, String qosEventId) {
        qosEventIdMap.put(host, qosEventId);
    }

    public void setQosEventTag(String qosEventTag) {
        this.qosEventTag = qosEventTag;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public static QosService getInstance() {
        return QosServiceInstance.INSTANCE;
    }

    /**
     * 按本地记录文件取消尚未到期的qos，然后清空记录文件
     */
    public void clearHistoryQos() {

        // The same path expression is used in rsyncQosRecord, so this method reads exactly the
        // file that the writer produces.
        String path = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), ConfigConsts.QOSLOCALFILE);

        // With no file there is nothing to cancel. This early return also skips the reset of
        // qosEventIdMap and qosEventTag done in the finally block.
        if (!FileUtil.checkFileExsits(path)) {
            return;
        }

        LogUtil.i(ConfigConsts.LOG_TAG, "try to init qos record by file");
        try {
            String content = FileUtil.getStringFromFile(path);
            JSONObject json = new JSONObject(content);

            // Expects {"qos":{"record":[{ip, correlationId, qosType, endTimeStamp}, ...]}}. The
            // bare "{}" written by the finally block has no "qos" key, so a second call throws
            // here, falls to the outer catch and only resets.
            JSONObject qosObj = json.getJSONObject("qos");
            JSONArray qosArray = qosObj.getJSONArray("record");

            // Stored end times are in seconds, so the clock is divided by 1000 to compare like
            // with like.
            long nowTime = System.currentTimeMillis() / 1000;
            for(int i=0; i<qosArray.length(); i++) {
                // Read outside the inner try, so a record without a usable endTimeStamp escapes to
                // the outer catch and the remaining records are not processed. getLong also
                // accepts the string form that rsyncQosRecord writes.
                long endTimeStamp = qosArray.getJSONObject(i).getLong("endTimeStamp");
                try {
                    String correlationId = qosArray.getJSONObject(i).getString("correlationId");
                    String qosType = qosArray.getJSONObject(i).getString("qosType");

                    // Expired records are skipped without contacting the server. The test is
                    // inclusive: with endTimeStamp 500 and nowTime 500, the record is skipped.
                    if (endTimeStamp <= nowTime) {
                        continue;
                    }
                    // The server is called only when both id and type are non-empty. The logged
                    // third value is the code string returned by cancelQosByCorrelationId, such as
                    // "-2" for no response.
                    if (!correlationId.equals("") && !qosType.equals("")) {
                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[qos delete]%s %s %s",
                                "ip:" + qosArray.getJSONObject(i).getString("ip"), correlationId,
                                this.cancelQosByCorrelationId(correlationId, qosType)));
                    }

                } catch (Exception e) {
                    // A failure on one record is logged and the loop moves to the next one.
                    // getString("ip") can throw here as well, and that escapes to the outer catch.
                    LogUtil.e(ConfigConsts.LOG_TAG, "ip:" + qosArray.getJSONObject(i).getString("ip") + ",error:" + e.toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        } finally {
            try {
                FileUtil.saveFile(path, "{}");
                qosEventIdMap = new HashMap<>();
                qosEventTag = "";
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            }

        }

    }

    /**
     * A host counts as under QoS only while it has an entry whose end time is still in the future.
     */
    public boolean isQosByIp(String host) {
        if (!ipQoSInfoMap.containsKey(host)) {
            return false;
        }
        JSONObject QosInfo = ipQoSInfoMap.get(host);
        try {
            long endTimeStamp = QosInfo.getLong("endTimeStamp");
            long nowTimeStamp = System.currentTimeMillis();
            // endTimeStamp is in seconds and the clock is in milliseconds. For example,
            // endTimeStamp 2000 stays active while the clock is below 2,000,000 ms.
            return (nowTimeStamp < endTimeStamp * 1000);//秒转毫秒
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        }
        return false;
    }

    /**
     * True as soon as any host is still within its end time. If an entry cannot be read, the break
     * stops the scan and the method returns false even if later hosts would be active.
     */
    public boolean isQosByDevice() {
        for (String ip : ipQoSInfoMap.keySet()) {
            try {
                JSONObject QosInfo = ipQoSInfoMap.get(ip);
                long endTimeStamp = QosInfo.getLong("endTimeStamp");
                long nowTimeStamp = System.currentTimeMillis();
                if (nowTimeStamp < endTimeStamp * 1000) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                break;
            }
        }
        return false;
    }

    /**
     * GET to the configured token URL with 3-second connect and read timeouts. A qosApiMonitor
     * event with costTime is reported whether or not a body arrives. Returns true only when the
     * body parses as JSON and contains "result".
     */
    public boolean refreshSecurityToken() {
        HashMap<String, String> exceptionData = new HashMap<String, String>();
        exceptionData.put("function", "qos189gettoken");
        exceptionData.put("method", "GET");
        long startTime = System.currentTimeMillis();

        String url = TransceiverManager.getInstance().getControlConfig().getQosConfig().getSecurityTokenUrl();
        HttpUtil httpUtil = new HttpUtil();

        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(3000);
        String response = httpUtil.get(url);
        // Cost is measured before the null check so both report branches include it.
        exceptionData.put("costTime", String.valueOf(System.currentTimeMillis() - startTime));

        if (response == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "response is null");
            exceptionData.put("respMsg", "");
            exceptionData.put("respCode", "");
            ReportBase.report("qosApiMonitor", exceptionData);
            return false;
        } else {
            LogUtil.i(ConfigConsts.LOG_TAG, "response is received");
            // Set to "200" whenever any body came back; it is not read from the HTTP response
            // itself.
            exceptionData.put("respCode", "200");
            exceptionData.put("respMsg", response);
            ReportBase.report("qosApiMonitor", exceptionData);

            try {
                JSONObject json = new JSONObject(response);
                // A body without "result" leaves the earlier token, nonce and time in place and
                // returns false.
                if (json.has("result")) {
                    securityToken = json.getString("result");
                    this.nonce = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    this.mdatetime = DateUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss'Z'");

                    return true;
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * 查询correlationId对应的qos实例，服务端返回success时为true
     */
    private boolean queryQosByCorrelationId(String correlationId, String qosType) {
        // A one-element list so the request carries instanceId as a JSON array, the same shape
        // used by the stop request.
        ArrayList<String> correlationIdArray = new ArrayList<>();
        correlationIdArray.add(correlationId);

        // Query, start and stop all go over HTTPS to the host from the base config, and only the
        // path differs.
        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/queryQos");
        HttpUtil httpUtil = new HttpUtil();

        httpUtil.setmConnectTimeout(10000);
        httpUtil.setmReadTimeout(10000);

        //这里是拼接json
        JSONObject paramJson = new JSONObject();
        try {
            JSONArray instanceId2JSONArray = new JSONArray();
            for(String instanceId2:correlationIdArray){
                instanceId2JSONArray.put(instanceId2);
            }
            paramJson.put("instanceId", instanceId2JSONArray);
            paramJson.put("qosType", qosType);
            String response = httpUtil.post(url, paramJson.toString());
            // Success requires a body like {"code":0,"data":{"<correlationId>":"success"}}. A
            // missing key under data throws and is handled as false by the catch below.
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                int errCode = jsonObject.getInt("code");
                if (errCode == 0) {
                    String corRelationId = jsonObject.getJSONObject("data").getString(correlationId);
                    if (corRelationId.equals("success")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Network, parse and missing-field errors all end in false, which callers treat as
            // "nothing to cancel".
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("correlationId=[%s]拆除异常, message=[%s]",correlationIdArray.toString() ,  e.toString()));
        }

        return false;
    }

    /**
     * Order: reset the event ids and tag, stop each session on the server, stop every ping
     * monitor, clear both maps, then rewrite the record file so it lists no sessions.
     */
    public void cancelQosAll() {


        qosEventTag = "";
        qosEventIdMap = new HashMap<>();

        // Even with nothing to cancel, the file is rewritten so it matches the empty in-memory
        // state.
        if (ipQoSInfoMap.size() <= 0 && ipPingMonitorInfoMap.size() <= 0) {
            this.rsyncQosRecord();
            return;
        }

        JSONObject cancelResult = new JSONObject();
        // Collects one result per host for the log: the server code as a string, "-2" for no
        // response or a failed request, or "-3" when the stored info lacks correlationId or
        // qosType.
        for (Map.Entry<String, JSONObject> entry : ipQoSInfoMap.entrySet()) {
            JSONObject qosInfo = entry.getValue();
            try {
                String result = cancelQosByCorrelationId(qosInfo.getString("correlationId"), qosInfo.getString("qosType"));
                cancelResult.put(entry.getKey(), result);
            } catch (JSONException e) {
                e.printStackTrace();

                try {
                    cancelResult.put(entry.getKey(), "-3");
                } catch (JSONException exp) {
                    exp.printStackTrace();
                    LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                }
            }
        }

        // Takes the same lock that startQosApp's monitor thread holds while it replaces a monitor,
        // so stopping and clearing cannot interleave with a replacement.
        synchronized (ipPingMonitorInfoMap) {
        for (String ip : ipPingMonitorInfoMap.keySet()) {
            if (ipPingMonitorInfoMap.get(ip) != null) {
                ipPingMonitorInfoMap.get(ip).stopMonitor();
            }
        }

        LogUtil.i(ConfigConsts.LOG_TAG, "cancelQoSResult:" + cancelResult.toString());
        // ipQoSInfoMap is cleared only after every stored session has had its stop request sent
        // above.
        ipQoSInfoMap.clear();
        ipPingMonitorInfoMap.clear();
        }

        this.rsyncQosRecord();
    }

    /**
     * Wraps a single id into a list for the array-based overload below.
     */
    private String cancelQosByCorrelationId(String correlationId, String qosType) {
        ArrayList<String> correlationIdArray = new ArrayList<>();
        correlationIdArray.add(correlationId);
        return cancelQosByCorrelationId(correlationIdArray, qosType);
    }

    /**
     * Posts the ids and type to enq/stopQos with 10-second timeouts. Returns the server's integer
     * "code" as a string, or "-2" when there is no response or anything throws, including a
     * non-JSON body or a missing code.
     */
    private String cancelQosByCorrelationId(ArrayList<String> correlationIdArray, String qosType) {
        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/stopQos");
        HttpUtil httpUtil = new HttpUtil();

        httpUtil.setmConnectTimeout(10000);
        httpUtil.setmReadTimeout(10000);

        //这里是拼接json
        JSONObject paramJson = new JSONObject();
        try {
            JSONArray instanceId2JSONArray = new JSONArray();
            for(String instanceId2:correlationIdArray){
                instanceId2JSONArray.put(instanceId2);
            }
            paramJson.put("instanceId", instanceId2JSONArray);
            paramJson.put("qosType", qosType);
            String response = httpUtil.post(url, paramJson.toString());
            return response == null ? "-2" : String.valueOf(new JSONObject(response).getInt("code"));
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("correlationId=[%s]拆除异常, message=[%s]", correlationIdArray.toString(), e.toString()));
        }
        return "-2";
    }

    public String getNonce() {
        return nonce;
    }

    public String getMdatetime() {
        return mdatetime;
    }

    /**
     * Rewrites the whole record file from ipQoSInfoMap on every call. The file holds only current
     * entries, and expired ones are dropped later by clearHistoryQos.
     */
    private void rsyncQosRecord() {

        String path = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), ConfigConsts.QOSLOCALFILE);

        FileUtil.createFile(path);

        // Creation is attempted a second time if the first attempt did not leave a file at the
        // path.
        if (!FileUtil.checkFileExsits(path)) {

            FileUtil.createFile(path);
        }

        try {

            LogUtil.i(ConfigConsts.LOG_TAG, "try to init qos record by file");

            JSONObject qos = new JSONObject();
            JSONObject recordJsonObj = new JSONObject();

            JSONArray result = new JSONArray();
            // One record per host in the shape clearHistoryQos reads. With an empty map this
            // produces {"qos":{"record":[]}}.
            for (String ip : ipQoSInfoMap.keySet()) {
                JSONObject ipInfoJsonObj = new JSONObject();
                ipInfoJsonObj.put("ip", ip);
                ipInfoJsonObj.put("correlationId", ipQoSInfoMap.get(ip).getString("correlationId"));
                ipInfoJsonObj.put("qosType", ipQoSInfoMap.get(ip).getString("qosType"));
                // getString turns the stored long into its text form. clearHistoryQos reads it
                // back with getLong, which accepts that form.
                ipInfoJsonObj.put("endTimeStamp", ipQoSInfoMap.get(ip).getString("endTimeStamp"));
                result.put(ipInfoJsonObj);
            }
            recordJsonObj.put("record", result);
            qos.put("qos", recordJsonObj);
            // If building any record throws, nothing is saved and the previous file contents
            // remain.
            FileUtil.saveFile(path, qos.toString());

        } catch (Exception e) {

            e.printStackTrace();
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        }

    }

    /**
     * Rejects a missing ip or one shorter than 4 characters (for example "1.1"), then checks the
     * cloud-control switch. SUCCESS only means the stop was accepted; cancelQosAll then ends the
     * sessions for every host, not just this ip.
     */
    public int stopQosApp(final LocalTaskParam paramAeg) {


        if (paramAeg.param.get("ip") == null || paramAeg.param.get("ip").length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // qos能力开启，方可进行
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i(ConfigConsts.LOG_TAG, "qosService功能无法开启，qos云控未开启");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

        // Server calls block for up to 10 seconds each, so the cancel runs off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Cancelling first makes the qosState sent below reflect the cleared map,
                    // which is false because the map is now empty.
                    QosService.getInstance().cancelQosAll();
                    JSONObject data = new JSONObject();
                    JSONObject jsonSend = new JSONObject();
                    // Without a registered callback the stop still happens, but no result message
                    // is sent.
                    if (TransceiverManager.getInstance().signalPipeCallback != null) {

                        data.put("qosState", QosService.getInstance().isQosByDevice());
                        data.put("qosStartUnixTimestamp", 0);
                        data.put("qosDuration", 0);
                        data.put("qosTag", "");
                        data.put("qosUuid", "");

                        jsonSend.put("code", "0");
                        jsonSend.put("msg", "ok");
                        jsonSend.put("param", LocalTaskParam.generateJsonStr(paramAeg));

                        jsonSend.put("data", data);
                        jsonSend.put("cmd", paramAeg.cmd);

                        JSONObject remoteObj = new JSONObject();
                        // Wrapped under "localTaskApi", the same envelope startQosApp uses in its
                        // finally block.
                        remoteObj.put("localTaskApi", jsonSend);

                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(remoteObj.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.i(ConfigConsts.LOG_TAG, e.toString());
                }

            }
        }).start();

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * qosSubType is a duration in seconds and must be 1–3600; otherwise null is returned. Each ip
     * in the map is stored with endTimeStamp = now + duration − 30, and the list of ips stored is
     * returned.
     */
    public ArrayList<String> addQosInfo(HashMap<String, String> ipAndCorrelationInfo, int qosSubType) {

        if (ipAndCorrelationInfo == null || ipAndCorrelationInfo.size() < 1 || qosSubType < 1 || qosSubType > 3600) {
            LogUtil.e(ConfigConsts.LOG_TAG, "check param failed");
            return null;
        }

        ArrayList<String> qosableIp = new ArrayList<>();

        for (String ip : ipAndCorrelationInfo.keySet()) {

            // Start time is taken separately for each ip, so entries made in one call can differ
            // by a second.
            long startStamp = System.currentTimeMillis() / 1000; //毫秒到秒
            long duration = (long) qosSubType;
            JSONObject qosInfoJsonObject = new JSONObject();
            try {
                qosInfoJsonObject.put("correlationId", ipAndCorrelationInfo.get(ip));
                // qosType comes from the current control config, not from the server response, and
                // is what later query and stop calls send.
                qosInfoJsonObject.put("qosType", TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
                // Example: now 1000 and duration 600 give 1570. A duration of 20 gives 990, which
                // is already past, so that ip counts as inactive at once.
                qosInfoJsonObject.put("endTimeStamp", startStamp + duration - 30); // 结束时间提前30秒

                ipQoSInfoMap.put(ip, qosInfoJsonObject);
                qosableIp.add(ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // One file write after all entries are added.
        this.rsyncQosRecord();

        return qosableIp;
    }

    /**
     * The server session is stopped only if the query reports it as "success". The local entry is
     * removed and the file rewritten whatever the query, the stop or a JSON error returned.
     */
    public void clearQosByIp(String ip) {
        if (ipQoSInfoMap.containsKey(ip)) {
            try {
                if (queryQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"))) {
                    this.cancelQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"), ipQoSInfoMap.get(ip).getString("qosType"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("clear ip history error:%s",e.toString()));
            }
            ipQoSInfoMap.remove(ip);
            this.rsyncQosRecord();
        }

    }

    /**
     * Runs only synchronous checks on the caller's thread and returns SUCCESS once the task is
     * accepted. The real outcome arrives later through signalPipeCallback, with eventcode as
     * "code".
     */
    public int startQosApp(final LocalTaskParam paramAeg) {

        String host = paramAeg.param.get("ip");

        if (host == null || host.length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // Stays empty when the task has no duration. The empty string is then sent as the single
        // duration entry of the request.
        String duration = "";

        if (paramAeg.param.containsKey("duration")) {
            duration = paramAeg.param.get("duration");
        }

        // qos能力开启，方可进行
        if (!TransceiverManager.getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能无法开启，qos云控未开启");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

        // Null config is checked before getQosType is called on it below.
        if (TransceiverManager.getInstance().getControlConfig().getQosConfig() == null) {
            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能无法开启，qos配置获取失败");
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }
        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")) {
            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosService功能无法开启，qosType为空");
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }
        // Copied into final locals so the anonymous Runnable can read them.
        String urlhost = host;
        final String timeToMonitor = duration;

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Start as success. Each early return below sets both values before returning, and
                // the finally block sends whatever they hold last.
                String errMsg = "";
                String eventcode = ErrorCode.SUCCESS.getKeyStr();

                ArrayList<String> netData = new ArrayList<>();
                HashMap<String, String> exceptionInfo = new HashMap<>();

                JSONObject jsonSend = new JSONObject();
                JSONObject data = new JSONObject();
                try {

                    // Placeholder data so that a failure path still sends a data object with the
                    // device's current QoS state.
                    data.put("qosState", QosService.getInstance().isQosByDevice());
                    data.put("qosStartUnixTimestamp", 0);
                    data.put("qosDuration", "");
                    data.put("qosTag", "");
                    data.put("qosUuid", "");

                    // Network info is refreshed first so the 4G/5G check uses current values; any
                    // other access type is rejected.
                    TransceiverManager.getInstance().refreshNetworkInfo(); // 强制刷新一次网络信息
                    if (!(TransceiverManager.getInstance().netaccesstype.equals("4G") || TransceiverManager.getInstance().netaccesstype.equals("5G"))) {
                        errMsg = "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络";
                        eventcode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                        exceptionInfo.put("eventcode", eventcode);
                        LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                        return;
                    }

                    String qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                    // cmcc4G goes ahead with no token. ctcc4G requires a successful token refresh.
                    // qCloud tries a refresh and ignores the result. Any other type is rejected
                    // with ERROR_NETENV_UNSUPPORT.
                    switch (qosType) {
                        case "cmcc4G":
                        case "ctcc4G":
                        case "qCloud": {

                            if(qosType.equals("ctcc4G")) {
                                // 电信要先获取token
                                boolean isGetTokenHandle = QosService.getInstance().refreshSecurityToken();
                                if (!isGetTokenHandle) {
                                    errMsg = "startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败";
                                    eventcode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                    exceptionInfo.put("eventcode", eventcode);
                                    LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                                    return;
                                } else {
                                    LogUtil.i(ConfigConsts.LOG_TAG, new StringBuilder("qosService功能开启，qosType:[").append(qosType).append("], 当前正在使用电信4G网络").toString());
                                }
                            }else if (qosType.equals("qCloud")){
                                // qCloud同样刷新一次token，结果不作判断
                                QosService.getInstance().refreshSecurityToken();
                            }else {
                                LogUtil.i(ConfigConsts.LOG_TAG, new StringBuilder("startQosApp qosService功能开启，qosType:[").append(qosType).append("]").toString());
                            }

                            break;
                        }
                        default: {
                            errMsg = "startQosApp qosService功能无法开启，qosType:[" + qosType + "] is incorrect";
                            eventcode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                            exceptionInfo.put("eventcode", eventcode);
                            LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                            return;
                        }
                    }

                    // Same teardown as clearQosByIp, done inline: an earlier session for this host
                    // is stopped (if the server still reports it) and forgotten before a new one
                    // is requested.
                    if (QosService.this.ipQoSInfoMap.containsKey(urlhost)) {
                        try {
                            if (QosService.this.queryQosByCorrelationId(QosService.this.ipQoSInfoMap.get(urlhost).getString("correlationId"), QosService.this.ipQoSInfoMap.get(urlhost).getString("qosType"))) {
                                QosService.this.cancelQosByCorrelationId(QosService.this.ipQoSInfoMap.get(urlhost).getString("correlationId"), QosService.this.ipQoSInfoMap.get(urlhost).getString("qosType"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(ConfigConsts.LOG_TAG, String.format("startQosApp clear ip history error:%s",e.toString()));
                        }
                        QosService.this.ipQoSInfoMap.remove(urlhost);
                        QosService.this.rsyncQosRecord();
                    }

                    // Pre-start detection runs only if it is enabled and both frequency and
                    // duration are positive, which also avoids dividing by zero below.
                    if (TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect()
                            && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0
                            && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0) {

                        try {
                            // Number of pings is duration divided by frequency, rounded down. For
                            // example, 5000 / 1000 gives 5. If duration is below frequency the
                            // result is 0 and no ping is sent.
                            int dataSize = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                            if (dataSize > 0) {
                                // The native ping result string becomes the only netData entry. A
                                // failure is only logged, and the start request still goes out
                                // with empty netData.
                                netData.add(NativeManager.getInstance().ping(urlhost, "123456789012345678".getBytes(), dataSize, TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(), TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(ConfigConsts.LOG_TAG, String.format("startQosApp prepare netData error:%s", e.toString()));
                        }
                    }

                    ArrayList<String> referIp = new ArrayList<>();
                    referIp.add(urlhost);

                    // An empty entry is put first so the report always has the key, even when
                    // netaccesstype is null.
                    exceptionInfo.put("netaccesstype", "");
                    if (TransceiverManager.getInstance().netaccesstype != null) {
                        exceptionInfo.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
                    }

                    exceptionInfo.put("ip", referIp.toString());
                    exceptionInfo.put("netData", netData.toString());
                    exceptionInfo.put("dbm", "");
                    exceptionInfo.put("cid", "");

                    ArrayList<String> duration = new ArrayList<>();
                    duration.add(timeToMonitor);

                    // The request names exactly one host, plus the detection data and the duration
                    // list built above.
                    QosStrategyReq QosStrategyReq = new QosStrategyReq(referIp, netData, duration);

                    String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/startQos");
                    HttpUtil httpUtil = new HttpUtil();

                    httpUtil.setmConnectTimeout(10000);
                    httpUtil.setmReadTimeout(10000);

                    // 10-second connect and read timeouts, matching the query and stop calls.
                    String response = httpUtil.post(url, QosStrategyReq.generatePostParam());

                    if (response == null) {
                        errMsg = "startQosApp enq qos server response is null";
                        eventcode = ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr();
                        exceptionInfo.put("eventcode", eventcode);
                        LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp enq qos server response is null");

                        return;
                    } else {

                        LogUtil.i(ConfigConsts.LOG_TAG, new StringBuilder("startQosApp enq qos server response is ").append(response).toString());

                        ArrayList<String> referIpRet = new ArrayList<>();

                        HashMap<String, String> ipCorrelationIdMap = new HashMap<>();

                        String uuid = "";
                        String qosTag = "";
                        int qosAutoStopDuration = 0;
                        int qosDuration = 0;
                        int qosFreq = 0;
                        boolean isOpenPingMonitor = false;

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // code为0且带data时才解析，否则按响应无效处理
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 0 && jsonObject.has("data")) {

                                uuid = jsonObject.getJSONObject("data").getString("uuid");
                                qosTag = jsonObject.getJSONObject("data").getString("tag");
                                qosAutoStopDuration = jsonObject.getJSONObject("data").getInt("monitorDuration");
                                qosDuration = jsonObject.getJSONObject("data").getInt("qosDuration");

                                qosFreq = jsonObject.getJSONObject("data").getInt("monitorFreq");

                                // Values outside 1–3600 fall back to 3600. For example, 0 becomes
                                // 3600, and so does 7200.
                                if (qosAutoStopDuration > 3600 || qosAutoStopDuration < 1) {
                                    qosAutoStopDuration = 3600;
                                }

                                // Same clamp. It also means qosDuration is at least 1 afterwards,
                                // so the later check of qosDuration > 0 always passes.
                                if (qosDuration > 3600 || qosDuration < 1) {
                                    qosDuration = 3600;
                                }

                                // Frequencies outside 5–2000 fall back to 1000. For example, 3
                                // becomes 1000, while 1500 is kept.
                                if (qosFreq > 2000 || qosFreq < 5) {
                                    qosFreq = 1000;
                                }

                                isOpenPingMonitor = jsonObject.getJSONObject("data").getBoolean("isOpenPingMonitor");

                                JSONArray referIpArray = jsonObject.getJSONObject("data").getJSONArray("referIp");

                                for (int i = 0; i < referIpArray.length(); i++) {
                                    String ip = referIpArray.getString(i);

                                    // Only IPv4 addresses are kept, and this list is used only in
                                    // the report.
                                    if (NetUtil.isIPv4(ip)) {
                                        referIpRet.add(ip);
                                    }
                                }

                                JSONObject ipIdMap = jsonObject.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");

                                // Each key is parsed on its own, so one unreadable value is logged
                                // and skipped without losing the other pairs.
                                for (Iterator<String> it = ipIdMap.keys(); it.hasNext(); ) {
                                    String key = it.next();
                                    try {
                                        ipCorrelationIdMap.put(key, ipIdMap.getString(key));
                                    } catch (JSONException e) {
                                        LogUtil.e(ConfigConsts.LOG_TAG,String.format("startQosApp parse qosIpInstanceMap failed:%s",e.toString()));
                                    }

                                }
                            } else {
                                throw new JSONException("startQosApp qos server response has no valid code or data");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            errMsg = String.format("startQosApp parse qos server response failed:%s", e.toString());
                            eventcode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                            exceptionInfo.put("eventcode", eventcode);
                            LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                            return;
                        }

                        exceptionInfo.put("qosUuid", uuid);
                        // The uuid is stored under the requested host, even though
                        // qosIpInstanceIdMap may list other IPs.
                        QosService.getInstance().setQosEventId(urlhost, uuid);
                        QosService.getInstance().setQosEventTag(qosTag);

                        exceptionInfo.put("qosIp", ipCorrelationIdMap.keySet().toString());
                        exceptionInfo.put("qosDuration", String.valueOf(qosDuration));
                        exceptionInfo.put("qosReferIp", referIpRet.toString());
                        exceptionInfo.put("qosTag", qosTag);

                        try {
                            data.put("qosTag", qosTag);
                            data.put("qosUuid", uuid);
                            // Sessions are stored only when the server returned at least one
                            // ip-to-instance pair, since qosDuration is always positive here.
                            if (ipCorrelationIdMap.size() > 0 && qosDuration > 0) {

                                // addQosInfo sets each end time 30 seconds before now +
                                // qosDuration and writes the record file.
                                ArrayList<String> qosedIp = QosService.getInstance().addQosInfo(ipCorrelationIdMap, qosDuration);
                                if (qosedIp != null) {
                                    exceptionInfo.put("qosRes", qosedIp.toString());
                                }

                                if (qosedIp != null && qosedIp.size() >= 1) {

                                    data.put("qosState", QosService.getInstance().isQosByDevice());
                                    data.put("qosStartUnixTimestamp", System.currentTimeMillis() / 1000);
                                    data.put("qosDuration", qosDuration);

                                    // Only logs. This branch is for when the single stored ip is
                                    // the requested host, compared without case.
                                    if (qosedIp.size() == 1 && qosedIp.get(0).compareToIgnoreCase(urlhost) == 0) {

                                        LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp qosed ip has been monitored");
                                    }

                                } else {
                                    LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp none ip has been qos");
                                }

                            }
                            // The monitor is started on its own thread so this worker can finish
                            // and send its result. The counters are copied into final locals for
                            // the inner Runnable.
                            if (isOpenPingMonitor) {
                                int finalQosAutoStopDuration = qosAutoStopDuration;
                                int finalQosFreq = qosFreq;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // Holds the lock across stop-old, start-new and put,
                                            // so cancelQosAll sees either the old monitor or the
                                            // new one, never a half-replaced entry.
                                            synchronized (ipPingMonitorInfoMap) {

                                            if (ipPingMonitorInfoMap.containsKey(urlhost) && ipPingMonitorInfoMap.get(urlhost) != null) {
                                                ipPingMonitorInfoMap.get(urlhost).stopMonitor();
                                                LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp ip:" + urlhost + ",stop old pingMonitor");
                                            }

                                            PingMonitor pingMonitor = new PingMonitor();
                                            // Runs for the clamped monitorDuration at the clamped
                                            // monitorFreq from the response.
                                            pingMonitor.startMonitor(urlhost, finalQosAutoStopDuration, finalQosFreq, "", null);
                                            ipPingMonitorInfoMap.put(urlhost, pingMonitor);
                                            }
                                            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp ip:" + urlhost + ",create new pingMonitor");

                                        } catch (Exception e) {
                                            LogUtil.e(ConfigConsts.LOG_TAG, "startQosApp ip:" + urlhost + ",start local pingMonitor error: " + e.toString());
                                        }

                                    }
                                }).start();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp " + e.toString());
                        }

                        // Reached whenever the response parsed, even if no ip was stored, so
                        // success here means the server accepted the request.
                        eventcode = ErrorCode.SUCCESS.getKeyStr();
                        exceptionInfo.put("eventcode", eventcode);
                        errMsg = "startQosApp ok";
                        LogUtil.i(ConfigConsts.LOG_TAG, errMsg);

                    }

                } catch (Exception e) {

                    errMsg = String.format("startQosApp start qos error:%s", e.toString());
                    eventcode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr();
                    exceptionInfo.put("eventcode", eventcode);
                    LogUtil.i(ConfigConsts.LOG_TAG, errMsg);
                } finally {

                    try {
                        jsonSend.put("code", eventcode);
                        jsonSend.put("msg", errMsg);
                        jsonSend.put("param", LocalTaskParam.generateJsonStr(paramAeg));

                        jsonSend.put("data", data);
                        jsonSend.put("cmd", paramAeg.cmd);

                        JSONObject remoteObj = new JSONObject();

                        remoteObj.put("localTaskApi", jsonSend);

                        if (TransceiverManager.getInstance().signalPipeCallback != null) {
                            // Without a callback the result is only logged and reported, and the
                            // caller receives no message.
                            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                            TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(remoteObj.toString());
                        } else {
                            LogUtil.i(ConfigConsts.LOG_TAG, "startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                        }

                        ReportBase.report("qosInfo", exceptionInfo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("startQosApp Exceptin:%s", e.toString()));
                    }
                }

            }
        }).start();

        return ErrorCode.SUCCESS.getKey();
    }
}
