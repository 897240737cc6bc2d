package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class TgpaBinderInternationalBridge extends StandardBinderV2Bridge {
    public TgpaBinderInternationalBridge() {
        super("com.belmeno.mgpa.vendorsdk.action.TGPA_BINDER_INTERNATIONAL");
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.TGPABINDER_INTERNATIONAL;
    }
}
