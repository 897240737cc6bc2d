/*
 * Describes the connected Wi-Fi link for reporting. The constructor reads the BSSID through a
 * reflective helper call, the link speed, and a gate address derived from the device address.
 * SetScanInfo then fills in band, signal level, frequencies and channel width from the matching
 * ScanResult. Each occupied channel becomes a frequency interval (center minus half width, center
 * plus half width) in mRangList. The static GetWifiRangeListByScanResult builds the same intervals
 * for any other scan result, so a caller can compare the connected network's intervals with those
 * of its neighbours.
 */
package com.valneria.gpm.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.util.Pair;

import com.valneria.gpm.utils.GPMLogger;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class WifiDetail {
    public enum WiFiBand {
        GHZ_UNKNOWN,
        GHZ2_4,
        GHZ5;
    }

    /**
     * Each width holds its span in MHz and half of it, the distance from a center frequency to
     * either edge; MHZ_80_PLUS holds 80 because it stands for two separate 80 MHz segments, and
     * MHZ_UNKNOWN's half is -1 / 2 = 0 under integer division.
     */
    public enum WiFiWidth {
        MHZ_20(20),
        MHZ_40(40),
        MHZ_80(80),
        MHZ_160(160),
        MHZ_80_PLUS(80),
        MHZ_320(320),
        MHZ_UNKNOWN(-1);

        private final int frequencyWidth;
        private final int frequencyWidthHalf;

        WiFiWidth(int width) {
            this.frequencyWidth = width;
            this.frequencyWidthHalf = width / 2;
        }

        public int getFrequencyWidth() {
            return this.frequencyWidth;
        }

        public int getFrequencyWidthHalf() {
            return this.frequencyWidthHalf;
        }
    }
    private int mSpeed;
    /**
     * These four values stay 0 until SetScanInfo copies them from a scan result.
     */
    private int mLevel = 0;
    private int mPrimaryFrequency = 0;
    private int mCenterFreq0 = 0;
    private int mCenterFreq1 = 0;
    private WiFiBand mWiFiBand =  WiFiBand.GHZ_UNKNOWN;;
    private WiFiWidth mWiFiWidth =  WiFiWidth.MHZ_UNKNOWN;
    private String mBssid;
    private String mGateIpAddress;

    /**
     * Filled only by getWiFiRangeList; entries are appended and never cleared, so each SetScanInfo
     * call adds to the ones already there.
     */
    private List<Pair<Integer, Integer>> mRangList;
    WifiDetail(WifiInfo wifiInfo) {
        try {
            // Any failure of the reflective lookup or call, whether the class is absent, the
            // method is missing or the invocation throws, leaves the BSSID as "NA".
            mBssid = (String) Class.forName("com.valneria.gpm.apm.WifiHelper").getMethod("getBSSIDByJar", WifiInfo.class).invoke(null, wifiInfo);
        } catch (Exception e) {
            GPMLogger.w(e.getMessage());
            mBssid = "NA";
        }

        mSpeed = wifiInfo.getLinkSpeed();
        String ip = convertIpAddress(wifiInfo.getIpAddress());
        int index = ip.lastIndexOf(".");
        mGateIpAddress = ip.substring(0, index + 1) + "1";
        mRangList = new ArrayList<>();
    }

    /**
     * On little-endian hosts the bytes are reversed so the first octet sits in the most
     * significant byte; any exception yields "ERROR", for example 0, whose one-byte array makes
     * getByAddress throw.
     */
    private static String convertIpAddress(int ipAddress) {
        try {
            ByteOrder endianness = ByteOrder.nativeOrder();

            if (endianness.equals(ByteOrder.LITTLE_ENDIAN)) {
                ipAddress = Integer.reverseBytes(ipAddress);
            }
            byte[]  ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
            return InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (Exception e) {
            return "ERROR";
        }
    }

    /**
     * Width constants not listed here map to MHZ_UNKNOWN.
     */
    private static WiFiWidth calcWiFiWidth(int width) {
        switch (width) {
            case ScanResult.CHANNEL_WIDTH_20MHZ:
                return WiFiWidth.MHZ_20;
            case ScanResult.CHANNEL_WIDTH_40MHZ:
                return WiFiWidth.MHZ_40;
            case ScanResult.CHANNEL_WIDTH_80MHZ:
                return WiFiWidth.MHZ_80;
            case ScanResult.CHANNEL_WIDTH_160MHZ:
                return WiFiWidth.MHZ_160;
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                return WiFiWidth.MHZ_80_PLUS;
            case ScanResult.CHANNEL_WIDTH_320MHZ:
                return WiFiWidth.MHZ_320;
        }

        return WiFiWidth.MHZ_UNKNOWN;
    }
    public void SetScanInfo(ScanResult scanResult) {
        this.mPrimaryFrequency = scanResult.frequency;
        // Any frequency above 5000 MHz counts as GHZ5, so 2437 gives GHZ2_4 while 5180 and 6 GHz
        // channels both give GHZ5.
        this.mWiFiBand = this.mPrimaryFrequency > 5000 ? WiFiBand.GHZ5 : WiFiBand.GHZ2_4;
        this.mLevel = scanResult.level;
        this.mCenterFreq0 = scanResult.centerFreq0;
        this.mCenterFreq1 = scanResult.centerFreq1;
        mWiFiWidth = calcWiFiWidth(scanResult.channelWidth);
        getWiFiRangeList();
        GPMLogger.d(String.format("wifi ino %d %d %d %d MHZ %d dBm %d Mbps  %s %s",  mPrimaryFrequency, mCenterFreq0, mCenterFreq1, mWiFiWidth.getFrequencyWidth(), mLevel, mSpeed, mBssid, mGateIpAddress));

    }

    /**
     * Example: center 5210 with MHZ_80 (half 40) gives the interval (5170, 5250).
     */
    private static Pair<Integer, Integer> getRange(int centerFreq, WiFiWidth wiFiWidth) {
        final int start = centerFreq - wiFiWidth.getFrequencyWidthHalf();
        final int end = centerFreq + wiFiWidth.getFrequencyWidthHalf();
        return new Pair<>(start, end);
    }

    /**
     * A 20 MHz channel is centered on its primary frequency; wider channels use centerFreq0, and
     * 80+80 adds one 80 MHz interval around each of centerFreq0 and centerFreq1. MHZ_UNKNOWN adds
     * nothing.
     */
    private void getWiFiRangeList() {

        switch (mWiFiWidth) {
            case MHZ_20:
                mRangList.add(getRange(mPrimaryFrequency, mWiFiWidth));
                break;
            case MHZ_40:
            case MHZ_80:
            case MHZ_160:
            case MHZ_320:
                mRangList.add(getRange(mCenterFreq0, mWiFiWidth));
                break;
            case MHZ_80_PLUS:
                mRangList.add(getRange(mCenterFreq0, WiFiWidth.MHZ_80));
                mRangList.add(getRange(mCenterFreq1, WiFiWidth.MHZ_80));
                break;
        }
    }


    /**
     * Same mapping as getWiFiRangeList, but into a new list with no instance state touched; the
     * list is empty when the width is unknown.
     */
    public static List<Pair<Integer, Integer>> GetWifiRangeListByScanResult(ScanResult scanResult) {
        List<Pair<Integer, Integer>> rangList = new ArrayList<>();
        WiFiWidth width  = calcWiFiWidth(scanResult.channelWidth);
        switch (width) {
            case MHZ_20:
                rangList.add(getRange(scanResult.frequency, width));
                break;
            case MHZ_40:
            case MHZ_80:
            case MHZ_160:
            case MHZ_320:
                rangList.add(getRange(scanResult.centerFreq0, width));
                break;
            case MHZ_80_PLUS:
                rangList.add(getRange(scanResult.centerFreq0, WiFiWidth.MHZ_80));
                rangList.add(getRange(scanResult.centerFreq1, WiFiWidth.MHZ_80));
                break;
        }
        return rangList;
    }

    /**
     * Returns the list itself rather than a copy, so callers see later additions.
     */
    public List<Pair<Integer, Integer>> getRangeList() {
        return mRangList;
    }
    public int getSpeed() {
        return mSpeed;
    }

    public int getLevel() {
        return mLevel;
    }

    public WiFiBand getWiFiBand() {
        return mWiFiBand;
    }

    public WiFiWidth getWiFiWidth() {
        return mWiFiWidth;
    }

    public String getBssid() {
        return mBssid;
    }

    public String getGateIp() {
        return mGateIpAddress;
    }
}
