package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

/**
 * The maker's SSP service; BaseVendorBridge reports SSP support for this type.
 */
public class OppoCosaBridge extends StandardBinderV2Bridge {
    public OppoCosaBridge() {
        super("com.belmeno.mgpa.vendorsdk.action.OPPO_COSA");
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO_COSA;
    }
}
