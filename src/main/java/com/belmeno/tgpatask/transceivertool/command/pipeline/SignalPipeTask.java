package com.belmeno.tgpatask.transceivertool.command.pipeline;

import android.content.Context;
import android.util.Log;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 信令通道任务
 */
public class SignalPipeTask extends TNetCommandTask {

    /**
     * Every report key is pre-filled with an empty string, so the result map has the same key set
     * whichever exit executeTask takes. Later steps only overwrite these values.
     */
    public SignalPipeTask(String taskName, long taskId, String type, Map<String, String> msg, String taskScene) {
        //基本参数
        this.name = taskName;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;
        //保存执行参数
        this.result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(msg);
        //准备上报数据
        this.result.put("taskScene", this.taskScene);
        this.result.put("taskid", String.valueOf(taskId));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", taskName);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("signal_name", "");
        this.result.put("signal_time", "");
        this.result.put("signal_result", "");
        this.result.put("event_code", "");
        this.result.put("event_total_time", "");
    }

    @Override
    public void executeTask() {
        // This is the start time for event_total_time. The finally block below computes that
        // duration.
        long svTimeStampS = System.currentTimeMillis();
        LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d Begin: msg=%s,startTimeStamp=%d",this.taskID,this.data.toString(),svTimeStampS));
        // This check sits outside the try, so the finally block does not run on this path.
        // event_code and event_total_time keep their empty defaults.
        if(!TransceiverManager.getInstance().getControlConfig().getSignalpipeAvailable()){
            LogUtil.d(tag, "[SignalPipeTask.executeTask] failed,callback func is closed");
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            return;
        }
        try {
            // The task type must appear in the released function list from control config before
            // any signal is looked at.
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {
                LogUtil.e(this.tag, String.format("forbidden task type %s", this.name));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            if (!checkOSVerion()) {
                LogUtil.e(this.tag, String.format(Locale.ENGLISH,"TaskId=%d Failed: CheckOSVerion fail",this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_OSVERSION_UNSUPPORT.getKey();
                return;
            }
            // A missing signal is reported as ERROR_AUTH_DECRYPT, not as a parameter error.
            String sc = this.data.get("signal");
            if (null == sc) {
                LogUtil.e(this.tag, String.format(Locale.ENGLISH,"TaskId=%d Failed: CheckContext fail",this.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_AUTH_DECRYPT.getKey();
                return;
            }
            int result = -1;
            // Two reserved signal values, compared case-insensitively, are handled inside the SDK
            // itself (open and close log mode). They are never passed on to the game.
            if (0 == sc.compareToIgnoreCase("D00QPGxYAdSXy67zRwv")) {
                LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:sdk openSDKLogMode execute begin ", this.taskID, sc));
                long svBeginCooltime = System.currentTimeMillis();
                result = openSDKLogMode();
                long svEndCoolTime = System.currentTimeMillis();
                // signal_time is the wall-clock milliseconds spent in the handler. For example,
                // begin 1000 and end 1012 gives "12".
                this.result.put("signal_time", String.valueOf(svEndCoolTime - svBeginCooltime));
                LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:sdk openSDKLogMode execute end ", this.taskID, sc));
                // signal_result holds the handler's ErrorCode key. errorCode is SUCCESS even if
                // the handler failed, because the signal itself was dispatched.
                this.result.put("signal_result", String.valueOf(result));
                this.errorCode = ErrorCode.SUCCESS.getKey();
            } else if (0 == sc.compareToIgnoreCase("D99QmaNDQhsfTUJMkWj")) {
                LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:sdk closeSDKLogMode execute begin ", this.taskID, sc));
                long svBeginCooltime = System.currentTimeMillis();
                result = closeSDKLogMode();
                long svEndCoolTime = System.currentTimeMillis();
                this.result.put("signal_time", String.valueOf(svEndCoolTime - svBeginCooltime));
                LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:sdk closeSDKLogMode execute end ", this.taskID, sc));
                this.result.put("signal_result", String.valueOf(result));
                this.errorCode = ErrorCode.SUCCESS.getKey();
            } else if (null == TransceiverManager.getInstance().signalPipeCallback) {
                LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d Fail:game callback unregisted ", this.taskID));
                this.result.put("signal_time", "0");
                this.result.put("signal_result", ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr());
                this.errorCode = ErrorCode.ERROR_PROCESS_NO_CMD.getKey();
            } else {
                LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:game callback execute begin ", this.taskID, sc));
                long svBeginCooltime = System.currentTimeMillis();
                JSONObject jobj = new JSONObject();
                jobj.put("signalpipe", sc);
                result = TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jobj.toString());
                long svEndCoolTime = System.currentTimeMillis();
                this.result.put("signal_time", String.valueOf(svEndCoolTime - svBeginCooltime));
                LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:game callback execute end ", this.taskID, sc));
                this.result.put("signal_result", String.valueOf(result));
                this.errorCode = ErrorCode.SUCCESS.getKey();
            }
            // Network fields are filled only when one of the branches completes. Early returns
            // leave the empty defaults in place.
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("signal_name", sc);
            this.status = TaskStatus.DONE.getKey();
        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d Fail:%s ", this.taskID, e.toString()));
        } finally {
            LogUtil.i(this.tag, String.format(Locale.ENGLISH,"TaskId=%d End ", this.taskID));
            this.result.put("event_code", String.valueOf(this.errorCode));
            long svEndTimeStampS = System.currentTimeMillis();
            this.result.put("event_total_time", String.valueOf(svEndTimeStampS - svTimeStampS));
        }
    }

    /**
     * Rejects a missing type, and a signal that is absent, null, or outside 1..2048 characters. A
     * missing or null sensitiveInfo is normalized to "".
     */
    @Override
    public boolean checkParamValid() {
        if (null == this.data){
            return false;
        }
        if (!this.data.containsKey("type")){
            return false;
        }
        //判断signal
        if (!this.data.containsKey("signal") || null == this.data.get("signal") || this.data.get("signal").length() < 1 || this.data.get("signal").length() > 2048){
            return false;
        }
        //判断敏感字段
        if (!this.data.containsKey("sensitiveInfo") || null == this.data.get("sensitiveInfo")){
            this.data.put("sensitiveInfo", "");
        }
        return true;
    }

    /**
     * Creates the debug log file. Verbose logging is switched on only if LogUtil.checkDebugLogFile
     * accepts that file. Failures come back as ErrorCode keys instead of exceptions.
     */
    private int openSDKLogMode() {
        Context appContext = TransceiverManager.getInstance().getAppContext();
        if(appContext == null){
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        try {
            String exFileDir = FileUtil.getExFileDir(appContext);
            String vmpLogFilePath = String.format("%s/ENQSDK/%s", exFileDir, "vmpdebug.log");
            String vmplogfiledir = String.format("%s/ENQSDK/", exFileDir);
            // The directory is created before the file so the file has a parent to live in.
            FileUtil.createDirs(vmplogfiledir);
            FileUtil.createFile(vmpLogFilePath);
            if (LogUtil.checkDebugLogFile(vmpLogFilePath)) {
                LogUtil.d(this.tag, "found log file. logfile path: " + vmpLogFilePath);
                LogUtil.setLevel(Log.VERBOSE);
            }
        } catch (Exception e) {
            LogUtil.e(this.tag, e.toString());
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        LogUtil.i(this.tag, "开启SDK日志模式成功");
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Deletes the same path openSDKLogMode creates, then turns logging off. The delete result is
     * only logged, so a failed delete still returns SUCCESS.
     */
    private int closeSDKLogMode() {
        Context appContext = TransceiverManager.getInstance().getAppContext();
        if(appContext == null){
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        try {
            String vmpLogFilePath = String.format("%s/ENQSDK/%s", FileUtil.getExFileDir(appContext), "vmpdebug.log");
            File randomFile = new File(vmpLogFilePath);
            if (randomFile.exists()) {
                LogUtil.v(this.tag, String.valueOf(randomFile.delete()));
            }
            LogUtil.closeAllLogMode();
            Log.i(this.tag, "Close SDK log mode success");
        } catch (Exception e) {
            LogUtil.e(this.tag, e.toString());
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    private boolean checkOSVerion() {
        return true;
    }
}
