package com.melvatia.sdk.base.vendor;

/**
 * The phone makers whose network services the SDK uses.
 */
public class Vendor {
    public enum VendorType {
        OPPO, UNKNOWN
    }
}
