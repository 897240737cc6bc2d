package com.belmeno.mgpa.superframe.service

import com.belmeno.mgpa.superframe.SuperFrameErrorCode
import com.belmeno.mgpa.superframe.SwitchState
import com.belmeno.mgpa.superframe.VendorAbilityType
import com.belmeno.mgpa.superframe.vendor.VendorAbilitySwitcher

/**
 * Vendor abilities by their type number; an unknown number gives VENDOR_KEY_UNKNOWN.
 */
object ServiceManager {
    private val switcher = VendorAbilitySwitcher()

    private fun toType(abilityType: Int): VendorAbilityType? =
        VendorAbilityType.values().firstOrNull { it.type == abilityType && it != VendorAbilityType.UNKNOWN }

    fun isSupported(abilityType: Int): Int {
        val type = toType(abilityType) ?: return SuperFrameErrorCode.VENDOR_KEY_UNKNOWN.code
        return switcher.isSupported(type)
    }

    fun getAbilityState(abilityType: Int): Int {
        val type = toType(abilityType) ?: return SuperFrameErrorCode.VENDOR_KEY_UNKNOWN.code
        return switcher.getSwitchState(type)
    }

    fun setAbilityState(abilityType: Int, state: Int): Int {
        val type = toType(abilityType) ?: return SuperFrameErrorCode.VENDOR_KEY_UNKNOWN.code
        return if (state == SwitchState.ON.state) switcher.setSwitchOn(type).code else switcher.setSwitchOff(type).code
    }
}
