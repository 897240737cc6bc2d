/*
 * Routes analytics events to one of two back ends, MGPAReporter or the TDMReport singleton, using
 * a per-event channel map held in a shared EventReportConfig. init stores the international flag
 * and proxy class name and initialises MGPAReporter. setReportEventConfig installs the config, and
 * until a config with a non-null allowed-key set is in place, every report call is dropped.
 * reportSync skips the config and picks the back end from an explicit type argument. Static state
 * is written under the class lock, and readers access it without locking.
 */
package com.belmeno.mgpa.report;

import com.belmeno.mgpa.report.entity.BeaconEvent;
import com.belmeno.mgpa.report.entity.EventReportConfig;
import com.belmeno.mgpa.report.impl.mgpa.MGPAReporter;
import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.HashMap;

/**
 * <p>埋点模块，支持上报入口</p>
 */
public class Reporter {

    public static final String TAG = "[MGPA_Reporter]";

    /**
     * Read by report without the lock, and volatile so that a config set on another thread is
     * visible.
     */
    private static volatile EventReportConfig sEventReportConfig;

    private static volatile boolean hadInit;

    private static boolean sIsInternational;

    private static String sProxyFullClassName = "";

    /**
     * Channel values expected in the config's key-to-engine map, which report compares by string
     * equality.
     */
    public static final String TYPE_MGPA = "1";
    public static final String TYPE_TDM = "2";

    /**
     * Numeric counterparts, used only by reportSync.
     */
    public static final int REPORT_TYPE_MGPA = 1;
    public static final int REPORT_TYPE_TDM = 2;

    /**
     * Returns true to block an event. With sampling off, every event passes. With sampling on,
     * only names in the allowed-key set pass, so an event absent from the set is blocked. A
     * missing config or key set blocks everything, while an exception during the check lets the
     * event through.
     */
    private static boolean disAllowedReport(String eventName) {
        try {
            if (sEventReportConfig != null && sEventReportConfig.getAllowedReportKeys() != null) {
                if (!sEventReportConfig.isSamplingEventReport()) {
                    return false;
                } else {
                    return !sEventReportConfig.getAllowedReportKeys().contains(eventName);
                }
            }
            LogUtil.e(TAG, "[disAllowedReport]: EventReport Config is null.");
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getProxyFullClassName() {
        return sProxyFullClassName;
    }

    public static boolean hadInit() {
        return hadInit;
    }

    public static void init(final String url, boolean isInternational, String proxyFullClassName) {
        synchronized (Reporter.class) {
            // An empty url is only logged, so initialisation continues and hadInit still becomes
            // true.
            if (StringUtil.isEmpty(url)) {
                LogUtil.e(TAG, "[init]: url is null.");
            }
            sIsInternational = isInternational;
            sProxyFullClassName = proxyFullClassName;
            MGPAReporter.init(url);
            hadInit = true;
            LogUtil.d(TAG, "[Reporter|init]: Reporter module init finish.");
        }
    }

    public static boolean isInternational() {
        return sIsInternational;
    }

    public static void report(BeaconEvent event, HashMap<String, String> cachedParamsMap) {
        if (event == null) {
            LogUtil.e(TAG, "[report]: event is null!");
            return;
        }
        String eventName = event.getValue();
        report(eventName, cachedParamsMap);
    }

    /**
     * 同步上报
     */
    public static boolean reportSync(BeaconEvent event, HashMap<String, String> cachedParamsMap, int reportType) {
        // The allowed-key filter and channel map are not consulted here. The TDM branch returns
        // true without any result from the back end, and any other type returns false without
        // sending.
        if (reportType == REPORT_TYPE_MGPA) {
            return MGPAReporter.reportSync(event.getValue(), cachedParamsMap);
        } else if (reportType == REPORT_TYPE_TDM) {
            TDMReport.getInstance().reportInstantEvent(event.getValue(), cachedParamsMap);
            return true;
        }
        return false;
    }

    /**
     * 上报配置
     */
    public static void setReportEventConfig(EventReportConfig eventReportConfig) {
        synchronized (Reporter.class) {
            // A null config is logged but still stored, after which disAllowedReport blocks every
            // event.
            if (eventReportConfig == null) {
                LogUtil.e(TAG, "[init]: EventReportConfig is null.");
            }
            sEventReportConfig = eventReportConfig;
        }
    }

    /**
     * @param eventName 事件名
     * @param params    参数表
     */
    public static void report(String eventName, HashMap<String, String> params) {
        // Exceptions from filtering or from either back end are printed and swallowed, so callers
        // never see a failure.
        try {
            if (disAllowedReport(eventName)) {
                LogUtil.debug("[report]: eventName: [%s] is disallowed to be reported.", eventName);
                return;
            }
            String reportChannel = "";
            if (sEventReportConfig != null && sEventReportConfig.getKey2Engine() != null) {
                // An event missing from the map yields null, which matches neither channel and
                // ends in the ignore branch.
                reportChannel = sEventReportConfig.getKey2Engine().get(eventName);

            }
            if (TYPE_MGPA.equals(reportChannel)) {
                MGPAReporter.report(eventName, params);
            } else if (TYPE_TDM.equals(reportChannel)) {
                TDMReport.getInstance().reportNow(eventName, params);
            } else {
                LogUtil.debug("[report]: eventName: %s is not config report channel, ignore.", eventName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
