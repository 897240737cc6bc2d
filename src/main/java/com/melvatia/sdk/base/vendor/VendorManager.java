package com.melvatia.sdk.base.vendor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.melvatia.sdk.AuthRequest;
import com.melvatia.sdk.Logger;

import java.util.Locale;

/**
 * The phone maker's network services: which maker this is, whether its service is granted, and
 * a second Wi-Fi network through the platform's multi-internet API (API 33 and up).
 */
public class VendorManager {
    private volatile AuthRequest authRequest;

    protected VendorManager() {
    }

    public static Vendor.VendorType getDefaultVendorType() {
        String manufacturer = String.valueOf(Build.MANUFACTURER).toUpperCase(Locale.US);
        String brand = String.valueOf(Build.BRAND).toUpperCase(Locale.US);
        if (manufacturer.contains("OPPO") || brand.contains("OPPO")) {
            return Vendor.VendorType.OPPO;
        }
        return Vendor.VendorType.UNKNOWN;
    }

    public void setAuthRequest(AuthRequest request) {
        authRequest = request;
    }

    /**
     * The maker whose service may be used: this device's while a request with a key is held.
     */
    public Vendor.VendorType getAllowedVendor() {
        AuthRequest request = authRequest;
        if (request != null && request.getParams() != null && !request.getParams().isEmpty()) {
            return getDefaultVendorType();
        }
        return Vendor.VendorType.UNKNOWN;
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isVendorSupported(Context context) {
        try {
            return Build.VERSION.SDK_INT >= 33 && wifiManager(context).isStaConcurrencyForMultiInternetSupported();
        } catch (Throwable e) {
            Logger.warn("isVendorSupported exception:" + e);
            return false;
        }
    }

    public boolean isVendorEnabled(Context context) {
        try {
            return Build.VERSION.SDK_INT >= 33
                    && wifiManager(context).getStaConcurrencyForMultiInternetMode() != WifiManager.WIFI_MULTI_INTERNET_MODE_DISABLED;
        } catch (Throwable e) {
            Logger.warn("isVendorEnabled exception:" + e);
            return false;
        }
    }

    /**
     * Whether two or more Wi-Fi networks are up.
     */
    public boolean isVendorConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            int count = 0;
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    count++;
                }
            }
            return count >= 2;
        } catch (Throwable e) {
            Logger.warn("isVendorConnected exception:" + e);
            return false;
        }
    }

    /**
     * Whether network is a Wi-Fi network other than the active one.
     */
    public boolean checkAuxNetwork(Context context, Network network) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && !network.equals(cm.getActiveNetwork());
        } catch (Throwable e) {
            Logger.warn("checkAuxNetwork exception:" + e);
            return false;
        }
    }

    public boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            cm.requestNetwork(request, callback);
            return true;
        } catch (Throwable e) {
            Logger.warn("requestNetwork exception:" + e);
            return false;
        }
    }
}
