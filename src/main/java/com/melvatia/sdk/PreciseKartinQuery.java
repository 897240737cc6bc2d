/*
 * Gathers per-query network diagnostics during a pvp session and holds each result as a started
 * report task until doReport finishes them. initLinkIp fills a cache with four traced hop IPs
 * (first and last inner hop, first and "last 2" outer hop), keyed by network identity, and query
 * reuses those entries to ping each hop. A query is accepted only under a count cap, past a
 * minimum interval and while no report is running; it then builds an SdkTask from network state,
 * ping delays and a native delay-detail string, and keeps it in reports. doReport stamps shared
 * session fields on every stored task and stops it, and later tasks are stamped and stopped as
 * soon as they are added.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.report.ReportType;
import com.melvatia.sdk.base.report.ReporterFactory;
import com.melvatia.sdk.base.utils.CellSignalHelper;
import com.melvatia.sdk.base.utils.DeviceUtils;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import com.melvatia.sdk.base.utils.NicUtils;
import com.melvatia.sdk.base.utils.PermissionUtils;
import com.melvatia.sdk.base.utils.PingUtil;
import com.melvatia.sdk.base.utils.WifiUtil;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * precise kartin query for pvp.
 */
public class PreciseKartinQuery {

    public static int MODE_PRIMARY = 1;
    public static int MODE_SECONDARY = 2;

    /**
     * Number of accepted queries, checked against Config.getKartinMaxNum() and reported as curnum
     * and maxnum.
     */
    private int queryCount = 0;
    /**
     * Stays -1 until the first accepted query, which skips the interval check; afterwards holds
     * that query's curTime.
     */
    private long lastQueryTime = -1;
    /**
     * Network type from construction or from the previous query, reported as lastNet before it is
     * replaced.
     */
    private int lastNetType = -1;
    private String pvpId = "";
    private String devId = "";
    private long devKey = 0;
    private String mnaVersion = "";
    private String gameVersion = "";
    private String openId = "";

    private long origTime = 0L;
    /**
     * Empty until the first query sets it to curTime - pvpDuration, e.g. 50000 - 20000 = 30000;
     * later queries keep that value.
     */
    private String bornTime = "";
    private String serverIp = "";
    private int serverPort = 0;

    /**
     * True while doReport runs; query refuses with code -3 during that window.
     */
    private volatile boolean reporting = false;

    /**
     * Set once doReport has gone over reports. Guarded by the reports lock.
     */
    private boolean reportDone = false;

    /**
     * Holds every started task; it is iterated and added to only inside synchronized(reports).
     */
    private List<SdkTask> reports;

    /**
     * NIC snapshot taken at construction; each query reports the diff against a fresh snapshot.
     */
    private NicUtils.NicSnapshot phoneState;

    /**
     * Hop IPs keyed by buildCacheKey, so a trace runs once per network identity and mode.
     */
    private Map<String, String> ipCache;

    private RouterHelper.RouterInfo routerInfo = null;

    /**
     * triggerDelay and clockOffset come from the clock sync reply and are passed to
     * getDelayDetail; they stay 0 if the sync never succeeds.
     */
    private int triggerDelay = 0;
    private int clockOffset = 0;
    private String offsets = "";

    /**
     * Stores the session identity, derives devKey from devId, takes the NIC snapshot and records
     * the current network type so the first query can report it as lastNet.
     */
    public PreciseKartinQuery(String pvpId, String devId, String apiVersion, String gameVersion, String openId, long origTime, String serverIp, int serverPort) {
        this.pvpId = pvpId;
        this.devId = devId;
        this.mnaVersion = apiVersion;
        this.gameVersion = gameVersion;
        this.openId = openId;
        this.origTime = origTime;
        this.serverIp = serverIp;
        this.serverPort = serverPort;

        this.devKey = DeviceUtils.devKeyOf(devId);
        this.ipCache = new ConcurrentHashMap<String, String>();
        this.reports = new Vector<SdkTask>();
        this.phoneState = NicUtils.snapshot();

        reporting = false;
        routerInfo = new RouterHelper.RouterInfo();
        // This marker is reported as first_hwr_marker until setRouterInfo supplies other router
        // info.
        routerInfo.code = -5;
        triggerDelay = 0;
        clockOffset = 0;
        Context context = AppContext.getContext();
        int netType = NetworkUtils2.getNetworkType(context);
        lastNetType = netType;

	}

