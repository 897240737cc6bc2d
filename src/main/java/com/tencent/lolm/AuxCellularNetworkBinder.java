/*
 * Requests a cellular network tied to the SIM in slot index 1 and reports that network's lifecycle
 * to the Unity object RootScripts through OnAuxNetworkMessage. registerAuxCellular first checks
 * the API level, then gets the subscription id from getSecondaryCardSubId, which also asks for
 * READ_PHONE_STATE. It builds a NetworkRequest for internet over cellular, adds a brand-specific
 * specifier for Huawei or vivo, and hands it to ConnectivityManager with a callback. The callback
 * keeps currentAuxNetwork in step with availability. UnRegisterNetworkCallback uses the manager
 * and callback that registerAuxCellular stored, so it does nothing before the first registration.
 */
package com.tencent.lolm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TelephonyNetworkSpecifier;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuxCellularNetworkBinder {
    /**
     * Callback of the latest request; registerAuxCellular replaces it, and
     * UnRegisterNetworkCallback unregisters it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public boolean isConnectMainWifi = false;
    /**
     * Assigned only in registerAuxCellular; while it is null, UnRegisterNetworkCallback skips
     * unregistering.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Set in onAvailable and reset to null in onLost and onUnavailable, so it holds the granted
     * network only while the system reports it usable.
     */
    public Network currentAuxNetwork = null;
    private Activity mainActivity;

    public AuxCellularNetworkBinder(Activity activity) {
        this.mainActivity = activity;
    }

    /**
     * Reads NetworkCapabilities.TRANSPORT_CELLULAR by reflection; the context is not used, and -1
     * comes back if the lookup fails.
     */
    public int getExtWlanType(Context context) {

        return getNetworkCapabilitiesFieldValue("TRANSPORT_CELLULAR");
    }


    /**
     * Always returns the internet capability constant; the context argument is ignored.
     */
    public int getExtWlanCapability(Context context) {


        int value = NetworkCapabilities.NET_CAPABILITY_INTERNET;

        return value;
    }

    /**
     * Case-insensitive substring match on the manufacturer, so "vivo" becomes "VIVO" and returns
     * true.
     */
    public boolean isVivoBrand() {
        String deviceBrand = Build.MANUFACTURER.toUpperCase();
        if (deviceBrand.contains("VIVO")) {
            return true;
        }
        return false;
    }

    public boolean isHUAWEIBrand() {
        String deviceBrand = Build.MANUFACTURER.toUpperCase();
        if (deviceBrand.contains("HUAWEI")) {
            return true;
        }
        return false;
    }

    private void requestPermission() {
        Log.i("lgame", "requestPermission ");
        // Asks on every API level with runtime permissions. The request is asynchronous, so the check in
        // getSecondaryCardSubId still fails until the user has granted it.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(mainActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1); // 请求码


            }
        }
    }

    /**
     * Returns the subscription id for SIM slot index 1, or -1 when the permission is missing, at
     * most one subscription is active, or slot 1 has no subscription.
     */
    public int getSecondaryCardSubId() {
        requestPermission();

        SubscriptionManager subscriptionManager = mainActivity.getApplication().getSystemService(SubscriptionManager.class);
        // Checked right after the request because the request does not block; until the user
        // grants it, this path returns -1.
        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.i("lgame", "getSecondaryCardSubId  checkSelfPermission return ");
            return -1;
        }

        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();


        // A list of size 0 or 1 means no second active SIM. A null list skips this check, and the
        // slot lookup below decides.
        if (list != null && list.size() <= 1) {

            Log.i("lgame", "getSecondaryCardSubId  secondaryCardSubId: " + list.size());
            return -1;
        }


        // 第二张卡的 slotId 写死为 1
        SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
        if (info == null) {
            Log.i("lgame", "getSecondaryCardSubId  info=null ");
            return -1;
        }
        int secondaryCardSubId = info.getSubscriptionId();

        return secondaryCardSubId;
    }

    /**
     * Sends a failure string to Unity only for the API-level check; a missing secondary
     * subscription just returns after logging.
     */
    public void registerAuxCellular() {
        // On API 30 and below the message is a plain string, not the JSON object the callbacks
        // send.
        if (Build.VERSION.SDK_INT <= 30) {
            UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", "registerAuxCellular fail : sdk<=30");
            Log.i("lgame", "registerAuxCellular  fail:  sdk<=30");
            return;
        }

        int secondaryCardSubId = getSecondaryCardSubId();

        Log.i("lgame", "registerAuxCellular  secondaryCardSubId: " + secondaryCardSubId);

        // Covers the -1 failure value from getSecondaryCardSubId and any non-positive id.
        if (secondaryCardSubId <= 0) {
            return;
        }

        Log.i("lgame", "AuxCellularNetworkBinder:registerAuxCellular: ");

        int extWlanCapability = getExtWlanCapability(mainActivity);
        int extWlanType = getExtWlanType(mainActivity);


        // Unregisters before the field is overwritten, so the old callback is not left registered
        // without a reference to it.
        if (networkCallback != null) {
            UnRegisterNetworkCallback();
        }

        // 回调函数
        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                currentAuxNetwork = network;
                Map<String, String> map = new HashMap<>();
                map.put("isAuxCellular", "true");
                map.put("message", "canConnect");
                // Sends JSON with keys isAuxCellular = "true" and message = "canConnect". HashMap
                // does not fix the key order.
                UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", new JSONObject(map).toString());
                Log.i("lgame", "AuxCellularNetworkBinder:currentAuxNetwork: onAvailable msg:" + new JSONObject(map).toString());
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                Log.i("lgame", "AuxCellularNetworkBinder:currentAuxNetwork: onCapabilitiesChanged");

                Map<String, String> map = new HashMap<>();
                map.put("isAuxCellular", "true");
                // The message carries the full toString of the new capabilities after a fixed
                // prefix.
                map.put("message", "onCapabilitiesChanged:" + networkCapabilities.toString());
                UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", new JSONObject(map).toString());
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.i("lgame", "AuxCellularNetworkBinder:currentAuxNetwork: onLost");
                if (currentAuxNetwork != null) {
                    currentAuxNetwork = null;
                }
                Map<String, String> map = new HashMap<>();
                map.put("isAuxCellular", "true");
                map.put("message", "onLost");
                UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", new JSONObject(map).toString());
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();


                Log.i("lgame", "AuxCellularNetworkBinder:currentAuxNetwork: onUnavailable");
                if (currentAuxNetwork != null) {
                    currentAuxNetwork = null;
                }
                Map<String, String> map = new HashMap<>();
                map.put("isAuxCellular", "true");
                map.put("message", "onUnavailable");
                UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", new JSONObject(map).toString());
            }
        };

        connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(extWlanCapability);

        builder.addTransportType(extWlanType);

        // Huawei path: drops capability 13 from the request and passes the subscription id as a
        // string specifier.
        if (isHUAWEIBrand()) {

            builder.removeCapability(13);
            builder.setNetworkSpecifier(String.valueOf(secondaryCardSubId));

        }

        // vivo path: pins the request to the subscription through a TelephonyNetworkSpecifier. A
        // device matching both brands would get this specifier last.
        if (isVivoBrand()) {
            builder.setNetworkSpecifier(
                    new TelephonyNetworkSpecifier.Builder().setSubscriptionId(secondaryCardSubId).build());
        }


        // Each call unregisters the previous callback and builds a new one in the field.
        NetworkRequest request = builder.build();

        // 通过cm 发送 系统请求
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * NetworkCapabilities constants are static, so getInt takes a null receiver. Any lookup or
     * access exception is logged and turns into -1.
     */
    private int getNetworkCapabilitiesFieldValue(String fieldName) {
        try {
            Class<?> clazz = Class.forName("android.net.NetworkCapabilities");
            Field field = clazz.getField(fieldName);
            return field.getInt(null);
        } catch (Exception e) {
            // 处理异常
            Log.i("lgame", "AuxWifiNetworkBinder getNetworkCapabilitiesFieldValue : " + e.toString());
        }
        return -1;
    }

    /**
     * networkCallback is not cleared afterwards, so a second call passes the same, already
     * unregistered callback.
     */
    public void UnRegisterNetworkCallback() {
        if (connectivityManager != null) {
            Log.i("lgame", "stopSecCardNetwork");


            try {
                // Unregistering a callback the manager does not hold throws
                // IllegalArgumentException, which is only logged here.
                connectivityManager.unregisterNetworkCallback(networkCallback);
                Log.i("lgame", "stop sec card network success");
            } catch (IllegalArgumentException e) {
                Log.e("lgame", "Unregister network callback exception");
            }


        }
    }

}
