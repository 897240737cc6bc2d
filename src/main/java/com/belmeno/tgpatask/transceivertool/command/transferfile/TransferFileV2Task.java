/*
 * Turns one log-upload command into several upload sub-tasks. checkParamValid parses and
 * normalises the request map into fields: resolved paths, a modification-time window, a file cap,
 * auth codes and a destination name. executeTask reads only those fields, so checkParamValid must
 * run first. executeTask then checks permission and paths in prepare and scans the paths for
 * matching files. It keeps the newest files and groups them into TransferFileV2SubTask instances
 * queued on TransceiverManager, each with its own auth code and numbered destination name. The
 * outcome and timing are written into the shared result map.
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class TransferFileV2Task extends TNetCommandTask {
    /**
     * Batch cap: a batched sub-task is closed as soon as it holds 20 files, even if its total size
     * is still small.
     */
    private static final int DEFAUT_TASK_FILE_MAX_NUM = 20;
    /**
     * 80 MiB (83,886,080 bytes): a file larger than this gets a sub-task of its own, and a batch
     * is closed once its running total exceeds this.
     */
    private static final long DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE = 80 * 1024 * 1024L;
    /**
     * Seven days in milliseconds (604,800,000), used as the window length whenever no usable
     * startTime is given.
     */
    private static final long DEFAULT_FILE_MODIFY_TIME_INTERVAL = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Used twice: more than 100 candidate files fails the task, and maxFileNum is clamped to 100.
     */
    private static final int DEFAUT_TOTAL_FILE_MAX_NUM = 100;

    private String urlParam = "";
    private String logPathParam = "";
    /**
     * Raw ";;"-separated code list; part n of the split uses element n, so element 0 is never
     * handed to a sub-task.
     */
    private String authCodesParam = "";
    private String destNameParam = "";
    /**
     * Epoch-millisecond bounds set by checkParamValid; checkFileModifyTime treats both ends as
     * inclusive.
     */
    private long startTimeParam = 0;
    private long endTimeParam = 0;
    private int maxFileNumParam = 0;

    /**
     * May be null when the request has no "suffix" key, which is why every destName builder tests
     * for null before isEmpty.
     */
    private String suffixParam = "";

    /**
     * Copies the caller's map so that later writes in checkParamValid (maxFileNum, bucket,
     * sensitiveInfo) stay in this task's map. Result keys are preset to "" so every reported key
     * exists even when the task fails before prepare fills them.
     */
    public TransferFileV2Task(String name, long taskID, String type, Map<String, String> data, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(data);
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }


    @Override
    public void executeTask() {
        // Taken before the try so the finally block can report elapsed time on early returns and
        // exceptions alike.
        long startTimeStamp = System.currentTimeMillis();
        try {
            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeStamp));

            //0. prepare
            ErrorCode errorCode = this.prepare();
            // On failure the status and code are set before returning; the finally block still
            // records event_code and the elapsed time.
            if (errorCode != ErrorCode.SUCCESS) {
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = errorCode.getKey();
                return;
            }

            // 1.  扫描文件，获取源文件列表
            ArrayList<UploadFileInfo> srcFileList = getUploadFileList(logPathParam, startTimeParam, endTimeParam);
            if (srcFileList.size() == 0) {
                LogUtil.debug("TaskId=%d Failed: Get src filelist is empty", taskID);
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            }
            // 文件列表太大，返回失败
            if (srcFileList.size() > DEFAUT_TOTAL_FILE_MAX_NUM) {
                LogUtil.debug("TaskId=%d Failed: Get src filelist is too large, more then 100.", taskID);
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return;
            }

            // 2. / 3.  根据文件的修改时间进行降序排序（最新的在前）
            Collections.sort(srcFileList, new Comparator<UploadFileInfo>() {
                @Override
                public int compare(UploadFileInfo o1, UploadFileInfo o2) {
                    return (Long.compare(o2.modifyTime, o1.modifyTime));
                }
            });
            // 4. 截取最新的maxFileNum个文件
            if (srcFileList.size() > maxFileNumParam) {
                // Clearing the subList view removes the tail in place; e.g. 30 files with
                // maxFileNum 10 leaves indices 0 to 9.
                srcFileList.subList(maxFileNumParam, srcFileList.size()).clear();
            }
            LogUtil.debug("TaskId=%d, all file name: %s.", taskID, UploadFileInfo.getAllFileName(srcFileList));

            // Part number drives both the "_<part>" destination suffix and which auth code is
            // used; it starts at 1 and rises once per queued sub-task.
            int part = 1;
            long notZoomMaxSize = getAllFileSize(srcFileList) / 10;
            notZoomMaxSize = Math.max(notZoomMaxSize, DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE);
            ArrayList<UploadFileInfo> needZoomFiles = null;
            long needZoomSize = 0l;

            int fileIndex = 0;
            // E.g. "c0;;c1;;c2" gives three elements, so at most parts 1 and 2 are created; a
            // single code means the loop body never runs and no sub-task is queued.
            String[] authCodes = authCodesParam.split(";;");
            // Stops when files run out or when every code from index 1 up has been used; files
            // left after that are not queued.
            while (fileIndex < srcFileList.size() && part <= authCodes.length - 1) {
                // A new batch list is opened lazily, after the previous one was handed to a
                // sub-task and set to null.
                if (needZoomFiles == null) {
                    needZoomFiles = new ArrayList<>();
                    needZoomSize = 0l;
                }
                UploadFileInfo fileInfo = srcFileList.get(fileIndex);
                long fileSize = fileInfo.fileSize;
                // Example, newest first: 90 MiB, 30, 30, 30 MiB with codes "x;;a;;b". The 90 MiB
                // file goes alone as part 1, and the three 30 MiB files become part 2 once their
                // total reaches 90 MiB.
                if (fileSize > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE) {
                    // 大文件单独生成一个子任务
                    ArrayList<UploadFileInfo> tempList = new ArrayList<>();
                    tempList.add(fileInfo);

                    String authCode = authCodes[part];
                    String destName;
                    if (suffixParam != null && !suffixParam.isEmpty()) {
                        destName = String.format(Locale.ENGLISH, "%s_%d%s", destNameParam, part, suffixParam);
                    } else {
                        destName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, part);
                    }
                    // A single-file sub-task gets that file's own path as logPath, while batched
                    // sub-tasks get the whole resolved logPathParam.
                    String logPath = fileInfo.fileHandle.getPath();// 单个文件的路径
                    Map<String, String> childTaskData = new HashMap<>(data);
                    childTaskData.put("authCode", authCode); // 鉴权码
                    childTaskData.put("destName", destName); // 目标文件名
                    childTaskData.put("logPath", logPath); // 日志路径
                    TransferFileV2SubTask subTask = new TransferFileV2SubTask(name, this.taskID, "log",
                            childTaskData, this.taskScene, tempList);
                    // Queued only; this task does not wait for the upload.
                    TransceiverManager.getInstance().addTaskList(-1, subTask);

                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, logPath, destName);
                    part += 1;
                } else {
                    needZoomSize += fileInfo.fileSize;
                    needZoomFiles.add(fileInfo);
                    // 累计大小超过上限或文件数达到上限，生成一个子任务
                    if (needZoomSize > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE || needZoomFiles.size() >= DEFAUT_TASK_FILE_MAX_NUM) {
                        String authCode = authCodes[part];
                        String destName;
                        if (suffixParam != null && !suffixParam.isEmpty()) {
                            destName = String.format(Locale.ENGLISH, "%s_%d%s", destNameParam, part, suffixParam);
                        } else {
                            destName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, part);
                        }


                        String logPath = logPathParam;// 日志路径
                        Map<String, String> childTaskData = new HashMap<>(data);
                        childTaskData.put("authCode", authCode); // 鉴权码
                        childTaskData.put("destName", destName); // 目标文件名
                        childTaskData.put("logPath", logPath); // 日志路径
                        TransferFileV2SubTask subTask = new TransferFileV2SubTask(name, this.taskID, "log",
                                childTaskData, this.taskScene, needZoomFiles);
                        TransceiverManager.getInstance().addTaskList(-1, subTask);

                        LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, logPath, destName);
                        part += 1;
                        // The list now belongs to the queued sub-task; null makes the next
                        // iteration start a fresh one instead of appending to it.
                        needZoomFiles = null;
                    }
                }
                fileIndex += 1;
            }
            // The leftover batch is queued only if an unused code remains; part is not advanced
            // because no further sub-task follows.
            if (needZoomFiles != null && needZoomFiles.size() > 0 && part < authCodes.length) {
                // 剩余文件生成一个子任务

                String authCode = authCodes[part];
                String destName;
                if (suffixParam != null && !suffixParam.isEmpty()) {
                    destName = String.format(Locale.ENGLISH, "%s_%d%s", destNameParam, part, suffixParam);
                } else {
                    destName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, part);
                }

                String logPath = logPathParam;// 日志路径
                Map<String, String> childTaskData = new HashMap<>(data);
                childTaskData.put("authCode", authCode); // 鉴权码
                childTaskData.put("destName", destName); // 目标文件名
                childTaskData.put("logPath", logPath); // 日志路径
                TransferFileV2SubTask subTask = new TransferFileV2SubTask(name, this.taskID, "log",
                        childTaskData, this.taskScene, needZoomFiles);
                TransceiverManager.getInstance().addTaskList(-1, subTask);

                LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, logPath, destName);
            }
            // DONE means the sub-tasks were queued, not that any upload finished.
            status = TaskStatus.DONE.getKey();
            this.errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.debug("TaskId=%d Fail:%s", taskID, e.toString());
        } finally {
            long totalTime = System.currentTimeMillis() - startTimeStamp;
            LogUtil.debug("TaskId=%d End, total time: %d", taskID, totalTime);
            // Reads the errorCode field, which each return path above has already set.
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(totalTime));
        }

    }

    /**
     * Needs the task type in the control config's release list, then vets the resolved paths. Only
     * when both checks pass are the report fields filled, and filename and client_path take the
     * raw request "logPath", not the resolved one.
     */
    private ErrorCode prepare() {
        if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
            LogUtil.e(tag, String.format("forbidden task type %s", type));
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE;
        }
        if (!checkFileGDPR(logPathParam)) {
            LogUtil.debug("TaskId=%d Failed: checkFileGDPR fail", taskID);
            return ErrorCode.ERROR_PRIVATE_FILE;
        }
        result.put("filename", data.get("logPath"));
        result.put("client_path", data.get("logPath"));
        result.put("server_path", data.get("destName"));
        result.put("network_type", TransceiverManager.getInstance().netaccesstype);
        result.put("client_addr", TransceiverManager.getInstance().localIp4);
        return ErrorCode.SUCCESS;
    }

    /**
     * Returns false without a "type" key or a non-empty "logPath". Otherwise it fills the task
     * fields and rewrites some request entries before checking the required authCodes, url and
     * destName.
     */
    @Override
    public boolean checkParamValid() {
        if (data == null) {
            return false;
        }
        if (!data.containsKey("type")) {
            return false;
        }

        if (data.containsKey("logPath") && data.get("logPath") != null && data.get("logPath").length() >= 1) {
            String tempLogPath = data.get("logPath");
            // E.g. "log;/sdcard/x" becomes "<rootDir>/log;/sdcard/x"; blank segments are dropped,
            // with no stray separators left.
            String[] pathList = tempLogPath.split(";");
            StringBuilder formatPathBuilder = new StringBuilder();

            String rootDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
            String sep = File.separator;
            boolean firstPath = true;
            for (String srcPath : pathList) {
                if (srcPath == null || srcPath.trim().isEmpty()) {
                    continue;
                }
                if (!firstPath) {
                    formatPathBuilder.append(";");
                }
                // Only a leading "/" counts as absolute; anything else is placed under the
                // external files directory.
                if (srcPath.startsWith("/")) // absolute path
                {
                    formatPathBuilder.append(srcPath);
                } else {
                    formatPathBuilder.append(rootDir);
                    formatPathBuilder.append(sep);
                    formatPathBuilder.append(srcPath);
                }
                firstPath = false;
            }
            logPathParam = formatPathBuilder.toString();

            long currentTimeStamp = System.currentTimeMillis();
            try {
                // A future endTime is clamped to now, and a missing one means now.
                if (data.containsKey("endTime")) {
                    long endTime = Long.parseLong(data.get("endTime"));
                    if (endTime > currentTimeStamp) {
                        endTimeParam = currentTimeStamp;
                    } else {
                        endTimeParam = endTime;
                    }
                } else {
                    endTimeParam = currentTimeStamp;
                }

                if (data.containsKey("startTime")) {
                    long startTime = Long.parseLong(data.get("startTime"));
                    // A startTime not before the end falls back to end minus seven days, e.g. end
                    // 1,000,000,000,000 gives start 999,395,200,000.
                    if (startTime >= endTimeParam) {
                        startTimeParam = endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
                    } else {
                        startTimeParam = startTime;
                    }
                } else {
                    startTimeParam = endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
                }
            } catch (Exception e) {
                LogUtil.debug("parse start/end time exception!");
                return false;
            }

            try {
                // A missing key makes parseInt(null) throw, which lands in the catch and gives 10.
                // The clamped value is written back so sub-tasks copying data see it.
                int maxFileNum = Integer.parseInt(data.get("maxFileNum"));
                if (maxFileNum < 1) {
                    data.put("maxFileNum", String.valueOf(10));
                    maxFileNumParam = 10;
                } else if (maxFileNum >= DEFAUT_TOTAL_FILE_MAX_NUM) {
                    data.put("maxFileNum", String.valueOf(DEFAUT_TOTAL_FILE_MAX_NUM));
                    maxFileNumParam = DEFAUT_TOTAL_FILE_MAX_NUM;
                } else {
                    data.put("maxFileNum", String.valueOf(maxFileNum));
                    maxFileNumParam = maxFileNum;
                }
            } catch (Exception e) {
                data.put("maxFileNum", String.valueOf(10));
                maxFileNumParam = 10;
            }

            // check authCodes
            if (!data.containsKey("authCodes") || data.get("authCodes") == null || data.get("authCodes").length() < 1) {
                return false;
            }
            authCodesParam = data.get("authCodes");

            // check Url
            if (!data.containsKey("url") || data.get("url") == null || data.get("url").length() < 1) {
                return false;
            }
            urlParam = data.get("url");
            // check destName
            if (!data.containsKey("destName") || data.get("destName") == null || data.get("destName").length() < 1) {
                return false;
            }
            destNameParam = data.get("destName");
            suffixParam = data.get("suffix");

            // A missing or empty bucket is replaced by a fixed default name.
            if (!data.containsKey("bucket") || data.get("bucket") == null || data.get("bucket").length() < 1) {
                data.put("bucket", "transceivertoolsg");
            }

            if (!data.containsKey("sensitiveInfo") || data.get("sensitiveInfo") == null) {
                data.put("sensitiveInfo", "");
            }
            return true;
        }

        return false;
    }

    private long getAllFileSize(ArrayList<UploadFileInfo> filesList) {
        long allFileSize = 0;
        for (UploadFileInfo f : filesList) {
            allFileSize += f.fileSize;
        }
        return allFileSize;
    }

    /**
     * A path naming a file inside the window yields just that file. A file outside the window
     * yields an empty list, since it fails the directory test. A directory is listed without
     * recursion.
     */
    private ArrayList<UploadFileInfo> getFileList(String srcPath, long startTime, long endTime) {
        ArrayList<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
        File rootDir = new File(srcPath);
        if (rootDir != null && rootDir.isFile() && checkFileModifyTime(rootDir, startTime, endTime)) {
            files.add(new UploadFileInfo(rootDir));
            return files;
        }

        if (rootDir != null && rootDir.isDirectory()) {
            files = getFileList(rootDir, null, startTime, endTime);
        } else {
            return files;
        }
        return files;
    }

    /**
     * Only regular files directly inside rootDir are kept, and only if they fall within the
     * window. A null pattern accepts every name; otherwise matches() must cover the whole name.
     */
    private ArrayList<UploadFileInfo> getFileList(File rootDir, Pattern pattern, long startTime, long endTime) {
        ArrayList<UploadFileInfo> tempList = new ArrayList<UploadFileInfo>();
        if (rootDir != null && rootDir.isDirectory()) {
            File[] fileArray = rootDir.listFiles();
            if (fileArray != null && fileArray.length != 0) {
                for (File file : fileArray) {
                    if (file.isFile() && this.checkFileModifyTime(file, startTime, endTime)) {
                        if (pattern == null) {
                            tempList.add(new UploadFileInfo(file));
                        } else if (pattern.matcher(file.getName()).matches()) {
                            tempList.add(new UploadFileInfo(file));
                        }
                    }
                }
            }
        }

        return tempList;
    }

    private boolean checkFileModifyTime(File file, long startTime, long endTime) {
        if (file == null) {
            return false;
        }
        long fileModifyTime = file.lastModified();
        // Inclusive on both ends, so a file modified exactly at startTime or endTime is kept.
        if (fileModifyTime >= startTime && fileModifyTime <= endTime) {
            return true;
        }

        return false;
    }

    /**
     * Entries are ";"-separated and may be existing paths or a directory plus a wildcard file
     * name. Nothing is deduplicated, so a file reached by two entries appears twice.
     */
    private ArrayList<UploadFileInfo> getUploadFileList(String logPath, long startTime, long endTime) {
        ArrayList<UploadFileInfo> uploadFileList = new ArrayList<UploadFileInfo>();
        if (logPath != null && !logPath.isEmpty()) {
            String[] fileFolders = logPath.split(";");

            for (String curFolder : fileFolders) {
                if (curFolder != null && !curFolder.trim().isEmpty()) {
                    // Backslashes become "/" and one trailing "/" is removed, so the last segment
                    // below is the real name or pattern.
                    curFolder = curFolder.replace("\\", "/");
                    if (curFolder.endsWith("/")) {
                        curFolder = curFolder.substring(0, curFolder.length() - 1);
                    }

                    if (FileUtil.checkFileExsits(curFolder)) {
                        uploadFileList.addAll(getFileList(curFolder, startTime, endTime));
                    } else {
                        // treat the last path segment as a wildcard file name pattern
                        int pos = curFolder.lastIndexOf("/");
                        // If the entry is not an existing path, the part after the last "/" is
                        // taken as the name pattern and the rest must be an existing directory.
                        String rootFolder = curFolder.substring(0, pos);
                        if (FileUtil.checkDirExsits(rootFolder)) {
                            String patternText = curFolder.substring(pos + 1);
                            // Dots are escaped first so the dots added for "*" stay wildcards,
                            // e.g. "app_?.log*" becomes "app_.\.log.*". Other regex characters
                            // pass through unchanged, and a pattern that fails to compile is
                            // logged and skipped.
                            patternText = patternText.replace(".", "\\.");
                            patternText = patternText.replace("*", ".*");
                            patternText = patternText.replace("?", ".");
                            try {
                                Pattern fileNamePattern = Pattern.compile(patternText);
                                uploadFileList.addAll(getFileList(new File(rootFolder), fileNamePattern, startTime, endTime));
                            } catch (Exception e) {
                                LogUtil.d(tag, "Pattern compilation failed for: " + patternText);
                            }
                        }
                    }
                }
            }

            return uploadFileList;
        } else {
            return uploadFileList;
        }
    }

    /**
     * Fails if the external files directory or the package name is empty. For each non-blank
     * entry, it rejects any ".." and any absolute path lacking a segment equal to the package
     * name; relative entries pass the package test.
     */
    private boolean checkFileGDPR(String curFolder) {

        String rootDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String packageLowerCase = TransceiverManager.getInstance().getAppContext().getPackageName();

        if (rootDir != null && rootDir.length() != 0 && packageLowerCase != null && packageLowerCase.length() != 0) {
            String sep = "/";

            for (String path : curFolder.split(";")) {
                if (path == null || path.trim().isEmpty()) {
                    continue;
                }
                String normalizedPath = path.replace("\\", sep);
                // Matches ".." anywhere, so even a file name like "a..b" is rejected.
                if (normalizedPath.contains("..")) {
                    return false;
                } else if (normalizedPath.startsWith(sep) && !hasPathSegment(normalizedPath, packageLowerCase)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs an exact segment match: "/data/com.x.app/log" passes for "com.x.app", while
     * "/data/com.x.app2/log" does not.
     */
    private boolean hasPathSegment(String path, String segment) {
        for (String part : path.split("/")) {
            if (part.equals(segment)) {
                return true;
            }
        }
        return false;
    }
}
