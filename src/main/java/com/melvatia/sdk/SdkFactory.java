package com.melvatia.sdk;

/**
 * Creates the auxiliary network of a type: 0 cellular beside Wi-Fi, 1 a second Wi-Fi. No other
 * type is in the tree.
 */
public class SdkFactory {
    public static CloudSdk create(int type) {
        switch (type) {
            case 0:
                return new WifiMobileNetwork();
            case 1:
                return new WifiWifiNetwork();
            default:
                return null;
        }
    }
}
