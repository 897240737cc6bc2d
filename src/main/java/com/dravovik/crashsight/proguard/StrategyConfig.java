/*
 * Holds every cloud-delivered strategy switch for the crash reporter as process-wide static
 * ConfigItem fields, each starting at a built-in default. applyStrategy is the single entry point:
 * it takes a key-to-string map and rewrites every item from it through four type-specific helpers.
 * It then stores the raw map as JSON text on CrashInfoManager and pushes a few values into other
 * components, such as the upload limiter, debug mode, local records, logcat and log buffers, and
 * the native log switch. All state is static, so the instance returned by getInstance only gives
 * callers a handle to applyStrategy.
 */
package com.dravovik.crashsight.proguard;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.CrashSightLog;
import com.dravovik.crashsight.crashreport.common.info.CrashInfoManager;
import com.dravovik.crashsight.crashreport.crash.CrashSettings;

import java.util.Map;

import org.json.JSONObject;

public final class StrategyConfig {

    /**
     * Created eagerly when the class loads, and never replaced in the shown code, so every
     * getInstance call returns this same object.
     */
    private static StrategyConfig instance = new StrategyConfig();
    /**
     * Each item keeps its default until applyStrategy runs; readers elsewhere get the current
     * value through getValue, with no locking or volatile access.
     */
    public static final ConfigItem<Boolean> crashSightDisable = new ConfigItem<>("KEY_CRASHSIGHT_DISABLE", false);
    public static final ConfigItem<Boolean> b29Enabled = new ConfigItem<>("B29", false);
    public static final ConfigItem<Boolean> sigKillEnable = new ConfigItem<>("AOS_KEY_SIGKILL_ENABLE", false);
    public static final ConfigItem<Boolean> b30Enabled = new ConfigItem<>("B30", true);
    public static final ConfigItem<Boolean> b31Enabled = new ConfigItem<>("B31", false);
    public static final ConfigItem<Boolean> b32Enabled = new ConfigItem<>("B32", false);
    public static final ConfigItem<Boolean> smallestDumpEnable = new ConfigItem<>("AOS_KEY_SMALLEST_DUMP_ENABLE", false);
    public static final ConfigItem<Boolean> abortMsgEnable = new ConfigItem<>("AOS_KEY_ABORT_MSG_ENABLE", false);
    public static final ConfigItem<Boolean> lrTraceEnable = new ConfigItem<>("AOS_KEY_LRTRACE_ENABLE", false);
    public static final ConfigItem<Boolean> moduleNameOmit = new ConfigItem<>("AOS_KEY_MODULE_NAME_OMIT", false);
    public static final ConfigItem<Integer> routineIntervalSec = new ConfigItem<>("AOS_KEY_ROUTINE_INTERVAL_IN_SEC", 2);
    public static final ConfigItem<Integer> trimMemoryLevelIntervalSec = new ConfigItem<>("AOS_KEY_TRIM_MEMORY_LEVEL_INTERVAL_IN_SEC", 2);
    public static final ConfigItem<Boolean> handleAnrSigQuitEnable = new ConfigItem<>("AOS_KEY_HANDLE_ANR_SIG_QUIT_ENABLE", true);
    public static final ConfigItem<Integer> dumpMemoryInfoMaxCount = new ConfigItem<>("AOS_KEY_DUMP_MEMORY_INFO_MAX_COUNT", 30);
    public static final ConfigItem<Integer> anrDumpNative = new ConfigItem<>("AOS_KEY_ANR_DUMP_NATIVE", 0);
    public static final ConfigItem<Boolean> enableAsyncReportException = new ConfigItem<>("AOS_KEY_ENABLE_ASYNC_REPORT_EXCEPTION", true);
    public static final ConfigItem<Integer> callbackType = new ConfigItem<>("AOS_KEY_CALLBACK_TYPE", 63);
    public static final ConfigItem<Boolean> generateCrashMinidump = new ConfigItem<>("AOS_KEY_GENERATE_CRASH_MINIDUMP", false);
    public static final ConfigItem<Integer> maxMinidumpFileSize = new ConfigItem<>("AOS_KEY_MAX_MINIDUMP_FILE_SIZE", 3145728);
    public static final ConfigItem<Boolean> enableCrashUploadAttachment = new ConfigItem<>("AOS_KEY_ENABLE_CRASH_UPLOAD_ATTACHMENT", true);
    public static final ConfigItem<Integer> crashUploadAttachmentRetryFileNum = new ConfigItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_RETRY_FILE_NUM", 1);
    public static final ConfigItem<Integer> crashUploadAttachmentTimeout = new ConfigItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_TIMEOUT", 15000);
    public static final ConfigItem<Integer> crashUploadAttachmentNetworkType = new ConfigItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_NETWORK_TYPE", 0);
    public static final ConfigItem<Integer> crashUploadAttachmentSize = new ConfigItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_SIZE", 20);
    public static final ConfigItem<Integer> crashUploadAttachmentOriginSize = new ConfigItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_ORIGINE_SIZE", 20);
    public static final ConfigItem<Integer> crashUploadAttachmentBlockSize = new ConfigItem<>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_BLOCK_SIZE", 1);
    public static final ConfigItem<Boolean> crashUploadTruncateAttachment = new ConfigItem<>("AOS_KEY_CRASH_UPLOAD_IS_TRUNCATE_ATTACHMENT", false);
    public static final ConfigItem<String> singleCrashUploadAppId = new ConfigItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_ID", null);
    public static final ConfigItem<String> singleCrashUploadAppVersion = new ConfigItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_VERSION", null);
    public static final ConfigItem<String> singleCrashUploadExpUid = new ConfigItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_EXP_UID", null);
    public static final ConfigItem<String> singleCrashUploadPath = new ConfigItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_PATH", null);
    public static final ConfigItem<Boolean> singleCrashUploadForce = new ConfigItem<>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_FORCE", false);
    public static final ConfigItem<Boolean> enableLogStatics = new ConfigItem<>("AOS_KEY_ENABLE_LOG_STATICS", true);
    public static final ConfigItem<Integer> logStaticsInterval = new ConfigItem<>("AOS_KEY_LOG_STATICS_INTERVAL", 0);
    public static final ConfigItem<Boolean> userErrorReportEnable = new ConfigItem<>("AOS_KEY_USER_ERROR_REPORT_ENABLE", true);
    public static final ConfigItem<Boolean> mergeImprove = new ConfigItem<>("AOS_KEY_MERGE_IMPROVE", true);
    /**
     * The private items are not visible to other classes; applyStrategy reads them itself after
     * the update and turns them into calls on other components.
     */
    private static ConfigItem<Integer> uploadErrorMaxWaitNum = new ConfigItem<>("AOS_KEY_UPLOAD_ERROR_MAX_WAIT_NUM", 1000);
    public static final ConfigItem<Integer> uploadErrorDropThreshold = new ConfigItem<>("AOS_KEY_UPLOAD_ERROR_DROP_THRESHOLD", 0);
    public static final ConfigItem<Integer> uploadErrorStackHashMapSize = new ConfigItem<>("AOS_KEY_UPLOAD_ERROR_STACK_HASH_MAP_SIZE", 200);
    public static final ConfigItem<String[]> uploadErrorDisableType = new ConfigItem<>("AOS_KEY_UPLOAD_ERROR_DISABLE_TYPE", null);
    private static ConfigItem<Boolean> uploadErrorKeepUploadedMergeRecord = new ConfigItem<>("AOS_KEY_UPLOAD_ERROR_KEEP_UPLOADED_MERGE_RECORD", false);
    public static final ConfigItem<Integer> uploadErrorMapFlushInterval = new ConfigItem<>("AOS_KEY_UPLOAD_ERROR_MAP_FLUSH_INTERVAL", 5);
    public static final ConfigItem<Integer> uploadErrorHashFlushTimes = new ConfigItem<>("AOS_KEY_UPLOAD_ERROR_HASH_FLUSH_TIMES", 20);
    public static final ConfigItem<Integer> uploadErrorHashFlushInterval = new ConfigItem<>("AOS_KEY_UPLOAD_ERROR_HASH_FLUSH_INTERVAL", 2);
    public static final ConfigItem<String> crashFilter = new ConfigItem<>("AOS_KEY_CRASH_FILTER", null);
    public static final ConfigItem<String> crashRegularFilter = new ConfigItem<>("AOS_KEY_CRASH_REGULAR_FILTER", null);
    public static final ConfigItem<Integer> callbackMaxTime = new ConfigItem<>("AOS_KEY_CALLBACK_MAX_TIME", -1);
    public static final ConfigItem<Boolean> disableLogcat = new ConfigItem<>("AOS_KEY_DISABLE_LOGCAT", false);
    private static ConfigItem<Boolean> forceDebug = new ConfigItem<>("AOS_KEY_FORCE_DEBUG", false);
    public static final ConfigItem<Boolean> enableErrorUploadFrequencyControl = new ConfigItem<>("AOS_KEY_ENABLE_ERROR_UPLOAD_FREQUENCY_CONTROL", false);
    public static final ConfigItem<Integer> errorUploadFrequency = new ConfigItem<>("AOS_KEY_ERROR_UPLOAD_FREQUENCY", 10);
    public static final ConfigItem<Boolean> uploadFd = new ConfigItem<>("AOS_KEY_UPLOAD_FD", false);
  public static final ConfigItem<Boolean> uploadStackSize = new ConfigItem<>("AOS_KEY_UPLOAD_STACK_SIZE", false);
    public static final ConfigItem<Integer> logcatBufferSize = new ConfigItem<>("AOS_KEY_LOGCAT_BUFFER_SIZE", 0);
    public static final ConfigItem<Boolean> isEnableErrorUploadAttachment = new ConfigItem<>("AOS_KEY_IS_ENABLE_ERROR_UPLOAD_ATTACHMENT", false);
    public static final ConfigItem<Integer> errorUploadAttachmentInterval = new ConfigItem<>("AOS_KEY_ERROR_UPLOAD_ATTACHMENT_INTERVAL", 60);
    public static final ConfigItem<Integer> maxCustomErrorTypes = new ConfigItem<>("AOS_KEY_MAX_CUSTOM_ERROR_TYPES", 10);
    public static final ConfigItem<Integer> backgroundAnrDumpType = new ConfigItem<>("AOS_KEY_BACKGROUND_ANR_DUMP_TYPE", -1);
    public static final ConfigItem<Boolean> enableGwpAsan = new ConfigItem<>("AOS_KEY_ENABLE_GWP_ASAN", false);
    public static final ConfigItem<Boolean> enableMte = new ConfigItem<>("AOS_KEY_ENABLE_MTE", false);
    public static final ConfigItem<Boolean> enableJavaStack = new ConfigItem<>("AOS_KEY_ENABLE_JAVA_STACK", true);
    public static final ConfigItem<Boolean> enableUploadMemoryNearRegister = new ConfigItem<>("AOS_KEY_ENABLE_UPLOAD_MEMORY_NEAR_REGISTER", false);
    private static ConfigItem<Integer> useTcp = new ConfigItem<>("AOS_KEY_USE_TCP", 0);
    public static final ConfigItem<Boolean> anrTraceGetUuid = new ConfigItem<>("AOS_KEY_ANR_TRACE_GET_UUID", true);
    public static final ConfigItem<Integer> fdMonitorInterval = new ConfigItem<>("AOS_KEY_FD_MONITOR_INTERVAL", 0);
    public static final ConfigItem<Integer> fdMonitorLimit = new ConfigItem<>("AOS_KEY_FD_MONITOR_LIMIT", 0);
    public static final ConfigItem<Integer> fdMonitorDumpType = new ConfigItem<>("AOS_KEY_FD_MONITOR_DUMP_TYPE", -1);
    /**
     * When the strategy lacks this key, applyStringArray stores this very default array as the
     * value rather than a copy, so writing into the array returned by getValue would also change
     * the default.
     */
    public static final ConfigItem<String[]> bufferMapsSoNames = new ConfigItem<>("AOS_KEY_BUFFER_MAPS_SO_NAMES", new String[]{"libUE4.so", "libUnreal.so", "libil2cpp.so", "libunity.so"});
    private static ConfigItem<Integer> enableErrorUploadUuid = new ConfigItem<>("AOS_KEY_ENABLE_ERROR_UPLOAD_UUID", 0);
    public static final ConfigItem<Boolean> enableUserinfoLite = new ConfigItem<>("AOS_KEY_ENABLE_USERINFO_LITE", true);
    public static final ConfigItem<Boolean> isEnableOomUploadAttachment = new ConfigItem<>("AOS_KEY_IS_ENABLE_OOM_UPLOAD_ATTACHMENT", false);
    public static final ConfigItem<Boolean> oomLoggerEnable = new ConfigItem<>("AOS_KEY_OOM_LOGGER_ENABLE", false);
    public static final ConfigItem<String[]> customUploadSystemProperties = new ConfigItem<>("AOS_KEY_CUSTOM_UPLOAD_SYSTEM_PROPERTIES", null);
    public static final ConfigItem<Boolean> uploadIl2cppUuid = new ConfigItem<>("AOS_KEY_UPLOAD_IL2CPP_UUID", false);
    public static final ConfigItem<Boolean> enableUnwindFullStacktrace = new ConfigItem<>("AOS_KEY_ENABLE_UNWIND_FULL_STACKTRACE", true);
    public static final ConfigItem<Boolean> screenshotEnable = new ConfigItem<>("AOS_KEY_SCREENSHOT_ENABLE", false);
    public static final ConfigItem<Boolean> enableGetPthreadKeyCount = new ConfigItem<>("AOS_KEY_ENABLE_GET_PTHREAD_KEY_COUNT", false);
    public static final ConfigItem<Boolean> enableEngineAnr = new ConfigItem<>("AOS_KEY_ENABLE_ENGINE_ANR", true);
    public static final ConfigItem<Integer> anrProcessStateWaitTime = new ConfigItem<>("AOS_KEY_ANR_PROCESS_STATE_WAIT_TIME", 20);
    public static final ConfigItem<Integer> anrProcessStateBackgroundWaitTime = new ConfigItem<>("AOS_KEY_ANR_PROCESS_STATE_BACKGROUND_WAIT_TIME", 5);
    public static final ConfigItem<Boolean> enableUnityAnrReasonCheck = new ConfigItem<>("AOS_KEY_ENABLE_UNITY_ANR_REASON_CHECK", false);
    public static final ConfigItem<Boolean> enableAnrMainThreadImprove = new ConfigItem<>("AOS_KEY_ENABLE_ANR_MAIN_THREAD_IMPROVE", true);
    public static final ConfigItem<Integer> anrExitInfoTimeDelta = new ConfigItem<>("AOS_KEY_ANR_EXIT_INFO_TIME_DELTA", 60);
    private static ConfigItem<Integer> customLogBufferSize = new ConfigItem<>("AOS_KEY_CUSTOM_LOG_BUFFER_SIZE", -1);
    private static ConfigItem<Boolean> enableLogInNative = new ConfigItem<>("AOS_KEY_ENABLE_LOG_IN_NATIVE", true);
    public static final ConfigItem<Boolean> enableCrashUnwindFullStacktrace = new ConfigItem<>("AOS_KEY_ENABLE_CRASH_UNWIND_FULL_STACKTRACE", false);
    /**
     * Returns the shared object whose applyStrategy method updates the static items; the object
     * has no state of its own.
     */
    public static StrategyConfig getInstance() {
        return instance;
    }

