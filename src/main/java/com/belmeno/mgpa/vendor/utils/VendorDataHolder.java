package com.belmeno.mgpa.vendor.utils;

/**
 * What the connected vendor reported: its unique id and what it supports.
 */
public class VendorDataHolder {
    private static final VendorDataHolder INSTANCE = new VendorDataHolder();

    public String uniqueId;
    public VendorSupportInfo supportInfo;

    public static VendorDataHolder getInstance() {
        return INSTANCE;
    }
}
