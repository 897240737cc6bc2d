package com.melvatia.sdk;

/**
 * Which game-status request types were requested, let through and answered with success (one bit
 * a type; types below 200 in the low masks), and the last error.
 */
public class StatsRecord {
    public long requestedLow;
    public long allowedLow;
    public long succeededLow;
    public long requestedHigh;
    public long allowedHigh;
    public long succeededHigh;
    public int lastError;

    public void reset() {
        requestedLow = 0;
        allowedLow = 0;
        succeededLow = 0;
        requestedHigh = 0;
        allowedHigh = 0;
        succeededHigh = 0;
        lastError = 0;
    }

    public String toInfoString() {
        return Long.toHexString(requestedLow) + "_" + Long.toHexString(allowedLow) + "_" + Long.toHexString(succeededLow)
                + "_" + Long.toHexString(requestedHigh) + "_" + Long.toHexString(allowedHigh) + "_"
                + Long.toHexString(succeededHigh) + "_" + lastError;
    }
}
