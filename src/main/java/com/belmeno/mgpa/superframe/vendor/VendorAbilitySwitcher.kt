/*
 * Asks a vendor bridge whether a frame ability (super resolution or frame interpolation) is
 * supported, reads its on/off state, and turns it on or off. Each public query maps the ability to
 * a VendorKey, clears VendorDataObserver, builds a JSON request with getAbilityActionData, and
 * sends it through getDataFromVendor. getDataFromVendor either reads the answer directly or pushes
 * the request and waits for a reply on VendorDataObserver. The public methods then parse the JSON
 * reply, publish the confirmed state or support flag to VendorDataObserver, and return either a
 * state value or a SuperFrameErrorCode.
 */
package com.belmeno.mgpa.superframe.vendor

import com.belmeno.mgpa.superframe.SuperFrameErrorCode
import com.belmeno.mgpa.superframe.SwitchState
import com.belmeno.mgpa.superframe.VendorAbilityType
import com.belmeno.mgpa.superframe.VendorDataObserver
import com.belmeno.mgpa.toolkit.util.StringUtil
import com.belmeno.mgpa.vendor.VendorBridgeManager
import com.belmeno.mgpa.vendor.VendorBridgeType
import com.belmeno.mgpa.vendor.VendorKey
import org.json.JSONObject

class VendorAbilitySwitcher {
    /**
     * Wait limit passed to every pollFirst call while waiting for a pushed reply.
     */
    private val SYNC_TIMEOUT = 500L
    /**
     * Returns the raw reply text, or whatever getSystemData or pollFirst yields; callers treat
     * both null and empty as VENDOR_RESPONSE_EMPTY.
     */
    private fun getDataFromVendor(dataKey: VendorKey, action: AbilityAction): String? {
        var data: String? = null

        val syncData = getAbilityActionData(action)
        // The transport depends on the bridge type reported at call time, so the same action can
        // take different paths on different devices.
        when (VendorBridgeManager.getAvailableVendorBridgeType()) {
            VendorBridgeType.VIVO_SOCKET,
            VendorBridgeType.KOGSOCKET,
            VendorBridgeType.SOCKET -> {
                // Socket bridges get the request as a quoted JSON string under the key's name; the
                // reply arrives separately and is polled by the same key.
                VendorBridgeManager.updateGameInfo(dataKey.key, StringUtil.quoteJsonString(syncData))
                data = VendorDataObserver.pollFirst(dataKey, SYNC_TIMEOUT)
            }
            VendorBridgeType.VIVO_BINDER,
            VendorBridgeType.VIVO_KOG_BINDER -> {
                // On binder bridges, read-only actions are answered synchronously by
                // getSystemData. The two set actions go through updateGameInfo and wait for a
                // reply, like the socket path.
                if (action != AbilityAction.SET_SWITCH_STATE_OFF && action  != AbilityAction.SET_SWITCH_STATE_ON) {
                    data = VendorBridgeManager.getSystemData(dataKey, syncData)
                } else {
                    VendorBridgeManager.updateGameInfo(dataKey.key, StringUtil.quoteJsonString(syncData))
                    data = VendorDataObserver.pollFirst(dataKey, SYNC_TIMEOUT)
                }
            }
            else -> data = VendorBridgeManager.getSystemData(dataKey, syncData)
        }
        return data
    }

    /**
     * Builds the request body from AbilityKey constants. For example, SET_SWITCH_STATE_ON yields
     * an object with ACTION set to SET_SWITCH_STATE's key and SWITCH_STATE set to SWITCH_ON's key.
     */
    public fun getAbilityActionData(action: AbilityAction): String {
        val data = JSONObject()
        when (action) {
            AbilityAction.IS_SUPPORT -> data.put(
                AbilityKey.ACTION.key,
                AbilityKey.IS_SUPPORT.key
            )
            AbilityAction.GET_SWITCH_STATE -> data.put(
                AbilityKey.ACTION.key,
                AbilityKey.GET_SWITCH_STATE.key
            )
            AbilityAction.SET_SWITCH_STATE_ON -> {
                data.put(
                    AbilityKey.ACTION.key,
                    AbilityKey.SET_SWITCH_STATE.key
                )
                data.put(
                    AbilityKey.SWITCH_STATE.key,
                    AbilityKey.SWITCH_ON.key
                )
            }
            AbilityAction.SET_SWITCH_STATE_OFF -> {
                data.put(
                    AbilityKey.ACTION.key,
                    AbilityKey.SET_SWITCH_STATE.key
                )
                data.put(
                    AbilityKey.SWITCH_STATE.key,
                    AbilityKey.SWITCH_OFF.key
                )
            }
            else -> {// do nothing
            }
        }
        // Any action not matched above leaves the object empty, so the request sent is "{}".
        return data.toString()

    }

