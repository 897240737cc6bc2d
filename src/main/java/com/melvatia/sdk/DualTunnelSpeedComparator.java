/*
 * Chooses a direct or forwarded path from one delay sample's average and standard deviation,
 * measured against two limits fixed at construction.
 */
package com.melvatia.sdk;

import java.io.Serializable;

public class DualTunnelSpeedComparator implements SpeedComparator, Serializable {
    private int mDirectAvgMax;
    private int mDirectStdMax;

    public DualTunnelSpeedComparator(int directAvgMax, int directStdMax) {
        mDirectAvgMax = directAvgMax;
        mDirectStdMax = directStdMax;
    }

    @Override
    public int compare(DelayStatistics lhs, DelayStatistics rhs) {
        double directAvg = rhs.average();
        double directStd = rhs.stdDev();

        Logger.info("DualTunnelSpeedComparator directAvg:" + directAvg + " / " + mDirectAvgMax + ", directStd:" + directStd + " / " + mDirectStdMax);

        if (directAvg > mDirectAvgMax || directStd > mDirectStdMax) {
            Logger.info("DualTunnelSpeedComparator return 1, Go Forward");
            return 1;

        }
        Logger.info("DualTunnelSpeedComparator return -1, Go Direct");
        return -1;
    }
}
