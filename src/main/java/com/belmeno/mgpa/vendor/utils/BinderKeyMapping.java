package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * Names of the game keys on the maker SDK bridges.
 */
public enum BinderKeyMapping {
    FPS(GameKey.FPS, "fps"),
    SCENE(GameKey.SCENE, "scene"),
    THREAD_TID(GameKey.THREAD_TID, "tid"),
    STRATEGY_CHECK(GameKey.STRATEGY_CHECK, "strategy_check");

    public final GameKey gameKey;
    public final String name;

    BinderKeyMapping(GameKey gameKey, String name) {
        this.gameKey = gameKey;
        this.name = name;
    }
}
