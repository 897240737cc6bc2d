/*
 * Starts ping tasks on the ping executor and files capped PING reports for their results. ping
 * finds a target with PingUtil.findInnerLanLastHop and hands it to pingAddress, which queues a
 * PingTask2. That task later calls reportPingResult. The cap compares a static counter with
 * Config.getPingReportMax on each call.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.report.ReportType;
import com.melvatia.sdk.base.report.ReporterFactory;
import com.melvatia.sdk.base.utils.DeviceUtils;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import com.melvatia.sdk.base.utils.PingUtil;

public class PingReporter {
    /**
     * Counts reports filed since class load. It only grows in the shown code, so once the maximum
     * is reached every later result is only logged.
     */
    private static int pingCount = 0;

    static void reportPingResult(String tag, String ip, int interval, int tryCount, int pingTime, String detailInfo, int callFrom, long pingTimestamp, int initialNetworkType) {
        int max = Config.getPingReportMax();
        // With a max of 3, the first three results are reported with count_total 1, 2 and 3, and
        // the fourth is only logged. A max of 0 or less suppresses every report.
        if (pingCount >= max) {
            Logger.debug("getPingResult ino_ping_p count:" + pingCount + " exceed control max " + max);
        } else {
            ++pingCount;
            SdkTask task = ReporterFactory.createReporter(ReportType.PING);
            String devId = DeviceUtils.getDeviceId(AppContext.getContext(), Config.getDeviceIdMode());
            task.setParam("devid", devId)
                    .setParam("devkey", String.valueOf(DeviceUtils.devKeyOf(devId)))
                    .setParam("ex_client_ip", String.valueOf(Config.getExClientIp()))
                    .setParam("first_net", String.valueOf(initialNetworkType))
                    .setParam("end_net", String.valueOf(NetworkUtils2.getNetworkType(AppContext.getContext())))
                    .setParam("mnaver", DeviceInfo2.getSdkVersion())
                    .setParam("gamever", String.valueOf(DeviceUtils.getAppVersion(AppContext.getContext())))
                    .setParam("openid", String.valueOf(GlobalState2.connInfo))
                    .setParam("ping_report", String.valueOf(max))
                    .setParam("ip", String.valueOf(ip))
                    .setParam("ping_time", String.valueOf(pingTimestamp))
                    .setParam("tag", String.valueOf(tag))
                    .setParam("interval", String.valueOf(interval))
                    .setParam("pkg_timeout", String.valueOf(tryCount))
                    .setParam("count_total", String.valueOf(pingCount))
                    .setParam("init_time", String.valueOf(AppContext.getInitTime()))
                    .setParam("call_from", String.valueOf(callFrom))
                    .setParam("thread_name", Thread.currentThread().getName())
                    .setParam("ping_detail", buildPingDetail(ip, pingTime, detailInfo))
                    .setParam("hardware_os", DeviceUtils.getHardwareOs()).stop();
        }
    }

    public static void ping(String tag, int interval, int pkgSize, int timeout, boolean checkMobile, int callFrom) {
        String ip = PingUtil.findInnerLanLastHop(GlobalState2.getTraceSource(), Config.getTraceParam());
        pingAddress(ip, tag, interval, pkgSize, timeout, checkMobile, callFrom);
    }

    public static void pingAddress(String ip, String tag, int interval, int pkgSize, int timeout, boolean checkMobile, int callFrom) {
        // pkgSize becomes the task's count, which PingTask2 passes to PingUtil.ping.
        AppExecutor.runPingTask(new PingTask2(checkMobile, ip, pkgSize, interval, timeout, tag, callFrom));
    }

    /**
     * Joins the parts as ip#pingTime#detail, for example a#25#x. A null ip or detail appears as
     * the text null.
     */
    private static String buildPingDetail(String ip, int pingTime, String detailInfo) {
        try {
            return ip + "#" + pingTime + "#" + detailInfo;
        } catch (Exception e) {
            return "";
        }
    }
}
