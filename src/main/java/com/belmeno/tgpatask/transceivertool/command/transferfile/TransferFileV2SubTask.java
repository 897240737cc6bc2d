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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a supplied list of files under the external files dir and uploads the archive through
 * ReportBase.upload2Cos. The outcome is written to status, errorCode and result.
 */
public class TransferFileV2SubTask extends TNetCommandTask {
    /**
     * Upper limit on entries per archive. Files after the 20th are left out of the zip without any
     * error.
     */
    private static final int DEFAUT_FILE_MAX_NUM = 20;

    private ArrayList<UploadFileInfo> uploadFileListParam = null;
    private String authCodeParam = "";
    private String urlParam = "";
    private String destNameParam = "";
    private String methodParam = "";

    /**
     * filelist is stored as given. The filenum report key is not pre-filled here; uploadFilesToCos
     * adds it.
     */
    public TransferFileV2SubTask(String taskName, long taskId, String type, Map<String, String> msg, String taskScene, ArrayList<UploadFileInfo> filelist) {
        //基本参数
        this.name = taskName;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;
        this.uploadFileListParam = filelist;
        //保存执行参数
        this.result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(msg);
        //准备上报数据
        this.result.put("taskScene", this.taskScene);
        this.result.put("taskid", String.valueOf(taskId));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", taskName);
        this.result.put("network_type", "");
        this.result.put("client_addr", "");
        this.result.put("filename", "");
        this.result.put("filesize", "");
        this.result.put("client_path", "");
        this.result.put("server_path", "");
        this.result.put("upload_time", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        long svTimeStampS = System.currentTimeMillis();
        try {
            LogUtil.debug("TaskId=%d Begin: msg=%s, startTimeStamp=%d, filelist: %s", this.taskID, this.data.toString(), svTimeStampS, UploadFileInfo.getAllFileName(this.uploadFileListParam));
            // A null list makes size() throw NullPointerException. That is caught below and
            // reported as ERROR_TASK_FAIL_UNKNOWN.
            if (this.uploadFileListParam.size() == 0) {
                LogUtil.e(this.tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: Get src filelist is empty", this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            }
            //do file upload
            this.errorCode = uploadFilesToCos(this.uploadFileListParam);
        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.debug("TaskId=%d Fail:%s", this.taskID, e.toString());
        } finally {
            LogUtil.debug("TaskId=%d End ", this.taskID);
            this.result.put("event_code", String.valueOf(this.errorCode));
            long svEndTimeStampS = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(svEndTimeStampS - svTimeStampS));
        }
    }


    /**
     * authCode, url and destName must be non-empty and are cached into fields here. The upload
     * reads those fields, so this must run before executeTask.
     */
    @Override
    public boolean checkParamValid() {
        //检测文件列表
        if(this.uploadFileListParam.size() <= 0){
            return false;
        }
        //检测任务参数
        if (null == this.data){
            return false;
        }
        if (!this.data.containsKey("type")){
            return false;
        }

        if (!this.data.containsKey("authCode") ||  null == this.data.get("authCode") || this.data.get("authCode").length() < 1 ){
            return false;
        }else{
            this.authCodeParam = this.data.get("authCode");
        }

        if (!this.data.containsKey("url") || null == this.data.get("url") || this.data.get("url").length() < 1){
            return false;
        }else{
            this.urlParam = this.data.get("url");
        }

        if (!this.data.containsKey("destName") ||  null == this.data.get("destName") || this.data.get("destName").length() < 1){
            return false;
        }else{
            this.destNameParam = this.data.get("destName");
        }

        if (!this.data.containsKey("bucket") || null == this.data.get("bucket") || this.data.get("bucket").length() < 1){
            // The default bucket is written back into data only. No field holds it.
            this.data.put("bucket", "transceivertoolsg");
        }

        if (!this.data.containsKey("method") || null == this.data.get("method") || this.data.get("method").length() < 1){
            this.data.put("method", "tdm-binary");
        }
        // This is read after the default is applied, so methodParam is never empty.
        this.methodParam = this.data.get("method");


        if (!this.data.containsKey("sensitiveInfo") || null == this.data.get("sensitiveInfo")){
            this.data.put("sensitiveInfo", "");
        }
        return true;
    }

    /**
     * Sums the size of every entry, including files past the archive cap. The reported filesize
     * can therefore exceed what was zipped.
     */
    private long getFileSize(ArrayList<UploadFileInfo> filelist) {
        long totalsize = 0;
        for(UploadFileInfo ufileinfo: filelist){
            totalsize += ufileinfo.fileSize;
        }
        return totalsize;
    }

    private int uploadFilesToCos(ArrayList<UploadFileInfo> filelist) {
        long totalFileSize = getFileSize(filelist);
        this.result.put("filesize", String.valueOf(totalFileSize));
        this.result.put("filenum", String.valueOf(filelist.size()));
        //获取zip文件目录
        String exFileDir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        // Without a usable base directory, nothing is written and the task fails with an IO error.
        if (null == exFileDir || 0 == exFileDir.length()) {
            LogUtil.debug("TaskId=%d Failed: can not get exFileDir", this.taskID);
            this.status = TaskStatus.FAILED.getKey();
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        String zipFilePath;
        // Avoids a double slash. Both "/x" and "/x/" become "/x/ENQSDK/zipfiles/".
        if(!exFileDir.endsWith("/")){
            zipFilePath = String.format("%s/ENQSDK/zipfiles/", exFileDir);
        }else{
            zipFilePath = String.format("%sENQSDK/zipfiles/", exFileDir);
        }
        File zipDir = new File(zipFilePath);
        if(!zipDir.exists()){
            // The mkdirs result is ignored. A failure shows up later when the zip stream cannot be
            // opened.
            zipDir.mkdirs();
        }
        //获取zip文件全路径
        String zipFileFullName = String.format("%s%s", zipFilePath, this.destNameParam);
        // destName comes from task data. Names such as "../a.zip" or absolute paths resolve
        // outside zipfiles and are rejected.
        if (!isInsideDir(zipDir, new File(zipFileFullName))) {
            LogUtil.debug("TaskId=%d Failed: invalid destName %s", this.taskID, this.destNameParam);
            this.status = TaskStatus.FAILED.getKey();
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        //压缩文件
        int result = compressFile(filelist, zipFileFullName,DEFAUT_FILE_MAX_NUM);
        // Timing starts after compression, so upload_time covers the checks and the upload but not
        // zipping.
        long lastUploadTime = System.currentTimeMillis();
        if(result != ErrorCode.SUCCESS.getKey() || !FileUtil.checkFileExsits(zipFileFullName)){
            LogUtil.debug("TaskId=%d Failed: Compress zip file %s", this.taskID, zipFileFullName);
            this.status = TaskStatus.FAILED.getKey();
            return ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
        }else{
            long compressedFileSize = FileUtil.getFileSize(zipFileFullName);
            //检查压缩文件大小
            if (compressedFileSize < 1) {
                LogUtil.debug("TaskId=%d Failed: compressed filesize is not ok: %d", this.taskID, compressedFileSize);
                this.status = TaskStatus.FAILED.getKey();
                return ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
            }else{
                //压缩文件成功后上传对象存储
                int upretcode = ReportBase.getInstance().upload2Cos(zipFileFullName, this.destNameParam, this.urlParam, this.authCodeParam, this.methodParam);
                this.result.put("upload_time", String.valueOf(System.currentTimeMillis() - lastUploadTime));
                if(upretcode == ErrorCode.SUCCESS.getKey()){
                    this.status = TaskStatus.DONE.getKey();
                }else{
                    // Only ERROR_HTTP_RESP_NULL marks the task REDO. Every other non-success code
                    // is FAILED.
                    if (upretcode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                        this.status = TaskStatus.REDO.getKey();
                        LogUtil.debug("TaskId=%d Fail:response is null(timeout) ", taskID);
                    } else {
                        this.status = TaskStatus.FAILED.getKey();
                        LogUtil.debug("TaskId=%d Faild:cos server error(reporter invalid/auth fail/parse fail) ", taskID);
                    }
                }
                return upretcode;
            }
        }
    }

    /**
     * A separator is appended to base so a sibling such as ".../zipfiles2/a" does not pass the
     * prefix test. Canonical paths resolve ".." first. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 压缩生成zip文件
     *
     * @param filelist    需要压缩文件列表
     * @param zipFileName 生成的zip文件名
     * @param maxFileNum  最多压缩的文件数
     */
    private int compressFile(ArrayList<UploadFileInfo> filelist, String zipFileName, int maxFileNum) {
        int result = ErrorCode.SUCCESS.getKey();
        File zipFile = new File(zipFileName);

        ZipOutputStream zipos = null;
        FileInputStream fileStream = null;
        try {
            zipos = new ZipOutputStream(new FileOutputStream(zipFile));
            int i = 0;
            for (UploadFileInfo info : filelist) {
                //超过最大文件数则停止
                if (++i > maxFileNum) {
                    break;
                }
                // A missing source file throws FileNotFoundException and yields
                // ERROR_SYSTEM_NO_FILE. Files already added stay in the partial archive.
                fileStream = new FileInputStream(info.fileHandle);
                zipos.putNextEntry(new ZipEntry(info.fileHandle.getName()));
                int len;
                byte[] buffer = new byte[1024];
                while ((len = fileStream.read(buffer)) != -1) {
                    zipos.write(buffer, 0, len);
                }
                fileStream.close();
            }
            zipos.close();
        } catch (FileNotFoundException e) {
            result = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
        } catch (IOException e) {
            result = ErrorCode.ERROR_SYSTEM_IO.getKey();
        } finally {
            // Closes streams an exception left open. Errors here are printed only and do not
            // change result.
            try {
                if (null != zipos) {
                    zipos.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
