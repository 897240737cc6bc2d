/*
 * Holds one sample of latency and radio measurements in public, mutable fields. Most fields start
 * at -1, and the strings start at fixed placeholders that mark them as not yet filled. The three
 * constructors fill more and more of them. The last one takes a NetworkUtils2.NetworkState
 * snapshot, stamps the current time and copies radio readings through updateFromResult. toString
 * gives a labelled j1 to j28 debug view, and serialize joins the same 28 values with underscores
 * in the same order.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.utils.NetworkUtils2;

public class JumpValuesInfo {
    public boolean isInPvp; // 是否处于pvp
    public boolean isFromPrecise = false; // 是否来自精准测速
    public int jumpId = 0; // 梯次id
    /**
     * Comma-separated delay readings; the third constructor fills it with three copies of one
     * value.
     */
    public String delays = "-1"; // 梯次下时延采集序列
    public int preciseDelay = -1;
    public int mode = 0;
    public long timestamp = -1; // 时间戳
    public int netType = -1; // 网络类型
    public int stage = -1; // 当前梯队阶段
    public int modifiedDirectDelay = -1;
    public int modifiedForwardDelay = -1;
    public int routerDelay = -1;
    public int dispatchMasterDelay = -1;
    public int edgeDelay = -1;
    public int reTestDelay = -1;
    public int lastDelay = -1;
    public int signalLevel = -1; // 信号质量
    public int neighTerminalNum = -1; // 周围终端数
    public int wifiChannelId = -1; // Wi-Fi频段相关
    public int currentApNum = -1; // Wi-Fi当前Ap数
    public int neighApNum = -1; // Wi-Fi近邻ap数
    public int searchApNum = -1; // 周围搜索到ap数
    public int linkSpeed = -1; // Wi-Fi link速度
    public int lastNetType = -1; // 最近一次网络
    /**
     * Doubles print as "-1.0" in both toString and serialize, unlike the int sentinels, which
     * print as "-1".
     */
    public double longitude = -1; // 经度
    public double latitude = -1; // 纬度
    public int dbm = -1; // 原生dbm
    public int nexthop = -1; // 下一跳
    public int sinr = -1;
    /**
     * The default contains underscores itself, so in serialize's output it spans four
     * underscore-separated pieces unless a value without underscores replaces it.
     */
    public String bssOrCellId = "0_0_0_0";
    public int rsrp = -1; // 原生rsrp
    public int rsrq = -1; // 原生rsrq
    public int usePing = -1; // 是否使用ping
    public String pingIp = "-1";

    /**
     * Only the flag is set; timestamp stays -1 and every measurement keeps its default.
     */
    public JumpValuesInfo(boolean isInPvp) {
        this.isInPvp = isInPvp;
    }

    public JumpValuesInfo(boolean isInPvp, int reTestDelay, int signalLevel) {
        this.isInPvp = isInPvp;
        this.reTestDelay = reTestDelay;
        this.signalLevel = signalLevel;
    }

    public JumpValuesInfo(boolean isInPvp, int reTestDelay, NetworkUtils2.NetworkState result) {
        this.isInPvp = isInPvp;
        this.reTestDelay = reTestDelay;
        timestamp = System.currentTimeMillis();
        // A reTestDelay of 35 gives "35,35,35".
        delays = reTestDelay + "," + reTestDelay + "," + reTestDelay;
        // result is dereferenced without a null check, so it must be non-null.
        updateFromResult(result);
    }

    public void updateFromResult(NetworkUtils2.NetworkState result) {
        netType = result.networkType;
        // On Wi-Fi the id comes from primaryCellId, otherwise from secondaryCellId.
        bssOrCellId = result.isWifiType() ? result.primaryCellId : result.secondaryCellId;
        // On Wi-Fi dbm takes primaryLac; on other networks it takes signalDbm.
        dbm = result.isWifiType() ? result.primaryLac : result.signalDbm;
        sinr = result.sinr;
        rsrp = result.rsrp;
        rsrq = result.rsrq;
        signalLevel = result.signalLevel;
        // Fields not assigned here keep their current values, so calling this again refreshes only
        // these eight.
        preciseDelay = result.cqi;
    }

    @Override
    public String toString() {
        // jumpId, isInPvp, isFromPrecise and delays appear only here, not in serialize.
        return "JumpValuesInfo(" + jumpId + ") {" +
                "isInPvp=" + isInPvp +
                ", isFromPrecise=" + isFromPrecise +
                ", delays='" + delays + '\'' +
                ", j1_timestamp=" + timestamp +
                ", j2_curNetType=" + netType +
                ", j3_stage=" + stage +
                ", j4_modifiedDirectDelay=" + modifiedDirectDelay +
                ", j5_modifiedForwardDelay=" + modifiedForwardDelay +
                ", j6_routerDelay=" + routerDelay +
                ", j7_dispatchMasterDelay=" + dispatchMasterDelay +
                ", j8_edgeDelay=" + edgeDelay +
                ", j9_reTestDelay=" + reTestDelay +
                ", j10_lastDelay=" + lastDelay +
                ", j11_signalLevel=" + signalLevel +
                ", j12_c_neighTerminalNum=" + neighTerminalNum +
                ", j13_c_wifiChannelId=" + wifiChannelId +
                ", j14_c_currentApNum=" + currentApNum +
                ", j15_c_neighApNum=" + neighApNum +
                ", j16_c_searchApNum=" + searchApNum +
                ", j17_linkSpeed=" + linkSpeed +
                ", j18_lastNetType=" + lastNetType +
                ", j19_c_longitude=" + longitude +
                ", j20_c_latitude=" + latitude +
                ", j21_dbm=" + dbm +
                ", j22_nexthop=" + nexthop +
                ", j23_c_sinr=" + sinr +
                ", j24_bssOrCellId='" + bssOrCellId + '\'' +
                ", j25_rsrp=" + rsrp +
                ", j26_rsrq=" + rsrq +
                ", j27_useping=" + usePing +
                ", j28_pingip='" + pingIp + '\'' +
                '}';
    }

    /**
     * The order follows the j1 to j28 labels in toString. A freshly built object starts
     * "-1_-1_-1_" and ends "_0_0_0_0_-1_-1_-1_-1".
     */
    public String serialize() {
        return timestamp + "_" + netType + "_" + stage + "_" + modifiedDirectDelay + "_" + modifiedForwardDelay + "_" + routerDelay
                + "_" + dispatchMasterDelay + "_" + edgeDelay + "_" + reTestDelay + "_" + lastDelay + "_" + signalLevel + "_" + neighTerminalNum
                + "_" + wifiChannelId + "_" + currentApNum + "_" + neighApNum + "_" + searchApNum + "_" + linkSpeed + "_" + lastNetType
                + "_" + longitude + "_" + latitude + "_" + dbm + "_" + nexthop + "_" + sinr + "_" + bssOrCellId
                + "_" + rsrp + "_" + rsrq + "_" + usePing + "_" + pingIp;
    }
}
