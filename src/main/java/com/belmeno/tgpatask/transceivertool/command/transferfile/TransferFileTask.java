/*
 * Runs a file-upload command. checkParamValid reads and bounds the task parameters into fields,
 * and executeTask depends on those fields, so checkParamValid must run first. executeTask checks
 * the requested path against the app's storage rules and checks the task type against the
 * configured list of allowed types. A path that resolves to one file is zipped into a fixed folder
 * under the external files directory and uploaded through ReportBase.upload2Cos, and the outcome
 * becomes a done, redo or failed status. A path that resolves to several files is instead split
 * into new queued tasks of this same class, one per file, each with its own auth code and numbered
 * destination name.
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TransferFileTask extends TNetCommandTask {

    /**
     * Filled by checkParamValid from data; executeTask acts on these copies, so that method must
     * run first.
     */
    private String logPathParam = "";
    private String authCodeParam = "";
    private String authCodesParam = "";
    private String urlParam = "";
    private String destNameParam = "";
    private String methodParam = "";
    /**
     * After checkParamValid this is held in [1,10]; it caps both the files zipped and the
     * sub-tasks queued.
     */
    private int maxFileNumParam = 0;
    /**
     * After checkParamValid this is held in [1, 104857600] bytes (100 MiB); only the single-file
     * path compares against it.
     */
    private long maxFileSizeParam = 0;
    /**
     * Taken as given, so it may be null when the parameter is absent; name building checks for
     * that.
     */
    private String suffixParam = "";

    public TransferFileTask(String taskName, long taskId, String type, Map<String, String> params, String scene) {

        name = taskName;
        taskScene = scene;
        taskID = taskId;
        this.type = type;
        // data copies params, so later edits (defaults, sub-task overrides) leave the caller's map
        // alone. result is seeded with every report key as an empty string, so a report carries
        // the full key set even when the run stops early.
        result = new HashMap<>();
        data = new HashMap<>();
        data.putAll(params);
        result.put("taskScene", scene);
        result.put("taskid", String.valueOf(taskId));

        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", taskName);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path","");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        long beginTime = System.currentTimeMillis();
        // auth codes are kept out of the log
        Map<String, String> logData = new HashMap<>(data);
        logData.remove("authCode");
        logData.remove("authCodes");
        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                taskID, logData.toString(), beginTime));

        try {
            //check logPath private data privacy
            boolean isAllowed = checkFileGDPR(logPathParam);
            if (!isAllowed) {
                LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: checkFileGDPR fail", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PRIVATE_FILE.getKey();
                return;
            }
            // filename and client_path record the path as requested, not the resolved absolute
            // one.
            result.put("filename", data.get("logPath"));
            result.put("client_path", data.get("logPath"));
            result.put("server_path",data.get("destName"));
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_addr", TransceiverManager.getInstance().localIp4);
            //特定的 task type 走文件收集策略打开
            if(TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)){
                String filePath = logPathParam;
                //相对路径 拼装:externalpath + ../log_path
                if (!filePath.startsWith("/")) {
                    filePath = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + File.separator + filePath;
                }

                //按文件修改时间从大到小排序好的文件列表
                ArrayList<UploadFileInfo> fileList = getFileListOrderByTimeDesc(filePath);
                if (fileList.size() == 0) {
                    LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Get src filelist is empty", taskID));
                    status = TaskStatus.FAILED.getKey();
                    errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                    return;
                }

                // Reached only with exactly one file, since the empty case returned above; that
                // file is zipped and uploaded here.
                if (fileList.size() <= 1) {
                    // With one entry this is just that file's size, because maxFileNum is at least
                    // 1 after checkParamValid.
                    long srcFileSize = getFileSize(fileList, maxFileNumParam);
                    result.put("filesize", String.valueOf(srcFileSize));
                    // A zero-byte file is refused as well as an oversized one, so with the default
                    // limit of 104857600 both a 0 B and a 105 MB file end with
                    // ERROR_SYSTEM_FILE_SIZE.
                    if (srcFileSize > maxFileSizeParam || srcFileSize < 1) {
                        LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Src fileSize is not ok: %d", taskID, srcFileSize));
                        status = TaskStatus.FAILED.getKey();
                        errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                        return;
                    }

                    //compress filePath --------------------------------
                    boolean ok = true;
                    String externalDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
                    if (null == externalDir || externalDir.length() == 0) {
                        LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: can not get exFileDir", taskID));
                        status = TaskStatus.FAILED.getKey();
                        errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                        // Clearing ok instead of returning skips the rest, and the finally block
                        // still records the code.
                        ok = false;
                    }

                    if (ok) {
                        String zipDir;
                        // Works with or without a trailing slash: '/x/files' and '/x/files/' both
                        // give '/x/files/ENQSDK/zipfiles/'.
                        if (!externalDir.endsWith("/")) {
                            zipDir = String.format("%s/ENQSDK/zipfiles/", externalDir);
                        } else {
                            zipDir = String.format("%sENQSDK/zipfiles/", externalDir);
                        }

                        //make dir
                        File zipFileHandle = new File(zipDir);
                        if (!zipFileHandle.exists()) {
                            // The mkdirs result is only logged. If the folder cannot be made,
                            // opening the zip throws, compressFile returns ERROR_SYSTEM_NO_FILE
                            // and the task ends with ERROR_SYSTEM_COMPRESS below.
                            boolean mkDir = zipFileHandle.mkdirs();
                            LogUtil.v(tag, String.valueOf(mkDir));
                        }

                        String zipFilePath = String.format("%s%s", zipDir, destNameParam);
                        // destName is joined straight onto the folder, so a value such as
                        // '../x.zip' would resolve outside it; such names fail with
                        // ERROR_PARAM_TASK_INVALID. An IOException from canonicalizing falls to
                        // the outer catch.
                        if (!isInsideDir(zipDir, zipFilePath)) {
                            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: destName leaves zip dir", taskID));
                            status = TaskStatus.FAILED.getKey();
                            errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                            return;
                        }

                        // Only the first maxFileNum files are zipped; with one file, that gives
                        // one entry.
                        errorCode = compressFile(fileList, zipFilePath, maxFileNumParam);
                        //end compress---------------------------------
                        long compressTime = System.currentTimeMillis();
                        LogUtil.v(tag, String.valueOf(compressTime));

                        // Needs both a success code and the zip actually present on disk.
                        if (errorCode == ErrorCode.SUCCESS.getKey() && FileUtil.checkFileExsits(zipFilePath)) {
                            long compressSize = FileUtil.getFileSize(zipFilePath);
                            // The zip must be between 1 byte and 20 MiB (20971520 bytes), a bound
                            // separate from maxFileSize, which applied to the source.
                            if (compressSize <= 20 * 1024 * 1024 && compressSize >= 1) {
                                //cos upload file
                                errorCode = ReportBase.getInstance().upload2Cos(zipFilePath, destNameParam, urlParam, authCodeParam, methodParam);
                                long uploadTime = System.currentTimeMillis();

                                // upload_time measures only the upload, counted from the end of
                                // compression.
                                result.put("upload_time", String.valueOf(uploadTime - compressTime));
                                if (errorCode == ErrorCode.SUCCESS.getKey()) {
                                    status = TaskStatus.DONE.getKey();
                                } else if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {//http error
                                    // A null HTTP response gets REDO rather than FAILED; every
                                    // other non-success code fails the task.
                                    status = TaskStatus.REDO.getKey();
                                    LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:response is null(timeout) ", taskID));
                                } else { //http protocol error,reporter invalid
                                    status = TaskStatus.FAILED.getKey();
                                    LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Faild:cos server error(reporter invalid/auth fail/parse fail) ", taskID));
                                }
                            } else {
                                LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: compressed filesize is not ok: %d", taskID, compressSize));
                                status = TaskStatus.FAILED.getKey();
                                errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                            }
                        } else {
                            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Compress zip file %s", taskID, zipFilePath));
                            status = TaskStatus.FAILED.getKey();
                            errorCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                        }
                    }
                } else {
                    // several files: one sub-task per file, each with its own auth code
                    String[] authcode = authCodesParam.split(";;");
                    // At least maxFileNum usable codes are needed even when fewer files exist;
                    // otherwise the whole task fails.
                    if (authcode.length - 1 >= maxFileNumParam) {
                        for (int i = 0; i < fileList.size() && i < maxFileNumParam; ++i) {
                            String logcode = authcode[i + 1];
                            String reportName = "";
                            if (suffixParam != null && !suffixParam.isEmpty()) {
                                // Names are numbered from 1 in list order: destName 'log' with
                                // suffix '.zip' gives 'log_1.zip', 'log_2.zip', and without a
                                // suffix gives 'log_1', 'log_2'.
                                reportName = String.format(Locale.ENGLISH, "%s_%d%s", destNameParam, i+1, suffixParam);
                            } else {
                                reportName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, i+1);
                            }
                            String logPath = fileList.get(i).fileHandle.getPath();
                            // Each sub-task copies data, so it keeps url, authCodes, method and
                            // the defaults checkParamValid wrote, and overrides only authCode,
                            // destName and logPath. Its logPath names one existing file, so its
                            // listing yields just that file.
                            Map<String,String> map = new HashMap<>(data);
                            map.put("authCode", logcode);
                            map.put("destName",reportName);
                            map.put("logPath",logPath);
                            // Sub-tasks reuse the parent's name and taskID but take type 'log',
                            // which must itself be in the release list for them to upload.
                            TransceiverManager.getInstance().addTaskList(1, new TransferFileTask(
                                    name, taskID, "log", map, taskScene));

                            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d add task: logPath=%s,destName=%s",
                                    taskID, logPath, reportName));

                        }

                        // The parent is DONE once the sub-tasks are queued; their outcome is
                        // recorded by their own runs.
                        status = TaskStatus.DONE.getKey();
                        errorCode = ErrorCode.SUCCESS.getKey();

                    } else {
                        LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: maxFileNum=%d,authcode.size=%d", taskID, maxFileNumParam, authcode.length));
                        status = TaskStatus.FAILED.getKey();
                        errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    }
                }
            } else {
                LogUtil.e(tag, String.format("forbidden task type %s", name));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            }
        } catch (Exception e) {
            // Any exception, including an IOException from isInsideDir and runtime errors, ends as
            // ERROR_TASK_FAIL_UNKNOWN.
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", taskID, e.toString()));
        } finally {
            // Runs on every exit, including the early returns, so event_code and event_total_time
            // are always filled.
            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d End ", taskID));
            result.put("event_code", String.valueOf(errorCode));
            long endTime = System.currentTimeMillis();
            result.put("event_total_time", String.valueOf(endTime - beginTime));
        }
    }

    @Override
    public boolean checkParamValid() {
        // Validates data and copies it into the Param fields. Six keys are required: type must be
        // present, and logPath, authCode, authCodes, url and destName must be non-empty. The rest
        // receive defaults written back into data.
        if (null == data) {
            return false;
        }

        // Only the presence of type is checked; its value may be empty or null.
        if (!data.containsKey("type")) {
            return false;
        }

        if (!data.containsKey("logPath") || null == data.get("logPath") || data.get("logPath").length() < 1) {
            return false;
        }
        logPathParam = data.get("logPath");

        if (!data.containsKey("authCode") || null == data.get("authCode") || data.get("authCode").length() < 1) {
            return false;
        }
        authCodeParam = data.get("authCode");

        if (!data.containsKey("authCodes") || null == data.get("authCodes") || data.get("authCodes").length() < 1) {
            return false;
        }
        authCodesParam = data.get("authCodes");

        if (!data.containsKey("url") || null == data.get("url") || data.get("url").length() < 1) {
            return false;
        }
        urlParam = data.get("url");

        if (!data.containsKey("destName") || null == data.get("destName") || data.get("destName").length() < 1) {
            return false;
        }

        destNameParam = data.get("destName");

        if (!data.containsKey("bucket") || null == data.get("bucket") || data.get("bucket").length() < 1) {
            data.put("bucket", "transceivertool");
        }

        suffixParam = data.get("suffix");

        if (!data.containsKey("method") || null == data.get("method") || data.get("method").length() < 1) {
            data.put("method", "tdm-binary"); //default tdm-binary
        }
        methodParam = data.get("method");

        try {
            // A missing key gives parseInt(null), which throws and takes the catch path, as does
            // any non-number. Values outside [1,10] are also reset to 10, so '0' or '25' become 10
            // while '3' stays 3.
            int maxFileNum = Integer.parseInt(data.get("maxFileNum"));
            if (maxFileNum < 1 || maxFileNum > 10) {//[1,10]
                data.put("maxFileNum", String.valueOf(10));
                maxFileNum = 10;
            }
            maxFileNumParam = maxFileNum;
        } catch (Exception e) {
            data.put("maxFileNum", String.valueOf(10));
            maxFileNumParam = 10;
        }

        try {
            // Parsed with Integer.parseInt, so anything beyond int range throws and falls back
            // too; the allowed range is 1 to 104857600 bytes.
            long maxFileSize = Integer.parseInt(data.get("maxFileSize"));
            if (maxFileSize < 1 || maxFileSize > 100 * 1024 * 1024) {//[1B,100M]
                data.put("maxFileSize", String.valueOf(100 * 1024 * 1024));
                maxFileSize = 100 * 1024 * 1024;
            }
            maxFileSizeParam = maxFileSize;
        } catch (Exception e) {
            data.put("maxFileSize", String.valueOf(100 * 1024 * 1024));
            maxFileSizeParam = 100 * 1024 * 1024;
        }

        if (!data.containsKey("sensitiveInfo") || null == data.get("sensitiveInfo")) {
            data.put("sensitiveInfo", "");
        }

        return true;
    }

    /**
     * @param fileList files to count
     * @param maxFileNum how many of the first files are counted
     * @return total size of the counted files, 0 if maxFileNum is outside [1,10]
     */
    private long getFileSize(ArrayList<UploadFileInfo> fileList, int maxFileNum) {
        long totalFileSize = 0;
        int fileNum = 0;
        // With the list already sorted, this sums the first maxFileNum entries: sizes 5, 3, 2 with
        // maxFileNum 2 give 8.
        if (maxFileNum >= 1 && maxFileNum <= 10) {//[1,10]
            for (UploadFileInfo uploadFileInfo : fileList) {
                if (fileNum < maxFileNum) {
                    totalFileSize += uploadFileInfo.fileSize;
                    fileNum++;
                } else {
                    break;
                }
            }
        }
        return totalFileSize;
    }

    /**
     * @param fileList files to put into the zip
     * @param zipFilePath path of the zip to write
     * @param maxFileNum how many of the first files are zipped
     * @return error code of the compression
     */
    private int compressFile(ArrayList<UploadFileInfo> fileList, String zipFilePath, int maxFileNum) {
        // 定义输入输出流对象
        ZipOutputStream out = null;
        // Opening a FileOutputStream on this path creates or truncates the zip. A missing parent
        // folder or an unwritable path throws FileNotFoundException, as does an unreadable source
        // file, and both map to ERROR_SYSTEM_NO_FILE.
        File file = new File(zipFilePath);
        FileInputStream in = null;
        int ret = ErrorCode.SUCCESS.getKey();
        try {
            // 实例化
            out = new ZipOutputStream(new FileOutputStream(file));
            int fileIndex = 0;
            // fileIndex < fileNum && fileIndex < 10, maxFileNum E [1,10]
            for (UploadFileInfo uploadTmpFileInfo : fileList) {
                in = new FileInputStream(uploadTmpFileInfo.fileHandle);
                // 创建zip实体并添加进压缩包
                ZipEntry zipEntry = new ZipEntry(uploadTmpFileInfo.fileHandle.getName());
                // Each entry is named by the file's base name only, so the zip holds a flat list
                // without folders; putNextEntry also closes the previous entry.
                out.putNextEntry(zipEntry);
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                int temp = 0,kReaderBufferSize =1024;
                byte[] buffer = new byte[kReaderBufferSize];
                // 读取文件读到byte数组中
                while ((temp = in.read(buffer)) != -1) {
                    // zip输入流一直输出
                    out.write(buffer, 0, temp);
                }
                in.close();
                fileIndex++;
                // The limit is checked after each copy, so at least one file is written whatever
                // maxFileNum is.
                if (fileIndex >= maxFileNum) {
                    break;
                }
            }
            // close writes the archive's central directory. The finally block closes again, which
            // has no further effect on a stream already closed.
            out.close();
        } catch (FileNotFoundException e) {
            ret = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        } catch (IOException e) {
            ret = ErrorCode.ERROR_SYSTEM_IO.getKey();
        } finally {
            // Also releases streams that an exception left open; a close failure here is printed
            // and does not change ret.
            try {
                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * @param filePath filePath:maybe file or ENQSDK_log_*.txt
     * @return Order by modify time desc
     */
    private ArrayList<UploadFileInfo> getFileListOrderByTimeDesc(String filePath) {
        // Drops one trailing slash so the existence check and the regex split see the same form.
        if (filePath != null && filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        ArrayList<UploadFileInfo> fileList = new ArrayList<>();
        // An existing path is taken literally: a file yields itself, and a directory yields its
        // direct regular files, not subfolders.
        if (FileUtil.checkFileExsits(filePath)) {// filePath is directly path
            File file = new File(filePath);
            if (file.isFile()) {
                UploadFileInfo uploadFileInfo = new UploadFileInfo(file);
                fileList.add(uploadFileInfo);
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (null == files) {
                    return fileList;
                }
                for (File uploadFile : files) {
                    if (uploadFile.isFile()) {
                        UploadFileInfo uploadFileInfo = new UploadFileInfo(uploadFile);
                        fileList.add(uploadFileInfo);
                    }
                }
            }
            // Sorting then reversing gives descending order under UploadFileInfo's natural
            // ordering, so callers that take the first maxFileNum entries get the top-ranked ones.
            Collections.sort(fileList);
            Collections.reverse(fileList);
        } else {// maybe filePath is regular expression
            // Otherwise the last segment is a regex over file names and the rest names the folder:
            // '/data/app/logs/a.*txt' splits into 5 parts, giving pattern 'a.*txt' and folder
            // '/data/app/logs'.
            String[] splits = filePath.split("/");
            // A path with fewer than three parts gives an empty list.
            if (splits.length >= 3) {
                String patternStr = splits[splits.length - 1];
                Pattern pattern = null;
                try {
                    pattern = Pattern.compile(patternStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    return fileList;
                }

                StringBuilder pathBuilder = new StringBuilder();
                for (int i = 0; i < splits.length - 1; ++i) {
                    // Empty parts from leading or doubled slashes are skipped, so the rebuilt
                    // folder always starts with a single '/' and has no '//'.
                    if (splits[i].length() > 0) {
                        pathBuilder.append("/");
                        pathBuilder.append(splits[i]);
                    }
                }

                File file2 = new File(pathBuilder.toString());

                // If the prefix is itself a file, it is taken without testing the pattern.
                if (file2.isFile()) {
                    UploadFileInfo uploadFileInfo = new UploadFileInfo(file2);
                    fileList.add(uploadFileInfo);
                } else if (file2.isDirectory()) {
                    File[] files = file2.listFiles();
                    if (null == files) {
                        return fileList;
                    }

                    for (File uploadFile : files) {
                        if (uploadFile.isFile()) {
                            // matches() must cover the whole name, so 'a.*txt' accepts 'a1.txt'
                            // but not 'a1.txt.bak'.
                            if (pattern.matcher(uploadFile.getName()).matches()) {
                                UploadFileInfo uploadFileInfo = new UploadFileInfo(uploadFile);
                                fileList.add(uploadFileInfo);
                            }
                        }
                    }
                    Collections.sort(fileList);
                    Collections.reverse(fileList);
                }
            }
        }

        return fileList;
    }

    /**
     * Canonical paths resolve '..' and symbolic links before comparing. The base plus a separator
     * must be a prefix, so '/x/zipfiles' does not contain '/x/zipfiles2/a.zip', and the folder
     * itself does not count as inside.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Returns false when the external dir or package name is unavailable. Any '..' rejects the
     * path, even inside a name like 'a..b'. An absolute path only needs to contain the package
     * name as a substring. Relative paths are accepted because executeTask prefixes them with the
     * external files dir.
     */
    private boolean checkFileGDPR(String logPath){
        String externalDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String packageName = TransceiverManager.getInstance().getAppContext().getPackageName();
        if (null == externalDir || externalDir.length() == 0
                || null == packageName || packageName.length() == 0) {
            return false;
        }

        if (logPath.contains("..")) {// forbid low-down directory
            return false;
        } else if (logPath.startsWith("/")) {// 内部存储，只能DES.../PACKAGENAME
            return logPath.contains(packageName);
        } else {// 外部存储
            return true;
        }
    }

}
