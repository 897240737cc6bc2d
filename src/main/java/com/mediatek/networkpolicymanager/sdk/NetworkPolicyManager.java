package com.mediatek.networkpolicymanager.sdk;

import android.os.Bundle;

/**
 * The SDK's client of the vendor's network policy service. That service is found only on the
 * vendor's devices and none is named to bind to, so every query answers "unsupported" (null, -1,
 * false) and every command does nothing.
 */
public class NetworkPolicyManager {

    private static final NetworkPolicyManager sDefaultInstance = new NetworkPolicyManager();

    public static NetworkPolicyManager getDefaultInstance() {
        return sDefaultInstance;
    }

    public String getNOSServerCapability(Bundle extras) {
        return null;
    }

    public String getSDKCapability() {
        return null;
    }

    public void addINOSListener(INOSListener listener, String callerPkgName, Bundle extras) {
    }

    public void removeINOSListener(INOSListener listener) {
    }

    public int versionSupported(String apkCapability) {
        return -1;
    }

    public int getLocalLinkQuality(int monitorType, Bundle extras) {
        return -1;
    }

    public int getFullLinkQuality(int monitorType, Bundle extras) {
        return -1;
    }

    public void setMonitorSensitivity(int monitorType, int sensitivity, Bundle extras) {
    }

    public int getMonitorSensitivity(int monitorType, Bundle extras) {
        return -1;
    }

    public int getMonitorState(int monitorType, Bundle extras) {
        return -1;
    }

    public boolean addUidToBooster(int boosterLevel, int uid) {
        return false;
    }

    public boolean deleteUidFromBooster(int boosterLevel, int uid) {
        return false;
    }

    public boolean deleteAllUidsFromBooster(int boosterLevel) {
        return false;
    }

    public boolean deleteAllFromBooster(int boosterLevel) {
        return false;
    }

    public boolean addLinkInfoToBooster(int boosterLevel, String srcAddress, String dstAddress,
            int srcPort, int dstPort, int protocol) {
        return false;
    }

    public boolean deleteLinkInfoFromBooster(int boosterLevel, String srcAddress, String dstAddress,
            int srcPort, int dstPort, int protocol) {
        return false;
    }

    public boolean deleteAllLinkInfoFromBooster(int boosterLevel) {
        return false;
    }

    public void startMonitor(int monitorType, Bundle extras) {
    }

    public void stopMonitor(int monitorType, Bundle extras) {
    }

    public void pauseMonitor(int monitorType, Bundle extras) {
    }

    public void resumeMonitor(int monitorType, Bundle extras) {
    }

    public void setUidForMonitor(int monitorType, int uid, Bundle extras) {
    }

    public void removeUidFromMonitor(int monitorType, int uid, Bundle extras) {
    }

    public void removeAllUidsFromMonitor(int monitorType, Bundle extras) {
    }

    public void setLinkInfoForMonitor(int monitorType, String srcAddress, String dstAddress,
            int srcPort, int dstPort, int protocol, Bundle extras) {
    }

    public void removeLinkInfoFromMonitor(int monitorType, String srcAddress, String dstAddress,
            int srcPort, int dstPort, int protocol, Bundle extras) {
    }

    public void removeAllLinkInfoFromMonitor(int monitorType, Bundle extras) {
    }
}
