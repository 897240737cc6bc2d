/*
 * Runs the custompipe local task: parameters are checked synchronously, then posted to the
 * configured host's enq/custompipe endpoint on a cached thread pool. exceuteLocalTask returns
 * SUCCESS once the job is queued. The outcome arrives later, first to the VmpCallback as a
 * localTaskApi JSON message, then through ReportBase.report with timing and result code.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomPipe implements ILocalTask {

    @Override
    public int exceuteLocalTask(final LocalTaskParam param, final String parentTaskUuid, final VmpCallback callback) {
        //check param
        int iRet = checkParam(param.param);
        // Validation failures return their code without queuing anything, so no callback or report
        // follows.
        if(iRet != ErrorCode.SUCCESS.getKey()) return iRet;

        String uri = "enq/custompipe";
        String domainUrl = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), uri);
        AsyncTask asyncTask = new AsyncTask(domainUrl, param, parentTaskUuid, callback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

        return ErrorCode.SUCCESS.getKey();
    }

    //检查关键参数是否合法
    @Override
    public int checkParam(HashMap<String,String> param){
        // Initialisation must have set the app context before any task runs.
        if(TransceiverManager.getInstance().getAppContext() == null){
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // cmdId must be present, non-null and at least two characters long; otherwise
        // ERROR_PARAM_TASK_INVALID is returned.
        if(param.get("cmdId") != null && param.containsKey("cmdId")){
            if(param.get("cmdId").length() < 2) {
                LogUtil.e(ConfigConsts.LOG_TAG, "no cmdId");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
        }else{
            LogUtil.e(ConfigConsts.LOG_TAG, "no cmdId");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    static class AsyncTask implements Runnable{
        String urlPath;
        LocalTaskParam rawData;
        String uuid;
        VmpCallback customPipeCallback;

        AsyncTask(String path, LocalTaskParam data, String parentTaskUuid, VmpCallback callback){
            this.urlPath = path;
            this.rawData = data;
            this.uuid = parentTaskUuid;
            this.customPipeCallback = callback;
        }

        @Override
        public void run() {
            String respData = "";
            String errMsg = "no response from remote svr";
            JSONObject respObj = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject data = new JSONObject();

            int errorCode = ErrorCode.SUCCESS.getKey();
            long enterTime = System.currentTimeMillis();
            Error fatal = null;

            try {
                //build request and send it
                TransceiverManager.getInstance().refreshNetworkInfo();
                String requestData = new CustomPipeReq(this.rawData.param).generatePostParam();
                if(requestData != null){
                    HttpUtil httpUtil = new HttpUtil();
                    // Timeouts of 1 s to connect and 3 s to read bound how long the worker thread
                    // blocks.
                    httpUtil.setmConnectTimeout(1000);
                    httpUtil.setmReadTimeout(3000);
                    respData = httpUtil.post(urlPath, requestData);
                    // A null response keeps the default errMsg and sends an empty result; only a
                    // non-null response clears errMsg.
                    if(respData != null) {
                        data.put("result", respData);
                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("response:%s", respData));
                        errMsg = "";
                    }else{
                        errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        LogUtil.i(ConfigConsts.LOG_TAG, "response:null");
                        data.put("result", "");
                    }
                }else{
                    LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                    errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    errMsg = "generate requestData failed";
                }
            } catch (Exception e) {
                errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
            } catch (Error e) {
                //still report, then rethrow
                errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();
                // The Error is held instead of propagating so the callback and report below still
                // run; it is rethrown at the end.
                fatal = e;
            }

            //回调并上报结果
            try {
                // Callback payload: {"localTaskApi":{"code","msg","param","data","cmd"}}, where
                // data has a result key only when a POST completed.
                localTaskApi.put("code", errorCode);
                localTaskApi.put("msg", errMsg);
                localTaskApi.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                localTaskApi.put("data", data);
                localTaskApi.put("cmd", this.rawData.cmd);
                respObj.put("localTaskApi", localTaskApi);

                //callback
                if(this.customPipeCallback != null){
                    // The callback runs before reporting, so if it throws, the report is skipped
                    // and the exception is only logged.
                    this.customPipeCallback.notifySystemInfo(respObj.toString());
                }

                //report
                long leftTime = System.currentTimeMillis();
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("type", this.rawData.type);
                param.put("cmd", this.rawData.cmd);
                param.put("name", this.rawData.name);
                param.put("param", LocalTaskParam.generateJsonStr(this.rawData));
                param.put("taskUuid", this.uuid);
                param.put("invokeCode", "");
                param.put("executeCode", String.valueOf(errorCode));
                // Elapsed milliseconds since entering run, e.g. enter 1000 and leave 1450 gives
                // "450"; this covers request building, the HTTP call and the callback.
                param.put("executeTime", String.valueOf(leftTime - enterTime));
                param.put("executeResult", data.toString());
                ReportBase.report("localTaskApi", param);
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
                e.printStackTrace();
            }

            // Rethrown only after the callback and report, so the pool thread still receives the
            // Error.
            if (fatal != null) {
                throw fatal;
            }
        }
    }
}
