// Stand-in for the TDM SDK's entry point: it holds no device-info source, so every lookup answers
// "no value" (status -1, value null), never null itself.
package com.minomex.tdm;

import com.minomex.tdm.device.DeviceInfo;

public class MinoMex {
    private static final MinoMex INSTANCE = new MinoMex();

    public static MinoMex getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getStringDeviceInfo(String name) {
        return new DeviceInfo(-1, null);
    }

    public DeviceInfo getLongDeviceInfo(String name) {
        return new DeviceInfo(-1, null);
    }
}
