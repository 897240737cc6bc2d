package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.report.entity.EventReportConfig;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud config the SDK core fetched: {"switch":{...}, "config":{...}}. applyCloudConfig fills
 * the config and the switches, and caches the text in the SDK's cache dir, where the cache readers
 * (SharedConfig, SuperFrameHelper) and loadFromCache find it.
 */
public class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();

    public final Config config = new Config();

    /**
     * The raw JSON last applied.
     */
    public volatile String cloudConfigText;

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public static void applyCloudConfig(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject switches = root.optJSONObject("switch");
            JSONObject cfg = root.optJSONObject("config");
            if (switches == null) {
                switches = new JSONObject();
            }
            if (cfg == null) {
                cfg = new JSONObject();
            }
            INSTANCE.config.apply(switches, cfg);
            DataRecorder.setSwitches(switches);
            LogUtil.setDebugLogOpen(switches.optBoolean("debugLog", false));
            FoldScreenConfigStore.setConfig(switches);
            JSONObject eventReport = cfg.optJSONObject("eventReport");
            if (eventReport != null) {
                Reporter.setReportEventConfig(new EventReportConfig(eventReport));
            }
            INSTANCE.cloudConfigText = json;
            FileWriter writer = new FileWriter(new File(SdkUtil.getCacheDir(), LogTagConfig.cloudConfigFileName));
            writer.write(json);
            writer.close();
        } catch (Exception e) {
            LogUtil.error("apply cloud config failed: %s", e);
        }
    }

    /**
     * Applies the cached config when it is plain JSON. Other content would need the cache key,
     * which is not in the program: it decrypts to null and is ignored.
     */
    public static void loadFromCache() {
        String text = FileUtil.readFile(SdkUtil.getCacheDir() + File.separator + LogTagConfig.cloudConfigFileName);
        if (text != null && !StringUtil.isJSONValid(text)) {
            text = SdkUtil.AESdecrypt(text);
        }
        if (text != null) {
            applyCloudConfig(text);
        }
    }

    public static class Config {
        public CloudConfig cloudConfig = new CloudConfig(null, null);
        public VendorListConfig vendorListConfig = new VendorListConfig(null);
        public String netLatencyOptScene;
        public GameDataFilter gameDataFilter;
        public SceneTransformConfig sceneTransformConfig;
        public CloudCtrlConfig preDownload;
        public boolean screenRecordEnabled;
        public boolean turboRxEnable;
        public boolean funcOpen;
        public String baseUrl;
        public JSONObject raw;

        void apply(JSONObject switches, JSONObject cfg) {
            cloudConfig = new CloudConfig(cfg.optString("kogBinderName", null), cfg.optString("kogSocketName", null));
            vendorListConfig = new VendorListConfig(cfg.optJSONArray("vendorList"));
            netLatencyOptScene = cfg.optString("netLatencyOptScene", null);
            JSONObject filter = cfg.optJSONObject("gameDataFilter");
            gameDataFilter = filter != null ? new GameDataFilter(filter) : null;
            JSONObject transform = cfg.optJSONObject("sceneTransform");
            sceneTransformConfig = transform != null ? new SceneTransformConfig(transform) : null;
            JSONObject preDownloadJson = cfg.optJSONObject("preDownload");
            preDownload = preDownloadJson != null ? new CloudCtrlConfig(preDownloadJson) : null;
            screenRecordEnabled = switches.optBoolean("screenRecord", false);
            turboRxEnable = switches.optBoolean("turboRxEnable", false);
            funcOpen = switches.optBoolean("funcOpen", false);
            baseUrl = cfg.optString("baseUrl", null);
            raw = cfg;
        }
    }

    public static class VendorListConfig {
        private final ArrayList<String> vendorList;

        VendorListConfig(JSONArray list) {
            if (list == null) {
                vendorList = null;
                return;
            }
            vendorList = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                vendorList.add(list.optString(i));
            }
        }

        /**
         * Null when the cloud names no list.
         */
        public ArrayList<String> getVendorList() {
            return vendorList;
        }
    }

    /**
     * {"kogKey":["value", ...]}: the listed values of a key, or all with "*", are not sent to the
     * vendor.
     */
    public static class GameDataFilter {
        private final JSONObject filter;

        GameDataFilter(JSONObject filter) {
            this.filter = filter;
        }

        public boolean isForbidden(String key, String value) {
            JSONArray values = filter.optJSONArray(key);
            for (int i = 0; values != null && i < values.length(); i++) {
                String v = values.optString(i);
                if ("*".equals(v) || v.equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * {"scene":"vendor scene"}.
     */
    public static class SceneTransformConfig {
        private final Map<String, String> scenes = new HashMap<>();

        SceneTransformConfig(JSONObject json) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                scenes.put(key, json.optString(key));
            }
        }

        /**
         * Null when the scene is not mapped.
         */
        public String transform(String scene) {
            return scenes.get(scene);
        }
    }
}
