/*
 * Runs a local task that queries a remote task/query_tapd_template endpoint on a background thread
 * and passes the result back to the game. exceuteLocalTask checks that the app context is set and
 * that testerName is present. It then builds an https URL from the configured host and queues an
 * AsyncTask on the cached executor. The AsyncTask wraps the task parameters in JSON and encrypts
 * them with a random AES key, which is itself RSA-encrypted. It posts this up to three times until
 * a response's code equals the success key, then reports the result code, message and the
 * response's data array through the callback, optionally showing a toast.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryTapdTemp implements ILocalTask {
    @Override
    public int exceuteLocalTask(LocalTaskParam localParam, String uuid, VmpCallback customPipeCallback) {

        // 检查参数
        int errorParamCode = checkParam(localParam.param);
        // A non-success code from checkParam is returned as is, and no background work starts.
        if (errorParamCode != ErrorCode.SUCCESS.getKey()) {
            return errorParamCode;
        }
        // 拼接URL
        String host = TransceiverManager.getInstance().getBaseConfig().getHost();

        String urlPath = String.format("https://%s/%s", host, "task/query_tapd_template");

        // 启动异步任务
        AsyncTask asyncTaskRunnable = new AsyncTask(urlPath,localParam,uuid,customPipeCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTaskRunnable);
        // Success here only means the task was queued; the real outcome reaches the caller later
        // through customPipeCallback.notifySystemInfo.
        return ErrorCode.SUCCESS.getKey();
    }

    /* 参数检查*/
    @Override
    public int checkParam(HashMap<String, String> params) {
        // The app context must already be set on the manager before any task runs; the toast shown
        // after the task also uses it.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // Only the presence of testerName is checked; other keys are not validated, and every
        // entry of the map goes into the request's param object.
        if (params.get("testerName") == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "param field is not matched! ple check testerName!");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Its fields are written during run, the retry loop and response parsing, and then read by the
     * report, so each execution gets its own instance.
     */
    static class AsyncTask implements Runnable {

        private String urlPath;
        private LocalTaskParam localParam;
        private long taskExecuteTime = 0;
        private LocalTaskResult taskExecuteResult;
        /**
         * Shared by all retry attempts; each attempt overwrites the same two keys.
         */
        private HashMap<String ,String > paramEncrypt = new HashMap<>();
        /**
         * Holds the body from the most recent attempt, or null if that attempt got none; the
         * report later reads its data field.
         */
        private String responseData;
        private String uuid;
        private VmpCallback customPipeCallback;

        public AsyncTask(String uri , LocalTaskParam localParam,
                         String uuid, VmpCallback customPipeCallback) {
            this.urlPath = uri;
            this.localParam = localParam;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        @Override
        public void run() {
            // If the fetch fails, its result is stored and the early return still passes through
            // finally, so a report is sent on every path.
            long startTime = System.currentTimeMillis();
            try {              
                LocalTaskResult execShellResult = getTempsFromCos();
                if (execShellResult.errorCode != ErrorCode.SUCCESS) {
                    this.taskExecuteResult = execShellResult;
                    return;
                }
                LogUtil.d(ConfigConsts.LOG_TAG, "pass parameters to cos success!");
                taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd template query task successfully!");
            } catch (Exception e) {
                // Any exception becomes an unknown-failure result, so the finally block always has
                // a non-null result to log and report.
                this.taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {
                try {
                    taskExecuteTime = System.currentTimeMillis() - startTime;
                    LogUtil.d(ConfigConsts.LOG_TAG,
                            "execute task for tapd finished! code: " + taskExecuteResult.errorCode.getKeyStr()
                                    + " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d(ConfigConsts.LOG_TAG,
                            "execute task for tapd finished! total time: " + taskExecuteTime);

                    // The report runs last, so it sees the final result, and the elapsed time is
                    // logged before it.
                    reportTaskExecuteResult2Game();
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }

        /**
         * 从CGI获取配置信息，最多尝试3次
         */
        private LocalTaskResult getTempsFromCos() {

            // Network info is refreshed once before all attempts, not once per attempt.
            TransceiverManager.getInstance().refreshNetworkInfo();

            // Up to three attempts with no delay between them; the loop stops at the first
            // response whose code is the success key.
            for (int i = 0; i < 3; i++) {

                // Cleared first, so a failed attempt does not leave an earlier body in place for
                // the report.
                responseData = null;
                try {
                    responseData = tryGetCosInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (responseData != null) {
                    if (parseResponse()) {
                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("remote server response: %s", responseData));
                        return new LocalTaskResult(ErrorCode.SUCCESS, "Request cos succeed!");
                    }
                    // A body whose code is not success, or cannot be parsed as JSON, counts as a
                    // failed attempt, and the next try follows.
                    LogUtil.d(ConfigConsts.LOG_TAG, String.format("remote server response: %s", responseData));

                } else {
                    LogUtil.d(ConfigConsts.LOG_TAG, "get tapd cos token response null! times:" + (i + 1));
                }
            }

            // After three failures, responseData holds whatever the last attempt returned,
            // possibly null.
            return new LocalTaskResult(ErrorCode.FAILED, "Request cos failed!");
        }

        private boolean parseResponse() {
            LogUtil.i(ConfigConsts.LOG_TAG, String.format("remote server response: %s", responseData));
            int code = -1;
            try {
                JSONObject oResponse = new JSONObject(responseData);
                // The code is read as a string and parsed. A non-numeric value throws
                // NumberFormatException, which this catch does not handle; it escapes the retry
                // loop, and run turns it into an unknown-failure result.
                code = Integer.parseInt(oResponse.getString("code"));
                if (ErrorCode.SUCCESS.getKey() == code) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        private String tryGetCosInfo() throws UnsupportedEncodingException, InvalidKeyException,
                NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
                NoSuchPaddingException, JSONException {

            // The param map becomes a nested object, and jsonData is then serialised to a string,
            // so param travels as JSON text inside the event data.
            JSONObject oParam = new JSONObject(localParam.param);

            JSONObject jsonData = new JSONObject();
            jsonData.put("param",oParam);
            jsonData.put("cmd",localParam.cmd);
            jsonData.put("type",localParam.type);
            jsonData.put("name",localParam.name);

            JSONObject oEventData = new JSONObject();
            // The plaintext that gets encrypted is an object holding appid and param, where param
            // is the stringified command object built above.
            oEventData.put("appid", AppUtil.getGamePackageName());
            oEventData.put("param",jsonData.toString());

            // 生成32位的随机AES密钥
            String reportKey = prepareReportKey();

            // 用RSA公钥加密AES密钥
            String encryptedKey = RSAUtil.encrypt(reportKey, getPubKey());

            // 使用AES密钥加密整个Event_data包
            String eventData = AESUtil.encryptToBase64(oEventData.toString(), reportKey);

            // Both values go in one request; the AES key travels only in RSA-encrypted form, next
            // to the data it encrypted.
            paramEncrypt.put("encrypted_key", encryptedKey);
            paramEncrypt.put("event_data", eventData);

            CustomPipeReq customPipeRequest = new CustomPipeReq(paramEncrypt);

            String requestData = customPipeRequest.generatePostParam();
            // A null here makes the attempt return null, which the retry loop treats like a
            // missing response.
            if (requestData == null) {
                LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                return null;
            }

            LogUtil.i(ConfigConsts.LOG_TAG, String.format("request remote server Data: %s", requestData));

            HttpUtil oHttpUtil = new HttpUtil();
            oHttpUtil.setmConnectTimeout(1000);
            oHttpUtil.setmReadTimeout(3000);

            String response = oHttpUtil.post(urlPath, requestData);
            return response;
        }

        /**
         * Each of the 32 characters is drawn uniformly from 36 digits and lowercase letters,
         * giving 36^32 possible keys, all 32 ASCII characters long.
         */
        static String prepareReportKey() {
            String src = "0123456789abcdefghijklmnopqrstuvwxyz";
            SecureRandom rand = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                sb.append(src.charAt(rand.nextInt(36)));
            }

            return sb.toString();
        }

        static String getPubKey() {
            String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
            return pubKey;
        }

        private void showTaskExecuteResultByToast(final LocalTaskResult taskResult) {
            // A Toast has to be shown on the main thread, so the message is posted to the main
            // looper rather than shown from the worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String str = String.format(Locale.ENGLISH,
                            "tapd result: %d, desc: %s", taskResult.errorCode.getKey(), taskResult.errorDesc);
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(), str, Toast.LENGTH_LONG).show();
                }
            });
        }

        private void reportTaskExecuteResult2Game() {
            try {

                // Whether the toast appears depends only on the control config; the report below
                // is sent either way.
                if (TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable()) {
                    showTaskExecuteResultByToast(this.taskExecuteResult);
                }

                // 封装上报数据包
                JSONObject resultObj = new JSONObject();

                JSONObject dataObject = new JSONObject();
                JSONObject localTaskApi = new JSONObject();
                // result inside data and the top-level code carry the same error key string.
                dataObject.put("result", taskExecuteResult.errorCode.getKeyStr());
                localTaskApi.put("data", dataObject);
                localTaskApi.put("code", taskExecuteResult.errorCode.getKeyStr());
                localTaskApi.put("msg", taskExecuteResult.errorDesc);
                // The "param" field is built from the "data" string in the last server response,
                // which must hold JSON array text. Any parse failure leaves an empty array there,
                // and the result is still sent to the game.
                try {
                    localTaskApi.put("param", new JSONArray(new JSONObject(this.responseData).getString("data")));
                } catch (Exception e) {
                    Log.e(ConfigConsts.LOG_TAG, "parse response data for game failed!");
                    localTaskApi.put("param", new JSONArray());
                }
                localTaskApi.put("cmd", localParam.cmd);
                resultObj.put("localTaskApi", localTaskApi);
                String jsonData = resultObj.toString();
                Log.i(ConfigConsts.LOG_TAG, "reportTaskExecuteResult2Game jsonData:" + resultObj);

                // 上报数据包到游戏进程
                if (this.customPipeCallback != null) {
                    // Without a callback, the report is built and logged but not delivered.
                    this.customPipeCallback.notifySystemInfo(jsonData);
                }

            } catch (Exception e) {
                // Any failure while building the report is swallowed, so the game receives nothing
                // for this task in that case.
                Log.e(ConfigConsts.LOG_TAG, "make report data for game exception!");

            }
        }

    }
}
