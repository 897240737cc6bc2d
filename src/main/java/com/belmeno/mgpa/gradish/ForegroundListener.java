package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks;

/**
 * Checks cast and dual Wi-Fi again each time the game comes back to the foreground.
 */
public class ForegroundListener implements ForegroundCallbacks.Listener {
    @Override
    public void onBecameForeground() {
        WirelessDisplayMonitor.INSTANCE.setWirelessDetected(false);
        WirelessDisplayMonitor.INSTANCE.isWirelessDisplaying();
        WirelessDisplayMonitor.INSTANCE.refreshDualWifiState();
        WirelessDisplayMonitor.INSTANCE.setTimestamp(System.currentTimeMillis());
    }

    @Override
    public void onBecameBackground() {
        WirelessDisplayMonitor.INSTANCE.setTimestamp(System.currentTimeMillis());
    }
}