    /**
     * Parses the native clock sync reply as underscore-separated fields. Field 0 must be 0 and at
     * least three fields must exist: "0_120_-35" sets triggerDelay 120 and clockOffset -35. Any
     * parse exception leaves the previous values.
     */
    private void updateClockOffsets() {

        try
        {
            int clockSyncMax = Config.getKartinMaxNum();
            if(clockSyncMax<=0)
            {
                Logger.warn("PreciseKartinQuery:::update offsets failed for kartin max num switch close");
                return;
            }

            offsets = MnaJniWrapper.getClockSyncOffset(IpUtils.toIpAddress(Config.getDiagnoseHost()), Config.getDiagnosePort(), (int)devKey, Config.getClockSyncParam(), "");
            String[] sl = offsets.split("_");
            // offsets keeps the raw reply even when the status field is nonzero, so it is still
            // reported as-is.
            if(Integer.parseInt(sl[0]) != 0 || sl.length<=2)
                return;
            triggerDelay = Integer.parseInt(sl[1]);
            clockOffset = Integer.parseInt(sl[2]);
        }
        catch(Exception e)
        {

        }

    }

    /**
     * Warms ipCache with the four hop IPs for the current network so later queries can skip the
     * traces. Returns at once when the kartin max num is 0 or less.
     */
    public void initLinkIp(String clientIp) {
        int clockSyncMax = Config.getKartinMaxNum();
        if(clockSyncMax<=0)
        {
            Logger.warn("PreciseKartinQuery:::[" + queryCount + "] initLinkIp failed, for switch close:" + Config.getKartinMaxNum());
            return;
        }

        long phaseTime = System.currentTimeMillis();

        updateClockOffsets();
        Context context = AppContext.getContext();

        int netType = NetworkUtils2.getNetworkType(context);

        String bssid = WifiUtil.getBssid(context);
        String gateway = WifiUtil.getGatewayIp(context);
        String cellInfo = CellSignalHelper.getCellInfoStr(context);

        // get link first ip
        String inFirstIp = getLinkIp(netType, gateway, bssid, cellInfo, 1);
        // get link last ip
        String inLastIp = getLinkIp(netType, gateway, bssid, cellInfo, 99);
        // get link first out ip
        String outFirstIp = clientIp;
        // A valid clientIp is cached directly as the mode-100 hop, so no outer first-hop trace is
        // run.
        if (IpUtils.isValidIp(outFirstIp)) {
            String key = buildCacheKey(netType, gateway, bssid, cellInfo, 100);
            ipCache.put(key, outFirstIp);
        } else {
            outFirstIp = getLinkIp(netType, gateway, bssid, cellInfo, 100);
        }
        // get link last 2 ip
        String outLast2Ip = getLinkIp(netType, gateway, bssid, cellInfo, 199);
        // Elapsed time covers the clock sync and all traces.
        phaseTime = System.currentTimeMillis() - phaseTime;
        Logger.warn("PreciseKartinQuery:::initLinkIp inIp:" + inFirstIp + ", inLastIp:" + inLastIp + ", outFirstIp:" + outFirstIp + ", outLast2Ip:" + outLast2Ip + ", diagnoseSpeed:" + Config.getDiagnoseHost() + ":" + Config.getDiagnosePort() +", offsets:"+offsets+", elapse:" + phaseTime);
    }

    /**
     * 1: first ip of link(in), 99: last ip of link(in), 100: first ip of link(out), 199: last 2 ip of link(out)
     */
    private String getLinkIp(int netType, String routerIp, String bssid, String cellInfo, int mode) {
        // A cache hit returns without tracing. A miss traces toward serverIp for the requested
        // mode and caches the result under the same key.
        String key = buildCacheKey(netType, routerIp, bssid, cellInfo, mode);
        String ip = ipCache.get(key);
        if (null == ip) {

            if (1 == mode) {
                // on wifi a valid router ip is used as the first hop directly
                if (4 != netType || !IpUtils.isPrivateIp(routerIp)) {
                    routerIp = PingUtil.findInnerLanFirstHop(serverIp, Config.getTraceParam());
                }
            } else if (99 == mode) {
                routerIp = PingUtil.findInnerLanLastHop(serverIp, Config.getTraceParam());
            } else if(100 == mode) {
                routerIp = PingUtil.findOuterWlanFirstHop(serverIp, Config.getTraceParam());
            } else {
                routerIp = PingUtil.findOuterWlanLast2Hop(serverIp, Config.getTraceParam());
            }
            ip = routerIp;
            ipCache.put(key, ip);
            Logger.debug("PreciseKartinQuery:::getLinkIp key:[" +  key + "], ip:[" + ip +"], traceTarget:"+PingUtil.chooseIp(serverIp, Config.getTraceParam()));
        } else {
            Logger.info("PreciseKartinQuery:::getLinkIp from cache key:[" +  key + "], ip:" + ip );
        }
        return ip;

    }

