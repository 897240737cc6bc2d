/*
 * Buffers touch-trace lines in memory, appends them to a per-session log file, then zips and
 * uploads that file and reports the outcome. init closes any previous stream on AppExecutor, reads
 * the session identity and limits, and opens a new file that starts with a START header.
 * appendTouchData, resumeUpload, uploadCache and releaseCache queue work on the same executor and
 * share the static cacheBuffer and cacheStream. A flush writes the buffer, recent touch exceptions
 * and a PAUSE or END marker, then zips the file to a timestamped copy, may copy that zip to
 * external storage, and uploads it through the native wrapper in up to two attempts. Zips whose
 * upload returns a positive code go into a comma-terminated path list in ConfigStore for
 * resending, and every public entry point returns early while the touch upload switch is 0.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.report.ReportType;
import com.melvatia.sdk.base.report.ReporterFactory;
import com.melvatia.sdk.base.utils.DeviceUtils;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import com.melvatia.sdk.base.utils.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 手指轨迹点触文件上传
 */
public class CachedTouchFileUpload {
    private static final String TAG = "CachedTouchFileUpload";

    // 失败文件列表的配置 key，文件路径以逗号分隔
    private static final String FAILED_FILES_KEY = "CachedTouchFileUpload-FailedFiles";

    /**
     * Every entry in the failed list is written with this separator after it, so two entries read
     * "a.zip,b.zip," with a trailing comma.
     */
    private static final String COMMA = ",";

    // 过期日志清理天数
    private static final long DATA_RESERVE_AGING_DAYS = 7L;

    /**
     * formatTime swaps the space for 'T', so stamps in file names and markers are eight date
     * digits, 'T', then six time digits.
     */
    private static final String SDK_DATE_FORMAT = "yyyyMMdd HHmmss";

    //分段日志 SIZE
    private static int maxCacheBytes = 4 * 1024;

    //上传文件大小限制 SIZE
    private static int maxUploadBytes = 200 * 1024 * 1024;

    //超时 Second -> Milly
    private static int uploadTimeoutMillis = 180 * 1000;

    //手指点触汇总数据缓存
    private static final StringBuilder cacheBuffer = new StringBuilder();

    /**
     * Session values set by init inside its executor task; they go into the file header, the
     * upload call and the report.
     */
    private static String pvpId = "";
    private static long devKey;
    private static String serverIp = "";
    /**
     * Written directly on the caller's thread in init and reset to 0 in releaseCache, while the
     * fields around it are set inside the executor task.
     */
    private static volatile int uploadPort;
    /**
     * Only sent in the report as origtime.
     */
    private static long origTime;
    /**
     * Path of the current raw log under the app's internal files directory; each flush zips this
     * same path.
     */
    private static String filePath = "";
    /**
     * Append-mode stream, null before init, after releaseCache, or when init could not open the
     * file; writeToStream only logs when given null.
     */
    private static FileOutputStream cacheStream;

    /**
     * 从已失败的文件列表中移除当前文件
     *
     * @param filePath 当前文件的路径
     */
    private static void removeFailedFile(String filePath) {
        // 获取当前已失败的文件列表字符串
        String failedFilesStr = ConfigStore.readStringConfig(AppContext.getContext(), FAILED_FILES_KEY, "");

        // 将当前文件路径从失败列表中移除
        failedFilesStr = failedFilesStr.replace(filePath + ",", "");

        // 将更新后的失败列表写回到配置中
        ConfigStore.writeStringConfig(AppContext.getContext(), FAILED_FILES_KEY, failedFilesStr);
    }

    /**
     * 获取已失败的文件列表中最旧的一个文件
     *
     * @return 最旧的失败文件路径，或空字符串如果没有失败文件
     */
    private static String peekOldestFailedFile() {
        // 获取已失败文件列表字符串
        String failedFilesStr = ConfigStore.readStringConfig(AppContext.getContext(), FAILED_FILES_KEY, "");

        // 如果文件列表为空，则返回空字符串
        if (!TextUtils.isEmpty(failedFilesStr)) {
            // 获取最早一个失败文件
            int firstCommaIndex = failedFilesStr.indexOf(',');
            // Paths are appended in recordFailedFile, so the text before the first comma is the
            // earliest recorded one; for "a,b," this returns "a".
            if (firstCommaIndex >= 0) {
                return failedFilesStr.substring(0, firstCommaIndex);
            }
            // 如果没有逗号，说明列表中只有一个文件
            return failedFilesStr;
        }
        return "";
    }