    /**
     * Pairs a strategy key with its default and a mutable current value; the key and default are
     * final, and only value changes through setValue.
     */
    public static final class ConfigItem<T> {
        private final String key;
        private final T defaultValue;
        private T value;

        /**
         * The value starts equal to the default, so an item reads sensibly even if applyStrategy
         * is never called.
         */
        public ConfigItem(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public final String getKey() {
            return key;
        }

        public final T getDefaultValue() {
            return defaultValue;
        }

        public final T getValue() {
            return value;
        }

        /**
         * Plain field write with no check; the apply helpers call it once per strategy update,
         * always with either a parsed value or the default.
         */
        public final void setValue(T value) {
            this.value = value;
        }
    }

    // a boolean strategy value is on only when it is "1"
    private static void applyBoolean(Map<String, String> strategy, ConfigItem<Boolean> config) {
        // A null or empty map, or an item without a key, resets the item to its default rather
        // than keeping the previous value, so a blank strategy undoes earlier cloud settings.
        if (strategy == null || strategy.size() == 0 || config.getKey() == null) {
            config.setValue(config.getDefaultValue());
            return;
        }
        String value = strategy.get(config.getKey());
        // Only the exact string "1" turns the item on: "1" gives true, while "true", "0" and "yes"
        // all give false. A missing key falls back to the default, not to the value from the
        // previous update.
        boolean result = value != null ? value.equals("1") : config.getDefaultValue();
        config.setValue(result);
    }

