/*
 * Receives vendor callback strings, parses each into support or switch-state updates, and queues
 * the raw string per feature for consumers to poll. offer() calls parseVendorData, which calls the
 * VendorKey overloads of publishAbilityIsSupported and publishAbilityEnabled. Those overloads map
 * the key to a VendorAbilityType, and the type overloads update the cached flags and notify every
 * listener added through subscribeSystemInfo. Frame interpolation and super resolution each have
 * their own deque and flags; other keys are parsed but are never queued, cached or published.
 */
package com.belmeno.mgpa.superframe

import com.belmeno.mgpa.superframe.vendor.AbilityKey
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.vendor.VendorKey
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * VendorDataObserver 用于接收来自兼容当前库的手机厂商回调的数据，并处理 数据 / 多线程同步 / 状态 等。
 */
object VendorDataObserver {
    /**
     * Created with no capacity argument, so the deque is bounded only by Integer.MAX_VALUE and
     * offer effectively always succeeds.
     */
    private var sNotifyDequeFRC =
        LinkedBlockingDeque<String>()
    private var sNotifyDequeSR =
        LinkedBlockingDeque<String>()
    /**
     * Cached results of the last published events; they start false and change only through the
     * type overloads of publishAbilityIsSupported and publishAbilityEnabled.
     */
    private var sIsFRCSupported = false
    private var sIsSRSupported = false
    private var sIsFRCEnabled = false
    private var sIsSREnabled = false

    /**
     * Listeners are kept and notified in subscription order; a listener added twice is called
     * twice.
     */
    private var sAbilityListenerList: MutableList<VendorAbilityListener> = ArrayList()

    /**
     * 解析厂商回调的 JSON 数据
     */
    private fun parseVendorData(
        dataKey: VendorKey,
        responseStr: String?
    ): SuperFrameErrorCode {
        // Null or empty input returns before any parsing, so no listener is notified.
        if (responseStr.isNullOrEmpty()) return SuperFrameErrorCode.VENDOR_RESPONSE_EMPTY
        try {
            LogUtil.debug("[SuperFrame] vendor callback data key: ${dataKey.key} , response: $responseStr")
            var responseObject = JSONObject(responseStr)
            // If the top level holds an object under dataKey.keyStr, the fields are read from that
            // nested object; otherwise they are read from the top level itself.
            if (responseObject.has(dataKey.keyStr)) {
                responseObject = responseObject.getJSONObject(dataKey.keyStr)
            }
            // IS_SUPPORT is checked before SWITCH_STATE, so an object with both fields only
            // publishes support. Values are compared with "true" and "false" exactly, so "TRUE"
            // takes the else branch.
            return when {
                responseObject.has(AbilityKey.IS_SUPPORT.key) -> { // 是否支持
                    val isSupportStr = responseObject.getString(AbilityKey.IS_SUPPORT.key)
                    when {
                        "true" == isSupportStr -> {
                            // 支持功能
                            publishAbilityIsSupported(
                                dataKey,
                                true
                            )
                            SuperFrameErrorCode.SUPPORTED
                        }
                        "false" == isSupportStr -> {
                            // 不支持功能
                            publishAbilityIsSupported(
                                dataKey,
                                false
                            )
                            SuperFrameErrorCode.SERVICE_UNAVAILABLE
                        }
                        else -> {
                            // 解析是否支持字段失败
                            publishAbilityIsSupported(
                                dataKey,
                                false
                            )
                            // An unreadable support value is still published as unsupported, but
                            // it returns VENDOR_SUPPORT_DATA_INCORRECT rather than
                            // SERVICE_UNAVAILABLE.
                            SuperFrameErrorCode.VENDOR_SUPPORT_DATA_INCORRECT
                        }
                    }
                }
                responseObject.has(AbilityKey.SWITCH_STATE.key) -> { // 功能启用
                    val enableStr = responseObject.getString(AbilityKey.SWITCH_STATE.key)
                    when {
                        "true" == enableStr -> {
                            publishAbilityEnabled(
                                dataKey,
                                true
                            )
                            SuperFrameErrorCode.SUCCESS
                        }
                        "false" == enableStr -> {
                            // 功能不启用
                            publishAbilityEnabled(
                                dataKey,
                                false
                            )
                            SuperFrameErrorCode.SUCCESS
                        }
                        else -> { // 解析开关状态字段失败
                            // An unreadable switch value is published as disabled.
                            publishAbilityEnabled(
                                dataKey,
                                false
                            )
                            SuperFrameErrorCode.VENDOR_SWITCH_STATE_DATA_INCORRECT
                        }
                    }
                }
                else -> {
                    SuperFrameErrorCode.VENDOR_RESPONSE_INVALID_ACTION
                }
            }
        } catch (ex: Exception) {
        }
        // Every path inside the try returns, so this line is reached only when something there
        // throws, for example malformed JSON, a non-object under keyStr, or an exception from a
        // listener.
        return SuperFrameErrorCode.VENDOR_SUPPORT_DATA_JSON_EXCEPTION
    }

