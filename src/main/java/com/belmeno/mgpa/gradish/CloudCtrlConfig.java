package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.download.BgDownloadCloudConfig;

import org.json.JSONObject;

/**
 * The "preDownload" section of the cloud config; keys are the field names, defaults those of
 * BgDownloadCloudConfig.createDefaultConfig().
 */
public class CloudCtrlConfig {
    public String whoCtrl;
    public boolean needWifi;
    /**
     * Whether progress is notified.
     */
    public boolean flag;
    /**
     * The notification title.
     */
    public String extra;
    public int minBattery;
    public int overdueHours;
    public long spaceLimitMb;
    /**
     * Whether hotfix download is on.
     */
    public boolean extra2;

    public CloudCtrlConfig(JSONObject json) {
        whoCtrl = json.optString("whoCtrl", BgDownloadCloudConfig.CONTROL_ROLE_GAME);
        needWifi = json.optBoolean("needWifi", true);
        flag = json.optBoolean("flag", true);
        extra = json.optString("extra", BgDownloadCloudConfig.DEFAULT_NOTIFY_TITLE);
        minBattery = json.optInt("minBattery", BgDownloadCloudConfig.DEFAULT_MIN_BATTERY);
        overdueHours = json.optInt("overdueHours", (int) (BgDownloadCloudConfig.DEFAULT_FILE_OVERDUE_TIME / 3600000L));
        spaceLimitMb = json.optLong("spaceLimitMb", BgDownloadCloudConfig.NO_SPACE_LIMITATION);
        extra2 = json.optBoolean("extra2", true);
    }
}
