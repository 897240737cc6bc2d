package com.belmeno.mgpa.vendor.utils;

public interface VendorDataListener {
    void onVendorData(String type, String data);
}