    /**
     * Same reset rules as applyBoolean: a null or empty map, or a missing key, yields the item's
     * default.
     */
    private static void applyInteger(Map<String, String> strategy, ConfigItem<Integer> config) {
        if (strategy == null || strategy.size() == 0 || config.getKey() == null) {
            config.setValue(config.getDefaultValue());
            return;
        }
        String value = strategy.get(config.getKey());
        // A present value is parsed as a decimal int; for example "30" gives 30. A non-numeric or
        // out-of-range string makes Integer.parseInt throw NumberFormatException. The exception
        // leaves applyStrategy at this item, so the items after it, and all the side effects at
        // the end, keep their earlier state.
        int result = value != null ? Integer.parseInt(value) : config.getDefaultValue();
        config.setValue(result);
    }

    /**
     * A present value is stored exactly as given, with no trimming or validation. A missing key or
     * a blank map falls back to the default, which is null for every String item declared here.
     */
    private static void applyString(Map<String, String> strategy, ConfigItem<String> config) {
        String value;
        if (strategy == null || strategy.size() == 0 || config.getKey() == null) {
            value = config.getDefaultValue();
        } else {
            value = strategy.get(config.getKey());
            if (value == null) {
                value = config.getDefaultValue();
            }
        }
        config.setValue(value);
    }

