/*
 * Reports to a native object, whose address is held as a long, whether any internet-capable Wi-Fi,
 * cellular or Ethernet network is currently validated. ConnectivityManager callbacks keep a map
 * from each network to its latest validated flag. A capability change sends an update only when
 * the "any validated" answer flips, while a lost network always sends one. The constructor reports
 * disconnected up front when there is no active network, then registers for callbacks.
 * unregisterCallback zeroes the address under the object lock, which makes
 * updateNetworkConnectivity stop calling into native code.
 */
package com.cysavia.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

public class ConnectivityProviderOS extends ConnectivityManager.NetworkCallback {

    private ConnectivityManager connectivityManager;
    private long nativeConnectivityProviderOSPtr;

    public static final String TAG = "connectivity-provider";

    /**
     * Keyed by Network.toString(); each value is whether that network had NET_CAPABILITY_VALIDATED
     * at its most recent capability change.
     */
    private Map<String, Boolean> networkValidatedMap = new HashMap<>();

    public interface ConnectivityUpdateType {
        int Connected = 101;
        int Disconnected = 102;
    }


    public ConnectivityProviderOS(Context context, long connectivityProviderOSPtr) {
        this.connectivityManager = context.getSystemService(ConnectivityManager.class);
        this.nativeConnectivityProviderOSPtr = connectivityProviderOSPtr;

        // Only the disconnected state is reported here; a connected state is left to
        // onCapabilitiesChanged once a validated network shows up.
        if(connectivityManager.getActiveNetwork() == null) {
            updateNetworkConnectivity(false);
        }
        registerCallback();
    }

    private void registerCallback() {
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build();

        // The request matches networks that have internet capability and use any one of the three
        // listed transports.
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    public void unregisterCallback() {
        synchronized (this) {
            // Zeroing the address under the same lock that updateNetworkConnectivity holds means
            // any update that runs after this block returns early.
            nativeConnectivityProviderOSPtr = 0L;
        }
        connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);

        networkValidatedMap.remove(network.toString());
        updateNetworkConnectivity(networkValidatedMap.containsValue(true));
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);

        // Example: with {a:true}, if network b arrives validated, both checks are true and nothing
        // is sent; if a later reports unvalidated, b still keeps the result true.
        boolean otherNetworkConnected = networkValidatedMap.containsValue(true);
        networkValidatedMap.put(
                network.toString(),
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        boolean isAnyNetworkConnected = networkValidatedMap.containsValue(true);

        if (otherNetworkConnected != isAnyNetworkConnected) {
            updateNetworkConnectivity(isAnyNetworkConnected);
        }
    }

    public synchronized void updateNetworkConnectivity(boolean isConnected) {
        int updateType = (isConnected) ? ConnectivityUpdateType.Connected
                : ConnectivityUpdateType.Disconnected;
        // A zero address means unregisterCallback has run, so the update is dropped.
        if (nativeConnectivityProviderOSPtr == 0) {
            return;
        }

        updateNetworkConnectivity(updateType, nativeConnectivityProviderOSPtr);
    }

    public static native void updateNetworkConnectivity(int updateType, long connectivityProviderOSPtr);
}
