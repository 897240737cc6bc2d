/*
 * Runs TASK-type commands. TAPD commands are gated only by the TAPD switch; every other command
 * needs the global switch and must also be on the per-command allow list. Each command goes to its
 * own task class or to QosService, and the int code returned is turned back into an ErrorCode.
 * Only the non-TAPD path also reports the invoke code to the cloud.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.Locale;

/**
 * @brief describe:执行具体的Task任务
 */
public class LocalTaskGeneralExecutor extends LocalTaskBaseExecutor {

    public LocalTaskGeneralExecutor(LocalTaskParam localParam, String uuid, VmpCallback callback) {
        super(localParam, uuid, callback);
    }

    @Override
    public LocalTaskResult executeTask() {

        LocalTaskCMD taskCmd = mLocalParam.taskCMD;
        // The three TAPD commands take a separate path with their own switch, no allow-list check
        // and no cloud report.
        if (taskCmd != LocalTaskCMD.TAPD
                && taskCmd != LocalTaskCMD.TAPDOPTION
                && taskCmd != LocalTaskCMD.TAPDTEMP) {
            return executeLocalTask(taskCmd);
        } else {
            return executeTapdTask(taskCmd);
        }
    }

    /**
     * Tapd相关操作
     */
    public LocalTaskResult executeTapdTask(LocalTaskCMD cmd) {
        //出来TAPD 有关的配置
        if (! TransceiverManager.getInstance().getControlConfig().getLocalTapdAvailable()) {
            // Returns before any task object is created.
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localTapdApi config func is closed!");
        }

        int errCode;
        switch (cmd){
            case TAPD: {
                errCode = new UploadTapdFile().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            }
            case TAPDOPTION: {
                errCode = new QueryTapdOption().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            }
            case TAPDTEMP: {
                errCode = new QueryTapdTemp().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            }
            default:
                errCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                break;
        }
        // The message keeps the raw number, so a code of 7 gives "invokeCode is 7" whatever
        // getByCode maps it to.
        ErrorCode tempCode = ErrorCode.getByCode(errCode);
        // Unlike executeLocalTask, this path returns without calling
        // reportTaskExecuteResult2Cloud.
        return new LocalTaskResult(tempCode, String.format(Locale.ENGLISH, "invokeCode is %d", errCode));
    }

    /**
     * 执行具体的task 任务
     */
    public LocalTaskResult executeLocalTask(LocalTaskCMD cmd) {

        // A refusal here or at the allow-list check returns without a cloud report; the factory
        // then sends it to the caller.
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTaskAvailable()) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localTaskApi config func is closed!");
        }

        // The list is matched against the command's string from getCMD, and the refusal message
        // includes the whole list.
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTaskFuncList().contains(cmd.getCMD())) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, String.format("localTaskApi %s 功能未打开 , all fuc: %s", cmd.getCMD(), TransceiverManager.getInstance().getControlConfig().getLocalTaskFuncList().toString()));
        }

        int errCode;
        switch (cmd) {
            case LOG: {
                errCode = new UploadFile().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            }
            // PING and ICMP run the same IcmpDetect task.
            case PING:
            case ICMP: {
                errCode = new IcmpDetect().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            }
            case UDP: {
                errCode = new UdpDetect().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            }
            case DNS: {
                errCode = new LocalDns().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            }
            case QOS: {
                // Matched ignoring case, so "START" works; a null action throws, and the factory's
                // catch turns that into FAILED.
                String action = mLocalParam.action;
                if (action.compareToIgnoreCase("start") == 0) {
                    // QosService is a shared instance, so start and stop act on the same service
                    // across calls rather than on a per-task object.
                    errCode = QosService.getInstance().startQosApp(mLocalParam);
                } else if (action.compareToIgnoreCase("stop") == 0) {
                    errCode = QosService.getInstance().stopQosApp(mLocalParam);
                } else {
                    errCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                break;
            }
            case COUTOMEPIPE: {
                errCode = new CustomPipe().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            }
            default: {
                errCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                break;
            }
        }

        // Reported before returning; if the code is not SUCCESS the factory also sends it to the
        // caller.
        ErrorCode tempCode = ErrorCode.getByCode(errCode);
        LocalTaskResult result = new LocalTaskResult(tempCode, String.format(Locale.ENGLISH, "invokeCode is %d", errCode));
        reportTaskExecuteResult2Cloud(result);
        return result;
    }
}
