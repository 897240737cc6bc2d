/*
 * Tracks the device's main Wi-Fi connection and asks ConnectivityManager for a second Wi-Fi
 * network, reporting what happens to Unity. The constructor takes a one-time snapshot of the main
 * Wi-Fi's IP address and band. registerAuxWifi then builds a NetworkRequest whose capability,
 * transport and band depend on the manufacturer and API level, some of them read by reflection.
 * Its callbacks keep currentAuxNetwork up to date and send JSON messages to Unity.
 * UnRegisterNetworkCallback works only after registerAuxWifi has set connectivityManager; before
 * that it does nothing.
 */
package com.tencent.lolm;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuxWifiNetworkBinder {
    private Context mainContext;
    private ConnectivityManager connectivityManager;
    /**
     * Set by onAvailable and reset to null by onLost, by onUnavailable, and by a failed reflective
     * lookup in onCapabilitiesChanged; null means no auxiliary network is held.
     */
    public Network currentAuxNetwork = null;
    /**
     * Kept so UnRegisterNetworkCallback can pass the same instance back; each registerAuxWifi call
     * replaces it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    // 当前主wifi环境信息
    public boolean isConnectMainWifi = false;
    /**
     * Raw integer IP from WifiInfo, taken once at construction; onCapabilitiesChanged compares
     * against it to ignore the main network itself, and 0 counts as not connected.
     */
    private int mainWifiIPAddr;

    /**
     * Stays false unless the main frequency falls in the 2.4 GHz window; registerAuxWifi uses it
     * to pick the band it requests on isXiaoMiBrand devices.
     */
    private boolean mainWifiis24G;

    public AuxWifiNetworkBinder(Context mainContext) {
        this.mainContext = mainContext;
        // The snapshot is taken only here and is not refreshed if the main Wi-Fi changes later.
        getMainWifiData();
    }

    private void getMainWifiData() {
        // 获取主wifi信息
        WifiManager wifiManager = (WifiManager)mainContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo == null) {
            isConnectMainWifi = false;
            return;
        }
        mainWifiIPAddr = wifiInfo.getIpAddress();
        // An address of 0 means the interface has no IP, so the flag is false even though a
        // WifiInfo was returned.
        isConnectMainWifi = mainWifiIPAddr != 0;
        int mainWifiFreq = wifiInfo.getFrequency();
        // Both bounds are exclusive: 2437 MHz sets true, 5180 MHz sets false, and a frequency
        // outside both windows, such as 5955, leaves the field at its default false.
        if(mainWifiFreq > 2400 && mainWifiFreq < 2500) {
            mainWifiis24G = true;
        }else if(mainWifiFreq > 4900 && mainWifiFreq < 5900) {
            mainWifiis24G = false;
        }
        Log.i("lgame", String.format("getMainWifiData mainWifiIPAddr:%s mainWifiis24G:%s", mainWifiIPAddr, mainWifiis24G));

    }

    /**
     * 检测 xiaomi 平台是否支持双wifi
     * @param ctx 上下文
     * @return true为支持双wifi
     */
    private boolean supportDualWifi_mi(Context ctx){
        String value = Settings.System.getString(ctx.getContentResolver(), "cloud_slave_wifi_support");
        // 某些系统可能没有这个key,这种wifi也打开
        if ("off".equals(value)) {
            return false;
        }

        // getIdentifier returns 0 when the resource does not exist, getBoolean then throws, and
        // the catch turns that into false; a null settings value, meaning the key is absent, also
        // ends up here.
        boolean bSupport = false;
        try {
            Resources rs = ctx.getResources();
            int aa = rs.getIdentifier("config_slave_wifi_support", "bool", "android.miui");
            bSupport = rs.getBoolean(aa);
        } catch (Exception e) {
            bSupport = false;
        }
        return bSupport;
    }

    /**
     * 检测 xiaomi wifi是否可用
     * @param context 上下文
     * @return 小米wifi可用时，返回true
     */
    private boolean isSlaveWifiConnected_mi(Context context){
        String ssid = getDualWifiSsid(context);
        // Any non-empty SSID string in system settings counts as connected; no live network is
        // queried.
        if (ssid == null || ssid.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * 获取小米辅wifi Ssid
     * @param context 上下文
     * @return 辅wifi的ssid, 没有时为null
     */
    private String getDualWifiSsid(Context context){
        return Settings.System.getString(context.getContentResolver(), "slave_wifi_ssid");
    }

    /**
     * Returns the capability constant to request: for isOppoBrand, a NetworkCapabilities field
     * looked up by name, which name depending on API 31; 12 for the other two brands; -1 for any
     * other manufacturer or when the field is missing.
     */
    public int getExtWlanCapability(Context context) {
        if (isOppoBrand()) {
            if (Build.VERSION.SDK_INT >= 31) {
                return getNetworkCapabilitiesFieldValue("NET_CAPABILITY_OEM_PAID");
            }
            return getNetworkCapabilitiesFieldValue("NET_CAPABILITY_DUALWIFI");
        } else {
            if (isVivoBrand()) {
                // 12 NetworkCapabilities.NET_CAPABILITY_INTERNET
                return 12;
            } else {
                if (isXiaoMiBrand()) {
                    return 12;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the transport type to request; the isXiaoMiBrand branch reads a field by reflection
     * only up to API 30 and returns 1 after that, and any unmatched manufacturer gives -1.
     */
    public int getExtWlanType(Context context) {
        if (isVivoBrand()) {
            //TRANSPORT_EXTWIFI
            return getNetworkCapabilitiesFieldValue("TRANSPORT_EXTWIFI");
        } else {
            if (isOppoBrand()) {
                return 1;
            } else {
                if (isXiaoMiBrand()) {
                    if (android.os.Build.VERSION.SDK_INT <= 30) {
                        return getNetworkCapabilitiesFieldValue("TRANSPORT_SLAVE_WIFI");
                    } else {
                        return 1;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * True only on API 31 or higher combined with an isOppoBrand match.
     */
    public boolean isOppoHighApi() {
        if (android.os.Build.VERSION.SDK_INT < 31) {
            return false;
        }
        if (isOppoBrand()) {
            return true;
        }
        return false;
    }

    /**
     * Always gives the same result as isOppoHighApi; registerAuxWifi uses it to decide whether to
     * add the capability and whether capability changes are filtered by IP.
     */
    public boolean isOemPaidApi() {
        if (isOppoHighApi()) {
            return true;
        } else{
            return false;
        }
    }

    /**
     * Upper-cases Build.MANUFACTURER and matches a substring, so the check ignores case and also
     * matches longer manufacturer strings; isVivoBrand and isXiaoMiBrand match the same way.
     */
    public boolean isOppoBrand() {
        String brand = android.os.Build.MANUFACTURER;
        brand = brand.toUpperCase();
        if (brand.contains("OPPO")) {
            return true;
        }

        return false;
    }

    public boolean isVivoBrand() {
        String brand = android.os.Build.MANUFACTURER;
        brand = brand.toUpperCase();
        if (brand.contains("VIVO")) {
            return true;
        }

        return false;
    }

    public boolean isXiaoMiBrand() {
        String brand = android.os.Build.MANUFACTURER;
        brand = brand.toUpperCase();
        // Either of the two tokens is enough for a match.
        if (brand.contains("XIAOMI") || brand.contains("REDMI")) {
            return true;
        }

        return false;
    }

    /**
     * Must run before UnRegisterNetworkCallback; a second call replaces networkCallback without
     * unregistering the earlier one, so only the newest callback can be released later.
     */
    public void registerAuxWifi() {
        Log.i("lgame", "AuxWifiNetworkBinder:registerAuxWifi: ");
        int capability = getExtWlanCapability(mainContext);
        int transport = getExtWlanType(mainContext);

        // 监听一个辅wifi并回调通知
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                currentAuxNetwork = network;
                // Every callback sends Unity object RootScripts, method OnAuxNetworkMessage, a
                // JSON object with isAuxWifi and message keys; here message is canConnect.
                Map<String, String> msg = new HashMap<>();
                msg.put("isAuxWifi", "true");
                msg.put("message", "canConnect");
                String result = new JSONObject(msg).toString();
                UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", result);
                Log.i("lgame", "AuxWifiNetworkBinder:currentAuxNetwork: onAvailable msg:" + result);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                Log.i("lgame", "AuxWifiNetworkBinder:currentAuxNetwork: onCapabilitiesChanged");
                // On the isOemPaidApi path a change is forwarded only when the network's WifiInfo
                // IP differs from mainWifiIPAddr, so updates about the main network itself are
                // dropped.
                if(isOemPaidApi()) {
                    try {
                        // getTransportInfo is called reflectively; a missing method, a failed call
                        // or a result that is not a WifiInfo all land in the catch below.
                        WifiInfo wifiInfo = (WifiInfo)invokeMethod(networkCapabilities, "getTransportInfo", new Class[]{}, new Object[]{});
                        if(wifiInfo != null) {
                            if(mainWifiIPAddr != wifiInfo.getIpAddress()) {
                                Map<String, String> msg = new HashMap<>();
                                msg.put("isAuxWifi", "true");
                                msg.put("message", "onCapabilitiesChanged:" + networkCapabilities.toString());
                                String result = new JSONObject(msg).toString();
                                UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", result);
                            }
                        }
                    } catch (Exception e) {
                        // A reflection failure clears the stored network and sends nothing to
                        // Unity.
                        if (currentAuxNetwork != null) {

                            currentAuxNetwork = null;
                            Log.i("lgame", "registerAuxWifi: can find android.net.NetworkCapabilities.getTransportInfo ,stop bind");
                        }

                        Log.i("lgame", "registerAuxWifi: " + e.toString());
                    }
                }else{
                    // On other devices every capability change is forwarded without filtering.
                    Map<String, String> msg = new HashMap<>();
                    msg.put("isAuxWifi", "true");
                    msg.put("message", "onCapabilitiesChanged:" + networkCapabilities.toString());
                    String result = new JSONObject(msg).toString();
                    UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", result);
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.i("lgame", "AuxWifiNetworkBinder:currentAuxNetwork: onLost");
                // Cleared before notifying, so currentAuxNetwork is already null when Unity
                // receives onLost; onUnavailable follows the same order.
                if (currentAuxNetwork != null) {

                    currentAuxNetwork = null;
                }
                Map<String, String> msg = new HashMap<>();
                msg.put("isAuxWifi", "true");
                msg.put("message", "onLost");
                String result = new JSONObject(msg).toString();
                UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", result);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Log.i("lgame", "AuxWifiNetworkBinder:currentAuxNetwork: onUnavailable");
                if (currentAuxNetwork != null) {

                    currentAuxNetwork = null;
                }
                Map<String, String> msg = new HashMap<>();
                msg.put("isAuxWifi", "true");
                msg.put("message", "onUnavailable");
                String result = new JSONObject(msg).toString();
                UnityPlayer.UnitySendMessage("RootScripts", "OnAuxNetworkMessage", result);

            }
        };

        connectivityManager = (ConnectivityManager) mainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        // On isOemPaidApi devices the capability from getExtWlanCapability is not added, so only
        // the transport type limits the request.
        if(!isOemPaidApi()) {
            builder.addCapability(capability);
        }

        builder.addTransportType(transport);

        if(isXiaoMiBrand()) {
            // Strictly above API 31, meaning API 32 and later.
            if (Build.VERSION.SDK_INT > 31) {
                boolean isOnly24G = mainWifiis24G;
                try {
                    WifiNetworkSpecifier.Builder builderWifi = new WifiNetworkSpecifier.Builder();
                    // 请求与主wifi不同的频段
                    Method m = builderWifi.getClass().getMethod("setBand", new Class[]{int.class});
                    // The band follows the main snapshot: 2 when the main Wi-Fi was 2.4 GHz,
                    // otherwise 1, which includes an unrecognised main frequency; if the
                    // reflective setBand throws, the INTERNET removal and the specifier below are
                    // skipped.
                    m.invoke(builderWifi, !isOnly24G ? 1 : 2);
                    // Removes the INTERNET capability that getExtWlanCapability returned for this
                    // brand and that was added above.
                    builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                    builder.setNetworkSpecifier(builderWifi.build());
                } catch (Exception e) {
                    Log.i("lgame", "registerAuxWifi, exception: " + e);
                }
            }
        }

        NetworkRequest request = builder.build();
        // The request stays active until UnRegisterNetworkCallback releases the callback.
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * Reads a public static int field of NetworkCapabilities by name; returns -1 and logs the
     * cause if the field is absent, not accessible or not an int.
     */
    private int getNetworkCapabilitiesFieldValue(String name) {
        int value = -1;
        try {
            Class<?> cls = Class.forName("android.net.NetworkCapabilities");
            Field field = cls.getField(name);
            value = field.getInt(null);
        }catch (Exception e) {
            Log.i("lgame", "AuxWifiNetworkBinder getNetworkCapabilitiesFieldValue : " + e.toString());
        }
        return value;
    }

    /**
     * getMethod finds only public methods of the receiver's runtime class and its supertypes;
     * lookup and invocation failures propagate to the caller.
     */
    public Object invokeMethod(Object receiver, String methodName, Class<?> classes[], Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = receiver.getClass().getMethod(methodName, classes);
        return method.invoke(receiver, parameters);
    }

    public void UnRegisterNetworkCallback() {
        if (connectivityManager != null) {
            Log.i("lgame", "stopAuxWifiNetwork");
            try {
                // Throws IllegalArgumentException when the callback is not registered, for example
                // on a second call; that is logged and ignored.
                connectivityManager.unregisterNetworkCallback(networkCallback);
                Log.i("lgame", "stop Aux wifi network success");
            } catch (IllegalArgumentException e) {
                Log.e("lgame", "Unregister network callback exception");
            }
        }
    }

}
