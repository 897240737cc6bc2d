// Stands in for Google Play services' common status codes (the one its callers use).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int INTERNAL_ERROR = 8;
}