    /**
     * Joins the fields with ';', e.g. netType 4, ip gw, bssid b, cell c, mode 99 gives
     * "4;gw;b;c;99".
     */
    private String buildCacheKey(int netType, String ip, String bssid, String cellInfo,int mode) {
        return netType + ";" + ip + ";" + bssid + ";" + cellInfo+ ";" + mode;
    }

    /**
     * JSON handed to the native delay-detail call; a failed put is swallowed, so the fields set so
     * far are still returned.
     */
    private String buildDetailJson(long pvpTime,long diagTime) {
        JSONObject body = new JSONObject();
        try {
            body.put("appid", GlobalState2.pingAddr);
            body.put("mnaver", mnaVersion);
            body.put("fileid", openId);
            body.put("pvpid", pvpId);
            body.put("curnum", String.valueOf(queryCount));
            body.put("pvptime", String.valueOf(pvpTime));
            body.put("diagtime", String.valueOf(diagTime));
        }catch(Exception e)
        {

        }

        return body.toString();
    }


    /**
     * @param curServTime server time
     * @param pvpDuration current pvp duration
     */
    public QueryResult query(int callFrom, long curServTime, long pvpDuration, String clientIp, long curTime) {
        // do check op.
        int clockSyncMax = Config.getKartinMaxNum();
        // Gate order: the count cap returns -1, the min interval -2 and a running doReport -3.
        // Only a call past all three updates lastQueryTime and queryCount. With a max num of 0 or
        // less, every call returns -1.
        if(queryCount>= clockSyncMax)
        {
            Logger.warn("PreciseKartinQuery:::[" + queryCount + "] query failed, exceed max num:" + Config.getKartinMaxNum() +", input:" + curServTime+"_"+pvpDuration + "_" + clientIp);
            return new QueryResult(-1, QueryResult.errorJson("query num greater than "+ Config.getKartinMaxNum()));
        }

        // E.g. a 5 s minimum with last 10000 and cur 14000: 4000 < 5000, so -2.
        if(lastQueryTime!=-1 && curTime - lastQueryTime < Config.getKartinMinInterval()*1000)
        {
            Logger.warn("PreciseKartinQuery:::query failed, curTime:" + curTime +", lastDiagTime:" + lastQueryTime + ", within min seconds:" + Config.getKartinMinInterval() +", input:" + curServTime+"_"+pvpDuration + "_" + clientIp);
            return new QueryResult(-2, QueryResult.errorJson("query interval less than "+ Config.getKartinMinInterval() + " second"));
        }

        if (reporting) {
            Logger.warn("PreciseKartinQuery:::query failed, curTime:" + curTime + ", for isReporting, input:" + curServTime+"_"+pvpDuration + "_" + clientIp);
            return new QueryResult(-3, QueryResult.errorJson("query executing, then return"));
        }
        // Reported unchanged as hwr_logs when the router log switch is 0.
        int ret = -777001;
        if (Config.getRouterLogSwitch() != 0) {
            ret = RouterHelper.gatherLogs(AppContext.getContext(), routerInfo.code, "gather_logs");
        }

        if (Config.isTriggerRecordEnabled()) {
            TriggerRecorder.record(String.valueOf(clientIp));
        }

        lastQueryTime = curTime;
        queryCount++;
        Logger.info("PreciseKartinQuery:::[" + queryCount + "] query call, curTime:" + curTime + ", input:" + curServTime+"_"+pvpDuration + "_" + clientIp);
        SdkTask prt = ReporterFactory.createReporter(ReportType.PRECISE_KARTIN);
        if (TextUtils.isEmpty(bornTime))
            bornTime = String.valueOf(curTime - pvpDuration);
        final Context context = AppContext.getContext();
        NetworkUtils2.NetworkState netState = NetworkUtils2.getNetworkState(context);
        prt.setParam("net", String.valueOf(netState.networkType));
        prt.setParam("lastNet", String.valueOf(lastNetType));
        // The previous type is reported first and then replaced for the next query.
        lastNetType = netState.networkType;
        // Wifi reports primarySignal and primaryLac; other networks report signalLevel and
        // signalDbm.
        if (netState.isWifiType()) {
            prt.setParam("signal", String.valueOf(netState.primarySignal));
            prt.setParam("signalValue", String.valueOf(netState.primaryLac));
        } else {
            prt.setParam("signal", String.valueOf(netState.signalLevel));
            prt.setParam("signalValue", String.valueOf(netState.signalDbm));
        }

        // wifi connect & scan signal.
        prt.setParam("ctlWifiInfo",String.valueOf(Config.getCtlWifiInfo()));

        int netType = netState.networkType;
        // These netState values, not the WifiUtil ones, form the cache keys for the getLinkIp
        // calls below.
        String bssid = netState.primaryCellId;
        String cellInfo = netState.secondaryCellId;

        prt.setParam("wmac", bssid);
        prt.setParam("pcell", netState.secondaryCellId);
        prt.setParam("connInfo", netState.toString());
        prt.setParam("wifiScanSignal", WifiUtil.getScanSignal(context));
        prt.setParam("nic", NicUtils.format(NicUtils.diff(phoneState, NicUtils.snapshot())));
        prt.setParam("lbs", PermissionUtils.checkLocationPermission(context) ? "1" : "0");
        prt.setParam("hwr_logs", String.valueOf(ret));
        prt.setParam("first_hwr_marker", String.valueOf(routerInfo.code));
        prt.setParam("first_hwr_info", String.valueOf(routerInfo.describe()));

        // ping server.
        int timeout = Config.getPingTimeout();
        int delay = PingUtil.pingDelay(serverIp, timeout);
        prt.setParam("server_ip", serverIp + ":" + serverPort);
        prt.setParam("server", String.valueOf(delay));

        String sdkLogDetail = MnaJniWrapper.getDelayDetail(IpUtils.toIpAddress(Config.getDiagnoseHost()), Config.getDiagnosePort(), (int) devKey,
                                                           Config.getDetailCount(),
                                                           Config.getDetailRange(),
                                                           triggerDelay,
                                                           clockOffset,
                                                           buildDetailJson(pvpDuration,curTime)) ;
        prt.setParam("detail", sdkLogDetail);
        prt.setParam("offset", offsets);

        // Measured from the caller's curTime, so it includes everything done so far, the native
        // getDelayDetail call among it.
        long phaseTime = System.currentTimeMillis() - curTime;
        Logger.info("PreciseKartinQuery:::[" + queryCount + "], getDelayDetail elapse:" + phaseTime);

        prt.setParam("curnum", String.valueOf(queryCount));
        prt.setParam("diagtime", String.valueOf(curTime));
        prt.setParam("curServTime", String.valueOf(curServTime));
        prt.setParam("pvpDurationTime", String.valueOf(pvpDuration));

        prt.setParam("triggerdelay", String.valueOf(clientIp));
        prt.setParam("diagnoseSpeed", Config.getDiagnoseHost() + ":" + Config.getDiagnosePort());
        prt.setParam("ex_client_ip", Config.getExClientIp());


        // ping router.
        String routerIp = WifiUtil.getGatewayIp(context);
        prt.setParam("router_ip", routerIp);
        String ip;


        // Each hop is taken from ipCache when present, so a query after initLinkIp on the same
        // network only pings.
        ip = getLinkIp(netType, routerIp, bssid, cellInfo, 1);
        delay = PingUtil.pingDelay(ip, timeout);
        prt.setParam("in_ip", ip);
        prt.setParam("in", String.valueOf(delay));


        // ping last in.

        ip = getLinkIp(netType, routerIp, bssid, cellInfo, 99);
        delay = PingUtil.pingDelay(ip, timeout);
        prt.setParam("in_last_ip", ip);
        prt.setParam("in_last", String.valueOf(delay));


        // ping first out.

        ip = getLinkIp(netType, routerIp, bssid, cellInfo, 100);
        delay = PingUtil.pingDelay(ip, timeout);
        prt.setParam("out_1_ip", ip);
        prt.setParam("out_1", String.valueOf(delay));

        // ping last 2 out.

        ip = getLinkIp(netType, routerIp, bssid, cellInfo, 199);
        delay = PingUtil.pingDelay(ip, timeout);
        prt.setParam("out_2_ip", ip);
        prt.setParam("out_2", String.valueOf(delay));

        // ping dns server and vpn ip.
        String dnsIp = NetworkUtils2.getDnsServerIp(context);
        delay = PingUtil.pingDelay(dnsIp, timeout);
        prt.setParam("dns_server_ip", dnsIp);
        prt.setParam("dns_server_delay", String.valueOf(delay));

        prt.setParam("vpn_ip", String.valueOf(NetworkUtils2.getInterfaceInfo(context).tunIp));

        long now = System.currentTimeMillis();
        // Ping elapse removes the time already counted in phaseTime.
        Logger.info("PreciseKartinQuery:::[" + queryCount + "], pcell:"+ cellInfo + ", ping elapse:" + (now - curTime - phaseTime));



        prt.setParam("end_net", String.valueOf(NetworkUtils2.getNetworkType(context)));
        prt.setParam("call_from", String.valueOf(callFrom));

        // The task stays in reports. doReport fills the shared fields and stops it, or this does if a report already ran.
        synchronized (reports) {
            // Start, add and the reportDone check share the lock with doReport's loop, so a task
            // is either stamped by that loop or stamped and stopped here, never skipped.
            prt.start();
            reports.add(prt);
            if (reportDone) {
                fillReportFields(prt);
                prt.stop();
            }
        }

        // On success the message is the task's name instead of error JSON.
        return new QueryResult(0, prt.getName());
    }

