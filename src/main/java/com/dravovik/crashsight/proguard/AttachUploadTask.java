/*
 * Uploads one crash attachment by walking a saved upload record through numbered states in a
 * single pass of run: state 1 zips again, state 2 sends the whole file in one request, state 3
 * asks for a multipart upload id, state 4 sends parts and saves a checkpoint after each, and state
 * 5 completes the multipart upload. The state checks are sequential ifs, so a record that reaches
 * the next state falls straight into it, and a record loaded at a later state skips earlier ones.
 * Network checks run first and can end the attempt early. Each remote step goes through a helper
 * that retries with a sleep between tries, and every exit reports through notifyResult to the
 * optional callback.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.AttachUploadConfig;
import com.dravovik.crashsight.crashreport.common.info.CrashAttachManager;
import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpRecord;
import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpTime;
import com.dravovik.crashsight.crashreport.common.info.CrashInfoManager;
import com.dravovik.crashsight.crashreport.common.info.NetworkUtils2;
import com.dravovik.crashsight.crashreport.common.strategy.CrashStrategyManager;

import java.io.File;

/**
 * Passes itself to every uploader call, and its counters are reset at the start of each run.
 */
public final class AttachUploadTask implements Runnable {
    private final Context context;
    private final CrashInfoManager infoManager;
    private final AttachUploadConfig taskInfo;
    private final CrashStrategyManager strategyManager;
    private final AttachUploader uploader;
    private final AsyncTaskManager taskExecutor;

    private String uploadKey;
    private final String fileKey;
    private final UploadCallback callback;
    private final int command;

    /**
     * Number of attempts each retry helper makes; 2 means one first try plus one retry.
     */
    private int maxRetry = 2;
    /**
     * Milliseconds slept before each attempt after the first.
     */
    private int retryDelay = 10000;
    /**
     * These three counters are zeroed at the start of run; recordProgress and addReadBytes add to
     * them.
     */
    private int progressCount = 0;

    private long uploadedBytes = 0;
    private long readBytes = 0;

    private AttachUploadTask(final Context context, final int type, AttachUploadConfig taskInfo, String uploadKey, String filekey,
                             final UploadCallback callback, final int maxRetry, final int retryDelay) {
        this.context = context;
        this.infoManager = CrashInfoManager.getInstance(context);
        this.taskInfo = taskInfo;

        this.strategyManager = CrashStrategyManager.getInstance();
        this.uploader = AttachUploader.getInstance(context);
        this.taskExecutor = AsyncTaskManager.getInstance();
        this.uploadKey = uploadKey;
        this.fileKey = filekey;
        this.callback = callback;
        this.command = type;
        this.maxRetry = 2;
        this.retryDelay = 10000;
    }

    /**
     * Forwards its command argument into the private constructor's type slot, which is stored as
     * the command logged by every retry helper.
     */
    public AttachUploadTask(final Context context, final int type, final int command, AttachUploadConfig taskInfo, String uploadKey, String filekey,
                            final UploadCallback callback, final boolean rTaskEnabled, boolean config) {
        this(context, command, taskInfo, uploadKey, filekey, callback, 2, 10000);
    }

    /**
     * Used for every exit from run. The outcome is logged against taskInfo.uploadTime, and the
     * callback receives only the success flag. The type argument only appears in the failure log
     * line, and taskType picks the label: 0 is cosUpload, 1 is s3Upload, and anything else is an
     * empty string.
     */
    private void notifyResult(final Object result, final boolean success, final int type, final String detail, int taskType) {
        String cmd;
        if (taskType == 0) {
            cmd = "cosUpload";
        } else if (taskType == 1) {
            cmd = "s3Upload";
        } else {
            cmd = "";
        }

        // update upload result
        taskInfo.uploadTime.reset();
        if (success) {
            CrashLog.i("[attach][Upload] Success: %s", cmd);
            taskInfo.uploadTime.log("success");
        } else {
            CrashLog.w("[attach][Upload] Failed to upload(%d) %s: %s", type, cmd, detail);
            taskInfo.uploadTime.log("fail");
        }
        if (callback != null) {
            callback.onResult(success);
        }
    }

