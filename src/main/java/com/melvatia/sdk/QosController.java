/*
 * Starts and stops the mobile-network and router QoS engines and builds the list of addresses each
 * one should guarantee. Both start paths collect the local address and zone list from
 * GlobalState2, the accelerator address from SdkRegistry and user ids from the cloud SDK. They
 * then hand that list to MobileQosEngine or RouterQosEngine. Config switches are checked before
 * any engine is called, and engine exceptions are logged rather than thrown.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QosController
{
    /**
     * Builds the jump info off the caller's thread via AppExecutor, reading the network state when
     * the task runs, then applies the requested mode before starting 4G QoS.
     */
    public static void scheduleMobileQos(final int mode, final int signalLevel) {
        AppExecutor.execute(() -> {
            final JumpValuesInfo jumpInfo = new JumpValuesInfo(true, signalLevel, NetworkUtils2.getNetworkState(AppContext.getContext()));
            jumpInfo.mode = mode;
            startFourGQos(jumpInfo);
        });
    }
    
    /**
     * Returns the errno of the latest router message, or -100 when the router port is not
     * positive, no message exists or reading it throws.
     */
    public static int getRouterQosValue() {
        int qosValue = -100;
        if (Config.getRouterPort() > 0) {
            try {
                final RouterMsgWrapper msgWrapper = RouterQosEngine.getRouterMessage();
                if (msgWrapper != null) {
                    qosValue = msgWrapper.errno;
                }
            }
            catch (Exception e) {
                Logger.error("ROUTER_QOS stopRouterQos exception:" + e.getMessage());
            }
        }
        return qosValue;
    }
    
    public static void startFourGQos(final JumpValuesInfo jumpInfo) {
        if (!Config.isQosSwitchOn()) {
            Logger.info("[N]4G_QOS not start, for qos switch close");
            return;
        }
        try {
            final List<String> guaranteeIpList = new ArrayList<String>();
            guaranteeIpList.add(GlobalState2.getLocalAddr());
            final List<String> zoneIpList = GlobalState2.getIpList();
            if (zoneIpList != null && zoneIpList.size() > 0) {
                for (final String route : zoneIpList) {
                    if (route != null && !route.equals(GlobalState2.getLocalAddr())) {
                        guaranteeIpList.add(route);
                    }
                }
            }
            if (guaranteeIpList.size() > 0) {
                final String localOverrideIp = Config.getLocalIpOverride();
                if (localOverrideIp != null && !localOverrideIp.equals("0.0.0.0")) {
                    guaranteeIpList.add(localOverrideIp);
                }
                final Accelerator router = SdkRegistry.getAccelerator();
                if (router != null) {
                    final String single = router.getIpAddress();
                    if (single != null && !single.equals("0.0.0.0")) {
                        guaranteeIpList.add(single);
                    }
                }
                // Cloud SDK user ids are appended unchanged after the addresses.
                final CloudSdk channelApiWrapper = SdkRegistry.getCloudSdk();
                if (channelApiWrapper != null) {
                    final List<String> list = channelApiWrapper.getUserIds();
                    if (list != null && list.size() > 0) {
                        guaranteeIpList.addAll(channelApiWrapper.getUserIds());
                    }
                }
            }
            else {
                guaranteeIpList.add("0.0.0.0");
            }
            Logger.info("4G_QOS guaranteeIps:" + Arrays.toString(guaranteeIpList.toArray()));
            Logger.debug("[N]4G_QOS\uff1astart, delay:" + jumpInfo.reTestDelay + ", signal:" + jumpInfo.signalLevel + ", isInPvp:" + jumpInfo.isInPvp + ", forceMobileQos:" + jumpInfo.mode + ", diagnose:" + Config.isDiagnoseEnabled());
            MobileQosEngine.start(jumpInfo, guaranteeIpList);
        }
        catch (Exception e) {
            Logger.error("[N]4G_QOS failed, exception:" + e.getMessage());
        }
    }
    
    /**
     * Stopping is skipped while the QoS switch is off, mirroring the check in startFourGQos.
     */
    public static void stopMobileQos() {
        if (Config.isQosSwitchOn()) {
            try {
                MobileQosEngine.stop();
            }
            catch (Exception e) {
                Logger.error("stopMobileQos exception:" + e.getMessage());
            }
        }
    }
    
    /**
     * Returns null in four cases: hooking is not allowed for hookresult, the router port is not
     * positive, the network type is not 4 (the code the log calls WiFi), or anything throws.
     * Otherwise it returns the result of startWithIps.
     */
    public static RouterQosEngine.RouterResult startRouterQos(final int hookresult) {
        if (!StartSpeedRet.isCanHook(hookresult) || Config.getRouterPort() <= 0) {
            Logger.info("[N]ROUTER_QOS not start, for rport switch not open, or for hook failed");
            return null;
        }
        try {
            if (NetworkUtils2.getNetworkType(AppContext.getContext()) != 4) {
                Logger.info("[N]ROUTER_QOS: not start, for not WiFi network");
                return null;
            }
            // The engine is configured with the port and twenty parameters before the address list
            // is built and passed to startWithIps.
            RouterQosEngine.start(Config.getRouterPort(), Config.getRouterParam1(), Config.getRouterParam2(), Config.getRouterParam3(), Config.getRouterParam4(), Config.getRouterParam5(), Config.getRouterParam6(), Config.getRouterParam7(), Config.getRouterParam8(), Config.getRouterParam9(), Config.getRouterParam10(), Config.getRouterParam11(), Config.getRouterParam12(), Config.getRouterParam13(), Config.getRouterParam14(), Config.getRouterParam15(), Config.getRouterParam16(), Config.getRouterParam17(), Config.getRouterParam18(), Config.getRouterParam19(), Config.getRouterParam20());
            final List<String> routerIps = new ArrayList<String>();
            final int userId = GlobalState2.getLocalNet();
            final List<String> zoneIpList = GlobalState2.getIpList();
            if (zoneIpList != null && zoneIpList.size() > 0) {
                for (int i = 0, count = zoneIpList.size(); i < count; ++i) {
                    routerIps.add(zoneIpList.get(i) + ":" + userId);
                }
                final Accelerator router = SdkRegistry.getAccelerator();
                if (router != null) {
                    final int port = router.getPort();
                    final String ipaddr = router.getIpAddress();
                    if (ipaddr != null && !ipaddr.equals("0.0.0.0")) {
                        routerIps.add(ipaddr + ":" + port);
                    }
                }
                final CloudSdk channelApiWrapper = SdkRegistry.getCloudSdk();
                if (channelApiWrapper != null) {
                    final List<String> envList = channelApiWrapper.getUserIds();
                    if (envList != null && envList.size() > 0) {
                        for (int j = 0, count2 = envList.size(); j < count2; ++j) {
                            routerIps.add(envList.get(j) + ":" + userId);
                        }
                    }
                }
            }
            return RouterQosEngine.startWithIps(routerIps);
        }
        catch (Exception e) {
            Logger.error("[N]ROUTER_QOS failed, exception:" + e.getMessage());
            return null;
        }
    }
}
