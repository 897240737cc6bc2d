/*
 * Measures round-trip latency to up to five hosts and reports it to a callback at a fixed
 * interval, using a timed UDP exchange when an entry carries a port and a native ping otherwise.
 * start() first runs init to parse the parameters, then launches a reporter thread. The reporter
 * creates one DetectRtt thread per entry, plus a ReportData for each entry in the shared
 * dateInfoMap. Each probe writes its latest latency into that map, and every mFreq ms the reporter
 * reads all entries in list order and passes them on as an array string. stop() clears isRunning
 * and interrupts the reporter, which then interrupts and joins every probe.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * input parameters：
 * * {
 * *      "freq" : " 1000",                                        [min: 100 ms  unit:ms]
 * *      "ipList": "203.0.113.10:80;203.0.113.11:80;8.8.8.8"
 * *       "size" : "32",                                           [min: 16  max: 1400]
 * * }
 * <p>
 * inputs  one to five ip addresses.
 * <p>
 * outputs about the latency ,such as [47,41,42,39] ，the count of output equals the count of inputs.
 */


public class NetLatencyMonitor {
    /**
     * Report and probe interval in ms, forced to 1000 when the given value is below 100.
     * ReportData also uses it as the freshness window.
     */
    private int mFreq = 1000;
    private static final String tag = ConfigConsts.LOG_TAG;

    /**
     * Target entries in input order, each "host" or "host:port". Their order fixes the position of
     * each value in the reported array.
     */
    private List<String> mIpList = new ArrayList<>();
    private VmpCallback mCallback;
    private boolean hasInit = false;
    private Thread monitorThread;
    private volatile boolean isRunning = false;
    /**
     * Receive timeout in ms for the UDP socket, also passed to the native ping.
     */
    private int mTimeout = 600;
    /**
     * Payload sent by every probe: either a zeroed buffer of the configured size or bytes taken
     * from the "content" parameter.
     */
    private byte[] contentBytes;
    /**
     * Keyed by the raw list entry. The probe threads write to it and the reporter thread reads
     * from it.
     */
    private HashMap<String, ReportData> dateInfoMap = new HashMap<>();

    /**
     * Holder class, so the single instance is created on the first call to getInstance().
     */
    static class NetLatencyMonitorInstance {
        private static final NetLatencyMonitor INSTANCE = new NetLatencyMonitor();

        private NetLatencyMonitorInstance() {}
    }

    private NetLatencyMonitor() {

    }

    public static NetLatencyMonitor getInstance() {
        return NetLatencyMonitorInstance.INSTANCE;
    }