    @Override
    public final void run() {
        // The do/while(false) runs exactly once, and lets each failed step or finished upload
        // leave with a plain break.
        try {
            do {
                taskInfo.uploadTime.log("upload task start");
                if (taskInfo == null) {
                    break;
                }

                // secret values are masked so they never reach the log
                if (CrashLog.debug) {
                    CrashLog.i("[attach] CosTokenBean\nid:[%d]\ntype:[%d]\nbucket:[%s]\nregion:[%s]\ndomain:[%s]\ntmpSecretId:[%s]\ntmpSecretKey:[%s]\nsessionToken:[%s]\nappId:[%s]\nappVersion:[%s]\ncsCachedAttachmentPath:[%s]\nexpUid:[%s]\nuriPath:[%s]\ncustomerKey:[%s]\ncustomerKeyMd5:[%s]\nexpUid:[%s]\n",
                            taskInfo.id, taskInfo.type, taskInfo.bucket, taskInfo.region, taskInfo.domain, taskInfo.tmpSecretId, "***", "***", taskInfo.appId, taskInfo.appVersion, taskInfo.csCachedAttachmentPath, taskInfo.expUid, taskInfo.uriPath, "***", taskInfo.customerKeyMd5, taskInfo.expUid);
                }

                // Zeroed for every run so progress from an earlier attempt on this object is not
                // added again.
                progressCount = 0;
                uploadedBytes = 0;
                readBytes = 0;

                // A null network type is treated as no connection, ending with retCode 9 saved
                // before the failure is reported.
                String networkType = NetworkUtils2.getNetworkType(context);
                taskInfo.uploadTime.networkType = networkType;
                if (networkType == null) {
                    taskInfo.uploadTime.log("network is not available");
                    CrashAttachUpTime uploadTime = taskInfo.uploadTime;
                    CrashLog.d("[attach] saveRetCode ...");
                    uploadTime.retCode = 9;
                    uploadTime.save();
                    notifyResult(null, false, 0, "[attach] network is not available", taskInfo.uploadType);
                    break;
                }
                // Cloud-controlled network rule: 1 allows only WIFI, 2 allows anything but WIFI,
                // and other values add no limit. A mismatch sets error code 10 and stops.
                int networkType2 = CrashAttachManager.getInstance().getNetworkType();
                if (networkType2 == 1) {
                    if (!networkType.equalsIgnoreCase("WIFI")) {
                        taskInfo.uploadTime.setError(10, "[attach] cloudControlNetWorkType is 1, but not using WIFI");
                        CrashLog.w(taskInfo.uploadTime.message);
                        notifyResult(null, false, 0, "network mismatch", taskInfo.uploadType);
                        break;
                    }
                } else if (networkType2 == 2) {
                    if (networkType.equalsIgnoreCase("WIFI")) {
                        taskInfo.uploadTime.setError(10, "[attach] cloudControlNetWorkType is 2, but using WIFI");
                        CrashLog.w(taskInfo.uploadTime.message);
                        notifyResult(null, false, 0, "network mismatch", taskInfo.uploadType);
                        break;
                    }
                }

                // The start time is saved before any zip or upload work, so it is recorded even if
                // a later step throws.
                CrashAttachUpTime startTime = taskInfo.uploadTime;
                CrashLog.d("[attach] saveUploadStart ...");
                startTime.uploadStartTime = System.currentTimeMillis();
                startTime.save();

                CrashAttachUpRecord record = taskInfo.record;

                // start zip
                if (record.state == 1) {
                    taskInfo.uploadTime.log("zip failed last time");
                    CrashAttachManager manager = CrashAttachManager.getInstance();
                    taskInfo.uploadTime.log("zip start");
                    taskInfo.uploadTime.startZip();
                    int level = CrashAttachManager.getInstance().getZipLevel();
                    if (manager.zip(taskInfo, level) == null) {
                        notifyResult(null, false, 0, taskInfo.uploadTime.message, taskInfo.uploadType);
                        break;
                    }
                    taskInfo.uploadTime.log("zip end");
                    taskInfo.uploadTime.endZip();
                    record.recordTime(taskInfo.uploadTime);
                }

                // start file up
                if (record.state == 2) {
                    taskInfo.uploadTime.log("readFileData2 start");
                    long fileLength = CrashUtils.readFileData(new File(record.filePath), 0, record.fileSize, taskInfo.uploadTime);
                    if (fileLength < 0) {
                        taskInfo.uploadTime.log("readFileData2 failed");
                        notifyResult(null, false, 0, taskInfo.uploadTime.message, taskInfo.uploadType);
                        break;
                    }

                    taskInfo.uploadTime.log("uploadOnce start");
                    boolean uploged = uploadOnce(new File(record.filePath), 0, fileLength);
                    if (uploged) {
                        taskInfo.uploadTime.log("uploadOnce success");
                        record.finish(taskInfo);
                        notifyResult(null, true, 1, "", taskInfo.uploadType);
                        break;
                    } else {
                        taskInfo.uploadTime.retCode = 12;
                        taskInfo.uploadTime.log("uploadOnce failed");
                        notifyResult(null, false, 2, taskInfo.uploadTime.message, taskInfo.uploadType);
                        break;
                    }
                }
                // start get uploadid
                if (record.state == 3) {
                    taskInfo.uploadTime.log("getUploadId start");
                    record.uploadId = getUploadId();
                    if (!CrashUtils.isEmpty(record.uploadId)) {
                        taskInfo.uploadTime.log("getUploadId success, UploadId:" + record.uploadId);
                        taskInfo.uploadTime.reset();
                        record.state = 4;
                        taskInfo.uploadTime.recordState = 4;
                        record.save();
                    } else {
                        taskInfo.uploadTime.log("getUploadId failed");
                        taskInfo.uploadTime.retCode = 13;
                        notifyResult(null, false, 1, taskInfo.uploadTime.message, taskInfo.uploadType);
                        break;
                    }
                }
                // start file part up
                if (record.state == 4) {
                    StringBuilder xmlBuilder = new StringBuilder();
                    xmlBuilder.append(record.xml);

                    long fileSize = record.fileSize;
                    long offset = record.offset;
                    int partNumber = record.partNumber;
                    long sliceUploadSize = CrashAttachManager.getInstance().getPartSize();
                    // For uploadType 1, the type notifyResult labels s3Upload, the part size is
                    // raised to at least 5242880 bytes (5 MiB), the minimum S3 accepts for every
                    // part but the last.
                    if (sliceUploadSize < 5242880 && taskInfo.uploadType == 1) {
                        sliceUploadSize = 5242880L;
                    }
                    // Example with fileSize 12582912 and 5242880-byte parts: parts 1 and 2 start
                    // at offsets 0 and 5242880. Part 3 starts at 10485760 and, if the read returns
                    // the 2097152 bytes left, offset reaches 12582912, which equals fileSize, and
                    // the record moves to state 5.
                    while (offset < fileSize) {
                        taskInfo.uploadTime.log("part " + partNumber);
                        // read part data
                        long partDataSize = CrashUtils.readFileData(new File(record.filePath), offset, sliceUploadSize, taskInfo.uploadTime);
                        if (partDataSize < 0) {
                            taskInfo.uploadTime.log("readFileData2 failed");
                            notifyResult(null, false, 1, taskInfo.uploadTime.message, taskInfo.uploadType);
                            // This break leaves only the part loop. The record stays in state 4,
                            // so the state 5 block below is skipped and run ends after this
                            // failure report.
                            break;
                        }
                        // upload part data
                        taskInfo.uploadTime.log("uploadPart");
                        // The etag returned for each part is required later. An empty one counts
                        // as failure with retCode 14, and the loop stops without advancing offset.
                        String etag = uploadPart(record.uploadId, partNumber + "", new File(record.filePath), offset, partDataSize);
                        if (CrashUtils.isEmpty(etag)) {
                            taskInfo.uploadTime.retCode = 14;
                            taskInfo.uploadTime.log("uploadPart failed");
                            notifyResult(null, false, 1, taskInfo.uploadTime.message, taskInfo.uploadType);
                            break;
                        } else {
                            taskInfo.uploadTime.log("uploadPart success");
                            taskInfo.uploadTime.reset();
                            // Part
                            xmlBuilder.append("<Part>\n");
                            //<PartNumber>xxx</PartNumber>
                            xmlBuilder.append("<PartNumber>");
                            xmlBuilder.append(partNumber);
                            xmlBuilder.append("</PartNumber>\n");
                            //<ETag>xxxx</ETag>
                            xmlBuilder.append("<ETag>");
                            xmlBuilder.append(etag);
                            xmlBuilder.append("</ETag>\n");
                            //</Part>
                            xmlBuilder.append("</Part>\n");
                            offset += partDataSize;
                            partNumber++;

                            CrashLog.d("[attach] readLen=[%d] zipAttachSize=[%d]", offset, fileSize);
                            // After the last part the closing tag is appended and state 5 is
                            // saved, so even if completion fails, a later run goes straight to
                            // completion without sending parts again.
                            if (offset == fileSize) {
                                // end
                                xmlBuilder.append("</CompleteMultipartUpload>");
                                record.xml = xmlBuilder.toString();
                                record.state = 5;
                                taskInfo.uploadTime.recordState = 5;
                                record.save();
                                break;
                            }

                            // Checkpoint after every part but the last. The next offset, part
                            // number and XML so far are stored so a later run can resume at the
                            // next part.
                            String uploadId = record.uploadId;
                            String xml = xmlBuilder.toString();
                            // break point
                            record.uploadId = uploadId;
                            record.partNumber = partNumber;
                            record.offset = offset;
                            record.xml = xml;
                            CrashDbManager dbManager = CrashDbManager.getInstance();
                            if (dbManager != null) {
                                String dbKey = "attach_up_record_" + record.recordKey;
                                // Stored under type 1004 with a key built from the record key. A
                                // failed save is only logged, and the upload continues.
                                if (dbManager.saveData(1004, dbKey, CrashUtils.serialize(record), null, true)) {
                                    CrashLog.d("[attach] save attach up record success, key=[%s]", dbKey);
                                } else {
                                    CrashLog.w("[attach] save attach up record  failed, key=[%s]", dbKey);
                                }
                                record.afterSave();
                            }
                        }
                    }
                }
                // start complete
                if (record.state == 5) {
                    taskInfo.uploadTime.log("completeUploadPart start");
                    boolean completed = completeUpload(record.uploadId, UploadEncoder.encode(record.xml));
                    if (completed) {
                        taskInfo.uploadTime.log("completeUploadPart success");
                        record.finish(taskInfo);
                        notifyResult(null, true, 2, "", taskInfo.uploadType);
                        break;
                    } else {
                        taskInfo.uploadTime.retCode = 15;
                        taskInfo.uploadTime.log("completeUploadPart failed");
                        notifyResult(null, false, 1, taskInfo.uploadTime.message, taskInfo.uploadType);
                        break;
                    }

                }
            } while (false);
        } catch (Throwable throwable) {
            CrashLog.e(throwable);
            taskInfo.uploadTime.retCode = 11;
            taskInfo.uploadTime.message = throwable.toString();
            notifyResult(null, false, 1, taskInfo.uploadTime.message, taskInfo.uploadType);
        }
    }

