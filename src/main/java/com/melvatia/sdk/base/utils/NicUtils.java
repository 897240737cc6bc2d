package com.melvatia.sdk.base.utils;

import android.net.TrafficStats;

/**
 * The device's total traffic counters, taken as snapshots and compared.
 */
public class NicUtils {

    public static class NicSnapshot {
        public long rxBytes;
        public long txBytes;
        public long rxPackets;
        public long txPackets;
    }

    public static NicSnapshot snapshot() {
        NicSnapshot s = new NicSnapshot();
        s.rxBytes = TrafficStats.getTotalRxBytes();
        s.txBytes = TrafficStats.getTotalTxBytes();
        s.rxPackets = TrafficStats.getTotalRxPackets();
        s.txPackets = TrafficStats.getTotalTxPackets();
        return s;
    }

    /**
     * What was counted from a to b.
     */
    public static NicSnapshot diff(NicSnapshot a, NicSnapshot b) {
        NicSnapshot d = new NicSnapshot();
        d.rxBytes = b.rxBytes - a.rxBytes;
        d.txBytes = b.txBytes - a.txBytes;
        d.rxPackets = b.rxPackets - a.rxPackets;
        d.txPackets = b.txPackets - a.txPackets;
        return d;
    }

    public static String format(NicSnapshot s) {
        return s.rxBytes + "_" + s.txBytes + "_" + s.rxPackets + "_" + s.txPackets;
    }
}
