package com.belmeno.mgpa.gradish;

import android.os.Handler;
import android.os.Looper;

import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.EngineUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands callbacks to the game as OnCallback {"key":K,"value":V}, and game data to the vendor (cached
 * until the vendor is connected).
 */
public class CallbackDispatcher {
    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(CallbackMessage message) {
        try {
            JSONObject json = new JSONObject();
            json.put("key", message.key);
            json.put("value", message.value);
            EngineUtil.sendToUnity("OnCallback", json.toString());
        } catch (Exception e) {
            LogUtil.error("dispatch callback failed: %s", e);
        }
    }

    public void post(final CallbackMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    public void callback(int key, String value) {
        dispatch(new CallbackMessage(key, value));
    }

    public void updateGameData(String key, String value) {
        HashMap<Object, String> data = new HashMap<>();
        data.put(key, value);
        updateGameDataMap(data);
    }

    public void updateGameDataMap(HashMap<?, ?> data) {
        if (VendorGameDataBridge.isConnected()) {
            HashMap<String, String> gameData = new HashMap<>();
            for (Map.Entry<?, ?> e : data.entrySet()) {
                gameData.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
            VendorGameDataBridge.updateGameInfoMap(gameData);
            return;
        }
        Map<Object, String> cache = DataRecorder.mGameDataCacheMap;
        if (cache != null) {
            for (Map.Entry<?, ?> e : data.entrySet()) {
                cache.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }
}
