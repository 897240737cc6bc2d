/*
 * Runs an IP group delay measurement on a background executor and delivers the result to an
 * observer and, for most callers, to Unity. It then files a rate-limited speed report.
 * fetchIpGroupDelays picks the TCP or the general speed executor by protocol; its task calls the
 * native measurement, posts a notify runnable, and calls reportSpeed on the worker thread. The
 * callFrom value selects the observer, the log prefix and a per-caller counter. Counters live in a
 * static array, are guarded by the class lock, and are cleared per phase by resetCounters.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.report.ReportType;
import com.melvatia.sdk.base.report.ReporterFactory;
import com.melvatia.sdk.base.utils.DeviceUtils;
import com.melvatia.sdk.base.utils.NetworkUtils2;

public class IpGroupDelayReporter {
    /**
     * One lazily created counter per callFrom value 0 to 5, indexed by that value.
     */
    private static final IpGroupDelayCounter[] counters = new IpGroupDelayCounter[6];

    public IpGroupDelayReporter() {
    }

    /**
     * Runs under the class lock from reportSpeed. It creates the slot's counter on first use and
     * rereads its limit from Config on every call, so a config change applies at the next report.
     * callFrom 0 gets limit 0, and since count starts at 0, reportSpeed treats it as exceeded. An
     * out-of-range value such as -1 or 6 gets a fresh unstored counter with limit 0, so its
     * reports are suppressed too.
     */
    private static IpGroupDelayCounter getCounter(int callFrom) {
        if (callFrom >= 0 && callFrom < counters.length) {
            if (counters[callFrom] == null) {
                counters[callFrom] = new IpGroupDelayCounter();
            }

            IpGroupDelayCounter counter = counters[callFrom];
            switch(callFrom) {
            case 0:
                counter.limit = 0;
                return counter;
            case 1:
                counter.limit = Config.getSpeedReportMaxCall1();
                return counter;
            case 2:
                counter.limit = Config.getSpeedReportMaxCall2();
                return counter;
            case 3:
                counter.limit = Config.getSpeedReportMaxCall3();
                return counter;
            case 4:
                counter.limit = Config.getSpeedReportMaxCall4();
                return counter;
            case 5:
                counter.limit = Config.getSpeedReportMaxCall5();
                return counter;
            default:
                return counter;
            }
        } else {
            return new IpGroupDelayCounter();
        }
    }

    /**
     * callFrom 0 goes to the manager's observer, 5 to the binding observer, 3 and 4 to the TCP
     * observer, and any other value to the general observer. The result may be null, which the
     * caller checks.
     */
    private static IpGroupDelaysObserver getObserver(int callFrom) {
        if (isPrimaryCallFrom(callFrom)) {
            return MNAManager.GetIpGroupDelaysObserver();
        } else if (callFrom == 5) {
            return AppContext.getIpGroupDelaysWithBindingObserver();
        } else {
            return callFrom != 3 && callFrom != 4 ? AppContext.getIpGroupDelaysObserver() : AppContext.getIpGroupDelaysTcpObserver();
        }
    }

    private static String getNotifyPrefix(int callFrom) {
        if (isPrimaryCallFrom(callFrom)) {
            return "NoNotify:";
        } else if (callFrom == 5) {
            return "OnGetIpGroupDelaysWithBindingNotify:";
        } else {
            return callFrom != 3 && callFrom != 4 ? "OnGetIpGroupDelaysNotify:" : "OnGetIpGroupDelaysTCPNotify:";
        }
    }

    private static void reportSpeed(String tag, String ipPortGroup, int interval, int pkgSize, String result, int protocol, int netType, int callFrom, long start) {
        IpGroupDelayCounter counter;
        boolean exceeded;
        int count;
        int totalCount;
        int limit;
        // The limit check and both increments happen together under the class lock, so concurrent
        // reports cannot overshoot the limit. The count snapshots are then used outside the lock
        // to build the report.
        synchronized (IpGroupDelayReporter.class) {
            counter = getCounter(callFrom);
            limit = counter.limit;
            exceeded = counter.count >= limit;
            if (!exceeded) {
                ++counter.count;
                ++counter.totalCount;
            }
            count = counter.count;
            totalCount = counter.totalCount;
        }
        if (exceeded) {
            Logger.debug("getIpGroupDelays ino_smoba_speed_p, callFrom: " + callFrom + ", count:" + count + ", exceed control max " + limit);
        } else {
            NetworkUtils2.InterfaceInfo inter = NetworkUtils2.getInterfaceInfo(AppContext.getContext());
            SdkTask task = ReporterFactory.createReporter(ReportType.SMOBA_SPEED);
            String devId = DeviceUtils.getDeviceId(AppContext.getContext(), Config.getDeviceIdMode());
            task.setParam("devid", devId)
                    .setParam("devkey", String.valueOf(DeviceUtils.devKeyOf(devId)))
                    .setParam("ex_client_ip", String.valueOf(Config.getExClientIp()))
                    .setParam("net", String.valueOf(NetworkUtils2.getNetworkType(AppContext.getContext())))
                    .setParam("mnaver", DeviceInfo2.getSdkVersion())
                    .setParam("gamever", String.valueOf(DeviceUtils.getAppVersion(AppContext.getContext())))
                    .setParam("openid", String.valueOf(GlobalState2.connInfo))
                    .setParam("smoba_speed_report", String.valueOf(limit))
                    .setParam("ip_port_group", String.valueOf(ipPortGroup))
                    .setParam("speed_time", String.valueOf(start))
                    .setParam("vpn_ip", String.valueOf(inter.tunIp))
                    .setParam("tag", String.valueOf(tag))
                    .setParam("interval", String.valueOf(interval))
                    .setParam("pkg_timeout", String.valueOf(pkgSize))
                    .setParam("count_before_pvp", String.valueOf(count))
                    .setParam("count_total", String.valueOf(totalCount))
                    .setParam("init_time", String.valueOf(AppContext.getInitTime()))
                    .setParam("call_from", String.valueOf(callFrom))
                    .setParam("bind_net_type", String.valueOf(netType))
                    .setParam("proto_tcp", protocol == 6 ? "1" : "0")
                    .setParam("speed_detail", applyPortGroup(ipPortGroup, result))
                    .setParam("hardware_os", DeviceUtils.getHardwareOs()).stop();
        }
    }

    public static void fetchIpGroupDelays(final String tag, final String ipPortGroup, final int interval, final int pkgSize, final int timeout, final int protocol, final int networkType, final int callFrom) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    // This blocking native measurement runs on the worker thread. start is taken
                    // before it, so speed_time marks when the test began.
                    final String groupDelays = MnaJniWrapper.getIpGroupDelaysWithBinding(ipPortGroup, interval, pkgSize, timeout, protocol, networkType);
                    // The notify runs on the notify executor while the report below continues on
                    // the worker, so the two may happen in either order.
                    AppExecutor.postNotify(new Runnable() {
                        @Override
                        public void run() {
                            // The notify does nothing if the SDK is not initialized when it runs,
                            // and a null result is only logged.
                            if (AppContext.isInitialized()) {
                                String message = IpGroupDelayReporter.getNotifyPrefix(callFrom) + tag + "%%" + groupDelays;
                                Logger.debug(message);
                                if (groupDelays != null) {
                                    IpGroupDelaysObserver observer = IpGroupDelayReporter.getObserver(callFrom);
                                    if (observer != null) {
                                        observer.OnGetIpGroupDelaysNotify(tag, groupDelays);
                                    }

                                    // callFrom 0 results go only to the observer and are not
                                    // forwarded to Unity.
                                    if (!IpGroupDelayReporter.isPrimaryCallFrom(callFrom)) {
                                        MnaJniWrapper.sendToUnity(message);
                                    }
                                }
                            }

                        }
                    });
                    IpGroupDelayReporter.reportSpeed(tag, ipPortGroup, interval, timeout, groupDelays, protocol, networkType, callFrom, start);
                } catch (Exception e) {
                    // Any exception from the measurement, the notify posting or the report ends
                    // the task with only an error log.
                    Logger.error("getIpGroupDelays exception:" + e);
                }

            }
        };
        // protocol 6 is TCP
        if (protocol == 6) {
            AppExecutor.runTcpSpeedTask(task);
        } else {
            AppExecutor.runSpeedTask(task);
        }

    }

    /**
     * Walks the comma-separated ip:port entries and rewrites each matching ip: prefix in the
     * result into its port:. For group a:80,b:90 and result a:35,b:40, the first entry turns the
     * leading a: into 80:, and the second replaces ,b: with ,90:, giving 80:35,90:40. Entries
     * without a colon are skipped, and any exception, such as from a null argument, yields an
     * empty string.
     */
    private static String applyPortGroup(String portGroup, String detailedResult) {
        try {
            for (String item : portGroup.split(",")) {
                int pos = item.indexOf(":");
                if (pos >= 0 && pos < item.length()) {
                    String ip = item.substring(0, pos + 1);
                    String port = item.substring(pos + 1) + ":";
                    if (detailedResult.startsWith(ip)) {
                        detailedResult = detailedResult.replaceFirst(ip, port);
                    } else {
                        detailedResult = detailedResult.replaceFirst("," + ip, "," + port);
                    }
                }
            }

            return detailedResult;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Clears only count, so each caller's budget restarts while totalCount keeps accumulating.
     * Slots not yet created stay null.
     */
    public static synchronized void resetCounters() {
        for (IpGroupDelayCounter c : counters) {
            if (c != null) {
                c.count = 0;
            }
        }

    }

    private static boolean isPrimaryCallFrom(int callFrom) {
        return callFrom == 0;
    }

    /**
     * A per-caller tally. count is compared with limit and reported as count_before_pvp, and
     * totalCount is reported as count_total. In the shown code it is touched only under the class
     * lock.
     */
    static class IpGroupDelayCounter {
        public int count;
        public int totalCount;
        public int limit;

        private IpGroupDelayCounter() {
            this.count = 0;
            this.totalCount = 0;
            this.limit = 0;
        }
    }
}
