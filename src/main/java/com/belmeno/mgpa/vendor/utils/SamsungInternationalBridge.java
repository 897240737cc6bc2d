package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

import java.util.HashMap;

/**
 * Bridge over the maker's game service library; game data goes out as JSON through setGameData.
 */
public class SamsungInternationalBridge extends BaseVendorBridge {
    private volatile GameServiceHelper helper;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SAMSUNG_INTERNATIONAL;
    }

    @Override
    public void checkVendorServer() {
        GameServiceHelper h = new GameServiceHelper(AppUtil.getAppContext(), new SamsungCallback(this));
        try {
            if (h.connect()) {
                helper = h;
                listener.onConnectSuccess(this);
            }
        } catch (Exception e) {
            LogUtil.debug("samsung game service connect failed.");
        }
        checkSuccessor();
    }

    @Override
    public void updateGameInfo(String jsonData) {
        GameServiceHelper h = helper;
        if (h != null && jsonData != null && jsonData.length() > 2) {
            h.setGameData(jsonData);
        }
    }

    @Override
    public void updateGameInfo(int key, String value) {
        updateGameInfo(buildGameInfoEntry(key, value, getBridgeType()));
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameDataMap) {
        updateGameInfo(buildGameInfoJson(gameDataMap, getBridgeType()));
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameDataMap) {
        updateGameInfo(gameDataMap);
    }
}
