package com.belmeno.mgpa.superframe

enum class VendorAbilityAction(val action: Int) {
    IsSupported(0),
    SwitchStateChange(1)
}
