package com.belmeno.mgpa.toolkit.constant;

/**
 * Keys of the game data sent to the vendor.
 */
public enum KogKey {
    SCENE(1),
    THREAD_TID(2),
    LIGHT_THREAD_TID(3),
    RESET_THREAD_TID(4),
    USERS_COUNT(5),
    NET_LATENCY(6),
    CPU_LEVEL(7),
    GPU_LEVEL(8),
    OPEN_ID(9),
    NET_LATENCY_OPT_SCENE(10),
    LOCAL_WIFI_OPTIMIZE(11),
    WIFI_UPLINK_OPTIMIZE(12),
    NET_SMART_SELECTION(13);

    private final int key;

    KogKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }
}
