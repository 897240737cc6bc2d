package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class VivoSocketBridge extends SocketBridge {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_SOCKET;
    }
}
