package com.belmeno.mgpa.vendor;

public enum VendorStrategy {
    NOT_FOUND,
    SCENE,
    THREAD,
    LIGHT_THREAD,
    CPU,
    GPU,
    NET_LATENCY,
    FRAME_INTERPOLATION,
    SUPER_RESOLUTION;

    public static VendorStrategy getStrategy(String name) {
        for (VendorStrategy s : values()) {
            if (s.name().equalsIgnoreCase(name)) {
                return s;
            }
        }
        return NOT_FOUND;
    }
}