    /**
     * Each call counts one progress event and adds its byte count to the running total.
     */
    public final void recordProgress(long progress) {
        this.progressCount++;
        this.uploadedBytes += progress;
    }

    public final void addReadBytes(long readBytes) {
        this.readBytes += readBytes;
    }

    /**
     * Sends the whole file from offset 0 regardless of fileOffset. Returns true on the first
     * successful attempt and false once maxRetry attempts fail; with maxRetry 0 it returns false
     * without trying.
     */
    private boolean uploadOnce(File file, long fileOffset, long fileLength) {
        int tries = 0;
        while (tries < maxRetry) {
            // Wait before immediately retry
            if (++tries > 1) {
                CrashLog.w("[attach][uploadOnce] Failed to upload last time, wait and try(%d) again.", tries);
                CrashUtils.sleep(retryDelay);
            }
            CrashLog.d("[UploadOnce] Upload to %s with cmd %d (pid=%d | tid=%d).", taskInfo.endpoint, command, android.os.Process.myPid(), android.os.Process.myTid());
            if (uploader.upload(file, 0, fileLength, this, taskInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same retry pattern as uploadOnce. Returns the first non-empty id, or null after maxRetry
     * attempts.
     */
    private String getUploadId() {
        int tries = 0;
        while (tries < maxRetry) {
            // Wait before immediately retry
            if (++tries > 1) {
                CrashLog.w("[Upload] Failed to upload last time, wait and try(%d) again.", tries);
                CrashUtils.sleep(retryDelay);
            }
            CrashLog.d("[UploadId] Upload to %s with cmd %d (pid=%d | tid=%d).", taskInfo.endpoint, command, android.os.Process.myPid(), android.os.Process.myTid());
            String uploadId = uploader.requestUploadId(this, taskInfo);
            if (!CrashUtils.isEmpty(uploadId)) {
                return uploadId;
            }
        }
        return null;
    }

    /**
     * Same retry pattern. Returns the first non-empty etag for this part, or null, which run
     * treats as a failed part.
     */
    private String uploadPart(String uploadId, String partNumber, File file, long fileOffset, long fileLength) {
        int tries = 0;
        while (tries < maxRetry) {
            // Wait before immediately retry
            if (++tries > 1) {
                CrashLog.w("[Upload] Failed to upload last time, wait and try(%d) again.", tries);
                CrashUtils.sleep(retryDelay);
            }
            CrashLog.d("[UploadPart] Upload to %s with cmd %d (pid=%d | tid=%d).", taskInfo.endpoint, command, android.os.Process.myPid(), android.os.Process.myTid());
            String etag = uploader.uploadPartData(this, taskInfo, uploadId, partNumber, file, fileOffset, fileLength);
            if (!CrashUtils.isEmpty(etag)) {
                return etag;
            }
        }
        return null;
    }

    /**
     * Same retry pattern. Returns true as soon as the uploader accepts the completion body, and
     * false after maxRetry rejected attempts.
     */
    private boolean completeUpload(String uploadId, byte[] xml) {
        int tries = 0;
        while (tries < maxRetry) {
            // Wait before immediately retry
            if (++tries > 1) {
                CrashLog.w("[Upload][completeUploadPart] Failed to upload last time, wait and try(%d) again.", tries);
                CrashUtils.sleep(retryDelay);
            }
            CrashLog.d("[CompleteUpload] Upload to %s with cmd %d (pid=%d | tid=%d).", taskInfo.endpoint, command, android.os.Process.myPid(), android.os.Process.myTid());
            if (uploader.completeMultipart(this, taskInfo, uploadId, xml)) {
                return true;
            }
        }
        return false;
    }
}
