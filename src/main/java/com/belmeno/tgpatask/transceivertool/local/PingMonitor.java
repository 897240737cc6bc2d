/*
 * Runs a background worker that pings one address through a native call at a fixed period and
 * reports each round. Two public entry points load ICMP settings from the control config into
 * fields, then hand them to one private starter. One entry point runs until stopped, and the other
 * limits the run to a number of seconds. Only one worker runs at a time. A start while it is alive
 * only logs and still returns success. Each round normalises the ping result, passes it to the
 * callback and reports a map of network and QoS fields under the event name. stopMonitor ends the
 * worker and undoes the network-change registration made at start.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.IcmpConfig;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetworkChangeMonitor;

import java.util.HashMap;

public class PingMonitor {

    private static final String TAG = ConfigConsts.LOG_TAG;

    /**
     * The worker loop keeps running only while it is the thread stored here, so nulling or
     * replacing this field ends an older worker even if runningFlag stays true.
     */
    private volatile Thread pingWorkerThread = null;
    private boolean runningFlag = false;
    /**
     * These defaults are used only until an IcmpConfig is found. Values loaded from config stay in
     * these fields for later calls.
     */
    private int soTimeout = 500;
    private int sendCount = 1;
    private int sendInterval = 50;
    private int freq = 1000;
    private String rttEventId = "";
    /**
     * One map is reused by the worker on every round and cleared before each report.
     */
    HashMap<String,String> msg= new HashMap<>();
    /**
     * A new id is made on each start call, so reports from separate runs can be told apart.
     */
    private String monitorEventId="";
    public PingMonitor() {
    }

    /**
     * duration is in seconds and is compared with wall-clock seconds in the loop. The freq
     * argument sets the period for this run without changing the freq field.
     */
    public int startMonitor(final String ip,final int duration,final int freq, final String extendData, final VmpCallback vmpCallback) {
        IcmpConfig icmpConfig = TransceiverManager.getInstance().getControlConfig().getIcmpConfig();
        if(icmpConfig!=null) {
            soTimeout = icmpConfig.getSoTimeout();
            sendCount = icmpConfig.getSendCount();
            sendInterval = icmpConfig.getSendInterval();
        }
        return startMonitor(ip,extendData,sendCount,sendInterval,soTimeout,duration,freq,"qosEffectMonitor",vmpCallback);
    }

    /**
     * Passes -1 as duration, so the run has no time limit. The period comes from config when
     * present, else from the freq field.
     */
    public int startMonitor(final String ip, final String extendData, final VmpCallback vmpCallback) {
        IcmpConfig icmpConfig = TransceiverManager.getInstance().getControlConfig().getIcmpConfig();
        if(icmpConfig!=null) {
            soTimeout = icmpConfig.getSoTimeout();
            sendCount = icmpConfig.getSendCount();
            sendInterval = icmpConfig.getSendInterval();
            freq = icmpConfig.getFreq();
        }
        return startMonitor(ip,extendData,sendCount,sendInterval,soTimeout,-1,freq,"pingMonitor",vmpCallback);
    }

    private int startMonitor(final String ip, final String extendData, final int sendCount, final int sendInterval, final int soTimeout,
                             final int duration, final int freq, final String eventName, final VmpCallback vmpCallback) {

        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix]please init");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // An empty ip is rejected before any thread or registration is made.
        if (ip.length() < 1) {
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix]param is invalid");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if(pingWorkerThread!=null){
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix] pingWorkerThread is not null; pingWorkerThread.isAlive:" + pingWorkerThread.isAlive());
        }else{
            LogUtil.e(TAG, "[PingMonitor.startMonitorMix] pingWorkerThread is null");
        }
        // These ids are set before the alive check, and the worker reads them on every round. A
        // start made while a worker runs therefore changes the ids in that worker's later reports.
        rttEventId = TransceiverManager.getInstance().rttEventId;
        monitorEventId = CosSigUtil.getUUID();
        try {
            // A stored thread that is no longer alive ended on its own, for example when its
            // duration ran out. Its network-change registration was never undone, so it is
            // unregistered here before the new one is made.
            if ((pingWorkerThread == null) || (!pingWorkerThread.isAlive())) {
                if (pingWorkerThread != null) {
                    NetworkChangeMonitor.getInstance().unregister();
                }
                runningFlag = true;
                pingWorkerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // a negative duration means monitoring until stopMonitor is called
                        long monitorStartSeconds = System.currentTimeMillis()/1000;
                        while (runningFlag && Thread.currentThread() == pingWorkerThread) {
                            long startTime = System.currentTimeMillis();
                            // Example: with duration 10 and a start at second S, rounds run while
                            // the current second is at most S+10; after that the loop breaks and
                            // the thread ends.
                            if(duration<0 || monitorStartSeconds+duration>=System.currentTimeMillis()/1000){
                                String result = NativeManager.getInstance().ping(ip, "123456".getBytes(), sendCount, sendInterval, soTimeout);
                                // A result without both ';' and '.' counts as a failed ping. It is
                                // replaced by one marker per requested packet, so consumers always
                                // see sendCount fields. Example: sendCount 3 and a null result
                                // give "-1;-1;-1;". A result that contains "-10" gives
                                // "-10;-10;-10;".
                                if (result == null || !result.contains(";") || !result.contains(".")) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    if(result != null && result.contains("-10")){
                                        for(int i=0;i < sendCount; i++){
                                            stringBuilder.append("-10;");
                                        }
                                        result = stringBuilder.toString();
                                    }else{
                                        for(int i=0;i < sendCount; i++){
                                            stringBuilder.append("-1;");
                                        }
                                        result = stringBuilder.toString();
                                    }
                                };
                                // endTime is taken right after the ping and before the callback,
                                // so it bounds the network-change window below.
                                long endTime = System.currentTimeMillis();
                                if (vmpCallback != null) {
                                    vmpCallback.notifySystemInfo(result);
                                }
                                // Every key is first set to an empty string, so each report
                                // carries the same key set even when a source value is null.
                                msg.clear();
                                msg.put("ip", "");
                                msg.put("rtt", "");
                                msg.put("cid", "");
                                msg.put("dbm", "");
                                msg.put("wifi", "");
                                msg.put("lbs", "");
                                msg.put("monitorUuid","");
                                msg.put("qosEventId","");
                                msg.put("qosTag","");
                                msg.put("rttEventId","");
                                msg.put("hasIpQos","");
                                msg.put("hasDeviceQos","");
                                msg.put("netprottype","");
                                msg.put("netaccesstype","");
                                msg.put("netChange","");
                                msg.put("extendData","");
                                if(ip!=null){
                                    msg.put("ip", ip);
                                }
                                if(result!=null){
                                    msg.put("rtt", result);
                                }
                                msg.put("cid", "");
                                msg.put("dbm", "");
                                msg.put("wifi", "");
                                msg.put("lbs", "");
                                if(monitorEventId!=null){
                                    msg.put("monitorUuid", monitorEventId);
                                }
                                if(QosService.getInstance().getQosEventId(ip)!=null){
                                    msg.put("qosEventId", QosService.getInstance().getQosEventId(ip));
                                }
                                if(QosService.getInstance().getQosEventTag()!=null){
                                    msg.put("qosTag",QosService.getInstance().getQosEventTag());
                                }
                                if(rttEventId!=null){
                                    msg.put("rttEventId",rttEventId);
                                }
                                if(String.valueOf(QosService.getInstance().isQosByIp(ip)) != null ){
                                    msg.put("hasIpQos",String.valueOf(QosService.getInstance().isQosByIp(ip)));
                                }
                                if(String.valueOf(QosService.getInstance().isQosByDevice()) != null ){
                                    msg.put("hasDeviceQos",String.valueOf(QosService.getInstance().isQosByDevice()));
                                }
                                if(TransceiverManager.getInstance().netprottype!=null){
                                    msg.put("netprottype",TransceiverManager.getInstance().netprottype);
                                }
                                if(TransceiverManager.getInstance().netaccesstype!=null){
                                    msg.put("netaccesstype",TransceiverManager.getInstance().netaccesstype);
                                }
                                // The window starts one second before the round began and ends
                                // when the ping returned, so a change just before the ping is also
                                // caught.
                                if(NetworkChangeMonitor.getInstance().getNetworkChangeInfo(startTime-1000,endTime)!=null){
                                    msg.put("netChange",NetworkChangeMonitor.getInstance().getNetworkChangeInfo(startTime-1000,endTime));
                                }
                                if(extendData!=null){
                                    msg.put("extendData",extendData);
                                }
                                ReportBase.report(eventName,msg);
                                // Example: with freq 1000 and a round that took 300 ms, the worker
                                // sleeps 700 ms. A round longer than freq starts the next one at
                                // once.
                                long sleepingTime = freq - (System.currentTimeMillis() - startTime);
                                if (sleepingTime > 0) {
                                    try {
                                        Thread.sleep(sleepingTime);
                                    } catch (InterruptedException e) {
                                        // stopMonitor interrupts a sleeping worker. The loop
                                        // condition then fails because the flag is false and the
                                        // thread field no longer points at this worker.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else break;
                        }
                    }
                }, "tranceiverPingMonitor");
                // Registered before the thread starts, so changes are tracked from the first
                // round. stopMonitor, or the next start after a run has ended, unregisters it.
                NetworkChangeMonitor.getInstance().register();
                pingWorkerThread.start();
                LogUtil.e(TAG, "[PingMonitor.startMonitorMix] tranceiverPingMonitor任务线程开启成功");
            } else {
                LogUtil.e(TAG, "[PingMonitor.startMonitorMix] tranceiverPingMonitor任务线程正在运行，请先结束当前探测任务再发起。");
            }
        } catch (Exception e) {
            // Clears the flag so a worker that may already have started leaves its loop.
            runningFlag = false;
            LogUtil.e(TAG, String.format("[PingMonitor.startMonitorMix] tranceiverPingMonitor任务线程开启出现异常，error: %s", e.toString()));
            return ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Returns success both when a running worker is stopped and when none is running. Only an
     * exception during the interrupt or unregister gives a failure code.
     */
    public int stopMonitor() {
        if(pingWorkerThread!=null&&pingWorkerThread.isAlive()){
            runningFlag = false;

            try {
                pingWorkerThread.interrupt();
                // Dropping the reference also ends the loop through its thread-identity check.
                pingWorkerThread = null;
                NetworkChangeMonitor.getInstance().unregister();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(TAG, "PingMonitor关闭出现异常");
                return ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            }
            LogUtil.i(TAG, "PingMonitor关闭成功");
            return ErrorCode.SUCCESS.getKey();
        }else{
            // The thread ended by itself but is still stored. It is cleared here and its
            // registration undone, so the next start begins clean.
            if(pingWorkerThread!=null){
                pingWorkerThread = null;
                NetworkChangeMonitor.getInstance().unregister();
            }
            LogUtil.i(TAG, "PingMonitor线程并没有被开启或者已经退出");
            return ErrorCode.SUCCESS.getKey();
        }
    }
}
