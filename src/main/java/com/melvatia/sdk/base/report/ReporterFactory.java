/*
 * Builds a reporter for a report type: NORMAL gets a NormalReporter and every other type an
 * EventReporter. Each is wired to a channel picked from GlobalState2's net signal and switched on
 * or off by Config's report switch.
 */
package com.melvatia.sdk.base.report;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.Config;
import com.melvatia.sdk.GlobalState2;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.SdkTask;

public class ReporterFactory {

    public static SdkTask createReporter(ReportType type) {
        return buildReporter(type, GlobalState2.getNetSignal());
    }

    private static SdkTask buildReporter(ReportType type, int net) {
        SdkTask reporter = null;
        if (type == ReportType.NORMAL) {
            reporter = new NormalReporter(type, selectChannel(net));
        } else {
            reporter = new EventReporter(type, selectChannel(net));
        }

        // Any non-zero switch value enables the reporter; zero disables it.
        reporter.setEnabled(Config.getReportSwitch() != 0);

        return reporter;
    }

    private static ReportChannel selectChannel(int net) {
        String s = "beacon";
        ReportChannel channel = null;
        // Signal 1 selects TdmReportChannel, 2 selects IntlAnalyticsReporter, and any other value,
        // including 0 or a negative, the default channel.
        switch (net) {
            case 1:
                channel = TdmReportChannel.getInstance();
                s = "TDMaster";
                break;
            case 2:
                channel = IntlAnalyticsReporter.getInstance();
                s = "Intl";
                break;
            default:
                channel = BeaconReportChannel.getInstance();
                break;
        }

        // The check runs only when cacheEnabled is set; an invalid channel is logged and a tip is
        // shown, but it is still returned.
        if (GlobalState2.cacheEnabled && !channel.isValid()) {
            Logger.e("Channel:::MNA check reportChannel inValid:" + s);
            AppContext.showTip("MNA未检测到上报SDK:" + s);
        }

        return channel;
    }
}
