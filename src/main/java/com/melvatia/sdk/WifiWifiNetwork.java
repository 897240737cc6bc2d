/*
 * Describes the TYPE_WIFI_WIFI network type by delegating most checks to the shared NetworkChecker
 * singleton, which the constructor configures with an auth request.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.melvatia.sdk.base.utils.NetworkUtils2;

class WifiWifiNetwork extends NetworkTypeBase {

    public WifiWifiNetwork() {
        // Every instance sets the auth request on the same singleton, built from
        // Config.getAuthParams.
        NetworkChecker.getInstance().setAuthRequest(new AuthRequest(Config.getAuthParams()));
    }

    @Override
    public boolean isNetworkUsable(Context context, Network network) {
        return NetworkChecker.getInstance().checkAuxNetwork(context, network);
    }

    @Override
    public String getTypeName() {
        return "TYPE_WIFI_WIFI";
    }

    @Override
    public boolean isConnected(Context context) {
        return NetworkChecker.getInstance().isVendorConnected(context);
    }

    @Override
    public boolean isMetered(Context context) {
        // The metered answer is taken directly from NetworkChecker.isVendorEnabled.
        return NetworkChecker.getInstance().isVendorEnabled(context);
    }

    @Override
    public boolean isAvailable(Context context) {
        return NetworkChecker.getInstance().isVendorSupported(context);
    }

    @Override
    public boolean registerCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return NetworkChecker.getInstance().requestNetwork(context, callback);
    }

    @Override
    public boolean isEnabled(Context context) {
        // Needs the global flag set and maxRetry not negative, so a maxRetry of 0 still counts as
        // enabled.
        return GlobalState2.enabled  && GlobalState2.maxRetry >= 0;
    }

    @Override
    public boolean isTypeSupported(int type) {
        return NetworkUtils2.isWifiType(type);
    }

    @Override
    public int getPriority() {
        // A fixed priority of 1 for this network type.
        return 1;
    }

}