    /**
     * Only these two abilities have a vendor key; every caller returns VENDOR_KEY_UNKNOWN for
     * UNKNOWN before contacting the vendor.
     */
    public fun getAbilityKey(ability: VendorAbilityType): VendorKey {
        return when(ability) {
            VendorAbilityType.VendorSuperResolution -> {
                VendorKey.SuperResolution
            }
            VendorAbilityType.VendorFrameInterpolation -> {
                VendorKey.FrameInterpolation
            }
            else -> VendorKey.UNKNOWN

        }
    }

    /**
     * Returns an Int that is either SwitchState.ON.state, SwitchState.OFF.state or a
     * SuperFrameErrorCode code, so callers must tell the two kinds of value apart.
     */
    public fun getSwitchState(ability: VendorAbilityType): Int {
        val vendorKey = getAbilityKey(ability)
        if (vendorKey == VendorKey.UNKNOWN){
            return SuperFrameErrorCode.VENDOR_KEY_UNKNOWN.code
        }
        // Runs before the request is sent, so whatever clear() discards cannot be read back as
        // this request's reply.
        VendorDataObserver.clear()
        val response = getDataFromVendor(vendorKey, AbilityAction.GET_SWITCH_STATE)

        if (response == null || response.isEmpty()) {
            return SuperFrameErrorCode.VENDOR_RESPONSE_EMPTY.code
        }

        try {
            val responseObject = JSONObject(response)
            // A reply that parses but lacks SWITCH_STATE is reported as
            // VENDOR_RESPONSE_INVALID_ACTION rather than as bad data.
            if (responseObject.has(AbilityKey.SWITCH_STATE.key)) {
                val state = responseObject.getString(AbilityKey.SWITCH_STATE.key)
                // For example, a reply whose SWITCH_STATE equals SWITCH_ON's key publishes
                // enabled=true and returns ON. Any other text returns
                // VENDOR_SWITCH_STATE_DATA_INCORRECT and publishes nothing.
                return if (AbilityKey.SWITCH_ON.key == state) {
                    VendorDataObserver.publishAbilityEnabled(vendorKey, true)
                    SwitchState.ON.state
                } else if (AbilityKey.SWITCH_OFF.key == state) {
                    VendorDataObserver.publishAbilityEnabled(vendorKey, false)
                    SwitchState.OFF.state
                } else {
                    SuperFrameErrorCode.VENDOR_SWITCH_STATE_DATA_INCORRECT.code
                }
            } else {
                return SuperFrameErrorCode.VENDOR_RESPONSE_INVALID_ACTION.code
            }
        } catch (e: Exception) {
            // Any exception, including text that is not a JSON object, ends up here.
            return SuperFrameErrorCode.VENDOR_SWITCH_STATE_JSON_EXCEPTION.code
        }
    }

    /**
     * Returns SUPPORTED for "true" and SERVICE_UNAVAILABLE for "false", publishing the flag in
     * both cases. Other outcomes are error codes and publish nothing.
     */
    public fun isSupported(ability : VendorAbilityType): Int {
        val vendorKey = getAbilityKey(ability)
        if (vendorKey == VendorKey.UNKNOWN) {
            return SuperFrameErrorCode.VENDOR_KEY_UNKNOWN.code
        }
        VendorDataObserver.clear()
        val response =
            getDataFromVendor(vendorKey, AbilityAction.IS_SUPPORT)

        if (response == null || response.isEmpty()) {
            return SuperFrameErrorCode.VENDOR_RESPONSE_EMPTY.code
        }

        try {
            val responseObject = JSONObject(response)
            if (responseObject.has(AbilityKey.IS_SUPPORT.key)) {
                val supported = responseObject.getString(AbilityKey.IS_SUPPORT.key)
                // The match is exact string equality, so "TRUE" or "1" falls through to
                // VENDOR_SUPPORT_DATA_INCORRECT.
                return if ("true" == supported) {
                    VendorDataObserver.publishAbilityIsSupported(
                        vendorKey,
                        true
                    )
                    SuperFrameErrorCode.SUPPORTED.code
                } else if ("false" == supported) {
                    VendorDataObserver.publishAbilityIsSupported(
                        vendorKey,
                        false
                    )
                    SuperFrameErrorCode.SERVICE_UNAVAILABLE.code
                } else {
                    SuperFrameErrorCode.VENDOR_SUPPORT_DATA_INCORRECT.code
                }
            } else {
                return SuperFrameErrorCode.VENDOR_RESPONSE_INVALID_ACTION.code
            }
        } catch (e: Exception) {
            return SuperFrameErrorCode.VENDOR_SUPPORT_DATA_JSON_EXCEPTION.code
        }
    }

