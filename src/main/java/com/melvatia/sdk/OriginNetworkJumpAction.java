/*
 * Measures network conditions for one jump check and reports them as a JUMPVALUE event. check
 * picks one of three paths from the all-delay switch: a basic single delay, a capped marker once
 * jumpCount passes the maximum, or a full snapshot of delays, gateway and edge pings, signal,
 * Wi-Fi scan and cell values. Outside pvp, several readings are taken and stored in jumpState.
 * Inside pvp, those stored values are reused instead of measured, so they come from the latest
 * check made before pvp. The instance carries that state across calls without locking.
 */
package com.melvatia.sdk;

import android.content.Context;

import com.melvatia.sdk.base.report.NormalReporter;
import com.melvatia.sdk.base.utils.CellSignalHelper;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import com.melvatia.sdk.base.utils.PingUtil;
import com.melvatia.sdk.base.utils.WifiUtil;

public class OriginNetworkJumpAction extends BaseNetworkJumpAction {
    /**
     * Holds values captured on the latest check outside pvp, which pvp checks read back. It starts
     * with -1 markers.
     */
    private OriginJumpState jumpState = new OriginJumpState();

    public OriginNetworkJumpAction() {
    }

    @Override
    public JumpValuesInfo check(ActionContext ctx, NormalReporter reporter, ActionContext.ActionParams params, int modifiedForwardDelay, int modifiedDirectDelay, int netType, int lastDelay, int lastNetType) {
        Logger.debug("OriginNetworkJumpAction:::check call, isInPvp:" + params.isInPvp());
        int switchMode;
        // Switch 0 is basic mode. delay is one measurement when the basic check is on and -10
        // otherwise, and signal strength stays -1 unless it is measured.
        if ((switchMode = Config.getAllDelaySwitch()) == 0) {
            Logger.info("OriginNetworkJumpAction:::check all delay switch not open");
            int delay;
            int signalStrength = -1;
            if (Config.isBasicDelayCheckEnabled()) {
                delay = ctx.measureDelay(params, false, true);
                signalStrength = NetworkUtils2.getSignalStrength(AppContext.getContext(), netType);
            } else {
                delay = -10;
            }

            return new JumpValuesInfo(params.isInPvp(), delay, signalStrength);
        } else if (this.jumpCount > Config.getMaxJumpCount()) {
            Logger.info("OriginNetworkJumpAction:::check all delay times limit, jumpCount:" + this.jumpCount + ", max:" + Config.getMaxJumpCount());
            return new JumpValuesInfo(params.isInPvp(), -11, -1);
        } else {
            JumpValuesInfo jumpInfo = new JumpValuesInfo(params.isInPvp());
            jumpInfo.jumpId = this.jumpCount;
            // Switch 1 enables both sides, 2 only forward and 3 only direct. Any other nonzero
            // value enables neither side yet still runs the full path.
            boolean enableForward = Config.getAllDelaySwitch() == 1 || Config.getAllDelaySwitch() == 2;
            boolean enableDirect = Config.getAllDelaySwitch() == 1 || Config.getAllDelaySwitch() == 3;
            jumpInfo.timestamp = System.currentTimeMillis();
            jumpInfo.netType = netType;
            jumpInfo.stage = params.getFlag();
            jumpInfo.modifiedDirectDelay = modifiedDirectDelay;
            jumpInfo.modifiedForwardDelay = modifiedForwardDelay;
            // A passed-in delay of zero or less counts as missing. Direct is then filled from ctx,
            // and forward is set to -1.
            if (jumpInfo.modifiedDirectDelay <= 0 && enableDirect) {
                jumpInfo.modifiedDirectDelay = ctx.getDirectDelay();
            }

            if (jumpInfo.modifiedForwardDelay <= 0 && enableForward) {
                jumpInfo.modifiedForwardDelay = -1;
            }

            Context context = AppContext.getContext();
            jumpInfo.routerDelay = -1;
            if (Config.isRouterPingEnabled()) {
                jumpInfo.routerDelay = NetworkUtils2.pingGateway(context, 1);
            }

            jumpInfo.dispatchMasterDelay = -1;
            boolean inPvp = params.isInPvp();
            boolean collectExtras = Config.isCollectExtrasEnabled();
            int pingMode = -1;
            jumpInfo.edgeDelay = -1;
            jumpInfo.usePing = pingMode;
            jumpInfo.pingIp = "-1";
            // The ping target is chosen and cached only outside pvp, so pvp checks keep using the
            // target chosen before the match.
            if (inPvp) {
                // during pvp reuse the values cached before it started
                jumpInfo.usePing = this.jumpState.cachedNetworkType;
                jumpInfo.pingIp = this.jumpState.cachedNetworkInfo;
            } else {
                // Mode 1 uses the hop from PingUtil.findOuterWlanFirstHop. Mode 2 does the same
                // but falls back to IpUtils.resolvePingIp when that is empty, and marks usePing 2.
                // Any other mode uses ctx's ping IP with usePing 0.
                if (Config.getPingIpMode() == 1) {
                    jumpInfo.pingIp = PingUtil.findOuterWlanFirstHop(GlobalState2.getTraceSource(), Config.getTraceConfig());
                    jumpInfo.usePing = 1;
                } else if (Config.getPingIpMode() == 2) {
                    jumpInfo.pingIp = PingUtil.findOuterWlanFirstHop(GlobalState2.getTraceSource(), Config.getTraceConfig());
                    jumpInfo.usePing = 1;
                    if (jumpInfo.pingIp == null || jumpInfo.pingIp.length() <= 0) {
                        jumpInfo.pingIp = IpUtils.resolvePingIp(Config.getTraceConfig());
                        jumpInfo.usePing = 2;
                    }
                } else {
                    jumpInfo.pingIp = ctx.getPingIp();
                    jumpInfo.usePing = 0;
                }

                this.jumpState.cachedNetworkType = jumpInfo.usePing;
                this.jumpState.cachedNetworkInfo = jumpInfo.pingIp;
            }

            // usePing 1 or 2 means an explicit address was chosen, so edge delay comes from
            // PingUtil.pingDelay on it. Otherwise, including the -1 default from an empty cache,
            // ctx's edge delay is used.
            if ((pingMode = jumpInfo.usePing) != 1 && pingMode != 2) {
                jumpInfo.edgeDelay = ctx.getEdgeDelay();
            } else {
                jumpInfo.edgeDelay = PingUtil.pingDelay(jumpInfo.pingIp, 1);
            }

            // An empty or null ping IP is reported as -3 so the serialized record still holds a
            // value there.
            if (jumpInfo.pingIp == null || jumpInfo.pingIp.length() <= 0) {
                jumpInfo.pingIp = "-3";
            }

            // Measures three times. delays holds all three joined by commas, for example 30,28,31,
            // and reTestDelay keeps only the last, 31.
            int tryCount = 3;
            int delay = -10;
            StringBuilder builder = new StringBuilder();

            int i;
            int curDelay;
            for(i = 0; i < tryCount; ++i) {
                curDelay = ctx.measureDelay(params, enableForward, enableDirect);
                delay = curDelay;
                if (i == 0) {
                    builder.append(curDelay);
                } else {
                    builder.append(',');
                    builder.append(curDelay);
                }
            }

            jumpInfo.delays = builder.toString();
            jumpInfo.reTestDelay = delay;
            jumpInfo.lastDelay = lastDelay;
            jumpInfo.signalLevel = NetworkUtils2.getSignalStrength(context, netType);
            jumpInfo.neighTerminalNum = -1;
            jumpInfo.wifiChannelId = -1;
            jumpInfo.currentApNum = -1;
            jumpInfo.neighApNum = -1;
            jumpInfo.searchApNum = -1;
            if (NetworkUtils2.isWifiType(netType)) {
                if (inPvp) {
                    jumpInfo.neighTerminalNum = this.jumpState.firstWifiValue;
                    jumpInfo.wifiChannelId = this.jumpState.secondWifiValue;
                    jumpInfo.currentApNum = this.jumpState.thirdWifiValue;
                    jumpInfo.neighApNum = this.jumpState.fourthWifiValue;
                    jumpInfo.searchApNum = this.jumpState.fifthWifiValue;
                } else if (collectExtras) {
                    this.jumpState.firstWifiValue = jumpInfo.neighTerminalNum;
                    String wifiInfo = WifiUtil.getWifiScanInfo(context);
                    // The scan string must split on underscores into at least four fields, read in
                    // order as channel, current AP, neighbor AP and search AP counts. A shorter
                    // string leaves all four at -1. A parse failure stops at the bad field, leaves
                    // it and later fields at -1, and leaves the cache unchanged.
                    String[] splits = wifiInfo.split("_");
                    if (splits.length > 3) {
                        try {
                            jumpInfo.wifiChannelId = Integer.parseInt(splits[0]);
                            jumpInfo.currentApNum = Integer.parseInt(splits[1]);
                            jumpInfo.neighApNum = Integer.parseInt(splits[2]);
                            jumpInfo.searchApNum = Integer.parseInt(splits[3]);
                            this.jumpState.secondWifiValue = jumpInfo.wifiChannelId;
                            this.jumpState.thirdWifiValue = jumpInfo.currentApNum;
                            this.jumpState.fourthWifiValue = jumpInfo.neighApNum;
                            this.jumpState.fifthWifiValue = jumpInfo.searchApNum;
                        } catch (Exception e) {
                            Logger.error("OriginNetworkJumpAction:::checkAllDelay wifiSignal parse exception:" + e.getMessage());
                        }
                    }
                }
            }

            jumpInfo.linkSpeed = WifiUtil.getLinkSpeed(context);
            jumpInfo.lastNetType = lastNetType;
            jumpInfo.longitude = -1.0D;
            jumpInfo.latitude = -1.0D;
            // Only -1 is written into these cached values in the shown code, so pvp reads also
            // return -1.
            if (inPvp) {
                jumpInfo.longitude = this.jumpState.pingRatioA;
                jumpInfo.latitude = this.jumpState.pingRatioB;
            } else if (collectExtras) {
                jumpInfo.longitude = -1.0D;
                jumpInfo.latitude = -1.0D;
                this.jumpState.pingRatioA = -1.0D;
                this.jumpState.pingRatioB = -1.0D;
            }

            jumpInfo.dbm = NetworkUtils2.getSignalLevel(context, netType);
            jumpInfo.nexthop = -10;
            // Next-hop delay needs both nexthop mode 1 and router ping enabled; otherwise it stays
            // -10.
            if (Config.getNexthopMode() == 1 && Config.isRouterPingEnabled()) {
                jumpInfo.nexthop = PingUtil.pingDelay(PingUtil.findInnerLanLastHop(GlobalState2.getTraceSource(), Config.getTraceConfig()), 1);
            }

            jumpInfo.sinr = '\uffff';
            if (inPvp) {
                jumpInfo.sinr = this.jumpState.cachedValue;
            } else if (collectExtras) {
                jumpInfo.sinr = CellSignalHelper.getSinr();
                this.jumpState.cachedValue = jumpInfo.sinr;
            }

            jumpInfo.bssOrCellId = NetworkUtils2.getMacAddress(context, netType);
            if (jumpInfo.bssOrCellId != null) {
                jumpInfo.bssOrCellId = jumpInfo.bssOrCellId.replace('_', ',');
            }

            jumpInfo.rsrp = -1;
            jumpInfo.rsrq = -1;
            // RSRP and RSRQ are read fresh on every check with extras on, even during pvp, unlike
            // the cached values above.
            if (collectExtras) {
                jumpInfo.rsrp = CellSignalHelper.getRsrp();
                jumpInfo.rsrq = CellSignalHelper.getRsrq();
            }

            // With a null reporter the filled record is still returned; only the event is skipped.
            if (reporter != null) {
                reporter.report(NormalReporter.EventType.JUMPVALUE, jumpInfo.serialize());
            }

            return jumpInfo;
        }
    }

    /**
     * Snapshot from the latest non-pvp check. Fields start at -1, at the text -1, or at 65535 for
     * the cached SINR.
     */
    static class OriginJumpState {
        int firstWifiValue;
        int secondWifiValue;
        int thirdWifiValue;
        int fourthWifiValue;
        int fifthWifiValue;
        double pingRatioA;
        double pingRatioB;
        int cachedValue;
        String cachedNetworkInfo;
        int cachedNetworkType;

        private OriginJumpState() {
            this.firstWifiValue = -1;
            this.secondWifiValue = -1;
            this.thirdWifiValue = -1;
            this.fourthWifiValue = -1;
            this.fifthWifiValue = -1;
            this.pingRatioA = -1.0D;
            this.pingRatioB = -1.0D;
            this.cachedValue = '\uffff';
            this.cachedNetworkInfo = "-1";
            this.cachedNetworkType = -1;
        }
    }
}
