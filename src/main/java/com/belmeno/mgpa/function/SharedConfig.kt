/*
 * Answers whether the fold-screen feature is enabled and hands out its config. When ConfigHolder
 * holds no cloud text, it falls back to the cloud file in the SDK cache directory, which may be
 * plain JSON or AES-encrypted. It then copies that file's switch into DataRecorder and
 * FoldScreenConfigStore.
 */
package com.belmeno.mgpa.function

import com.belmeno.mgpa.gradish.ConfigHolder
import com.belmeno.mgpa.gradish.FoldScreenConfigStore
import com.belmeno.mgpa.gradish.LogTagConfig
import com.belmeno.mgpa.toolkit.model.DataRecorder
import com.belmeno.mgpa.toolkit.util.FileUtil
import com.belmeno.mgpa.toolkit.util.LogUtil
import com.belmeno.mgpa.toolkit.util.SdkUtil
import com.belmeno.mgpa.toolkit.util.StringUtil
import java.io.File
import org.json.JSONObject

object SharedConfig {

    fun getFoldScreenConfig() = FoldScreenConfigStore.getConfig()

    /**
     * 是否打开折叠屏功能
     */
    fun isFoldScreenOpen(): Boolean {
        // The local file is read only when ConfigHolder has no cloud text; otherwise the flag is
        // returned as it currently stands.
        if (ConfigHolder.getInstance().cloudConfigText.isNullOrEmpty()) {
            loadLocalCloudConfig()
        }
        return DataRecorder.FeatureStatus.foldScreen
    }

    /**
     * 加载本地的云控配置
     */
    fun loadLocalCloudConfig() {
        try {
            val cacheDir = SdkUtil.getCacheDir()
            val cloudFilePath = cacheDir + File.separator + LogTagConfig.cloudConfigFileName
            if (FileUtil.checkFileExsits(cloudFilePath)) {
                var content = FileUtil.readFile(cloudFilePath)
                if (content.isNullOrEmpty()) {
                    return
                }
                // Content that does not parse as JSON is treated as encrypted and decrypted first;
                // a failure here or in parsing is caught below.
                if (!StringUtil.isJSONValid(content)) {
                    content = SdkUtil.AESdecrypt(content)
                }
                val cloudJson = JSONObject(content)
                val swithJson = cloudJson.optJSONObject("switch")
                val foldScreenConfigJson = cloudJson.optJSONObject("switch")
                // A missing switch object or key gives false.
                DataRecorder.FeatureStatus.foldScreen =
                    swithJson?.optBoolean("foldScreenSupport", false) ?: false
                FoldScreenConfigStore.setConfig(foldScreenConfigJson)
                LogUtil.print("loadLocalCloudConfig: foldscreen: ${DataRecorder.FeatureStatus.foldScreen}")
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
