/*
 * Default bridge in a chain of vendor bridges, giving no-op or failure results that subclasses
 * override. A bridge's checkVendorServer ends in checkSuccessor. That call stops the chain once
 * VendorBridgeManager reports an available adapter, otherwise hands control to the next bridge,
 * and at the end tells the listener the check is over. The static helpers turn game data keyed by
 * integer into a JSON object string. Its key names and value quoting depend on the bridge type.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BaseVendorBridge implements IVendorBridge {
    // Next bridge to check; null marks the end of the chain.
    public IVendorBridge successor;
    // Must be set before checkSuccessor runs, since both of its finishing paths call it.
    public VendorBridgeListener listener = null;

    @Override
    public final void setSuccessor(IVendorBridge successor) {
        this.successor = successor;
    }

    @Override
    public VendorErrCode isAvailable() {
        return VendorErrCode.FAILED;
    }

    // True only for instances of one specific subclass, unless a subclass overrides it as
    // StandardBinderBridge does.
    public boolean isSSPAvailable() {
        return this instanceof OppoCosaBridge;
    }

    @Override
    public final IVendorBridge getSuccessor() {
        return successor;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.NONE;
    }

    // The base bridge never connects; it passes straight on to checkSuccessor.
    @Override
    public void checkVendorServer() {
        LogUtil.debug("The base vendor bridge ignore, start to check!.");
        checkSuccessor();
    }

    @Override
    public void updateGameInfo(int type, String value) {

    }

    @Override
    public void updateGameInfo(String jsonData) {
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameDataMap) {
    }

    @Override
    public void updateGameInfoToSSP(int type, String value) {
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameDataMap) {
    }

    // "ERROR" is what callers get when no hardware data is available.
    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public String getSystemData(VendorKey key, String arg) {
        return null;
    }

    // Each entry adds a name from getKeyName, a value from quoteValue and a comma. Example: under
    // a type with no name mapping, key 5 with "30" gives {"5":"30"}. Under a type in quoteValue's
    // list, an FPS value "60" stays unquoted as 60. HashMap iteration order decides the entry
    // order.
    public static String buildGameInfoJson(HashMap<Integer, String> gameDataMap, VendorBridgeType type) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");

        for (Map.Entry<Integer, String> entry : gameDataMap.entrySet()) {
            int key = entry.getKey();
            String value = entry.getValue();
            String name = getKeyName(key, type);
            jsonBuilder.append("\"").append(name).append("\":");
            jsonBuilder.append(quoteValue(key, value, type));
            jsonBuilder.append(",");
        }
        int len = jsonBuilder.length();
        // Overwrites the trailing comma with the closing brace, or writes "{}" for an empty map.
        jsonBuilder.replace(len - 1, len, len > 1 ? "}" : "{}");

        LogUtil.debug("updateGameInfo jsonBuilder: " + jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    // Builds a one-entry object. For the type checked below it uses JSONObject, which quotes every
    // String value, so even FPS stays quoted there. If put fails, the empty object "{}" is
    // returned.
    public static String buildGameInfoEntry(int key, String value, VendorBridgeType type) {
        String name = getKeyName(key, type);

        // OPPO cosa
        if (type == VendorBridgeType.OPPO_COSA) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(name, value);
            } catch (JSONException e) {
                LogUtil.error("transform game data to json exception! ");
            }
            value = jsonObject.toString();
            return value;
        }

        return "{\"" + name + "\":" + quoteValue(key, value, type) + "}";
    }

    public static String quoteValue(int key, String value, VendorBridgeType type) {
        switch (type) {
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI: {
                // values of fps, scene and thread tid stay unquoted
                if (key == GameKey.FPS.getKey()
                        || key == GameKey.SCENE.getKey()
                        || key == GameKey.THREAD_TID.getKey()) {
                    return value;
                }

                return "\"" + value + "\"";
            }
        }

        return "\"" + value + "\"";
    }

    // The types listed here look the key up in their mapping enum by gameKey. A key with no match,
    // or any unlisted type, yields the key's decimal string, for example 12 becomes "12".
    public static String getKeyName(int key, VendorBridgeType type) {
        switch (type) {
            case VIVO_SOCKET:
            case VIVO_BINDER: {
                for (SocketKeyMapping info : SocketKeyMapping.values()) {
                    if (info.gameKey != null && info.gameKey.getKey() == key) {
                        return info.name;
                    }
                }
                return String.valueOf(key);
            }

            case XIAOMI:
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_INTERNATIONAL: {
                for (BinderKeyMapping info : BinderKeyMapping.values()) {
                    if (info.gameKey != null && info.gameKey.getKey() == key) {
                        return info.name;
                    }
                }
                return String.valueOf(key);
            }
        }
        return String.valueOf(key);
    }

    // Called when a bridge's check ends. If VendorBridgeManager already returns an available
    // adapter, it notifies the listener and sends a strategy-check entry with value "0" through
    // this bridge's updateGameInfo(String), a no-op in this base class. Otherwise it starts the
    // successor's check, or reports completion if there is no successor.
    @Override
    public final void checkSuccessor() {
        if (VendorBridgeManager.getAvailableVendorBridgeAdapter() != null) {
            LogUtil.print("vendor bridge %s check success, no need to check others!", getBridgeType().getName());

            listener.onConnectFinished();

            getBridgeType();
            String resultJson = String.format(Locale.ENGLISH, "{\"%d\":\"%s\"}",
                    GameKey.STRATEGY_CHECK.getKey(), "0");
            updateGameInfo(resultJson);
            return;
        }

        if (successor != null) {
            LogUtil.debug("start to check next successor, vendor bridge type: %s", successor.getBridgeType().getName());
            successor.checkVendorServer();
            return;
        }

        LogUtil.print("check vendor bridge finished. no vendor bridge is available!");
        listener.onConnectFinished();
    }
}
