/*
 * Runs a repeating UDP round-trip probe against one host and port on a background thread and
 * reports each round's statistics through a callback. One shared instance first checks a parameter
 * map and writes the results into its fields. start then builds a runnable that copies those
 * fields when it is created, so each thread works from its own snapshot. Each round sends the
 * payload a set number of times over a connected socket, times each reply, reads the reply text as
 * a local address and port, and builds a JSON report. Rounds repeat until the thread is stopped or
 * interrupted, and a closing summary with the result code and run time is then reported.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UdpMonitor {
    private static final String TAG = ConfigConsts.LOG_TAG + "_UdpMonitor";

    private UdpMonitor(){

    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    static class UdpMonitorInstance
    {
        private final static UdpMonitor INSTANCE = new UdpMonitor();

        private UdpMonitorInstance(){

        }
    }

    public static UdpMonitor getInstance()
    {
        return UdpMonitorInstance.INSTANCE;
    }

    /**
     * Written by checkParam: either the content's plain bytes or, after a fixed seven-character
     * prefix, bytes produced by NetUtil from the rest of the string.
     */
    private byte[] contentBytes;

    private VmpCallback mCallback;

    /**
     * These fields live on the singleton, so a value that checkParam skips or fails to parse keeps
     * whatever an earlier start left there.
     */
    String mHost;
    String mLocalIP;
    int mPort = 80;
    int mLocalPort = 0;
    int mCount = 2;
    /**
     * Used as the socket receive timeout in milliseconds; checkParam replaces out-of-range values
     * with 1500.
     */
    private int mTimeout = 600;//ping的超时时间
    private int mFreq = 1000;//ping的间隔时间
    private int mInterval = 10;//ping的包与包之间的间隔时间

    private  UdpDetectRtt mUdpRttRunable = null;
    private Thread mUdpMonitorThread = null;

    /**
     * Checks run in order: context, host, port, count, freq, timeout, interval, content. Each
     * field is written as soon as its own check passes, so a later failure still leaves the
     * earlier fields changed. Returns the first error key, or SUCCESS.
     */
    private int checkParam(HashMap<String,String> param){
        if(null == TransceiverManager.getInstance().getAppContext()){
            LogUtil.e(TAG,"please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // A host must be non-null and at least four characters long; nothing else about it is
        // checked here.
        if(null == param.get("host") || param.get("host").length() < 4){
            LogUtil.e(TAG,"invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        else{
            mHost = param.get("host");
        }

        try {
            // A missing port makes parseInt(null) throw, so it fails as invalid like a bad number.
            // Only 1..65535 is accepted.
            int port = Integer.parseInt(param.get("port"));
            if(port > 0xFFFF || port < 0x01){
                LogUtil.e(TAG,"invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mPort = port;
        }catch (Exception e){
            LogUtil.e(TAG,"invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing count is written into the caller's map as "1", so the map is changed as a
            // side effect.
            if(!param.containsKey("count")){
                param.put("count","1");
            }
            int count = Integer.parseInt(param.get("count"));
            if(count > 200 || count < 1){
                LogUtil.e(TAG,"invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mCount = count;
        }catch (Exception e){
            LogUtil.e(TAG,"invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            if(!param.containsKey("freq")){
                param.put("freq","1000");
            }
            int freq = Integer.parseInt(param.get("freq"));
            // Values outside 100..5000 ms are ignored without an error, and the previous mFreq
            // stays.
            if(freq <= 5000 && freq >= 100){
                mFreq = freq;
            }
        }catch (Exception e){
            LogUtil.e(TAG,"invalid freq");
            e.printStackTrace();
        }

        //超时时间
        try{
            // A missing or non-numeric timeout throws and keeps the old value. A number of 3000 or
            // more, or below 10, becomes 1500: 5000 gives 1500, while 2999 stays 2999.
            int timeout = Integer.parseInt(param.get("timeout"));
            if(timeout >= 3000 || timeout < 10){
                timeout = 1500;
            }
            mTimeout = timeout;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        //间隔时间
        try{
            int interval = Integer.parseInt(param.get("interval"));
            // Only 2..1000 is taken, so 1 or 0 leaves the previous mInterval in place.
            if(interval <= 1000 && interval > 1){
                mInterval = interval;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        //发包内容
        try {
            String content = param.get("content");
            // The length limit counts characters, not encoded bytes.
            if(content == null || content.length() < 2 || content.length() > 60000){
                LogUtil.e(TAG,"invalid content");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            // When content is exactly the seven-character prefix, the length test fails and the
            // whole string is sent as plain bytes.
            if(content.startsWith("*#9527#") && content.length() > 7){
                contentBytes = NetUtil.generateBytesFromString(content.substring(7));
            }
            else{
                contentBytes = content.getBytes();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            LogUtil.e(TAG,"invalid content");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Validation runs before the callback check, so a null callback still leaves the new
     * parameters in the fields.
     */
    public int start(LocalTaskParam param, VmpCallback cb){
        int checkResult = checkParam(param.param);
        if(checkResult != ErrorCode.SUCCESS.getKey()){
            return checkResult;
        }

        if(null == cb){
            LogUtil.e(TAG,"callback is null ");
            return ErrorCode.NO_CALLBACK.getKey();
        }

        // This must come before the new UdpDetectRtt is created, because its field initializers
        // copy mCallback at construction.
        mCallback = cb;
        // The old run is signalled through its flag and interrupt but not joined, so it may still
        // send its final report while the new thread starts.
        if(mUdpRttRunable != null){
            mUdpRttRunable.mIsRunning = false;
        }
        if(mUdpMonitorThread != null){
            LogUtil.e(TAG, "udp monitor is running, now stop the old thread first!");
            mUdpMonitorThread.interrupt();
        }

        mUdpRttRunable = new UdpDetectRtt(param);
        mUdpMonitorThread = new Thread(mUdpRttRunable);
        mUdpMonitorThread.start();

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Clears both references so that a later start finds nothing to stop. Always returns 0.
     */
    public int stop(){
        if(mUdpRttRunable != null){
            mUdpRttRunable.mIsRunning = false;
            mUdpRttRunable = null;
        }
        if(mUdpMonitorThread != null){
            mUdpMonitorThread.interrupt();
            mUdpMonitorThread = null;
        }
        return 0;
    }

    class UdpDetectRtt implements Runnable {
        /**
         * Volatile so a false written by start or stop on the caller's thread is seen by the loop.
         */
        public volatile boolean mIsRunning = true;

        // Settings copied when the runnable is created, so a later start cannot change them.
        private final byte[] contentBytes = UdpMonitor.this.contentBytes;
        private final VmpCallback mCallback = UdpMonitor.this.mCallback;
        private final String mHost = UdpMonitor.this.mHost;
        private final int mPort = UdpMonitor.this.mPort;
        private final int mCount = UdpMonitor.this.mCount;
        private final int mTimeout = UdpMonitor.this.mTimeout;
        private final int mFreq = UdpMonitor.this.mFreq;
        private final int mInterval = UdpMonitor.this.mInterval;

        /**
         * These objects are reused every round, and the same keys are overwritten each time.
         */
        JSONObject mJsonData = new JSONObject();
        JSONObject mDetailData = new JSONObject();
        JSONObject mCallbackData = new JSONObject();

        /**
         * Only the exit handlers in run change these, so every per-round report carries SUCCESS
         * and "ok".
         */
        int resCode = ErrorCode.SUCCESS.getKey();
        String resMsg = "ok";
        private LocalTaskParam rawData;

        public UdpDetectRtt(LocalTaskParam param){
            rawData = param;
        }

        @Override
        public void run() {


            DatagramSocket socket = null;
            try {
                mStartTime = System.currentTimeMillis();

                // No destination is set on the packet; sending works because the socket is
                // connected to addr first.
                DatagramPacket sendPacket = new DatagramPacket(contentBytes, contentBytes.length);

                // Replies longer than 1024 bytes are cut off.
                byte[] getBuf = new byte[1024];
                DatagramPacket getPacket = new DatagramPacket(getBuf, getBuf.length);
                socket = new DatagramSocket();

                InetSocketAddress addr = new InetSocketAddress(mHost,mPort);
                // When no reply arrives within mTimeout ms, receive throws an IOException. That
                // ends the round's remaining sends, and their slots stay 0.
                socket.setSoTimeout(mTimeout);

                while(mIsRunning){
                    // An InterruptedException from the inner sleep is caught by the Throwable
                    // handler below, which clears the interrupt status. After that, only
                    // mIsRunning ends the loop.
                    if (Thread.currentThread().isInterrupted()) break;

                    // Each slot starts at 0, and 0 means no reply was recorded.
                    long[] rttList = new long[mCount];//rtt数组

                    String localip = null;
                    String localport = null;

                    try {
                        // The socket connects once, and later rounds reuse the connection.
                        if(!socket.isConnected()) {
                            socket.connect(addr);
                        }
                        for (int i = 0; i < mCount; i++) {
                            Thread.sleep(mInterval);

                            socket.send(sendPacket);
                            // rtt is measured from after the send until the reply arrives
                            long getBegin = System.currentTimeMillis();
                            socket.receive(getPacket);
                            String getStr = new String(getPacket.getData(), 0, getPacket.getLength());
                            String[] strArr = getStr.split(":");
                            // The reply is expected to look like "ip:port". Otherwise both stay
                            // null, and org.json's put with a null value removes those keys from
                            // the reused object.
                            if(strArr.length >= 2){
                                localip = strArr[0];
                                localport = strArr[1];
                            }

                            // Measured in whole milliseconds. A reply faster than 1 ms gives 0 and
                            // is then counted as lost.
                            rttList[i] = System.currentTimeMillis() - getBegin;
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG,"send/receive IO ERROR:"+e.toString());
                    } catch (Throwable throwable){
                        LogUtil.e(TAG,"send/receive ERROR:"+throwable.toString());
                    }

                    //结果组装
                    try {
                        // Example with rttList {12, 0, 30}: raw_info is "12 0 30", successCount is
                        // 2, min is 12, max is 30, sum is 42, avg is "21.000", and loss is
                        // (3-2)*100/3 = 33 by integer division.
                        StringBuilder rttStr = new StringBuilder();
                        int successCount = 0;
                        boolean isFirst = true;
                        float sum = 0;
                        int maxRtt = 0;
                        int minRtt = 0;
                        int temp;
                        for (int i = 0; i < mCount; i++) {
                            temp = (int) rttList[i];
                            if (isFirst) {
                                rttStr.append(temp);
                                isFirst = false;
                            } else {
                                rttStr.append(" ").append(temp);
                            }

                            if (temp != 0) {
                                successCount++;
                            }

                            // Zeros are skipped so that a lost packet never becomes the minimum.
                            if (temp != 0 && (minRtt > temp || minRtt == 0)) {
                                minRtt = temp;
                            }

                            if (maxRtt < temp) {
                                maxRtt = temp;
                            }
                            sum += temp;
                        }

                        float avgRtt = 0;
                        if(successCount != 0){
                            avgRtt = sum / successCount;
                        }

                        int lossRate = 0;
                        // checkParam already ensures mCount is at least 1.
                        if (mCount != 0) {
                            lossRate = ((mCount - successCount) * 100) / mCount;
                        }

                        if(null != mCallback) {
                            mCallbackData.put("ip", mHost);
                            mCallbackData.put("raw_info", rttStr.toString());//ping细节
                            mCallbackData.put("local_ip", localip);//localip
                            mCallbackData.put("local_port", localport);//localport
                            mCallbackData.put("min_rtt", String.valueOf(minRtt));
                            mCallbackData.put("max_rtt", String.valueOf(maxRtt));
                            mCallbackData.put("avg_rtt", String.format(Locale.ENGLISH, "%.3f", avgRtt));
                            mCallbackData.put("pkg_loss_rate", String.valueOf(lossRate));
                            mCallbackData.put("send_pkg", String.valueOf(mCount));
                            mCallbackData.put("rece_pkg", String.valueOf(successCount));

                            mDetailData.put("code", resCode);
                            mDetailData.put("msg", resMsg);
                            mDetailData.put("data", mCallbackData);
                            mDetailData.put("param", LocalTaskParam.generateJsonStr(rawData));
                            mDetailData.put("cmd",rawData.cmd);
                            mDetailData.put("type",rawData.type);

                            mJsonData.put("localTaskApi", mDetailData);

                            // The callback runs on this worker thread, not on the thread that
                            // called start.
                            mCallback.notifySystemInfo(mJsonData.toString());
                        }

                    } catch (Exception e) {
                        LogUtil.e(TAG,"callback data parse ERROR:"+e.toString());
                    }


                    // An interrupt during this sleep reaches the outer InterruptedException
                    // handler and ends the run.
                    Thread.sleep(mFreq);
                }
            } catch (InterruptedException e) {
                // An interruption counts as a normal stop, so the final report shows success.
                resCode = ErrorCode.SUCCESS.getKey();
                resMsg = "Game stop udp detect, interrupt the monitor!";
                LogUtil.e(TAG, String.format("Exception:%s , %s", e.toString(), resMsg));
            } catch (Throwable throwable) {
                // Any other uncaught failure ends the loop and is reported with an unknown-failure
                // code and the exception text.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = throwable.toString();
                LogUtil.e(TAG, String.format("Exception:%s", throwable.toString()));
            } finally {
                // The summary is reported before the socket closes. Errors thrown here are
                // swallowed so the thread ends quietly.
                try {
                    reportData2Cloud();
                    if(socket != null) {
                        socket.close();
                    }
                } catch (Throwable throwable) {

                }
            }
        }

        private long mStartTime = 0;
        /**
         * Reports the task summary. executeTime is the time in milliseconds from the start of run
         * to now, covering every round and sleep.
         */
        private void reportData2Cloud(){
            try{
                JSONObject jsonObject = new JSONObject();
                JSONObject details = new JSONObject();
                details.put("code",resCode);
                details.put("msg",resMsg);
                jsonObject.put("localTaskApi",details);

                long finishTime = System.currentTimeMillis();
                long executeTime = finishTime - mStartTime;
                HashMap<String,String> taskMap = new HashMap<>();
                taskMap.put("type","localMonitor");
                taskMap.put("cmd",rawData.cmd);
                taskMap.put("name",rawData.name);
                taskMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                taskMap.put("invokeCode","");
                taskMap.put("executeCode",String.valueOf(resCode));
                taskMap.put("executeTime",String.valueOf(executeTime));

                ReportBase.report("localTaskApi",taskMap);
            }
            catch (Exception e){
                LogUtil.e(ConfigConsts.LOG_TAG,String.format("Exception:%s", e.toString()));
                e.printStackTrace();
            }
        }
    }
}