    // array values are separated by ";"
    private static void applyStringArray(Map<String, String> strategy, ConfigItem<String[]> config) {
        String[] value;
        if (strategy == null || strategy.size() == 0 || config.getKey() == null) {
            value = config.getDefaultValue();
        } else {
            String rawValue = strategy.get(config.getKey());
            // String.split drops trailing empty pieces but keeps inner ones: "a;b;" gives ["a",
            // "b"], while "a;;b" gives ["a", "", "b"]. A missing key keeps the default, which may
            // be null.
            value = rawValue != null ? rawValue.split(";") : config.getDefaultValue();
        }
        config.setValue(value);
    }

    /**
     * Every item is rewritten on each call, so a key that is absent from data resets its item to
     * the default. The side effects below must run after all the apply calls, because they read
     * the freshly set values.
     */
    public final void applyStrategy(Map<String, String> data) {
        // Each item is applied independently. The order only matters if an integer parse throws,
        // since the items before the failing one are already updated and the rest are not.
        applyBoolean(data, crashSightDisable);
        applyBoolean(data, b29Enabled);
        applyBoolean(data, sigKillEnable);
        applyBoolean(data, b30Enabled);
        applyBoolean(data, b31Enabled);
        applyBoolean(data, b32Enabled);
        applyBoolean(data, smallestDumpEnable);
        applyBoolean(data, abortMsgEnable);
        applyBoolean(data, lrTraceEnable);
        applyInteger(data, routineIntervalSec);
        applyInteger(data, trimMemoryLevelIntervalSec);
        applyInteger(data, dumpMemoryInfoMaxCount);
        applyBoolean(data, moduleNameOmit);
        applyBoolean(data, handleAnrSigQuitEnable);
        applyInteger(data, anrDumpNative);
        applyBoolean(data, enableAsyncReportException);
        applyInteger(data, callbackType);
        applyBoolean(data, enableCrashUploadAttachment);
        applyInteger(data, crashUploadAttachmentRetryFileNum);
        applyInteger(data, crashUploadAttachmentTimeout);
        applyInteger(data, crashUploadAttachmentNetworkType);
        applyInteger(data, crashUploadAttachmentSize);
        applyInteger(data, crashUploadAttachmentOriginSize);
        applyInteger(data, crashUploadAttachmentBlockSize);
        applyBoolean(data, crashUploadTruncateAttachment);
        applyString(data, singleCrashUploadAppId);
        applyString(data, singleCrashUploadAppVersion);
        applyString(data, singleCrashUploadExpUid);
        applyString(data, singleCrashUploadPath);
        applyBoolean(data, singleCrashUploadForce);
        applyBoolean(data, enableLogStatics);
        applyInteger(data, logStaticsInterval);
        applyBoolean(data, userErrorReportEnable);
        applyBoolean(data, mergeImprove);
        applyInteger(data, uploadErrorMaxWaitNum);
        applyInteger(data, uploadErrorDropThreshold);
        applyInteger(data, uploadErrorStackHashMapSize);
        applyStringArray(data, uploadErrorDisableType);
        applyBoolean(data, uploadErrorKeepUploadedMergeRecord);
        applyInteger(data, uploadErrorMapFlushInterval);
        applyInteger(data, uploadErrorHashFlushTimes);
        applyInteger(data, uploadErrorHashFlushInterval);
        applyString(data, crashFilter);
        applyString(data, crashRegularFilter);
        applyInteger(data, callbackMaxTime);
        applyBoolean(data, disableLogcat);
        applyBoolean(data, forceDebug);
        applyBoolean(data, enableErrorUploadFrequencyControl);
        applyInteger(data, errorUploadFrequency);
        applyInteger(data, maxCustomErrorTypes);
        applyBoolean(data, uploadFd);
      applyBoolean(data, uploadStackSize);
        applyInteger(data, logcatBufferSize);
        applyBoolean(data, isEnableErrorUploadAttachment);
        applyInteger(data, errorUploadAttachmentInterval);
        applyInteger(data, backgroundAnrDumpType);
        applyBoolean(data, enableGwpAsan);
        applyBoolean(data, enableMte);
        applyBoolean(data, enableJavaStack);
        applyBoolean(data, generateCrashMinidump);
        applyInteger(data, maxMinidumpFileSize);
        applyBoolean(data, enableUploadMemoryNearRegister);
        applyInteger(data, useTcp);
        applyBoolean(data, anrTraceGetUuid);
        applyInteger(data, fdMonitorInterval);
        applyInteger(data, fdMonitorLimit);
        applyInteger(data, fdMonitorDumpType);
        applyStringArray(data, bufferMapsSoNames);
        applyInteger(data, enableErrorUploadUuid);
        applyBoolean(data, enableUserinfoLite);
        applyBoolean(data, isEnableOomUploadAttachment);
        applyBoolean(data, oomLoggerEnable);
        applyStringArray(data, customUploadSystemProperties);
        applyBoolean(data, uploadIl2cppUuid);
        applyBoolean(data, enableUnwindFullStacktrace);
        applyBoolean(data, screenshotEnable);
        applyBoolean(data, enableGetPthreadKeyCount);
        applyBoolean(data, enableEngineAnr);
        applyInteger(data, anrProcessStateWaitTime);
        applyInteger(data, anrProcessStateBackgroundWaitTime);
        applyBoolean(data, enableUnityAnrReasonCheck);
        applyBoolean(data, enableAnrMainThreadImprove);
        applyInteger(data, anrExitInfoTimeDelta);
        applyInteger(data, customLogBufferSize);
        applyBoolean(data, enableLogInNative);
        applyBoolean(data, enableCrashUnwindFullStacktrace);
        // Only a non-null map is recorded; a null map resets the items but leaves the earlier
        // strategyStr in place. An empty map yields the string "{}".
        if (data != null) {
            CrashInfoManager crashInfoManager = CrashInfoManager.getInstance();
            if (crashInfoManager != null) {
                JSONObject jSONObject = new JSONObject();
                for (String key : data.keySet()) {
                    // Failures are caught per key, so one entry that JSONObject rejects is logged
                    // and skipped while the remaining keys are still copied.
                    try {
                        jSONObject.put(key, data.get(key));
                    } catch (Throwable th) {
                        CrashLog.error("strategy json add failed:" + key);
                    }
                }
                // The whole incoming map, including keys no ConfigItem reads, is serialized here,
                // so strategyStr reflects the raw strategy rather than the parsed values.
                crashInfoManager.strategyStr = jSONObject.toString();
                CrashLog.debug("strategyStr = " + crashInfoManager.strategyStr);
            }
        }

        // The limiter gets the current wait limit on every call, so a strategy without this key
        // sets it back to the default of 1000.
        UploadErrorLimiter.getInstance().setMaxWaitNum(uploadErrorMaxWaitNum.getValue());
        // Debug mode is only ever switched on here; a false value makes no call, so a debug mode
        // turned on earlier stays on.
        if (forceDebug.getValue()) {
            CrashReport.setDebug(true);
            CrashLog.error("Cloud control opens debug mode!");
        }
        // Value 2 stores "enable" and value 1 stores "disable" under a key built from the prefix
        // and the app id. Any other value, including the default 0, writes nothing, so a record
        // saved by an earlier strategy remains.
        if (useTcp.getValue() == 2) {
            LocalRecordStore localRecordStore = LocalRecordStore.getInstance();
            if (localRecordStore != null) {
                localRecordStore.saveRecord(1004, "NOT_USE_TCP_" + CrashInfoManager.getInstance().getAppId(), "enable".getBytes(), null, true);
            }
        } else if (useTcp.getValue() == 1) {
            LocalRecordStore localRecordStore = LocalRecordStore.getInstance();
            if (localRecordStore != null) {
                localRecordStore.saveRecord(1004, "NOT_USE_TCP_" + CrashInfoManager.getInstance().getAppId(), "disable".getBytes(), null, true);
            }
        }

        // Here the mapping runs the other way from the block above: 1 stores "enable" and 2 stores
        // "disable". The default 0 or any other number leaves the stored record untouched.
        if (enableErrorUploadUuid.getValue() == 1) {
            LocalRecordStore localRecordStore2 = LocalRecordStore.getInstance();
            if (localRecordStore2 != null) {
                localRecordStore2.saveRecord(1004, "ERROR_STACK_ADD_UUID_" + CrashInfoManager.getInstance().getAppId(), "enable".getBytes(), null, true);
            }
        } else if (enableErrorUploadUuid.getValue() == 2) {
            LocalRecordStore localRecordStore2 = LocalRecordStore.getInstance();
            if (localRecordStore2 != null) {
                localRecordStore2.saveRecord(1004, "ERROR_STACK_ADD_UUID_" + CrashInfoManager.getInstance().getAppId(), "disable".getBytes(), null, true);
            }
        }

        // strategy value is in KB, stored in bytes
        if (logcatBufferSize.getValue() > 0) {
            // The shift multiplies by 1024, so 512 becomes 524288. Zero or negative values leave
            // CrashSettings unchanged. Values of 2097152 or more shift past the int range and wrap
            // around to negative numbers.
            CrashSettings.logcatBufferSize = logcatBufferSize.getValue() << 10;
        }

        // The default of -1 skips this call, so the log cache keeps its current size unless the
        // strategy supplies zero or a positive number.
        if (customLogBufferSize.getValue() >= 0) {
            CrashSightLog.setCache(customLogBufferSize.getValue());
        }
        // Unlike the size settings above, this switch is pushed on every call, so a strategy
        // without the key turns native logging back on through the default of true.
        NativeLogSwitch.setEnabled(enableLogInNative.getValue());
    }
}
