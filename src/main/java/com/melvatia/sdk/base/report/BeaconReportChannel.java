package com.melvatia.sdk.base.report;

import com.melvatia.sdk.Logger;

import java.util.Map;

/**
 * The Beacon analytics channel. No Beacon SDK is in the program, so the channel is never valid and
 * reports nothing.
 */
public class BeaconReportChannel implements ReportChannel {

    static class Holder {
        private static final BeaconReportChannel INSTANCE = new BeaconReportChannel();
    }

    public static BeaconReportChannel getInstance() {
        return Holder.INSTANCE;
    }

    private BeaconReportChannel() {
    }

    @Override
    public boolean isValid() {
        Logger.debug("BeaconReportChannel:::checkValid:false, no beacon sdk");
        return false;
    }

    @Override
    public boolean report(String event, Map<String, String> params, boolean realTime) {
        Logger.debug("BeaconReportChannel:::report " + event + " failed, no beacon sdk");
        return false;
    }
}
