package com.belmeno.mgpa.vendor;

import java.util.Locale;

public enum VendorBridgeType {
    NONE,
    SOCKET,
    KOGSOCKET,
    STANDARD_BINDER_V1,
    STANDARD_BINDER_V2,
    TGPABINDER_INTERNATIONAL,
    TGPABINDER_COMMON,
    VIVO_SOCKET,
    VIVO_BINDER,
    VIVO_KOG_BINDER,
    XIAOMI,
    OPPO,
    OPPO_COSA,
    SAMSUNG_INTERNATIONAL;

    public String getName() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    public static VendorBridgeType getTypeByStr(String name) {
        for (VendorBridgeType t : values()) {
            if (t.name().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return NONE;
    }
}
