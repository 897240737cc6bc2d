/*
 * Entry point for local tasks. start2Execute parses the JSON string into a LocalTaskParam, gives
 * the call a fresh uuid and hands it to the general or the monitor executor by task type. A
 * message goes to the caller's callback from here only when parsing fails or the executor returns
 * a non-SUCCESS code. A successful task delivers its own result, as LocalDns does once its probe
 * finishes.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.util.Log;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.Locale;

import org.json.JSONObject;

/**
 * @brief describe:local task interface
 */
public class LocalTaskFactory {

    /**
     * 开始执行LocalTask 任务
     * @param tmpParam local task具体的字符串
     * @param listener 回调的管道
     */
    public static void start2Execute(String tmpParam, VmpCallback listener) {

        LocalTaskParam localParam = new LocalTaskParam();
        // On a parse failure localParam may be only partly filled, so taskCMD and taskType in the
        // reply can be null.
        if (localParam.parseJson(tmpParam)) {
            LocalTaskResult executeResult = executeTypeTask(localParam, listener);
            // A successful invoke is not echoed here, so a caller sees exactly one reply per task
            // from either this method or the task.
            if (executeResult.errorCode != ErrorCode.SUCCESS) {
                reportTaskExecuteResult2Game(executeResult, localParam, tmpParam, listener);
            }
        } else {
            LocalTaskResult executeResult =
                    new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, "parse local task data to json error!");
            reportTaskExecuteResult2Game(executeResult, localParam, tmpParam, listener);
        }
    }

    /** 按任务类型执行任务*/
    private static LocalTaskResult executeTypeTask(LocalTaskParam localParam, VmpCallback callback) {
        try {

            // One uuid per call; LocalDns, for example, uses it as the leading label of the name
            // it resolves.
            String uuid = CosSigUtil.getUUID();
            //执行任务
            if (localParam.taskType == LocalTaskType.TASK) {
                return new LocalTaskGeneralExecutor(localParam, uuid, callback).executeTask();
            }
            //执行Monitor任务
            else if (localParam.taskType == LocalTaskType.MONITOR) {
                return new LocalTaskMonitorExecutor(localParam, uuid, callback).executeTask();
            }
            // Reached for any other type; a null taskType throws on getType and ends in the catch
            // as FAILED.
            return new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, "check local task data type error! type: " + localParam.taskType.getType());
        } catch (Throwable e) {
            LogUtil.i(ConfigConsts.LOG_TAG, "call localTask exception");
            LocalTaskResult executeResult = new LocalTaskResult(ErrorCode.FAILED, "call localTask exception");
            e.printStackTrace();
            return executeResult;
        }
    }

    /**
     * 把local task执行的结果上报到游戏
     */
    private static void reportTaskExecuteResult2Game(LocalTaskResult result, LocalTaskParam localParam,
                                                     String tmpParam, VmpCallback saveSender) {
        // Any failure while building or sending the reply, including a null callback, is only
        // logged.
        try {

            LogUtil.i(ConfigConsts.LOG_TAG, String.format(Locale.ENGLISH, "call localTask done, errorCode=%d, %s", result.errorCode.getKey(), result.errorDesc));

            //send data to game
            JSONObject info = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("code", result.errorCode.getKey());
            data.put("msg", result.errorDesc);
            data.put("param", tmpParam);
            data.put("cmd", localParam.taskCMD);
            data.put("type", localParam.taskType);
            data.put("data", new JSONObject());
            // data is inserted as a string, so here the "localTaskApi" value is JSON text, whereas
            // LocalDns nests it as an object.
            info.put("localTaskApi", data.toString());
            saveSender.notifySystemInfo(info.toString());
        } catch (Throwable e) {
            Log.e(ConfigConsts.LOG_TAG, "make report data for game exception!");
            e.printStackTrace();
        }
    }
}
