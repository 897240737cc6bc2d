package com.belmeno.mgpa.vendor;

/**
 * Keys of the data the vendor sends or is asked for (game and vendor keys share numbering).
 */
public enum VendorKey {
    UNKNOWN(-1),
    TEMPERATURE_LEVEL(1001),
    UNIQUE_ID(1002),
    STRATEGY_SUPPORT(1003),
    SCENE_SUPPORT(1004),
    FREQUENCY_SIGNAL(1005),
    CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(1006),
    FREQUENCY_LEVEL(1007),
    AVAILABLE_BSS_LIST(1008),
    STA_STATUS(1009),
    FrameInterpolation(1010),
    SuperResolution(1011);

    private final int key;

    VendorKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    /**
     * Support reports are kept by the manager and not passed on to the app.
     */
    public boolean block() {
        return this == STRATEGY_SUPPORT || this == SCENE_SUPPORT;
    }

    public static VendorKey getVendorKey(String keyStr) {
        for (VendorKey k : values()) {
            if (k.getKeyStr().equals(keyStr)) {
                return k;
            }
        }
        return UNKNOWN;
    }
}
