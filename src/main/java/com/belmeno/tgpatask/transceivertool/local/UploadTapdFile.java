package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Uploads a file of the app's own for a TAPD ticket: as UploadFile, but the upload ticket comes
 * from task/upload_tapd_file with the RSA+AES body of the TAPD queries.
 */
public class UploadTapdFile implements ILocalTask {
    private final UploadFile uploadFile = new UploadFile();

    @Override
    public int exceuteLocalTask(LocalTaskParam localTaskParam, String uuid, VmpCallback callback) {
        int preCode = checkParam(localTaskParam.param);
        if (preCode != ErrorCode.SUCCESS.getKey()) {
            return preCode;
        }
        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/upload_tapd_file");
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new AsyncTask(urlPath, localTaskParam, uuid, callback));
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        return uploadFile.checkParam(param);
    }

    static class AsyncTask implements Runnable {
        private final String urlPath;
        private final LocalTaskParam rawData;
        private final String uuid;
        private final VmpCallback callback;

        AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback callback) {
            this.urlPath = urlPath;
            this.rawData = rawData;
            this.uuid = uuid;
            this.callback = callback;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            int resCode = ErrorCode.SUCCESS.getKey();
            String msg = "";
            JSONObject result = new JSONObject();
            String filename = rawData.param.get("filename");
            try {
                resCode = upload(filename);
                msg = resCode == ErrorCode.SUCCESS.getKey() ? "" : ErrorCode.getByCode(resCode).name();
            } catch (Exception e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
            } finally {
                try {
                    result.put("result", String.valueOf(resCode));
                    JSONObject localTaskApi = new JSONObject();
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", msg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", result);
                    localTaskApi.put("cmd", LocalTaskCMD.TAPD.getCMD());
                    JSONObject callbackJson = new JSONObject();
                    callbackJson.put("localTaskApi", localTaskApi);
                    if (callback != null) {
                        callback.notifySystemInfo(callbackJson.toString());
                    }
                    HashMap<String, String> reportMap = new HashMap<>();
                    reportMap.put("type", rawData.type);
                    reportMap.put("cmd", rawData.cmd);
                    reportMap.put("name", rawData.name);
                    reportMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportMap.put("taskUuid", uuid);
                    reportMap.put("invokeCode", "");
                    reportMap.put("executeCode", String.valueOf(resCode));
                    reportMap.put("executeTime", String.valueOf(System.currentTimeMillis() - startTime));
                    reportMap.put("executeResult", result.toString());
                    ReportBase.report("localTaskApi", reportMap);
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
                }
            }
        }

        /** Returns an ErrorCode key. */
        private int upload(String filename) throws Exception {
            if (!FileUtil.checkFileExsits(filename)) {
                return ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
            }
            JSONObject requestJson = new JSONObject();
            requestJson.put("param", new JSONObject(rawData.param));
            requestJson.put("cmd", rawData.cmd);
            requestJson.put("type", rawData.type);
            requestJson.put("name", rawData.name);
            JSONObject eventData = new JSONObject();
            eventData.put("appid", AppUtil.getGamePackageName());
            eventData.put("param", requestJson.toString());

            String aesKey = QueryTapdTemp.AsyncTask.prepareReportKey();
            HashMap<String, String> paramEncrypt = new HashMap<>();
            paramEncrypt.put("encrypted_key", RSAUtil.encrypt(aesKey, QueryTapdTemp.AsyncTask.getPubKey()));
            paramEncrypt.put("event_data", AESUtil.encryptToBase64(eventData.toString(), aesKey));
            TransceiverManager.getInstance().refreshNetworkInfo();
            String requestData = new CustomPipeReq(paramEncrypt).generatePostParam();
            if (requestData == null) {
                return ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
            }
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);
            String response = httpUtil.post(urlPath, requestData);
            if (response == null) {
                return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            }
            UploadFile.TaskConfig ticket = new UploadFile.TaskConfig();
            if (!ticket.parseJson(new JSONObject(response)) || ticket.code != 0
                    || ticket.data.get("cosHost") == null || ticket.data.get("authCodes") == null) {
                return ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
            }

            String dirPath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), "ENQSDK/upload");
            String zipPath = String.format("%s/uploadTapdFile_%s.zip", dirPath, uuid);
            if (!FileUtil.createDirs(dirPath) || !FileUtil.compress(filename, zipPath)) {
                return ErrorCode.ERROR_SYSTEM_IO.getKey();
            }
            int httpCode = new HttpUtil().putFile(String.format("https://%s", ticket.data.get("cosHost")), ticket.data.get("authCodes"), zipPath);
            FileUtil.deleteFile(zipPath);
            if (httpCode == 0) {
                return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            }
            return httpCode == 200 ? ErrorCode.SUCCESS.getKey() : ErrorCode.ERROR_AUTH_COS.getKey();
        }
    }
}
