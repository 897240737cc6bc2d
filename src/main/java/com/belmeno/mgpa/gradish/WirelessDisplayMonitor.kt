/*
 * Tracks whether the app's screen is being cast wirelessly and how many Wi-Fi networks are active.
 * init() takes the first readings and registers a MediaRouter callback for live-video routes, plus
 * a foreground listener. After that, the route callback sets or clears the cached wirelessDetected
 * flag, and isWirelessDisplaying() returns it, probing routes again only while it is false. The
 * Wi-Fi state is a small code, worked out differently on vivo devices, kept in dualWifiState and
 * refreshed on demand.
 */
package com.belmeno.mgpa.gradish

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import android.view.Display
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.DeviceUtil
import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SysProperty

/**
 * 监听MediaRouter，判断是否是无线投屏
 */
object WirelessDisplayMonitor {

    /**
     * Null until init() runs or when the router service is unavailable; hasPresentationRoute then
     * reports false.
     */
    private var router: MediaRouter? = null
    /**
     * Cached casting flag: set by init and route addition, cleared by route removal, and
     * overwritable through setWirelessDetected.
     */
    private var wirelessDetected = false
    private var timestamp = 0L
    /**
     * -1 means unknown or a failed read; the other codes are described at getDualWifiState.
     */
    private var dualWifiState = -1
    /**
     * This process's uid as text, filled by init(); while empty, the vivo uid check never fires.
     */
    private var myUid = ""

    private val routeCallback = object : MediaRouter.Callback() {
        override fun onRouteAdded(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteAdded: $routeInfo")
            // Any added live-video route is taken as casting, without checking the route's
            // display.
            wirelessDetected = true
        }

        override fun onRouteChanged(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteChanged: $routeInfo")
        }

        override fun onRouteGrouped(
            mediaRouter: MediaRouter,
            routeInfo: MediaRouter.RouteInfo,
            routeGroup: MediaRouter.RouteGroup,
            index: Int
        ) {
            LogUtil.debug("[MediaRouter] onRouteGrouped: $routeInfo")
        }

        override fun onRouteRemoved(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteRemoved: $routeInfo")
            // Removing any route clears the flag, so the next isWirelessDisplaying call probes the
            // routes again.
            wirelessDetected = false
        }

        override fun onRouteSelected(mediaRouter: MediaRouter, type: Int, routeInfo: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteSelected: $type")
        }

        override fun onRouteUngrouped(
            mediaRouter: MediaRouter,
            routeInfo: MediaRouter.RouteInfo,
            routeGroup: MediaRouter.RouteGroup
        ) {
            LogUtil.debug("[MediaRouter] onRouteUngrouped: $routeInfo")
        }

        override fun onRouteUnselected(mediaRouter: MediaRouter, type: Int, routeInfo: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteUnselected: $type")
        }

        override fun onRouteVolumeChanged(mediaRouter: MediaRouter, routeInfo: MediaRouter.RouteInfo) {
            LogUtil.debug("[MediaRouter] onRouteVolumeChanged: $routeInfo")
        }
    }

    /**
     * Looks for a non-default display flagged for presentation, returning false when there is no
     * context or display service.
     */
    private fun hasExternalDisplay(): Boolean {
        val context = AppUtil.getAppContext() ?: return false
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
            ?: return false
        val displays = displayManager.displays
        for (display in displays) {
            if (display.displayId != Display.DEFAULT_DISPLAY) {
                if (display.flags.and(Display.FLAG_PRESENTATION) != 0) {
                    LogUtil.debug("[MediaRouter] displayInfo: $display")
                    return true
                }
            }
        }

        return false
    }

    private fun hasPresentationRoute(): Boolean {
        val router = router ?: return false
        for (index in 0 until router.routeCount) {
            val routeInfo = router.getRouteAt(index)
            // A route counts only when it has a presentation display that carries
            // FLAG_PRESENTATION.
            if (routeInfo.presentationDisplay != null && routeInfo.presentationDisplay
                    .flags.and(Display.FLAG_PRESENTATION) != 0
            ) {
                LogUtil.debug("[MediaRouter] displayInfo: " + routeInfo.presentationDisplay)
                return true
            }
        }
        return false
    }

    /**
     * True only when both uids are known and differ, e.g. myUid "10123" with the property "10200";
     * an empty property or an unset myUid yields false.
     */
    private fun hasVivoP2pUidChanged(): Boolean {
        val uid = SysProperty.getProp("net.wifi.vivop2p.uid", "")
        if (myUid.isNotEmpty() && uid.isNotEmpty() && myUid != uid) {
            return true
        }
        return false
    }

