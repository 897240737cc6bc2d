package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public class OppoBridge extends StandardBinderV2Bridge {
    public OppoBridge() {
        super("com.belmeno.mgpa.vendorsdk.action.OPPO");
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO;
    }
}
