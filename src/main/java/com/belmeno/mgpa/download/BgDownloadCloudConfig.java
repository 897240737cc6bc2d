/*
 * Holds an immutable set of background-download settings: who controls downloading, network,
 * notification, battery, file expiry, feature switches, a space limit and a hotfix flag. Values
 * are fixed at construction; createDefaultConfig supplies the defaults and copy builds a
 * field-by-field duplicate. No input is checked, so nulls and out-of-range numbers pass through
 * unchanged.
 */
package com.belmeno.mgpa.download;

public class BgDownloadCloudConfig {
    /**
     * Sentinel for spaceLimitation meaning no limit; createDefaultConfig uses it.
     */
    public static final long NO_SPACE_LIMITATION = -1;

    public static final int DEFAULT_MIN_BATTERY = 30;

    /**
     * The values for whoCtrl named here; the constructor itself accepts any string.
     */
    public static final String CONTROL_ROLE_TGPA = "tgpa";
    public static final String CONTROL_ROLE_GAME = "game";
    public static final String CONTROL_ROLE_NONE = "none";

    public static final String DEFAULT_NOTIFY_TITLE = "in background downloading...";

    /**
     * Fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000; the L suffix makes
     * the last multiplication run in long arithmetic.
     */
    public static final long DEFAULT_FILE_OVERDUE_TIME = 14 * 24 * 60 * 60 * 1000L;
    private final boolean needWifi;
    private final boolean notifyProgress;
    private final String notifyTitle;
    private final int minBattery;
    private final long fileOverdueTime;
    private final boolean isCallbackFucOpen;
    private final boolean isBgPreDownloadFuncOpen;
    private final long spaceLimitation;  // -1 means no limitation
    private final boolean hotfix;

    private final String whoCtrl;

    /**
     * Defaults give control to the game role, require Wi-Fi, show progress with the default title,
     * set a battery minimum of 30 and a 14-day expiry, leave the callback and background
     * pre-download switches off, impose no space limit and enable hotfix.
     */
    public static BgDownloadCloudConfig createDefaultConfig() {
        return new BgDownloadCloudConfig(
                BgDownloadCloudConfig.CONTROL_ROLE_GAME,
                true,
                true,
                BgDownloadCloudConfig.DEFAULT_NOTIFY_TITLE,
                BgDownloadCloudConfig.DEFAULT_MIN_BATTERY,
                BgDownloadCloudConfig.DEFAULT_FILE_OVERDUE_TIME,
                false,
                false,
                BgDownloadCloudConfig.NO_SPACE_LIMITATION,
                true
        );
    }

    /**
     * Arguments are stored as given, in the order whoCtrl through hotfix; swapping two adjacent
     * booleans still compiles, so callers must keep this order.
     */
    public BgDownloadCloudConfig(String whoCtrl,
                                 boolean needWifi,
                                 boolean notifyProgress,
                                 String notifyTitle,
                                 int minBattery,
                                 long fileOverdueTime,
                                 boolean isCallbackFucOpen,
                                 boolean isBgPreDownloadFuncOpen,
                                 long spaceLimitation,
                                 boolean hotfix) {
        this.whoCtrl = whoCtrl;
        this.needWifi = needWifi;
        this.notifyProgress = notifyProgress;
        this.notifyTitle = notifyTitle;
        this.minBattery = minBattery;
        this.fileOverdueTime = fileOverdueTime;
        this.isCallbackFucOpen = isCallbackFucOpen;
        this.isBgPreDownloadFuncOpen = isBgPreDownloadFuncOpen;
        this.spaceLimitation = spaceLimitation;
        this.hotfix = hotfix;
    }

    public String getWhoCtrl() {
        return whoCtrl;
    }

    public boolean isNeedWifi() {
        return needWifi;
    }

    public boolean isNotifyProgress() {
        return notifyProgress;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public int getMinBattery() {
        return minBattery;
    }

    public long getFileOverdueTime() {
        return fileOverdueTime;
    }

    public boolean isCallbackFucOpen() {
        return isCallbackFucOpen;
    }

    public boolean isBgPreDownloadFuncOpen() {
        return isBgPreDownloadFuncOpen;
    }

    public long getSpaceLimitation() {
        return spaceLimitation;
    }

    /**
     * Includes hotfix, which has no getter, so outside this class this string is the only view of
     * that field.
     */
    @Override
    public String toString() {
        return "BgDownloadCloudConfig{" +
                "whoCtrl='" + whoCtrl + '\'' +
                ", needWifi=" + needWifi +
                ", notifyProgress=" + notifyProgress +
                ", notifyTitle='" + notifyTitle + '\'' +
                ", minBattery=" + minBattery +
                ", fileOverdueTime=" + fileOverdueTime +
                ", isCallbackFucOpen=" + isCallbackFucOpen +
                ", isBgPreDownloadFuncOpen=" + isBgPreDownloadFuncOpen +
                ", spaceLimitation=" + spaceLimitation +
                ", hotfix=" + hotfix +
                '}';
    }

    /**
     * hotfix is read from the field directly because it has no getter; the notify title string is
     * shared with the source object rather than duplicated.
     */
    public static BgDownloadCloudConfig copy(BgDownloadCloudConfig cacheBgCloudConfig) {
        return new BgDownloadCloudConfig(
                cacheBgCloudConfig.getWhoCtrl(),
                cacheBgCloudConfig.isNeedWifi(),
                cacheBgCloudConfig.isNotifyProgress(),
                cacheBgCloudConfig.getNotifyTitle(),
                cacheBgCloudConfig.getMinBattery(),
                cacheBgCloudConfig.getFileOverdueTime(),
                cacheBgCloudConfig.isCallbackFucOpen(),
                cacheBgCloudConfig.isBgPreDownloadFuncOpen(),
                cacheBgCloudConfig.getSpaceLimitation(),
                cacheBgCloudConfig.hotfix
        );
    }
}
