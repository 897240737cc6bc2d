/*
 * Runs MONITOR-type commands. The monitor switch and the monitor allow list must both admit the
 * command, then a "start" or "stop" action is applied to the shared NetLatencyMonitor or
 * UdpMonitor instance. The code returned is mapped to an ErrorCode, reported to the cloud and
 * returned to the factory.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.Locale;

/**
 * @brief describe:localtaskDemo
 */

public class LocalTaskMonitorExecutor extends LocalTaskBaseExecutor {

    public LocalTaskMonitorExecutor(LocalTaskParam localParam, String uuid, VmpCallback callback) {
        super(localParam, uuid, callback);
    }

    @Override
    public LocalTaskResult executeTask() {

        // Both refusals return before any monitor is touched and without a cloud report.
        if (!TransceiverManager.getInstance().getControlConfig().getLocalMonitorAvailable()) {
            LogUtil.i(ConfigConsts.LOG_TAG, "localMonitorApi 功能未打开");
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "config func is closed");
        }

        LocalTaskCMD taskCmd = mLocalParam.taskCMD;
        if (!TransceiverManager.getInstance().getControlConfig().getLocalMonitorFuncList().contains(taskCmd.getCMD())) {
            LogUtil.i(ConfigConsts.LOG_TAG, String.format("localMonitorApi %s 功能未打开", taskCmd.getCMD()));
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "config is ok, but this func is closed");
        }

        int errCode;
        switch (taskCmd) {
            // PING and ICMP drive the same NetLatencyMonitor instance.
            case PING:
            case ICMP: {
                String action = mLocalParam.action;
                if (action.compareToIgnoreCase("start") == 0) {
                    errCode = NetLatencyMonitor.getInstance().start(mLocalParam, mVmpCallback);
                } else if (action.compareToIgnoreCase("stop") == 0) {
                    // stop() returns nothing, so the code is set to 0 without checking.
                    NetLatencyMonitor.getInstance().stop();
                    errCode = 0;
                } else {
                    errCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                break;
            }
            case UDP: {
                String action = mLocalParam.action;
                if (action.compareToIgnoreCase("start") == 0) {
                    errCode = UdpMonitor.getInstance().start(mLocalParam, mVmpCallback);
                } else if (action.compareToIgnoreCase("stop") == 0) {
                    UdpMonitor.getInstance().stop();
                    errCode = 0;
                } else {
                    errCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                break;
            }
            // Any command other than PING, ICMP or UDP is refused here, after it has passed the
            // allow list.
            default: {
                errCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
        }
        // The reported message keeps the raw int, e.g. "invokeCode is 0" after a stop.
        ErrorCode temp = ErrorCode.getByCode(errCode);
        LocalTaskResult result = new LocalTaskResult(temp, String.format(Locale.ENGLISH, "invokeCode is %d", errCode));
        reportTaskExecuteResult2Cloud(result);
        return result;
    }
}
