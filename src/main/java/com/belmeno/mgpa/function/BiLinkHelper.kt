/*
 * Static entry points, marked @JvmStatic for Java callers, that forward to ConfigHolder's flags,
 * the wireless display monitor and the SDK config loader.
 */
package com.belmeno.mgpa.function

import com.belmeno.mgpa.gradish.ConfigHolder
import com.belmeno.mgpa.gradish.SdkConfigLoader
import com.belmeno.mgpa.gradish.WirelessDisplayMonitor
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object BiLinkHelper {

    @JvmStatic
    fun isTurboRxEnable(): Boolean {
        return ConfigHolder.getInstance().config.turboRxEnable
    }

    @JvmStatic
    fun isWirelessDisplaying() = WirelessDisplayMonitor.isWirelessDisplaying()

    @JvmStatic
    fun getConfig(): JSONObject = SdkConfigLoader.getConfig()

    /**
     * Re-reads the dual Wi-Fi state and stores it in the monitor before returning it.
     */
    @JvmStatic
    fun getDualWifiState() = WirelessDisplayMonitor.refreshDualWifiState()

    @JvmStatic
    fun isFuncOpen(): Boolean {
        return ConfigHolder.getInstance().config.funcOpen;
    }
}
