package com.belmeno.mgpa.superframe

enum class VendorAbilityType(val type: Int) {
    UNKNOWN(-1),
    MTKFRC(0),
    VendorFrameInterpolation(1),
    VendorSuperResolution(2)
}
