/*
 * Runs a local task that queries a remote service for option data and returns the answer to the
 * caller through a callback. The task checks only that an app context exists, builds an https URL
 * from the configured host, and queues a worker on the cached thread pool, then returns success at
 * once. The worker encrypts the task parameters with a fresh random AES key. That key is
 * RSA-encrypted with an embedded public key, and both are posted to the service. The post is tried
 * up to three times. Whatever the outcome, the worker builds a LocalTaskResult, may show it as a
 * toast, and sends a JSON envelope to the callback.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class QueryTapdOption implements ILocalTask {

    /**
     * The return value reflects only the parameter check. The query result arrives later, on a
     * pool thread, through the callback.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam localTaskParam, String tranceiverRunId, VmpCallback callback) {

        // checkParam ignores the contents of param and only checks that the manager has an app
        // context.
        int code = checkParam(localTaskParam.param);
        if (code != ErrorCode.SUCCESS.getKey()) {
            return code;
        }
        String httpHost = TransceiverManager.getInstance().getBaseConfig().getHost();
        String urlPath = String.format("https://%s/%s", httpHost, "task/query_tapd_option");
        AsyncTask asyncTask = new AsyncTask(urlPath,  localTaskParam, tranceiverRunId, callback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);

        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Each instance serves one query. The fields carry the outcome from the request loop to the
     * final report.
     */
    static class AsyncTask implements Runnable {

        private String urlPath;
        private LocalTaskParam localParam;
        /**
         * Set either by getDataFromServer when the request body cannot be built, or by run after
         * the retry loop.
         */
        private LocalTaskResult taskExecuteResult;
        private String responseData;
        private long taskExecuteTime = 0;
        private VmpCallback customPipeCallback;
        private String uuid;

        /**
         * The same two keys are overwritten on each attempt, so a retry sends the newly encrypted
         * values.
         */
        private HashMap<String, String> paramEncrypt = new HashMap<>();

        public AsyncTask(String urlPath, LocalTaskParam taskParam,String uuid, VmpCallback customPipeCallback) {
            this.urlPath = urlPath;
            this.localParam = taskParam;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }

        @Override
        public void run() {
            boolean result = false;
            long startTime = System.currentTimeMillis();
            try {
                ErrorCode serviceCode = ErrorCode.FAILED;
                // At most three attempts, with a one-second pause before the second and third. An
                // empty response, a response without "code", or an exception leads to another
                // attempt. A non-zero code, a success or a request-building failure ends the loop.
                for (int i = 0; i < 3; i++) {
                    if (i != 0) {
                        SystemClock.sleep(1000);
                    }
                    try {
                        String resptone = getDataFromServer();
                        // null also comes back when the request body cannot be built. The result
                        // set inside getDataFromServer is then kept and no retry is made.
                        if (TextUtils.isEmpty(resptone)) {
                            if (taskExecuteResult != null) {
                                break;
                            }
                            LogUtil.d(ConfigConsts.LOG_TAG, "remote server get response null!");
                            serviceCode = ErrorCode.ERROR_HTTP_TIMEOUT;
                            continue;
                        }

                        // A body that is not valid JSON throws here. The error is caught below,
                        // and the attempt is retried with serviceCode unchanged.
                        JSONObject responseJson = new JSONObject(resptone);
                        if (!responseJson.has("code")) {
                            LogUtil.d(ConfigConsts.LOG_TAG, String.format("remote server get error, count: %d , response: %s", i + 1, resptone));
                            serviceCode = ErrorCode.ERROR_HTTP_RESP_INVALID;
                            continue;
                        }

                        // a server-side error is final, no further retry
                        if (responseJson.getInt("code") != 0) {
                            LogUtil.d(ConfigConsts.LOG_TAG, String.format("remote server get success, but server error, count: %d , response: %s", (i + 1), resptone));
                            serviceCode = ErrorCode.ERROR_HTTP_RESP_ERROR;
                            break;
                        }

                        LogUtil.d(ConfigConsts.LOG_TAG, String.format("remote server get success, count: %d ,response: %s", i + 1, resptone));
                        // Set only on success. It is later parsed as a JSON object. If parsing
                        // fails, data carries the result code instead and the callback is still called.
                        this.responseData = responseJson.getString("data");
                        result = true;
                        break;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // serviceCode is not changed on an exception. Example: three exceptions in
                        // a row leave it at FAILED.
                        LogUtil.d(ConfigConsts.LOG_TAG, String.format("remote server get exception, count: %d", i + 1));
                    }
                }

                // Success comes first. Otherwise a result already set by getDataFromServer is
                // kept. Otherwise the code from the last attempt that set one is used.
                if (result) {
                    taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd option query task successfully!");
                } else if (taskExecuteResult == null) {
                    taskExecuteResult = new LocalTaskResult(serviceCode, "remote server get tapd option failed!");
                }
            } catch (Exception e) {
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {
                // Runs whether the loop succeeded or not, so the callback is reached on every path
                // unless building the report itself fails.
                try {
                    taskExecuteTime = System.currentTimeMillis() - startTime;
                    LogUtil.d(ConfigConsts.LOG_TAG, "execute task for tapd option finished! code: " + taskExecuteResult.errorCode.getKeyStr() + " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d(ConfigConsts.LOG_TAG, "execute task for tapd option finished! total time: " + taskExecuteTime);
                    reportTaskExecuteResult2Game();
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }

        }



        /**
         * Builds a JSON body of param, cmd, type and name, and wraps it with the app id into an
         * event object. That object is AES-encrypted to Base64 with a new random key, and the key
         * is RSA-encrypted. A null or empty return is treated by run as a timeout unless a result
         * was already set here.
         */
        private String getDataFromServer() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
                InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {


            JSONObject paramJson = new JSONObject(localParam.param);
            JSONObject requestJson = new JSONObject();
            requestJson.put("param", paramJson);
            requestJson.put("cmd", localParam.cmd);
            requestJson.put("type", localParam.type);
            requestJson.put("name", localParam.name);

            // A fresh key is made on each call, so every retry encrypts under a different key.
            String aesKey = prepareReportKey();
            String event = RSAUtil.encrypt(aesKey, getPubKey());

            JSONObject eventdata = new JSONObject();
            eventdata.put("appid",AppUtil.getGamePackageName());
            eventdata.put("param", requestJson.toString());

            String event_data = AESUtil.encryptToBase64(eventdata.toString(), aesKey);

            paramEncrypt.put("encrypted_key", event);
            paramEncrypt.put("event_data", event_data);

            CustomPipeReq customPipeReq = new CustomPipeReq(paramEncrypt);


            String requestData = customPipeReq.generatePostParam();
            if (requestData == null) {
                LogUtil.e(ConfigConsts.LOG_TAG, "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                return null;
            }

            LogUtil.i(ConfigConsts.LOG_TAG, String.format("request remote server Data: %s",  requestData));
            HttpUtil httpUtil = new HttpUtil();
            // Connect timeout of 1 s and read timeout of 3 s. With the two 1 s pauses, three
            // timed-out attempts take about 14 s in all.
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);
            return httpUtil.post(urlPath, requestData);
        }
        /**
         * Returns 32 characters, each drawn with SecureRandom from the 36 digits and lowercase
         * letters.
         */
        private static String prepareReportKey() {
            SecureRandom random = new SecureRandom();
            String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                out.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            return out.toString();
        }

        private static String getPubKey() {
            // RSA 公钥，用于加密 AES 密钥
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
        }

        /**
         * The toast is posted to the main looper because Android shows toasts from the UI thread,
         * while this worker runs on a pool thread.
         */
        private void showTaskExecuteResultByToast(final LocalTaskResult taskExecuteResult) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String showMessage = String.format(Locale.ENGLISH, "tapd result: %d, desc: %s",
                            taskExecuteResult.errorCode.getKey(), taskExecuteResult.errorDesc);
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(), showMessage, Toast.LENGTH_LONG).show();
                }
            });

        }

        /**
         * Sends {"localTaskApi": {data, code, msg, param, cmd}} to the callback. An exception
         * while building it is only logged, and the callback is then not called.
         */
        private void reportTaskExecuteResult2Game() {
            try {
                if(TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable()){
                    showTaskExecuteResultByToast(taskExecuteResult);
                }

                JSONObject jsonAll = new JSONObject();
                JSONObject jsonData = new JSONObject();
                JSONObject data = new JSONObject();
                // data is the server's data object when it parses. When it does not parse, or no
                // data was received, data is {"result": code}. Example: after three timeouts data
                // holds only the timeout code's key string.
                if(responseData != null){
                    try {
                        data = new JSONObject(responseData);
                    } catch (JSONException e) {
                        data.put("result",taskExecuteResult.errorCode.getKeyStr());
                    }
                }else{
                    // JSONObject.put returns the same object, so this assignment keeps data
                    // unchanged apart from the new key.
                    data = data.put("result",taskExecuteResult.errorCode.getKeyStr());
                }

                jsonData.put("data",data);
                jsonData.put("code",taskExecuteResult.errorCode.getKeyStr());
                jsonData.put("msg",taskExecuteResult.errorDesc);
                jsonData.put("param",LocalTaskParam.generateJsonStr(localParam));
                jsonData.put("cmd",localParam.cmd);

                jsonAll.put("localTaskApi",jsonData);
                Log.i(ConfigConsts.LOG_TAG, "reportTaskExecuteResult2Game jsonData: "+jsonAll);

                // A null callback means the result is only logged and possibly shown as a toast.
                if (customPipeCallback != null) {
                    customPipeCallback.notifySystemInfo(jsonAll.toString());
                }

            } catch (Exception e) {
                Log.e(ConfigConsts.LOG_TAG, String.format("make report data for game exception! Exception: %s", e.toString()));

            }
        }
    }
}