    fun init() {
        val context = AppUtil.getAppContext()
        // Set before the detection below so the vivo uid comparison has a value to compare.
        myUid = Process.myUid().toString()
        wirelessDetected = isWirelessDetected()
        dualWifiState = getDualWifiState()
        router = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter?
        router?.run {
            addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback)
        }
        addForegroundListener(context)
        // These log lines probe again: isWirelessDisplaying may re-detect, and the second line
        // refreshes and stores the dual Wi-Fi state.
        LogUtil.warn(
            "[MediaRouter] init: " +
                    "count: ${router?.routeCount} , " +
                    "isWirelessDisplaying: ${this.isWirelessDisplaying()}, " +
                    "isWirelessDisplaying2: ${hasExternalDisplay()}"
        )
        LogUtil.warn(
            "[MediaRouter] init: " +
                    "getDualWifiState: ${refreshDualWifiState()} , " +
                    "getDualWifiEnabledStateNormal: ${getStaConcurrencyMode()}"
        )

    }

    fun refreshDualWifiState(): Int {
        dualWifiState = getDualWifiState()
        return dualWifiState
    }

    /**
     * 判断是否开启无线投屏
     */
    private fun isWirelessDetected(): Boolean {
        // On vivo, a change in the Wi-Fi P2P uid property also counts as casting; any exception
        // counts as not casting.
        return try {
            if (DeviceUtil.getProductManufacture().lowercase() == "vivo") {
                hasPresentationRoute() || hasVivoP2pUidChanged()
            } else {
                hasPresentationRoute()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 判断是否开启无线投屏
     */
    fun isWirelessDisplaying(): Boolean {
        // A positive result stays until a route removal or setWirelessDetected clears it; a
        // negative one is re-probed on every call.
        if (wirelessDetected) {
            return true
        }
        wirelessDetected = isWirelessDetected()
        return wirelessDetected
    }

    fun getRouter() = router

    fun setWirelessDetected(isDetected: Boolean) {
        wirelessDetected = isDetected
    }

    /**
     * VIVO：  0x0 0x1 0x2 0x3 0x4
     * 其它：   0  1   2
     */
    private fun getDualWifiState(): Int {
        // On other makers this returns the plain count of Wi-Fi networks. On vivo, no Wi-Fi
        // network gives 0; otherwise the vendor mode and the count pick the code: mode 0 with one
        // network gives 1, mode 1 with two gives 2 and with one gives 3, mode 2 or 3 gives 4, and
        // any other mode gives -1. Combinations not listed leave the stored value unchanged and
        // return it. Exceptions give -1.
        return try {
            val manufacturer = DeviceUtil.getProductManufacture().lowercase()
            val context = AppUtil.getAppContext()
            if (manufacturer == "vivo") {
                val wifiNumber = countWifiNetworks(1)
                LogUtil.debug("[MediaRouter] vivo wifiNumber: $wifiNumber")
                if (wifiNumber == 0) {
                    // Returning here skips writing dualWifiState; refreshDualWifiState stores the
                    // result instead.
                    return 0
                }
                when (readDualWifiEnabledState(context)) {
                    0 -> if (wifiNumber == 1) dualWifiState = 1
                    1 -> {
                        if (wifiNumber == 2) dualWifiState = 2
                        if (wifiNumber == 1) dualWifiState = 3
                    }
                    2, 3 -> dualWifiState = 4
                    else -> dualWifiState = -1
                }
                dualWifiState
            } else {
                val wifiNumber = countWifiNetworks(0)
                LogUtil.debug("[MediaRouter] normal wifiNumber: $wifiNumber")
                wifiNumber
            }

        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    fun setDualWifiState(state: Int) {
        dualWifiState = state
    }

    private fun getStaConcurrencyMode(): Int {
        // The multi-internet concurrency mode exists only from API 33, so older versions report 0.
        if (Build.VERSION.SDK_INT < 33) {
            return 0
        }
        val context = AppUtil.getAppContext().applicationContext
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.staConcurrencyForMultiInternetMode
    }

    /**
     * 通过反射读取双Wi-Fi开启状态，读取失败时返回0
     */
    private fun readDualWifiEnabledState(context: Context): Int {
        // Calls the vendor method getDualWifiEnabledState by reflection; when it is absent or
        // fails, 0 is returned, which getDualWifiState treats as mode 0.
        try {
            val wifiManager = context.applicationContext.getSystemService(
                Context.WIFI_SERVICE
            ) as WifiManager
            val method = wifiManager.javaClass.getMethod("getDualWifiEnabledState")
            return method.invoke(wifiManager) as Int
        } catch (ignore: Exception) {
        }
        return 0
    }

    /**
     * Counts networks that report Wi-Fi transport. With type 1, a network also counts when it
     * reports the vendor TRANSPORT_EXTWIFI transport, which is looked up by reflection only for
     * networks without standard Wi-Fi. If that lookup throws, the exception leaves this method.
     * Any other type counts standard Wi-Fi only.
     */
    fun countWifiNetworks(type: Int): Int {
        val context = AppUtil.getAppContext() ?: return 0
        val cm = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        var count = 0
        cm.allNetworks.forEach { network ->
            val capabilities = cm.getNetworkCapabilities(network)
            if (type == 1) {
                if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || (capabilities.javaClass.getMethod(
                        "hasTransport",
                        Int::class.javaPrimitiveType
                    ).invoke(
                        capabilities,
                        capabilities.javaClass.getDeclaredField("TRANSPORT_EXTWIFI").getInt(null)
                    ) as Boolean))
                ) {
                    count++
                }
            } else {
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    count++
                }
            }
        }
        return count
    }

    fun setTimestamp(newTimestamp: Long) {
        timestamp = newTimestamp
    }

    fun addForegroundListener(context: Context) {
        // Each call registers a newly created ForegroundListener.
        ForegroundCallbacks.get(context).addListener(ForegroundListener())
    }

    var isMonitoring = true

}
