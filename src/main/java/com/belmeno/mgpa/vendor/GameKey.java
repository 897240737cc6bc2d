package com.belmeno.mgpa.vendor;

public enum GameKey {
    SCENE(1),
    THREAD_TID(2),
    FPS(14),
    STRATEGY_CHECK(15);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
