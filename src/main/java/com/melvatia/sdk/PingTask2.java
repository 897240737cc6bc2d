/*
 * Runs one ping on the ping executor thread, then posts the notify task and files the report with
 * the same delay and detail. A delay of -7 means the ping was skipped because checkMobile was set
 * and the device was on a mobile network. A delay of -102 means the network type differed
 * afterwards or a change was recorded after start, so the average is discarded.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.utils.NetworkChangeReceiver;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import com.melvatia.sdk.base.utils.PingUtil;

class PingTask2 implements Runnable {
    final String tag;
    final String ip;
    final int timeout;
    final int count;
    final boolean checkMobile;
    final int interval;
    final int callFrom;

    PingTask2(boolean checkMobile, String ip, int count, int interval, int timeout, String tag, int callFrom) {
        this.checkMobile = checkMobile;
        this.ip = ip;
        this.count = count;
        this.interval = interval;
        this.timeout = timeout;
        this.tag = tag;
        this.callFrom = callFrom;
    }

    @Override
    public void run() {
        try {
            long start = System.currentTimeMillis();
            int networkBefore = NetworkUtils2.getNetworkType(AppContext.getContext());
            int delay = -7;
            String pingDetail = "";
            if (!this.checkMobile || !NetworkUtils2.isMobileType(networkBefore)) {
                PingUtil.PingResult result = PingUtil.ping(this.ip, this.count, this.interval, this.timeout);
                int finalNetwork = NetworkUtils2.getNetworkType(AppContext.getContext());
                pingDetail = result.joinResults();
                // a network change during the ping makes the result unusable
                if (finalNetwork != networkBefore || NetworkChangeReceiver.getLastChangeTime() > start) {
                    delay = -102;
                } else {
                    delay = result.avgDelay;
                }
            }

            AppExecutor.postNotify(new PingNotifyTask(this, delay, pingDetail));
            PingReporter.reportPingResult(this.tag, this.ip, this.interval, this.timeout, delay, pingDetail, this.callFrom, start, networkBefore);
        } catch (Exception e) {
            Logger.error("getPingResult exception:" + e);
        }
    }
}