    fun offer(dataKey: VendorKey, value: String) {
        // The parse result is only logged; the raw value is queued whatever the outcome, even when
        // it was not valid JSON.
        val ret = parseVendorData(
            dataKey, value
        )
        LogUtil.debug("[SuperFrame] vendor data key: ${dataKey.key} , value: $value, parse ret: $ret")
        when (dataKey) {
            VendorKey.FrameInterpolation -> {
                sNotifyDequeFRC.offer(value)
            }
            VendorKey.SuperResolution -> {
                sNotifyDequeSR.offer(value)
            }
            else -> {
            }
        }
    }

    /**
     * Waits up to timeout milliseconds for the oldest queued string of the key and removes it. It
     * returns null on timeout or for keys that have no deque, and the blocking wait can throw
     * InterruptedException.
     */
    fun pollFirst(
        dataKey: VendorKey,
        timeout: Long
    ): String? {
        return when (dataKey) {
            VendorKey.FrameInterpolation -> {
                sNotifyDequeFRC.pollFirst(timeout, TimeUnit.MILLISECONDS)
            }
            VendorKey.SuperResolution -> {
                sNotifyDequeSR.pollFirst(timeout, TimeUnit.MILLISECONDS)
            }
            else -> {
                null
            }
        }
    }


    fun publishAbilityIsSupported(
        abilityType: VendorAbilityType,
        isSupported: Boolean,
        reason: String
    ) {
        LogUtil.debug("[SuperFrame]: publish ability type: $abilityType , supported: $isSupported")
        val supportState = (if (isSupported) {
            SupportState.SUPPORTED
        } else {
            SupportState.UNSUPPORTED
        }).state

        when (abilityType) {
            VendorAbilityType.VendorFrameInterpolation -> {
                // The cached flag is set before listeners run, so a listener that calls
                // isSupported already sees the new value.
                sIsFRCSupported = isSupported
                sAbilityListenerList.forEach {
                    it.isSupported(abilityType, supportState, reason)
                }
            }
            VendorAbilityType.VendorSuperResolution -> {
                sIsSRSupported = isSupported
                sAbilityListenerList.forEach {
                    it.isSupported(abilityType, supportState, reason)
                }
            }
            else -> {
                // ignore
            }
        }
    }

    fun publishAbilityEnabled(
        abilityType: VendorAbilityType,
        state: SwitchState,
        reason: String
    ) {
        // Only SwitchState.ON counts as enabled; anything else caches false.
        val isEnabled = state == SwitchState.ON
        when (abilityType) {
            VendorAbilityType.VendorFrameInterpolation -> {
                sIsFRCEnabled = isEnabled
                sAbilityListenerList.forEach {
                    it.switchStateChange(
                        VendorAbilityType.VendorFrameInterpolation,
                        state.state,
                        reason
                    )
                }
            }
            VendorAbilityType.VendorSuperResolution -> {
                sIsSREnabled = isEnabled
                sAbilityListenerList.forEach {
                    it.switchStateChange(
                        VendorAbilityType.VendorSuperResolution,
                        state.state,
                        reason
                    )
                }
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Drops pending queued strings only; cached flags and subscribed listeners stay.
     */
    fun clear() {
        sNotifyDequeFRC.clear()
        sNotifyDequeSR.clear()
    }

    fun subscribeSystemInfo(listener: VendorAbilityListener?) {
        // Null is ignored silently, and nothing in this object removes a listener once it has been
        // added.
        if (listener == null) return
        sAbilityListenerList.add(listener)
    }

    fun isSupported(abilityType: VendorAbilityType): Boolean {
        // Returns the cached flag, which stays false until a support event for that type has been
        // published; other types are always false.
        return when (abilityType) {
            VendorAbilityType.VendorFrameInterpolation -> {
                sIsFRCSupported
            }
            VendorAbilityType.VendorSuperResolution -> {
                sIsSRSupported
            }
            else -> {
                false
            }
        }
    }

    fun publishAbilityEnabled(vendorKey: VendorKey, enabled: Boolean) {
        // Maps the Boolean to SwitchState and the key to its ability type, and passes no reason
        // text; keys other than the two features are only logged.
        val state = if (enabled) {
            SwitchState.ON
        } else {
            SwitchState.OFF
        }
        LogUtil.debug("[SuperFrame]: publish ability key: ${vendorKey.key} , enabled: $enabled")
        when (vendorKey) {
            VendorKey.FrameInterpolation -> {
                publishAbilityEnabled(
                    VendorAbilityType.VendorFrameInterpolation,
                    state,
                    ""
                )
            }
            VendorKey.SuperResolution -> {
                publishAbilityEnabled(
                    VendorAbilityType.VendorSuperResolution,
                    state,
                    ""
                )
            }
            else -> {
                // ignore
            }
        }
    }

    fun publishAbilityIsSupported(vendorKey: VendorKey, isSupported: Boolean) {
        // Uses the same key-to-type mapping as above, without logging; unmatched keys are dropped.
        when (vendorKey) {
            VendorKey.FrameInterpolation -> {
                publishAbilityIsSupported(
                    VendorAbilityType.VendorFrameInterpolation,
                    isSupported,
                    ""
                )
            }
            VendorKey.SuperResolution -> {
                publishAbilityIsSupported(
                    VendorAbilityType.VendorSuperResolution,
                    isSupported,
                    ""
                )
            }
            else -> {
                // ignore
            }
        }
    }
}
