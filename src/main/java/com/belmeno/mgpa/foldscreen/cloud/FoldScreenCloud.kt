/*
 * Holds two cloud-controlled fold-screen flags, the feature switch and whether the device is
 * listed, both false until refresh() succeeds. refresh() reads them from SharedConfig by
 * reflection, and the getters return the cached values.
 */
package com.belmeno.mgpa.foldscreen.cloud

import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.Reflect
import org.json.JSONObject

/**
 * 通过云控获取到的数据
 */
object FoldScreenCloud {

    //折叠屏功能云控总开关
    private var foldScreenFeatureOpen = false
    //是否是云控的折叠屏设备
    private var foldScreenDeviceInCloud = false

    /**
     * 刷新云控属性
     */
    fun refresh() {
        try {
            val configClass = Reflect.onClass("com.belmeno.mgpa.function.SharedConfig")
            val shareConfigIns = configClass.field("INSTANCE")
            // This call comes first because isFoldScreenOpen may load the local cloud file, which
            // fills the store that getFoldScreenConfig reads next.
            foldScreenFeatureOpen = shareConfigIns.call("isFoldScreenOpen").get() as Boolean
            val foldScreenConfig =
                shareConfigIns.call("getFoldScreenConfig").get<JSONObject>()
            foldScreenDeviceInCloud =
                foldScreenConfig?.optBoolean("isFoldScreenDevice", false) ?: false
            LogUtil.print("CloudData: $this")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getFoldScreenDeviceInCloud() = foldScreenDeviceInCloud

    fun getFoldScreenFeatureOpen() = foldScreenFeatureOpen

    override fun toString(): String {
        return "isFoldScreenFeatureOpen=$foldScreenFeatureOpen, " +
                "isFoldScreenDeviceInCloud=$foldScreenDeviceInCloud"
    }

}