    /**
     * maxnum takes queryCount at stamping time, so all tasks stamped in one doReport share the
     * final count.
     */
    private void fillReportFields(SdkTask prt) {
        if (null == prt)
            return;

        prt.setParam("maxnum", String.valueOf(queryCount))
                .setParam("pvpid", pvpId)
                .setParam("devid", devId)
                .setParam("devkey", String.valueOf(devKey))
                .setParam("mnaver", mnaVersion)
                .setParam("gamever", gameVersion)
                .setParam("openid", openId)
                .setParam("origtime", String.valueOf(origTime))
                .setParam("borntime", String.valueOf(bornTime))
                .setParam("hardware_os", DeviceUtils.getHardwareOs());
    }

    /**
     * A null argument is ignored and the previous info, initially the -5 marker, stays.
     */
    public void setRouterInfo(RouterHelper.RouterInfo hrInfo) {
        Logger.debug("PreciseKartinQuery:::setHuaweiRouterInfo:"+hrInfo);
        if(null == hrInfo)
            return;
        this.routerInfo = hrInfo;
    }

    /**
     * Returns without touching any task when the kartin max num is 0 or less.
     */
    public void doReport() {
        int clockSyncMax = Config.getKartinMaxNum();
        if(clockSyncMax<=0)
        {
            Logger.warn("PreciseKartinQuery:::[" + queryCount + "] doReport failed, for switch close:" + Config.getKartinMaxNum());
            return;
        }

        // Raising the flag first makes query return -3 while tasks are being stamped.
        reporting = true;
        Logger.warn("PreciseKartinQuery:::doReport num:" + reports.size());
        synchronized (reports) {
            for (SdkTask prt : reports) {
                fillReportFields(prt);
                prt.stop();
            }
            // Set under the lock, so every query after this point stamps and stops its own task.
            reportDone = true;
        }
        reporting = false;
    }

    /**
     * Code 0 carries the task name; negative codes carry JSON from errorJson.
     */
    public static class QueryResult {
        public int code;
        public String message;

        public QueryResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Wraps the text as {"errmsg": ...}; returns an empty string if building the JSON fails.
         */
        public static String errorJson(String errorSuffix) {

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("errmsg", errorSuffix);
                return jsonObj.toString();
            }catch (Exception e ){
                return "";
            }
        }

    }


}
