/*
 * Shared string keys, placeholder values and numeric codes for the APM package;
 * EngineMetaInfoHandler uses the GPU keys and the "NA" placeholder as preference keys and as the
 * "unknown" value.
 */
package com.tencent.gcloud.gpm.apm;

public class Constant {

    public static final String APM_CFG_GPU_VERSION = "gpuversion";
    public static final String APM_CFG_GPU_VENDOR = "gpuvendor";
    public static final String APM_CFG_GPU_RENDERER = "gpurender";
    /**
     * Marks an unknown GPU field; GpuInfo.isValid rejects any field equal to this string, and the
     * preference reads fall back to it when a key is absent.
     */
    public static final String APM_CFG_GPU_NA = "NA";
    public static final int intError = -1;
    public static final String strError = "N/A";

    /**
     * Distinct activity state codes; DESTROYED is 5 and STOPPED is 6, so numeric order does not
     * follow lifecycle order and must not be compared as a range.
     */
    public static final int ACTIVITY_CREATED = 1;
    public static final int ACTIVITY_START = 2;
    public static final int ACTIVITY_RESUMED = 3;
    public static final int ACTIVITY_PAUSED = 4;
    public static final int ACTIVITY_DESTROYED = 5;
    public static final int ACTIVITY_STOPPED = 6;

    public static final int MAX_NESTED_TAG  = 8;

    public static final String QUALITY_CONTROL_PREFIX = "QCC_";

    public static final String APM_QCC_WORKING                      = "apm_qcc";
    public static final String APM_QCC_FILENAME_PRE_DOWNLOAD        = "apm_qcc_preonce";
    public static final String APM_QCC_FILENAME_PRE_DOWNLOAD_CACHE  = "apm_qcc_preonce_cache";
    public static final String APM_QCC_FINAL_FALLBACK               = "apm_qcc_finally";
    public static final String APM_QCC_GRAY_KEY                     = "qcc_gray";

    public static final String APM_GPU_FILE         = "/data/local/tmp/__apm_gpu";
    public static final String APM_T_MODE           = "__apmtmode";

    /**
     * Unlike most fields here these two are not final, so code can reassign them at runtime.
     */
    public static String QCC_CACHE_FILE_SP          = "apm_qcc_cache_sp";
    public static String QCC_CACHE_VERSION_KEY      = "apm_qcc_cache_version";

    public static final String APM_USERNAME_DEFAULT_VALUE  = "APM_HN";
    public static final String APM_USER_NAME_KEY    = "apm_user_name";

    public static final String QCC_PRE_PUB          = "QCC_PRE_PUB";
    /**
     * Single-bit values (0x01, 0x02), so the two battery info types can be tested or combined as
     * flags.
     */
    public static final int BATTREY_INFO_TYPE_NOTIFICATION = 0x01;
    public static final int BATTREY_INFO_TYPE_MANUAL       = 0x02;

    /**
     * Base64 text rather than readable strings; there is one plain entry and one PREPUB entry for
     * each of the DOM and OVERSEA names.
     */
    public static final String QCC_CDN_URL_DOM_BASE64 = "aHR0cHM6Ly9jZG4ud2V0ZXN0LnFxLmNvbS9jdWJlL2NvbS9hcG1jYy8=";
    public static final String QCC_CDN_URL_OVERSEA_BASE64 = "aHR0cHM6Ly9jZG4ud2V0ZXN0Lm5ldC9jdWJlL2NvbS9hcG1jYy8=";
    public static final String QCC_PREPUB_CDN_URL_DOM_BASE64 = "aHR0cHM6Ly9jZG4ud2V0ZXN0LnFxLmNvbS9jdWJlL2NvbS9hcG1jYy9QUkVfUFVCXw==";
    public static final String QCC_PREPUB_CDN_URL_OVERSEA_BASE64 = "aHR0cHM6Ly9jZG4ud2V0ZXN0Lm5ldC9jdWJlL2NvbS9hcG1jYy9QUkVfUFVCXw==";
}
