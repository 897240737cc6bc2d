package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.ParcelFileDescriptor;

import com.melvatia.sdk.base.utils.NetworkUtils2;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

/**
 * An auxiliary network beside the active one: checks whether this kind of network can be had
 * (AuxWifiSupportFlag), requests it, holds it while it is up and binds the testers' sockets to it.
 */
public abstract class NetworkTypeBase implements CloudSdk {
    private volatile Network network;
    private volatile int status = AuxWifiSupportFlag.MNA_AUX_WIFI_SUPPORT_FLAG_NOT_WIFI;
    private volatile int retryCount = 0;
    private volatile String errorMessage = "";
    private Context context;
    private volatile ConnectivityManager.NetworkCallback networkCallback;

    public abstract boolean isNetworkUsable(Context context, Network network);

    public abstract boolean registerCallback(Context context, ConnectivityManager.NetworkCallback callback);

    public abstract boolean isMetered(Context context);

    public abstract boolean isConnected(Context context);

    public abstract boolean isAvailable(Context context);

    /**
     * Requests a network with internet access over the transport (0 = cellular).
     */
    public boolean registerTransportCallback(int transport, Context context, ConnectivityManager.NetworkCallback callback) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(transport)
                    .build();
            cm.requestNetwork(request, callback);
            return true;
        } catch (Exception e) {
            errorMessage = String.valueOf(e.getMessage());
            Logger.warn(getTypeName() + " registerTransportCallback exception:" + e);
            return false;
        }
    }

    @Override
    public int getProxyPort(final Context ctx) {
        context = ctx;
        retryCount++;
        int flag;
        if (!isTypeSupported(NetworkUtils2.getNetworkType(ctx))) {
            flag = AuxWifiSupportFlag.MNA_AUX_WIFI_SUPPORT_FLAG_NOT_WIFI;
        } else if (!isAvailable(ctx)) {
            flag = AuxWifiSupportFlag.MNA_AUX_WIFI_SUPPORT_FLAG_NOT_SUPPORT;
        } else if (!isMetered(ctx)) {
            flag = AuxWifiSupportFlag.MNA_AUX_WIFI_SUPPORT_FLAG_NOT_ENABLE;
        } else if (!isConnected(ctx)) {
            flag = AuxWifiSupportFlag.MNA_AUX_WIFI_SUPPORT_FLAG_NOT_CONNECT;
        } else {
            flag = AuxWifiSupportFlag.MNA_AUX_WIFI_SUPPORT_FLAG_ALL_PASS;
        }
        status = flag;
        Logger.info(getTypeName() + " getProxyPort flag:" + flag);
        if (flag == AuxWifiSupportFlag.MNA_AUX_WIFI_SUPPORT_FLAG_ALL_PASS && isEnabled(ctx)) {
            ConnectivityManager.NetworkCallback previous = networkCallback;
            if (previous != null) {
                try {
                    ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(previous);
                } catch (Exception e) {
                    errorMessage = String.valueOf(e.getMessage());
                }
                networkCallback = null;
            }
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network available) {
                    if (isNetworkUsable(ctx, available)) {
                        network = available;
                        Logger.info(getTypeName() + " network available:" + available);
                    }
                }

                @Override
                public void onLost(Network lost) {
                    if (lost.equals(network)) {
                        network = null;
                        Logger.info(getTypeName() + " network lost:" + lost);
                    }
                }
            };
            networkCallback = callback;
            registerCallback(ctx, callback);
        }
        return flag;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The IPv4 addresses of the held network.
     */
    @Override
    public List<String> getUserIds() {
        List<String> ips = new ArrayList<>();
        Network held = network;
        if (held == null || context == null) {
            return ips;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties properties = cm.getLinkProperties(held);
            if (properties != null) {
                for (LinkAddress address : properties.getLinkAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        ips.add(address.getAddress().getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            errorMessage = String.valueOf(e.getMessage());
        }
        return ips;
    }

    /**
     * A tester opened the socket fd: binds it to the held network. 0 bound, -1 not.
     */
    @Override
    public int getSlotStatus(int fd) {
        Network held = network;
        if (held == null) {
            return -1;
        }
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.fromFd(fd)) {
            held.bindSocket(pfd.getFileDescriptor());
            return 0;
        } catch (Exception e) {
            errorMessage = String.valueOf(e.getMessage());
            return -1;
        }
    }

    /**
     * A tester closes the socket fd; nothing is bound to undo.
     */
    @Override
    public int getFlagValue(int fd) {
        return 0;
    }

    @Override
    public void initialize(Context ctx) {
        getProxyPort(ctx);
    }

    @Override
    public int start(Context ctx, boolean udpOnly) {
        return getProxyPort(ctx);
    }

    @Override
    public int startWithOptions(Context ctx, boolean udpOnly, boolean requireVercode, boolean includeSystem) {
        return getProxyPort(ctx);
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getVersion() {
        return DeviceInfo2.getSdkVersion();
    }

    @Override
    public String getProperty(String key) {
        return "";
    }
}
