package com.belmeno.mgpa.vendor;

/**
 * The app's listener of VendorBridgeManager.checkAvailableVendorBridge.
 */
public interface ServerConnectionListener {
    void onConnectSuccess(VendorBridgeType type);

    void onConnectFail();

    void onConnectionBroken();

    void onConnectFinished();

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
