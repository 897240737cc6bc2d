package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorKey;

/**
 * What a bridge reports to VendorBridgeManager.
 */
public interface VendorBridgeListener {
    void onConnectSuccess(IVendorBridge bridge);

    void onConnectFail(IVendorBridge bridge);

    void onConnectionBroken(IVendorBridge bridge);

    void onConnectFinished();

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
