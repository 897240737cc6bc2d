package com.belmeno.tgpatask.transceivertool.command.syslog;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

/**
 * Collects the last lines of the system log (logcat -d -t N) and reports them.
 */
public class SysLogTask extends TNetCommandTask {
    private static final int DEFAULT_LINES = 200;
    private static final int MAX_LINES = 2000;
    private static final int MAX_LOG_BYTES = 64 * 1024;

    private int linesParam = DEFAULT_LINES;

    public SysLogTask(String mEventType, long mtaskId, String mtype, HashMap<String, String> mdata, String mtaskScene) {
        name = mEventType;
        taskScene = mtaskScene;
        this.taskID = mtaskId;
        this.type = mtype;

        data = new HashMap<>();
        data.putAll(mdata);

        result = new HashMap<>();
        result.put("taskScene", mtaskScene);
        result.put("taskid", String.valueOf(this.taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", mEventType);
        result.put("log", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    @Override
    public boolean checkParamValid() {
        if (this.data == null || !this.data.containsKey("type")) {
            return false;
        }
        try {
            int lines = Integer.parseInt(this.data.get("lines"));
            linesParam = (lines < 1 || lines > MAX_LINES) ? DEFAULT_LINES : lines;
        } catch (Exception e) {
            linesParam = DEFAULT_LINES;
        }
        return true;
    }

    @Override
    public void executeTask() {
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", this.taskID, this.data.toString(), startTimeStamp));
        try {
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {
                LogUtil.e(tag, String.format("forbidden task type %s", name));
                this.status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }
            Process process;
            try {
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", String.valueOf(linesParam)});
            } catch (IOException e) {
                LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: no logcat, %s", this.taskID, e.toString()));
                this.status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PROCESS_NO_CMD.getKey();
                return;
            }
            byte[] out;
            try (InputStream in = process.getInputStream()) {
                out = in.readAllBytes();
            } finally {
                process.destroy();
            }
            String log = new String(out, Math.max(0, out.length - MAX_LOG_BYTES), Math.min(out.length, MAX_LOG_BYTES), StandardCharsets.UTF_8);
            result.put("log", log);
            this.status = TaskStatus.DONE.getKey();
            errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            this.status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_PROCESS_EXECUTE_READ.getKey();
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Fail:%s", this.taskID, e.toString()));
        } finally {
            LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d End! ", this.taskID));
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(System.currentTimeMillis() - startTimeStamp));
        }
    }
}
