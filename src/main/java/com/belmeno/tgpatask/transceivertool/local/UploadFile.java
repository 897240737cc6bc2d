/*
 * Validates a local upload request, then on a background thread gets an upload token from the
 * configured host, zips the requested file into the app's external upload directory, PUTs it to
 * the storage host named in the token response and reports the outcome. exceuteLocalTask runs
 * checkParam on the calling thread and returns any error code at once. Only when validation passes
 * does it queue an AsyncTask, and it returns success before any network work starts. AsyncTask.run
 * records each failure in resCode and msg and returns early, and its finally block turns those
 * into a callback JSON and a report. parseResp must succeed before the PUT, because it is what
 * fills cosUrl and cosAccessCode.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile implements ILocalTask {
    @Override
    public int exceuteLocalTask(LocalTaskParam localTaskParam, String uuid, VmpCallback customPipeCallback) {

        //检测参数合法性
        int preCode = checkParam(localTaskParam.param);
        // A validation error goes straight back to the caller; no AsyncTask is created, so no
        // callback or report is produced for it.
        if(preCode != ErrorCode.SUCCESS.getKey()) {
            return preCode;
        }

        //get url
        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/getfiletoken");
        AsyncTask asyncTask = new AsyncTask(urlPath, localTaskParam, uuid, customPipeCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

        // Success here only means the task was queued; the real upload result arrives later
        // through the callback and the report.
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> paramHashMap) {
        // The application context is needed by isAppOwnFile and later by the upload directory
        // path, so a missing init is rejected before anything else.
        if(TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        String fileName = paramHashMap.get("filename");
        // A missing name, an empty name or a one-character name is rejected.
        if(fileName == null || fileName.length() < 2) {
            LogUtil.e(ConfigConsts.LOG_TAG, "no filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Uploads are limited to files under this app's own internal or external storage.
        if(!isAppOwnFile(TransceiverManager.getInstance().getAppContext(), fileName)) {
            LogUtil.e(ConfigConsts.LOG_TAG, "can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    private static boolean isAppOwnFile(Context context, String fileName) {
        try {
            // Canonical paths resolve ".." segments and symbolic links, so a name like
            // dataDir/../other is compared by where it really points.
            String path = new File(fileName).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            // Appending the separator stops a sibling directory such as /data/data/app2 from
            // matching a data dir of /data/data/app.
            if (path.startsWith(dataDir + File.separator)) {
                return true;
            }
            // The parent of the external files dir is the app's own external directory, so every
            // subdirectory under it is accepted.
            File exFilesDir = context.getExternalFilesDir(null);
            if (exFilesDir != null && exFilesDir.getParentFile() != null) {
                String exDir = exFilesDir.getParentFile().getCanonicalPath();
                return path.startsWith(exDir + File.separator);
            }
        } catch (IOException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
        }
        // Reached when neither prefix matches, when external storage is unavailable, or when
        // resolving a path throws.
        return false;
    }


    /**
     * Holds the token response: its numeric code, its errmsg text and the non-null entries of its
     * data object as strings; code starts at -1.
     */
    static class TaskConfig {
        int code = -1;
        String message = "";
        HashMap<String, String> data = new HashMap<String, String>();


        /**
         * The code, errmsg and data keys are all required; a missing key or wrong type throws
         * JSONException and returns false, which can leave the fields partly filled.
         */
        boolean parseJson(JSONObject jsonObj) {
            try {
                code = jsonObj.getInt("code");
                message = jsonObj.getString("errmsg");

                JSONObject dataJsonObj = jsonObj.getJSONObject("data");
                Iterator<String> keyIterator = dataJsonObj.keys();

                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // Null-valued keys are skipped, so a later get() returns null rather than a
                    // "null" string, and parseResp's null checks catch them.
                    if(dataJsonObj.isNull(key)) {
                        continue;
                    }
                    data.put(key, dataJsonObj.getString(key));
                }
            } catch (JSONException e) {
                LogUtil.e(ConfigConsts.LOG_TAG, e.toString());
                return false;
            }

            return true;
        }
    }

    static class AsyncTask implements Runnable {
        private String cosAccessCode;
        private String cosUrl;
        /**
         * resCode starts as success and is only overwritten on a failure path, so the finally
         * block reports success unless some step changed it.
         */
        private int resCode = ErrorCode.SUCCESS.getKey();
        private String urlPath;
        private LocalTaskParam rawData;
        private String uuid;
        private VmpCallback customPipeCallback;
        AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback) {
            this.urlPath = urlPath;
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        @Override
        public void run() {
            String msg = "";
            JSONObject callbackJson = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject result = new JSONObject();
            String httpResp = "";

            long timeStampStart = System.currentTimeMillis();

            // The name was checked in checkParam on the calling thread; the file is checked again
            // here because it may have been removed before the task ran.
            String filename = rawData.param.get("filename");
            try {
                if(!FileUtil.checkFileExsits(filename)) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "src file is not existed");
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    msg = "src file is not existed";
                    return;
                }

                // Working on a copy keeps the added filesize and md5 out of rawData.param, which
                // is later serialized into both the callback and the report.
                HashMap<String, String> mapParam = new HashMap<>(rawData.param);
                mapParam.put("filesize", String.valueOf(FileUtil.getFileSize(filename)));
                mapParam.put("md5", CosSigUtil.getFileMD5(filename));

                //upadate client network info before send request to server
                TransceiverManager.getInstance().refreshNetworkInfo();

                String requestData = new CustomPipeReq(mapParam).generatePostParam();
                if(requestData == null) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                    resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    msg = "generate requestData failed";
                    return;
                }

                LogUtil.i(ConfigConsts.LOG_TAG, String.format("request remote server Data:%s", requestData));
                HttpUtil httpUtil = new HttpUtil();
                // The token request uses a 1 s connect timeout and a 3 s read timeout.
                httpUtil.setmConnectTimeout(1000);
                httpUtil.setmReadTimeout(3000);
                httpResp = httpUtil.post(urlPath, requestData);

                if(null == httpResp) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "remote server response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    msg = "no response from remote svr";
                    return;
                }

                // the response carries the upload auth code, so only its size is logged
                LogUtil.i(ConfigConsts.LOG_TAG, String.format("remote server response length:%d", httpResp.length()));

                // parseResp also stores cosUrl and cosAccessCode, which the PUT below needs.
                if(!parseResp(httpResp)) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "remote server invalid response");
                    resCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                    msg = "invalid response";
                    return;
                }
                String downloadDirPath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), "ENQSDK/upload");
                if (!FileUtil.createDirs(downloadDirPath)) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "create dir failed");
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    msg = "create dir failed";
                    return;
                }

                // The uuid makes the zip name unique per task; if a file with that name already
                // exists the task stops instead of overwriting it.
                String nameZipPath = String.format("%s/uploadFile_%s.zip", downloadDirPath, uuid);
                if (FileUtil.checkFileExsits(nameZipPath)) {
                    LogUtil.e(ConfigConsts.LOG_TAG, "zipfile has been existed");
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    msg = "create dir failed";
                    return;
                }
                String zipfilePath = nameZipPath;
                if (!FileUtil.compress(filename, zipfilePath)){
                    //Failed
                    LogUtil.e(ConfigConsts.LOG_TAG, "zipfile has been existed");
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    msg = "create dir failed";
                    return;
                }

                HttpUtil putHttpUtil = new HttpUtil();
                putHttpUtil.setmReadTimeout(3000);
                putHttpUtil.setmConnectTimeout(3000);
                int tmpCode;

                // The zip is deleted right after the PUT, whatever code it returned.
                tmpCode = putHttpUtil.putFile(cosUrl, cosAccessCode, zipfilePath);
                FileUtil.deleteFile(zipfilePath);

                // A return of 0 is treated as no response, 200 as success, and any other value,
                // for example 403, as an authorization failure.
                if (tmpCode == 0) {
                    LogUtil.d(ConfigConsts.LOG_TAG, "cosServer resp is null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    msg = "cosServer resp is null";
                } else if (tmpCode == 200) {
                    LogUtil.d(ConfigConsts.LOG_TAG, "uplod file to cos, ok");
                    msg = "";
                } else {
                    LogUtil.e(ConfigConsts.LOG_TAG, "cosServer response: auth fail");
                    resCode = ErrorCode.ERROR_AUTH_COS.getKey();
                    msg = "cosServer response: auth fail";
                }
            } catch (Exception e) {
                // Any unexpected exception, for example while hashing or compressing, becomes an
                // unknown failure, with the exception text as msg.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
            } finally {
                // the outcome is reported on every path
                try {
                    // The callback takes the shape
                    // {"localTaskApi":{"code","msg","param","data":{"result"},"cmd"}}, where
                    // result holds resCode as a string.
                    result.put("result", String.valueOf(resCode));
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", result);
                    localTaskApi.put("cmd",  rawData.cmd);
                    callbackJson.put("localTaskApi", localTaskApi);
                    // The callback is optional; the report below is sent either way.
                    if (customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(callbackJson.toString());
                    }
                    long timeStampEnd = System.currentTimeMillis();
                    HashMap<String, String> reportMap = new HashMap<>();
                    reportMap.put("type", rawData.type);
                    reportMap.put("cmd", rawData.cmd);
                    reportMap.put("name", rawData.name);
                    reportMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportMap.put("taskUuid", uuid);
                    reportMap.put("invokeCode", "");
                    reportMap.put("executeCode", String.valueOf(resCode));
                    // The time runs from the start of run to this point in milliseconds, so it
                    // covers hashing, the token request, compression and the PUT.
                    reportMap.put("executeTime", String.valueOf(timeStampEnd-timeStampStart));
                    reportMap.put("executeResult", result.toString());
                    ReportBase.report("localTaskApi", reportMap);
                } catch (Exception e) {
                    // A failure while building the callback or the report is only logged, so no
                    // exception leaves run into the thread pool.
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns true only when the text parses as JSON, code is 0, and both authCodes and
         * cosHost are at least two characters long.
         */
        private boolean parseResp(String resp) {
            if(null == resp) {
                return false;
            }

            try {
                TaskConfig taskConfig = new TaskConfig();
                JSONObject jsonObjHttpResp = new JSONObject(resp);
                if(!taskConfig.parseJson(jsonObjHttpResp)) {
                    return false;
                }

                if(taskConfig.code != 0) {
                    return false;
                }

                cosAccessCode = taskConfig.data.get("authCodes");
                cosUrl = taskConfig.data.get("cosHost");

                if((cosAccessCode == null || cosAccessCode.length() < 2) || (cosUrl == null || cosUrl.length() < 2)) {
                    return false;
                }

                // cosHost arrives as a bare host, so the https scheme is added before it is used
                // as the PUT target.
                cosUrl = String.format("https://%s", cosUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }
}
