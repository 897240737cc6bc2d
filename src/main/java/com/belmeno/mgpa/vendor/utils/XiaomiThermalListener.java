package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.ThermalControlListener;

/**
 * Passes the booster SDK's thermal level on as TEMPERATURE_LEVEL.
 */
public final class XiaomiThermalListener implements ThermalControlListener {
    public final XiaomiVendorServer server;

    public XiaomiThermalListener(XiaomiVendorServer server) {
        this.server = server;
    }

    @Override
    public void onThermalLevelChanged(int level) {
        server.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, "" + level);
    }
}
