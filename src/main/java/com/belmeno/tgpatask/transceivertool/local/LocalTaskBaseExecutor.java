/*
 * Base for the local task executors. It holds the parsed task, the uuid and the callback for
 * subclasses, whose executeTask decides whether to run a task and returns a LocalTaskResult.
 * reportTaskExecuteResult2Cloud sends only the invoke outcome to ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * @brief describe: localtaskDemo
 */

public class LocalTaskBaseExecutor {

    /**
     * Set once in the constructor; subclasses pass them on to each task object they create.
     */
    protected LocalTaskParam mLocalParam;
    protected VmpCallback mVmpCallback;
    protected String mUuid;

    public LocalTaskBaseExecutor(LocalTaskParam localParam, String uuid, VmpCallback callback) {
        mLocalParam = localParam;
        mUuid = uuid;
        mVmpCallback = callback;
    }

    /**
     * The default runs nothing and reports nothing; the general and monitor executors override it.
     */
    public LocalTaskResult executeTask() {
        return new LocalTaskResult(ErrorCode.SUCCESS, "execute success!");
    }

    /**
     * 上报执行结果给上次server
     */
    public void reportTaskExecuteResult2Cloud(LocalTaskResult value) {

        LogUtil.i(ConfigConsts.LOG_TAG, String.format(Locale.ENGLISH, "call localTask done, errorCode=%d, %s", value.errorCode.getKey(), value.errorDesc));

        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("type", mLocalParam.type);
        reportData.put("cmd", mLocalParam.cmd);
        reportData.put("name", mLocalParam.name);
        reportData.put("action", mLocalParam.action);
        reportData.put("param", mLocalParam.data);
        reportData.put("taskUuid", mUuid);
        // Only the invoke code is filled; execution fields stay empty because asynchronous tasks
        // such as LocalDns report them in their own "localTaskApi" event.
        reportData.put("invokeCode", value.errorCode.getKeyStr());
        reportData.put("executeCode", "");
        reportData.put("executeTime", "");
        reportData.put("executeResult", "");
        ReportBase.report("localTaskApi", reportData);
    }
}
