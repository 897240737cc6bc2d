/*
 * Shared state and status checks for command tasks. Subclasses supply executeTask and
 * checkParamValid. The helpers here move the status field between TaskStatus values and record an
 * ErrorCode whenever a check fails. reportResult hands type and the result map to ReportBase only
 * once status has left the pending states, then marks the task UPLOAD.
 */
package com.belmeno.tgpatask.transceivertool.command;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

public abstract class TNetCommandTask {
    public final String tag = ConfigConsts.LOG_TAG + "_Task";
    public int status = TaskStatus.TODO.getKey();
    public long taskID = 0L;
    public String name = "";
    public String type = "";
    public HashMap<String, String> data = null;
    public HashMap<String, String> result = null;
    public int executeCount = 0;
    public int errorCode = ErrorCode.SUCCESS.getKey();
    public String taskScene = "";

    public abstract void executeTask();

    public abstract boolean checkParamValid();

    /**
     * Wraps the subclass's checkParamValid. On false it marks the task FAILED with
     * ERROR_PARAM_TASK_INVALID, so callers need only the returned flag.
     */
    public boolean checkPramaResult() {
        if (!checkParamValid()) {
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: checkParamValid false", taskID));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            return false;
        }
        return true;
    }

    public void reportResult() {
        LogUtil.i(tag, "report status=" + status);
        if (status != TaskStatus.UPLOAD.getKey()
                && status != TaskStatus.REDO.getKey()
                && status != TaskStatus.DOING.getKey()
                && status != TaskStatus.TODO.getKey()) {
            ReportBase.report(type, result);
            status = TaskStatus.UPLOAD.getKey();
        }
    }

    public boolean checkState() {
        if (status == TaskStatus.TODO.getKey()) {
            status = TaskStatus.DOING.getKey();
        } else if (status == TaskStatus.DOING.getKey()) {
            status = TaskStatus.REDO.getKey();
        } else {
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d current status %d can not execute here,so this task is discarded!", taskID, status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return false;
        }
        return true;
    }

    public boolean checkExecuteNum() {
        // The counter rises before the test, so calls one to three pass and the fourth returns
        // false with status DISCARD.
        executeCount++;
        if (executeCount > 3) {
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Discard: it has run 3 times", taskID));
            status = TaskStatus.DISCARD.getKey();
            errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
            return false;
        }
        return true;
    }

}