    /**
     * Returns 0 on success, 1 when already running or when freq/size/ipList is bad, 2 when more
     * than five entries remain, and -1 for a null callback. The list is already replaced when 2 or
     * -1 is returned.
     */
    private int init(LocalTaskParam param, VmpCallback callback) {
        if (isRunning) {
            LogUtil.e(tag, "please stop monitor");
            return 1;
        }
        int tmpFreq = 0, mSize = 0;
        try {
            tmpFreq = Integer.parseInt(param.param.get("freq"));
            mSize = Integer.parseInt(param.param.get("size"));
            this.mFreq = tmpFreq;
            if (tmpFreq < 100) {
                this.mFreq = 1000;
            }
            // A size outside 16..1400 falls back to 32, for example 2000 becomes 32.
            if (mSize < 16 || mSize > 1400) {
                mSize = 32;
            }
            contentBytes = new byte[mSize];
        } catch (Exception e) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }
        if (!param.param.containsKey("ipList")) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }
        // A content value that starts with the fixed seven-character prefix is converted by
        // NetUtil.generateBytesFromString. Any other content is sent as its raw bytes. Either way
        // it replaces the size-based buffer.
        if (param.param.containsKey("content")) {
            if (param.param.get("content").startsWith("*#9527#") && param.param.get("content").length() > 7) {
                contentBytes = NetUtil.generateBytesFromString(param.param.get("content").substring(7));
            } else {
                contentBytes = param.param.get("content").getBytes();
            }
        }
        String ipList = param.param.get("ipList");
        this.mIpList.clear();
        for (String ip : ipList.split(";")) {
            if (ip.length() > 7)
                this.mIpList.add(ip);
        }
        if (mIpList.size() > 5) {
            return 2;
        }
        if (null == callback) {
            LogUtil.e(tag, "callback is null ");
            return -1;
        } else {
            this.mCallback = callback;
        }
        this.hasInit = true;
        return 0;
    }

    public int start(LocalTaskParam param, VmpCallback callback) {
        // A stopped monitor whose thread is still shutting down is joined first, so the old probes
        // stop reading mIpList and dateInfoMap before init rewrites them.
        if (!isRunning && monitorThread != null && monitorThread.isAlive()) {
            try {
                monitorThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 1;
            }
        }
        int ret = init(param, callback);
        if (ret != 0) {
            return ret;
        }
        // The thread is only created when none is alive, and init has already refused a start
        // while isRunning is true.
        if (monitorThread == null || !monitorThread.isAlive()) {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Thread> probeThreads = new ArrayList<>();
                    for (int i = 0; i < mIpList.size(); i++) {
                        String ip = mIpList.get(i).split(":")[0];
                        String port = mIpList.get(i).split(":").length > 1 ? mIpList.get(i).split(":")[1] : "";
                        // The map entry is stored before the probe starts, so the probe's
                        // dateInfoMap.get(mapIndex) never runs ahead of it.
                        dateInfoMap.put(mIpList.get(i), new ReportData(ip));
                        Thread tmp = new Thread(new DetectRtt(ip, port));
                        probeThreads.add(tmp);
                        tmp.start();
                    }
                    // Slot i holds the value for mIpList entry i, so the output has one value per
                    // entry.
                    long[] rttList = new long[mIpList.size()];
                    while (isRunning) {
                        try {
                            Thread.sleep(mFreq);
                            for (int i = 0; i < mIpList.size(); i++) {
                                // getRtt yields -1 when the probe has not refreshed within the
                                // last mFreq ms.
                                long tmpTime = dateInfoMap.get(mIpList.get(i)).getRtt();
                                rttList[i] = tmpTime;
                            }
                            if (mCallback != null) {
                                mCallback.notifySystemInfo(Arrays.toString(rttList));
                            }
                        } catch (Exception e) {
                            LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
                        }
                    }
                    // Clears the interrupt set by stop(), so the probe.join() calls below do not
                    // throw at once.
                    Thread.interrupted();
                    for (Thread probe : probeThreads) {
                        probe.interrupt();
                        try {
                            probe.join();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            });
            // Set before start() so the reporter loop and the probes see true on their first
            // check.
            isRunning = true;
            monitorThread.start();
        }
        return 0;
    }

    public int stop() {
        // Clears the flag and wakes the reporter thread, which then ends and waits for the probe threads.
        isRunning = false;
        if (monitorThread != null) {
            monitorThread.interrupt();
        }
        return 0;
    }

    class DetectRtt implements Runnable {
        private String host;
        private String port;
        private String mapIndex = "";
        private String ip = "";

        DetectRtt(String host, String port) {
            this.host = host;
            this.port = port;
            // mapIndex has to equal the key put into dateInfoMap by the reporter thread. A port of
            // one character takes the ping branch but still uses host:port as its key.
            if (port != null && !port.isEmpty()) {
                this.mapIndex = String.format("%s:%s", this.host, this.port);
            } else {
                this.mapIndex = this.host;
            }
        }

        @Override
        public void run() {
            String resultString;
            DatagramPacket packet_send;
            DatagramPacket packet_recv;
            DatagramSocket datagramSocket = null;
            byte[] buffer = new byte[1024];
            try {
                ip = InetAddress.getByName(host).getHostAddress();
                // Only a port of two or more characters selects UDP timing.
                if (this.port != null && this.port.length() > 1) {
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, Integer.parseInt(this.port));
                    if (contentBytes.length == 0) {
                        LogUtil.e(tag, "contentBytes generate error");
                    }
                    packet_send = new DatagramPacket(contentBytes, contentBytes.length);
                    packet_recv = new DatagramPacket(buffer, buffer.length);
                    datagramSocket = new DatagramSocket();
                    datagramSocket.setSoTimeout(mTimeout);
                    // Each round times one send plus one receive on the connected socket. Any
                    // reply counts, and the latency is the elapsed ms.
                    while (isRunning) {
                        long serStartTimemsStamp = System.currentTimeMillis();
                        long serEndTimemsStamp;
                        try {
                            if (!datagramSocket.isConnected()) {
                                datagramSocket.connect(inetSocketAddress);
                            }
                            datagramSocket.send(packet_send);
                            datagramSocket.receive(packet_recv);
                            serEndTimemsStamp = System.currentTimeMillis();
                            dateInfoMap.get(mapIndex).refreshRttInfo(serEndTimemsStamp - serStartTimemsStamp);
                        } catch (Exception e) {
                            LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
                            serEndTimemsStamp = System.currentTimeMillis();
                            if (!datagramSocket.isClosed()) {
                                datagramSocket.close();
                            }
                            datagramSocket = new DatagramSocket();
                            datagramSocket.setSoTimeout(mTimeout);
                        }
                        // sleep
                        long timeSpan = serEndTimemsStamp - serStartTimemsStamp;
                        // Keeps roughly one probe per interval, for example mFreq 1000 with a 40
                        // ms exchange sleeps 960 ms. An interrupt from the reporter during sleep
                        // reaches the outer catch and ends the loop.
                        long sleepTime = mFreq - timeSpan;
                        if (sleepTime > 1) {
                            Thread.sleep(sleepTime);
                        }
                    }
                } else {
                    while (isRunning) {
                        long pingBegin = System.currentTimeMillis();
                        // The "-1.000" result, an empty result or a null result is recorded as -1.
                        resultString = NativeManager.getInstance().ping(ip, contentBytes, 1, 50, mTimeout);
                        if (resultString != null && (resultString.length() >= 1 && resultString.compareToIgnoreCase("-1.000") != 0)) {
                            // success
                            try {
                                // Drops semicolons and keeps the whole-millisecond part, for
                                // example "41.523;" gives "41" and stores 41. A result that does
                                // not parse stores -1.
                                String result = resultString.replaceAll(";", "").split("\\.")[0];
                                dateInfoMap.get(mapIndex).refreshRttInfo(Long.parseLong(result));
                            } catch (Exception ex) {
                                dateInfoMap.get(mapIndex).refreshRttInfo(-1);
                            }
                        } else {
                            // failed
                            dateInfoMap.get(mapIndex).refreshRttInfo(-1);
                        }
                        long pingEnd = System.currentTimeMillis();
                        // sleep
                        long timeSpan = pingEnd - pingBegin;
                        long sleepTime = mFreq - timeSpan;
                        if (sleepTime > 1) {
                            Thread.sleep(sleepTime);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, "Exception:" + e.toString());
            }
            // Closes whichever socket was last created, whether the loop ended by flag, interrupt
            // or error.
            if (datagramSocket != null) {
                try {
                    datagramSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Latest latency for one entry, with the time it was stored, shared between one probe thread
     * and the reporter.
     */
    class ReportData {
        private long rtt;
        private long dataTime;
        private String ip;

        public ReportData(String ip) {
            this.ip = ip;
        }

        public void refreshRttInfo(long rtt) {
            this.dataTime = System.currentTimeMillis();
            this.rtt = rtt;
        }

        public long getRtt() {
            long now = System.currentTimeMillis();
            // A value counts only within mFreq ms of being stored. With mFreq 1000 and a refresh
            // at 5000, a read at 5800 returns rtt and a read at 6100 returns -1. Before the first
            // refresh, dataTime is 0, so the result is -1.
            if (dataTime + mFreq >= now) {
                return rtt;
            }
            return -1;
        }
    }
}
