package com.valneria.gpm.gem.base.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.valneria.gpm.utils.GPMLogger;

/** The network the device is on and its signal, as GEM reports them. */
public class DevicesInfo {
    private static volatile long sSignalLevel = 0;
    private static PhoneStateListener sListener = null;

    public static synchronized void startMobileSignalListener(final Context context) {
        if (sListener != null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    sListener = new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            sSignalLevel = signalStrength.getLevel();
                        }
                    };
                    tm.listen(sListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                } catch (Exception e) {
                    GPMLogger.w("signal listener: " + e.getMessage());
                }
            }
        });
    }

    /** 0 none, 1 2G, 2 3G, 3 4G, 4 Wi-Fi, 5 5G. */
    public static int getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps == null) {
                return 0;
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return 4;
            }
            if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 0;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return 1;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 5;
                default:
                    return 2;
            }
        } catch (Exception e) {
            GPMLogger.w("network state: " + e.getMessage());
            return 0;
        }
    }

    public static String getNetworkName(Context context) {
        switch (getNetworkState(context)) {
            case 1:
                return "2g";
            case 2:
                return "3g";
            case 3:
                return "4g";
            case 4:
                return "wifi";
            case 5:
                return "5g";
            default:
                return "none";
        }
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static int getWifiRssi(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? 0 : info.getRssi();
    }

    public static int getWifiLinkSpeed(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? 0 : info.getLinkSpeed();
    }

    public static long getSignalLevel() {
        return sSignalLevel;
    }

    /** The Wi-Fi signal level, 0 to 4. */
    public static int getWifiSignal(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkState(context) != 0;
    }
}
