/*
 * Holds one ability event and flattens it into a JSON string of codes and param; fields left unset
 * report SERVICE_UNAVAILABLE and switch state OFF.
 */
package com.belmeno.mgpa.superframe

import org.json.JSONObject

class VendorAbilityStatus(val type: VendorAbilityType = VendorAbilityType.UNKNOWN, val action: VendorAbilityAction) {
    var isSupported: Int = SuperFrameErrorCode.SERVICE_UNAVAILABLE.code
    var switchState = SwitchState.OFF.state
    var param = ""


    fun toJson(): String {
        return JSONObject().apply {
            put("type", type.type)
            put("action", action.action)
            put("isSupported", isSupported)
            put("switchState", switchState)
            put("param", param)
        }.toString()
    }
}