    /**
     * Returns the last non-empty entry, which is the most recently recorded path; for "a,b," the
     * split gives [a, b] and this returns "b", and an empty list gives "".
     */
    private static String peekLatestFailedFile() {
        // 获取已失败文件列表字符串
        String failedFilesStr = ConfigStore.readStringConfig(AppContext.getContext(), FAILED_FILES_KEY, "");

        // 如果文件列表为空，则返回空字符串
        if (!TextUtils.isEmpty(failedFilesStr)) {
            // String.split drops trailing empty strings, so the final comma adds no element, and
            // the loop below also skips any empty entry.
            String[] split = failedFilesStr.split(COMMA);
            for (int i = split.length - 1; i >= 0; --i) {
                if (!TextUtils.isEmpty(split[i])) {
                    return split[i];
                }
            }
        }
        return "";
    }


    /**
     * 恢复日志缓存写入
     */
    public static void resumeUpload() {
        // Switch 0 turns the feature off. Elsewhere, 1 or 3 enables the external copy in
        // archiveCachedFile and 2 or 3 enables uploading in uploadFileWithRetry.
        if (Config.getTouchUploadSwitch() == 0) {
            Logger.info(TAG + " resume failed for port 0");
            return;
        }

        // 异步执行日志缓存的操作
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 如果缓存流不为空，则将缓冲区的内容写入缓存流
                if (cacheStream != null) {
                    // Pending lines are written before the RESUME marker, so the marker follows
                    // the data gathered before it.
                    writeToStream(cacheStream, cacheBuffer.toString());

                    // 清空缓冲区
                    cacheBuffer.setLength(0);

                    // 记录恢复标志
                    writeMarker(cacheStream, "RESUME");

                    // 记录日志
                    Logger.info(TAG + " resume");
                }
            }
        });
    }

    /**
     * 添加触摸数据
     *
     * @param touchData 触摸数据
     */
    public static void appendTouchData(final String touchData) {
        // Empty input is dropped before any task is queued, so only non-empty lines reach the
        // buffer.
        if (TextUtils.isEmpty(touchData)) {
            Logger.info(TAG + " append failed for touchData empty");
            return;
        }
        if (Config.getTouchUploadSwitch() == 0) {
            Logger.info(TAG + " append failed for port 0");
            return;
        }

        // 异步执行日志缓存的操作
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 将数据追加到缓冲区
                cacheBuffer.append(touchData).append("\n");

                // 记录日志，显示添加的数据长度
                Logger.info(TAG + " append dataLen:" + touchData.length() + ", totalLen:" + cacheBuffer.length() + "/" + maxCacheBytes);

                // 如果缓存超过一定的长度，则将缓冲区的内容写入文件流
                if (cacheBuffer.length() > maxCacheBytes) {
                    // The check compares buffered characters with a size set from kilobytes. With
                    // the 4 KB default, a flush happens once the buffer passes 4096 characters,
                    // each line counting its text plus one newline. If cacheStream is null,
                    // writeToStream only logs and the buffer is still cleared.
                    writeToStream(cacheStream, cacheBuffer.toString());
                    // 清空缓冲区
                    cacheBuffer.setLength(0);
                }
            }
        });
    }

    /**
     * Checks for the external copy made by archiveCachedFile; it is false when no external path
     * can be built (empty path or no SD card permission), and reportUpload uses it for bit0 of
     * upload_status.
     */
    private static boolean isCachedFileExists(final String filePath) {
        String cachedFilePath = buildCachedFilePath(filePath);
        if (TextUtils.isEmpty(cachedFilePath)) {
            return false;
        }
        File cachedFile = new File(cachedFilePath);
        return cachedFile.exists();
    }


    /**
     * Calls deleteExpiredFiles with the current time and 7 days, first on the zip's own directory
     * and then on the external cache directory. It copies the zip out only when the switch is 1 or
     * 3, and without SD card permission only the first pruning runs.
     */
    private static void archiveCachedFile(String fullFilePath) {
        // 清除过期日志
        File oldFile = new File(fullFilePath);
        FileUtils2.deleteExpiredFiles(oldFile.getParent(), System.currentTimeMillis(), DATA_RESERVE_AGING_DAYS);

        // 保存一份原始日志
        String cachedFilePath = buildCachedFilePath(fullFilePath);
        if (TextUtils.isEmpty(cachedFilePath)) {
            return;
        }
        File cachedNewFile = new File(cachedFilePath);
        FileUtils2.deleteExpiredFiles(cachedNewFile.getParent(), System.currentTimeMillis(), DATA_RESERVE_AGING_DAYS);
        if (Config.getTouchUploadSwitch() == 1 || Config.getTouchUploadSwitch() == 3) {
            FileUtils2.copyFile(oldFile, cachedNewFile);
        }
    }


    /**
     * Keeps the file name but moves it under the external-storage SDK directory, so
     * ".../files/<sdkDir>/x.zip" becomes "<external>/<sdkDir>/x.zip". The result is "" for an
     * empty path or when checkSdCardPermission fails.
     */
    private static String buildCachedFilePath(final String fullFilePath) {
        if (TextUtils.isEmpty(fullFilePath)) {
            return "";
        }
        if (!PermissionUtils.checkSdCardPermission(AppContext.getContext())) {
            return "";
        }
        // 获取用于缓存操作的目录
        final String mainCacheDir = getCacheDir(AppContext.getContext(), true);
        return mainCacheDir + FileUtils2.getFileName(fullFilePath);
    }

    /**
     * Formats with SDK_DATE_FORMAT and replaces the space with 'T', leaving no whitespace in
     * stamps used inside file names and markers.
     */
    private static String formatTime(long timestamp){
        String date = FileUtils2.formatDate(timestamp, SDK_DATE_FORMAT);
        return date.replace(" ", "T");
    }

    /**
     * 刷新缓存日志到文件并进行上传
     *
     * @param forcePause true 为暂停（PAUSE），false 为结束（END）
     */
    private static void flushAndUploadCache(boolean forcePause) {
        // 检查缓存日志的输出流是否不为空
        if (cacheStream != null) {
            // 将缓冲区的内容写入文件流
            writeToStream(cacheStream, cacheBuffer.toString());

            // 清空缓冲区
            cacheBuffer.setLength(0);

            // 计算读取触屏异常数据的起始时间
            long mills = forcePause ? System.currentTimeMillis() - 5 * 60 * 1000
                    : GlobalState2.startTime;
            // PAUSE reads exceptions from the last 300000 ms (five minutes). END reads from
            // GlobalState2.startTime, and when that is 0 the start falls back to 1800000 ms
            // (thirty minutes) before now.
            if (mills == 0) {
                mills = System.currentTimeMillis() - 30 * 60 * 1000;
                // 起始时间为 0，因此取半小时前
                Logger.info(TAG + " mills is 0, then set to half hour ago");
            }
            // 读取触屏异常数据并写入文件流
            String touchExceptions = TouchExceptionReader.readTouchExceptions(AppContext.getContext(), mills);
            // Exception text lands after the flushed touch lines and before the marker; an empty
            // or null result writes nothing.
            writeToStream(cacheStream, touchExceptions);

            // The same label ends the zip name built in buildZipPath.
            final String fileUploadType = forcePause ? "PAUSE" : "END";
            // 记录结束标志
            writeMarker(cacheStream, fileUploadType);

            // 上传压缩文件并上报
            final UploadResult result = zipAndUploadAndReport(forcePause, filePath);

            // The stream stays open after zipping, so later flushes append to the same raw file
            // and each later zip holds everything since the START header. Any non-zero code,
            // including the negative zip and switch-off codes, schedules the delayed resend. That
            // resend hits this zip only when reportUpload recorded it, which happens for positive
            // codes.
            if (result.errCode != 0) {
                // 一分钟后补传最新的失败文件
                AppExecutor.executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list is read when the task runs a minute later, so entries recorded
                        // or removed in between count. An empty path leads to a result with an
                        // empty filePath, which reportUpload does not report.
                        final String latestFile = peekLatestFailedFile();
                        // 记录补传的文件
                        Logger.warn(TAG + " resend [AfterOneMinute] failedCount:" + countFailedFiles() + ",  latest file:" + latestFile);

                        uploadFile(forcePause, latestFile);
                    }
                }, 60 * 1000);
            }
            // 立即补传最旧的失败文件
            String oldestFile = peekOldestFailedFile();
            // Skips the immediate resend when the oldest entry is the zip just handled, so a fresh
            // failure is not retried twice in the same pass.
            if (!TextUtils.isEmpty(oldestFile) && !oldestFile.equals(result.filePath)) {
                Logger.warn(TAG + " resend [Immediately], failedCount:" + countFailedFiles() + ",  oldest file:" + oldestFile);
                // Runs synchronously on the current executor thread, so this flush waits for the
                // resend's upload attempts and report.
                uploadFile(forcePause, oldestFile);
            }
        }
    }

    /**
     * 上传缓存日志
     *
     * @param forcePause true 为暂停（PAUSE），false 为结束（END）
     */
    public static void uploadCache(final boolean forcePause) {
        if (Config.getTouchUploadSwitch() == 0) {
            Logger.info(TAG + " upload failed for port 0");
            return;
        }
        // 异步执行日志缓存的操作

        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                flushAndUploadCache(forcePause);
            }
        });
    }

    /**
     * Counts commas; since every entry carries a trailing comma, "a,b," gives 2.
     */
    private static int countFailedFiles() {
        String failedFilesStr = ConfigStore.readStringConfig(AppContext.getContext(), FAILED_FILES_KEY, "");
        if (TextUtils.isEmpty(failedFilesStr)) {
            return 0;
        }
        int count = 0;
        int pos = 0;
        while (true) {
            int index = failedFilesStr.indexOf(',', pos);
            if (index >= 0) {
                count++;
                pos = index + 1;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * 释放缓存资源
     *
     * @param forceUpload 释放前是否先刷新并上传缓存
     */
    public static void releaseCache(final boolean forceUpload) {
        if (Config.getTouchUploadSwitch() == 0) {
            Logger.info(TAG + " release failed for port 0");
            return;
        }
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only an open stream is released. With forceUpload it first runs a full END
                    // flush and upload, then closes the stream and sets uploadPort to 0, so a
                    // later delayed resend uses port 0 until init sets it again.
                    if (cacheStream != null) {
                        // 强制上传缓存
                        if (forceUpload) {
                            flushAndUploadCache(false);
                        }
                        cacheStream.close();
                        cacheStream = null;
                        uploadPort = 0;
                        // 记录日志，表示缓存已经释放
                        Logger.info(TAG + " release");
                    }
                } catch (
                        Exception e) {
                    // If close throws, cacheStream keeps its old value and uploadPort is not
                    // reset.
                    Logger.info(TAG + " release failed:" + e);
                }
            }
        });
    }

    /**
     * 写入缓存标志
     *
     * @param type 标志类型（RESUME、PAUSE、END）
     */
    private static void writeMarker(FileOutputStream stream, String type) {
        // Produces a line such as "============PAUSE : <stamp>============" plus a newline, in the
        // same shape as the START header from openCacheFile.
        String marker = "============" + type + " : " + formatTime(System.currentTimeMillis()) + "============\n";
        writeToStream(stream, marker);
    }

    /**
     * Local result codes. All are negative except UPLOAD_PAUSE_RESUME_2, so reportUpload adds only
     * that one to the failed list and never records the others.
     */
    private static final class UploadRetCode {
        private UploadRetCode() {
        }

        // 压缩阶段
        public static final int ZIP_NO_PATH = -80001;
        public static final int ZIP_NO_RAW_FILE = -80002;
        public static final int ZIP_ERROR = -80003;

        // 上传阶段
        public static final int UPLOAD_SWITCH_OFF = -80005;
        public static final int UPLOAD_NO_FILE = -80006;
        public static final int UPLOAD_NO_FILE_ZIP = -80007;
        public static final int UPLOAD_PAUSE_RESUME_2 = 80008;

    }

    /**
     * 上传结果
     */
    public static class UploadResult {
        /**
         * 上传结果参数
         */
        public int errCode;
        /**
         * True for uploads started from uploadFile; reported as upload_resend.
         */
        public boolean isResend;
        /**
         * Zip path the result refers to, empty when no path was given; reportUpload skips results
         * whose path is empty.
         */
        public String filePath;
        public String pvpId;
        /**
         * md5 stays "" and useTimeMillis stays -1 for results built before an upload starts, and
         * they are reported with those values.
         */
        public String md5 = "";
        public int useTimeMillis = -1;

        public UploadResult(int errCode, boolean isResend, String filePath, String pvpId) {
            this.errCode = errCode;
            this.isResend = isResend;
            this.filePath = filePath;
            this.pvpId = pvpId;
        }

        public UploadResult(int errCode, boolean isResend, String filePath, String pvpId, String md5, int useTimeMillis) {
            this.errCode = errCode;
            this.isResend = isResend;
            this.filePath = filePath;
            this.pvpId = pvpId;
            this.md5 = md5;
            this.useTimeMillis = useTimeMillis;
        }
    }

    /**
     * 创建缓存文件并写入初始标题
     *
     * @param fullFilePath  文件路径
     * @param formattedTime 格式化的系统时间
     * @return 文件流
     */
    private static FileOutputStream openCacheFile(final String fullFilePath, final String formattedTime) throws FileNotFoundException {
        // 创建文件对象
        File cacheFile = new File(fullFilePath);
        // 获取文件所属的目录
        File parentDir = cacheFile.getParentFile();
        // 如果目录不存在，则创建目录
        if (!parentDir.exists()) {
            // The mkdirs result is not checked; if the directory still does not exist, the
            // FileOutputStream constructor below throws FileNotFoundException, which init catches.
            parentDir.mkdirs();
        }
        // 创建文件并写入初始标题
        FileOutputStream fout = new FileOutputStream(cacheFile, true);

        // The stream opens in append mode, so a reused file name keeps its earlier content and
        // gets a second header. The header holds openid, devKey and pvpId, the same values
        // buildCacheName joins into the name.
        String header = "============START : " + formattedTime + "============\n"
                + "OPENID : " + GlobalState2.connInfo + "\n" + "DEVKEY : " + devKey + "\n" + "PVPID : " + pvpId + "\n";
        writeToStream(fout, header);
        // The caller owns the returned stream; init stores it in cacheStream and releaseCache
        // closes it.
        return fout;
    }

    /**
     * Writes data as UTF-8 bytes through the stream's channel until the buffer is drained. A write
     * reporting 0 or fewer bytes stops the loop and leaves the rest unwritten. Null or empty data
     * writes nothing, and exceptions are only logged, so callers never see a write failure.
     */
    private static void writeToStream(FileOutputStream stream, final String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                if (stream == null) {
                    Logger.info(TAG + " writeFile failed, channel is null");
                    return;
                }
                FileChannel channel = stream.getChannel();
                ByteBuffer buffer = ByteBuffer.wrap(data.getBytes("UTF-8"));
                while (buffer.hasRemaining()) {
                    if (channel.write(buffer) <= 0) {
                        Logger.info(TAG + " writeFile channel interrupt");
                        break;
                    }
                }
                // The logged length counts chars, not the UTF-8 bytes written.
                Logger.info(TAG + " writeFile len:" + data.length());
            }
        } catch (Exception e) {
            Logger.info(TAG + " writeFile failed:" + e);
        }
    }


    /**
     * @param pvpId    对局 id
     * @param serverIp 上传服务器 IP
     * @param port     上传服务器端口
     * @param origTime 本次加速开始时间
     */
    public static void init(final String pvpId, final String serverIp, final int port, final long origTime) {
        // Set at once on the calling thread; every other session field is set later inside the
        // executor task.
        uploadPort = port;
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous stream is closed without flushing cacheBuffer, and the buffer
                    // is not cleared, so unflushed lines end up in the new file on its next flush.
                    if (cacheStream != null) {
                        cacheStream.close();
                        cacheStream = null;
                    }
                    CachedTouchFileUpload.pvpId = pvpId;
                    CachedTouchFileUpload.devKey = DeviceUtils.getDevKey(AppContext.getContext(), true);
                    CachedTouchFileUpload.serverIp = serverIp;
                    // Config supplies kilobytes and seconds: a cache size of 4 gives 4096, and a
                    // timeout of 180 gives 180000 ms.
                    CachedTouchFileUpload.maxCacheBytes = Config.getTouchCacheSizeKb() * 1024;
                    CachedTouchFileUpload.maxUploadBytes = Config.getMaxUploadSizeKb() * 1024;
                    CachedTouchFileUpload.uploadTimeoutMillis = Config.getUploadTimeoutSeconds() * 1000;
                    CachedTouchFileUpload.origTime = origTime;
                    // The raw file lives under the internal files directory, while archived zips
                    // go to external storage through buildCachedFilePath.
                    String mainCacheDir = getCacheDir(AppContext.getContext(), false);
                    String formattedTime = formatTime(System.currentTimeMillis());
                    // buildCacheName joins time, devKey, openid and pvpId with ".-."; resend
                    // parsing in uploadFileWithRetry reads parts 2 and 3 of a ".-." split as
                    // openid and pvpId.
                    filePath = mainCacheDir + FileUtils2.toFileName(buildCacheName(formattedTime, devKey, GlobalState2.connInfo, pvpId));
                    cacheStream = openCacheFile(filePath, formattedTime);
                    Logger.info(TAG + " init with ip:" + serverIp + ", port:" + port + ", filePath:" + filePath);
                } catch (
                        Exception e) {
                    // If opening fails after the old stream was closed, cacheStream stays null,
                    // and flushes and resumes do nothing until a later init succeeds.
                    Logger.info(TAG + " init failed:" + e);
                }
            }
        });
    }

    /**
     * 压缩文件并上传
     *
     * @param forcePause   是否为暂停
     * @param fullFilePath 原始日志文件路径
     * @return 上传结果
     */
    private static UploadResult zipAndUpload(final boolean forcePause, final String fullFilePath) {

        if (TextUtils.isEmpty(fullFilePath)) {
            Logger.info(TAG + " zipAndUpload file failed for path is empty");
            return new UploadResult(UploadRetCode.ZIP_NO_PATH, false, "", pvpId);
        }

        // 根据 forcePause 标志生成压缩文件名
        String newFilePath = buildZipPath(fullFilePath, forcePause);
        final boolean fileExist = FileUtils2.exists(fullFilePath);
        if (!fileExist) {
            Logger.info(TAG + " zipAndUpload file failed for rawInput not exist:" + fullFilePath);
            return new UploadResult(UploadRetCode.ZIP_NO_RAW_FILE, false, newFilePath, pvpId);
        }
        // The raw file keeps receiving appends after this, so the zip is a snapshot taken at flush
        // time.
        final boolean zipSuccess = FileUtils2.zip(fullFilePath, newFilePath);
        if (!zipSuccess) {
            Logger.info(TAG + " zipAndUpload file:" + newFilePath + " failed for zip error");
            return new UploadResult(UploadRetCode.ZIP_ERROR, false, newFilePath, pvpId);
        }

        // 清除过期日志并保存一份压缩日志
        archiveCachedFile(newFilePath);

        // 上传压缩文件
        return uploadFileWithRetry(forcePause, newFilePath, false);
    }

    /**
     * Appends ".-.<stamp>.-.<PAUSE|END>.zip" to the raw path; the stamp has one-second resolution,
     * so flushes in different seconds get distinct zip names.
     */
    private static String buildZipPath(String fullFilePath, boolean forcePause) {
        String fileUploadType = forcePause ? "PAUSE" : "END";
        return fullFilePath + ".-." + formatTime(System.currentTimeMillis()) + ".-." + fileUploadType + ".zip";
    }

    /**
     * 上报上传结果
     *
     * @param result
     */
    private static void reportUpload(UploadResult result) {

        // 如果文件路径为空，则直接返回，不进行上报
        if (TextUtils.isEmpty(result.filePath)) {
            return;
        }

        // upload_status bit0 (1) means an external copy exists and bit1 (2) means the upload
        // returned 0, so a successful upload with an archived copy reports 3.
        int uploadStatus = isCachedFileExists(result.filePath) ? 1 : 0;
        // Success and UPLOAD_NO_FILE_ZIP remove the path from the failed list, positive codes add
        // it, and other negative codes leave the list as it is.
        if (result.errCode == 0) {
            uploadStatus |= 2;
            // 上传成功，将文件从列表中移除
            removeFailedFile(result.filePath);
        } else if (result.errCode == UploadRetCode.UPLOAD_NO_FILE_ZIP) {
            //压缩文件不存在，也从列表中移除
            removeFailedFile(result.filePath);
        } else if (result.errCode > 0) {
            // 上传失败，记录到失败文件列表
            recordFailedFile(result.filePath);
        }
        // 创建上报任务
        SdkTask sdkTask = ReporterFactory.createReporter(ReportType.CACHED_TOUCH_UPLOAD);

        // 设置上报参数
        String deviceId = DeviceUtils.getDeviceId(AppContext.getContext(), Config.getDeviceIdMode());

        // upload_failed_count is read after the list update above, so it already counts this
        // result.
        sdkTask.setParam("devid", deviceId)   //设备ID
                .setParam("devkey", String.valueOf(DeviceUtils.devKeyOf(deviceId)))    //设备key
                .setParam("ex_client_ip", String.valueOf(Config.getExClientIp())) //网络出口IP
                .setParam("net", String.valueOf(NetworkUtils2.getNetworkType(AppContext.getContext())))     //网络类型
                .setParam("mnaver", DeviceInfo2.getSdkVersion())    //sdk版本号
                .setParam("gamever", String.valueOf(DeviceUtils.getAppVersion(AppContext.getContext())))//游戏版本
                .setParam("openid", String.valueOf(GlobalState2.connInfo))//用户账号
                .setParam("pvpid", String.valueOf(result.pvpId))  //对局id
                .setParam("origtime", String.valueOf(origTime)) //本次加速开始时间
                .setParam("upload_svr", serverIp + ":" + uploadPort)    //上传的服务器地址
                .setParam("upload_status", String.valueOf(uploadStatus))    //文件处理状态：bit0 本地备份存在，bit1 上传成功
                .setParam("upload_errcode", String.valueOf(result.errCode)) //文件上传结果
                .setParam("upload_resend", result.isResend ? "1" : "0") //是否为补传
                .setParam("upload_file", String.valueOf(result.filePath))   //文件名：上传的文件名
                .setParam("upload_use_time", String.valueOf(result.useTimeMillis)) //上传耗时
                .setParam("upload_file_md5", String.valueOf(result.md5))    //上传的文件MD5
                .setParam("upload_file_size", String.valueOf(FileUtils2.getFileSize(result.filePath)))    //文件大小
                .setParam("upload_switch", String.valueOf(Config.getTouchUploadSwitch())) //日志上传的选项：开关
                .setParam("upload_failed_count", String.valueOf(countFailedFiles())) //失败文件数
                .setParam("hardware_os", DeviceUtils.getHardwareOs())// 操作系统
                // 结束并提交上报任务
                .stop();
    }


    /**
     * 根据时间、devKey、openid 和 pvpid 生成文件名
     *
     * @param time     格式化的时间
     * @param devKey   设备key
     * @param openid   用户账号
     * @param pvpId    对局id
     * @return 生成的文件名
     */
    private static String buildCacheName(final String time, final long devKey, final String openid, final String pvpId) {
        return time + ".-." + devKey + ".-." + openid + ".-." + pvpId;
    }

    /**
     * 获取缓存目录
     *
     * @param isMainCache true 为外部存储，false 为应用内部文件目录
     * @return 缓存目录的绝对路径
     */
    private static String getCacheDir(Context context, boolean isMainCache) {
        File cacheDir = isMainCache ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        String cachePath = cacheDir.getAbsolutePath() + "/" + DeviceInfo2.sdkDirName;
        // Ensures a trailing slash so callers can append a bare file name.
        if (!cachePath.endsWith("/")) {
            cachePath = cachePath + "/";
        }
        return cachePath;
    }

    /**
     * 补传文件并上报结果
     *
     * @param forcePause   是否为暂停
     * @param fullFilePath 上传文件地址
     */
    private static void uploadFile(boolean forcePause, String fullFilePath) {
        // Always marks the attempt as a resend and reports it; nothing is zipped here, so the path
        // must already point to a zip.
        final UploadResult result = uploadFileWithRetry(forcePause, fullFilePath, true);
        reportUpload(result);
    }

    /**
     * Appends the path plus a comma unless "path," already occurs, so "a," plus b becomes "a,b,"
     * and repeated failures of one zip are stored once.
     */
    private static void recordFailedFile(String filePath) {
        String fileList = ConfigStore.readStringConfig(AppContext.getContext(), FAILED_FILES_KEY, "");
        if (fileList.contains(filePath + COMMA)) {
            return;
        }
        // 添加文件路径到列表中
        fileList = fileList + filePath + COMMA;
        ConfigStore.writeStringConfig(AppContext.getContext(), FAILED_FILES_KEY, fileList);
    }

    /**
     * 压缩并上传文件，并上报结果
     */
    private static UploadResult zipAndUploadAndReport(final boolean forcePause, final String fullFilePath) {
        UploadResult result = zipAndUpload(forcePause, fullFilePath);
        reportUpload(result);
        return result;
    }

    /**
     * Uploads an existing zip through the native wrapper only when the switch is 2 or 3, trying at
     * most twice and stopping at the first 0. Other switch values return UPLOAD_SWITCH_OFF without
     * touching the file.
     */
    private static UploadResult uploadFileWithRetry(final boolean forcePause, final String fullFilePath, boolean isResend) {
        String openId = GlobalState2.connInfo;
        long devKey = CachedTouchFileUpload.devKey;
        String pvpId = CachedTouchFileUpload.pvpId;
        if (isResend) {
            // 补传时从文件名中取 openid 和 pvpid
            String pureFileName = FileUtils2.getFileName(fullFilePath);
            if (!TextUtils.isEmpty(pureFileName)) {
                // "T.-.K.-.O.-.P.-.S.-.END.zip" splits into [T, K, O, P, S, END.zip], so part 2 is
                // openid and part 3 is pvpId. With three or fewer parts the current session values
                // stay, and devKey always stays the current one.
                String[] split = pureFileName.split("\\.-\\.");
                if (split.length > 3) {
                    openId = split[2];
                    pvpId = split[3];
                }
            }
        }
        if (Config.getTouchUploadSwitch() == 2 || Config.getTouchUploadSwitch() == 3) {
            if (TextUtils.isEmpty(fullFilePath)) {
                Logger.info(TAG + " uploadFile isResend:" + isResend + ", file failed for path is empty");
                return new UploadResult(UploadRetCode.UPLOAD_NO_FILE, isResend, "", pvpId);
            }

            final boolean zipExist = FileUtils2.exists(fullFilePath);
            if (!zipExist) {
                Logger.info(TAG + " zipAndUpload file failed for zip file not exist:" + fullFilePath);
                // This result carries the current session pvpId, not the one parsed from the file
                // name.
                return new UploadResult(UploadRetCode.UPLOAD_NO_FILE_ZIP, isResend, fullFilePath, CachedTouchFileUpload.pvpId);
            }

            // 开始上传文件，最多尝试两次
            int uploadResult = -1;
            long startTime = System.currentTimeMillis();
            // The MD5 is computed once and sent with every attempt.
            String md5 = SdkUtils.md5OfFile(fullFilePath);
            int retryCount = 2;
            // retryCount starts at 2, so the body runs at most twice, and the log shows 1 and then
            // 0 as the remaining count.
            while (retryCount-- > 0 && uploadResult != 0) {
                // A PAUSE upload is abandoned before any attempt whenever GlobalState.switched is
                // false.
                if (forcePause && !GlobalState.switched) {
                    Logger.info(TAG + " uploadFile isResend:" + isResend + ", file:" + fullFilePath + " failed for pause resume 2");
                    return new UploadResult(UploadRetCode.UPLOAD_PAUSE_RESUME_2, isResend, fullFilePath, pvpId, md5, -1);
                }
                // The (int) cast keeps only the low 32 bits of devKey.
                uploadResult = MnaJniWrapper.uploadFullFile(serverIp, uploadPort, fullFilePath, forcePause,
                        GlobalState2.appIdAsInt(), (int) devKey, md5,
                        pvpId, openId, maxUploadBytes, uploadTimeoutMillis);
                Logger.info(TAG + " uploadFile[" + retryCount + "] pvpid:" + pvpId + "/" + CachedTouchFileUpload.pvpId
                        + ", isResend:" + isResend + ", maxFileSize:" + maxUploadBytes + ", maxTimeoutMills :" + uploadTimeoutMillis + ", file:" + fullFilePath + ", md5:" + md5 + ", errCode:" + uploadResult);
            }
            // Elapsed time includes the MD5 computation and every attempt.
            int useTime = (int) (System.currentTimeMillis() - startTime);
            return new UploadResult(uploadResult, isResend, fullFilePath, pvpId, md5, useTime);
        }
        return new UploadResult(UploadRetCode.UPLOAD_SWITCH_OFF, isResend, fullFilePath, pvpId);
    }

}
