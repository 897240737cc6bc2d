package com.belmeno.mgpa.superframe.vendor

/**
 * Names and values of the vendor's ability requests and replies.
 */
enum class AbilityKey(val key: String) {
    ACTION("action"),
    IS_SUPPORT("isSupport"),
    GET_SWITCH_STATE("getSwitchState"),
    SET_SWITCH_STATE("setSwitchState"),
    SWITCH_STATE("switchState"),
    SWITCH_ON("true"),
    SWITCH_OFF("false")
}
