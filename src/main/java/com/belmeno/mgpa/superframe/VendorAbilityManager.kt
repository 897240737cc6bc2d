/*
 * Routes vendor ability queries and commands by ability type: the MTKFRC type goes to the native
 * methods declared at the end of the class, and every other type goes to ServiceManager. The enum
 * overloads only unwrap their type and state codes and call the Int overloads. registerCallback()
 * builds a listener that turns each vendor event into VendorAbilityStatus JSON for EngineUtil. Its
 * call to registerCallback(listener) runs the native Initialize before VendorAbilityService.init.
 */
package com.belmeno.mgpa.superframe

import com.belmeno.mgpa.superframe.cloud.SuperFrameHelper
import com.belmeno.mgpa.superframe.service.ServiceManager
import com.belmeno.mgpa.superframe.service.VendorAbilityService
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.EngineUtil

class VendorAbilityManager {
    init {
        AppUtil.getAppContext()
    }

    external fun Initialize(logable: Boolean)


    fun getMFRCLicense(): ByteArray {
        return SuperFrameHelper.getMFRCLicense()
    }

    fun registerCallback() {
        val listener = object : VendorAbilityListener {
            // Support events keep the default switchState of VendorAbilityStatus and carry the
            // reason text in param.
            override fun isSupported(abilityType: VendorAbilityType, state: Int, reason: String) {
                VendorAbilityStatus(abilityType, VendorAbilityAction.IsSupported).apply {
                    isSupported = state
                    param = reason
                }.also {
                    EngineUtil.notifySuperFrameInfoToUnity(it.toJson())
                }
            }

            override fun switchStateChange(
                abilityType: VendorAbilityType,
                state: Int,
                reason: String
            ) {
                VendorAbilityStatus(abilityType, VendorAbilityAction.SwitchStateChange).apply {
                    // Switch-state events overwrite the SERVICE_UNAVAILABLE default of isSupported
                    // with 0.
                    isSupported = 0
                    switchState = state
                    param = reason
                }.also {
                    EngineUtil.notifySuperFrameInfoToUnity(it.toJson())
                }
            }
        }
        registerCallback(listener)
    }

    fun registerCallback(listener: VendorAbilityListener?) {
        Initialize(true)
        // The !! makes a null listener throw NullPointerException here, after Initialize(true) has
        // already run; each call runs Initialize again.
        VendorAbilityService.init(listener!!)
    }

    fun getAbilityState(abilityType: VendorAbilityType): Int {
        return getAbilityState(abilityType.type)
    }

    fun getAbilityState(abilityType: Int): Int {
        if (abilityType == VendorAbilityType.MTKFRC.type) {
            // The native boolean is mapped to the SwitchState codes: true becomes ON.state and
            // false becomes OFF.state.
            if (GetMFRCState()) {
                return SwitchState.ON.state
            } else {
                return SwitchState.OFF.state
            }
        }
        return ServiceManager.getAbilityState(abilityType)
    }

    fun isSupported(abilityType: VendorAbilityType): Int {
        return isSupported(abilityType.type)
    }

    fun isSupported(abilityType: Int): Int {
        if (abilityType == VendorAbilityType.MTKFRC.type) {
            return IsSupportedMFRC()
        }
        return ServiceManager.isSupported(abilityType)
    }

    fun setAbilityState(abilityType: VendorAbilityType, state: SwitchState): Int {
        return setAbilityState(abilityType.type, state.state)
    }

    fun setAbilityState(abilityType: Int, state: Int): Int {
        if (abilityType == VendorAbilityType.MTKFRC.type) {
            // For MTKFRC only a value equal to ON.state turns the feature on; any other value, for
            // example 5, is passed to the native call as false.
            return SetMFRCState(SwitchState.ON.state == state)
        }
        return ServiceManager.setAbilityState(abilityType, state)
    }

    fun setRenderFPS(abilityType: Int, fps: Int) {
        // Other ability types are ignored, so the fps is dropped and nothing reports it.
        if (abilityType == VendorAbilityType.MTKFRC.type) {
            SetRenderFPS(fps)
        }
    }

    fun getVersionName(): String {
        return "4.1.0.2"
    }

    external fun IsSupportedMFRC(): Int

    external fun GetMFRCState(): Boolean

    external fun SetMFRCState(state: Boolean): Int

    external fun SetRenderFPS(fps: Int)
}