    /**
     * Unlike the query methods, this returns the SuperFrameErrorCode itself, not its numeric code.
     */
    public fun setSwitchOff(ability: VendorAbilityType) : SuperFrameErrorCode {

        val vendorKey = getAbilityKey(ability)
        if (vendorKey == VendorKey.UNKNOWN) {
            return SuperFrameErrorCode.VENDOR_KEY_UNKNOWN
        }
        VendorDataObserver.clear()
        val response  = getDataFromVendor(vendorKey, AbilityAction.SET_SWITCH_STATE_OFF)

        if (response == null || response.isEmpty()) {
            return SuperFrameErrorCode.VENDOR_RESPONSE_EMPTY
        }

        try {
            val responseObject = JSONObject(response)
            if (responseObject.has(AbilityKey.SWITCH_STATE.key)) {
                val state: String = responseObject.getString(AbilityKey.SWITCH_STATE.key)
                // The reply's SWITCH_STATE is taken as the state after the command; only the OFF
                // answer updates VendorDataObserver.
                return if (AbilityKey.SWITCH_OFF.key == state) {
                    VendorDataObserver.publishAbilityEnabled(vendorKey, false)
                    SuperFrameErrorCode.SUCCESS
                } else if (AbilityKey.SWITCH_ON.key == state) {

                    SuperFrameErrorCode.SUCCESS
                } else {
                    SuperFrameErrorCode.VENDOR_SWITCH_STATE_DATA_INCORRECT
                }
            } else {
                return SuperFrameErrorCode.VENDOR_RESPONSE_INVALID_ACTION
            }
        } catch (e: Exception) {
            return SuperFrameErrorCode.VENDOR_SWITCH_STATE_JSON_EXCEPTION
        }
    }

    /**
     * Mirrors setSwitchOff with the roles swapped: only an ON reply publishes enabled=true, while
     * either known state returns SUCCESS.
     */
    public fun setSwitchOn(ability: VendorAbilityType) : SuperFrameErrorCode {
        val vendorKey = getAbilityKey(ability)
        if (vendorKey == VendorKey.UNKNOWN) {
            return SuperFrameErrorCode.VENDOR_KEY_UNKNOWN
        }
        VendorDataObserver.clear()
        val response = getDataFromVendor(vendorKey, AbilityAction.SET_SWITCH_STATE_ON)
        if (response == null || response.isEmpty()) {
            return SuperFrameErrorCode.VENDOR_RESPONSE_EMPTY
        }
        try {
            val responseObject = JSONObject(response)
            if (responseObject.has(AbilityKey.SWITCH_STATE.key)) {
                val state: String = responseObject.getString(AbilityKey.SWITCH_STATE.key)
                return if (AbilityKey.SWITCH_ON.key == state) {
                    VendorDataObserver.publishAbilityEnabled(vendorKey, true)
                    SuperFrameErrorCode.SUCCESS
                } else if (AbilityKey.SWITCH_OFF.key == state) {

                    SuperFrameErrorCode.SUCCESS
                } else {
                    SuperFrameErrorCode.VENDOR_SWITCH_STATE_DATA_INCORRECT
                }
            } else {
                return SuperFrameErrorCode.VENDOR_RESPONSE_INVALID_ACTION
            }
        } catch (e: Exception) {
            return SuperFrameErrorCode.VENDOR_SWITCH_STATE_JSON_EXCEPTION;
        }
    }

}
