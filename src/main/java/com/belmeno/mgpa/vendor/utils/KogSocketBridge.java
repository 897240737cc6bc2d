package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class KogSocketBridge extends SocketBridge {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.KOGSOCKET;
    }
}
