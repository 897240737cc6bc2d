/*
 * Network type "TYPE_WIFI_MOBILE" with priority 0. It counts as enabled while
 * GlobalState2.maxRetry is non-negative, and it accepts a network type when NetworkUtils2
 * classifies it as wifi. It reports itself as always usable, connected, available and metered, and
 * registers callbacks through the base class with transport argument 0.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.melvatia.sdk.base.utils.NetworkUtils2;

class WifiMobileNetwork extends NetworkTypeBase {
    @Override
    public String getTypeName() {
        return "TYPE_WIFI_MOBILE";
    }

    @Override
    public boolean isEnabled(Context ctx) {
        return GlobalState2.maxRetry >= 0;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isNetworkUsable(Context ctx, Network network) {
        return true;
    }

    @Override
    public boolean isTypeSupported(int networkType) {
        return NetworkUtils2.isWifiType(networkType);
    }

    @Override
    public boolean isMetered(Context ctx) {
        return true;
    }

    @Override
    public boolean registerCallback(Context ctx, ConnectivityManager.NetworkCallback callback) {
        return registerTransportCallback(0, ctx, callback);
    }

    @Override
    public boolean isConnected(Context ctx) {
        return true;
    }

    @Override
    public boolean isAvailable(Context ctx) {
        return true;
    }
}
