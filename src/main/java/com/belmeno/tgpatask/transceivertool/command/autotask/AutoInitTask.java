/*
 * Builds the queue of probe tasks for a scene. executeTask first calls prepareAutoDns, which may
 * create the random domain, resolve it and queue an AutoDnsTask. It then takes tasks from
 * TaskCacheManager if no cloud query has happened yet; otherwise it posts a TaskReq to
 * probe_server, parses the TaskConfig reply, stores localIp4, and queues and caches the tasks.
 * addTaskList turns each task name into a concrete task class, at most ten per call. The fields
 * httpCode and taskIdList are filled by the helpers and copied into result together with timing
 * and error data.
 */
package com.belmeno.tgpatask.transceivertool.command.autotask;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.BoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.HttpBoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.PingTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.TracertTask;
import com.belmeno.tgpatask.transceivertool.command.pipeline.SignalPipeTask;
import com.belmeno.tgpatask.transceivertool.command.syslog.SysLogTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileV2Task;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.json.TaskConfig;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;
import com.belmeno.tgpatask.transceivertool.json.TaskReq;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AutoInitTask extends TNetCommandTask {

    /**
     * Stays "-1" unless a cloud response is received, so cache runs and failed requests report
     * that value.
     */
    private String httpCode = "-1";
    /**
     * Comma-joined IDs of the queued tasks, with a leading comma: IDs 7 and 9 give ",7,9".
     */
    private String taskIdList = "";

    public AutoInitTask(String name, long taskId, String type, HashMap<String, String> data, String actionId) {
        this.name = name;
        this.taskScene = actionId;
        this.taskID = taskId;
        this.type = type;
        this.data = new HashMap<>();
        this.data.putAll(data);
        this.result = new HashMap<>();
        // Preset so result always carries response_code, even when no cloud reply is parsed.
        result.put("response_code", "");
        result.put("taskScene", taskScene);
    }

    @Override
    public boolean checkParamValid() {
        // Always true, so checkPramaResult never rejects this task.
        return (true);
    }

    @Override
    public void executeTask() {
        // Reset on each run; without this a rerun would append IDs to the previous list.
        httpCode = "-1";
        taskIdList = "";
        long startTimeStamp = System.currentTimeMillis();
        LogUtil.i(tag, String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeStamp));
        // Milliseconds spent on the DNS lookup, or 0 when prepareAutoDns skips it.
        long ldnsCost = prepareAutoDns();
        LogUtil.v(tag, String.valueOf(ldnsCost));

        int fromLocalNum = 0;
        ArrayList<TaskConfigSub> taskCache = TaskCacheManager.getInstance().getAllTask();
        // cached tasks are only used before the first cloud query
        if (!(taskCache == null || taskCache.size() <= 0) && TransceiverManager.getInstance().lastQueryTaskCloudTime == 0) {
            // Counts the whole cache even though addTaskList queues at most ten: 15 cached tasks
            // give task_num 15 with ten queued.
            fromLocalNum = taskCache.size();
            addTaskList(taskCache);
            status = TaskStatus.DONE.getKey();
            errorCode = ErrorCode.SUCCESS.getKey();
        } else {
            //get from cloudconfig
            TaskReq taskReq = new TaskReq(taskScene);
            String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/probe_server");
            String request_info = taskReq.generatePostParam();
            // Without request data no network call is made and the task fails at once.
            if (request_info == null) {
                LogUtil.e(tag, String.format(Locale.ENGLISH, "Taskid=%d Failed,generate request info failed ", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
            } else {
                LogUtil.i(tag, String.format(Locale.ENGLISH, "Taskid=%d  request_info:%s ", taskID, request_info));
                // queryRet is the parsed task count or -1. On -1 the errorCode it set tells a null
                // response (REDO) from a parse failure (FAILED), and task_num then reports "-1".
                int queryRet = queryTaskFromCloud(url, request_info);
                fromLocalNum = queryRet;
                if (queryRet != -1) {
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                } else if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                    status = TaskStatus.REDO.getKey();
                    LogUtil.e(tag, String.format(Locale.ENGLISH, "Taskid=%d Failed,response info is null ", taskID));
                } else {
                    status = TaskStatus.FAILED.getKey();
                    LogUtil.e(tag, String.format(Locale.ENGLISH, "Taskid=%d Failed,parse response info failed ", taskID));
                }
            }
        }

        long cost = System.currentTimeMillis() - startTimeStamp;
        LogUtil.i(tag, String.format(Locale.ENGLISH, "process done,cost %dms,errorCode=%d", cost, errorCode));
        result.put("task_num", String.valueOf(fromLocalNum));
        result.put("ldns_time", String.valueOf(ldnsCost));
        // Everything except the DNS lookup: a 1500 ms run with 400 ms of lookup gives http_time
        // 1100.
        result.put("http_time", String.valueOf(cost - ldnsCost));
        result.put("event_code", String.valueOf(errorCode));
        result.put("event_total_time", String.valueOf(cost));
        result.put("http_code", httpCode);
        result.put("task_list", taskIdList);
        // Set after every run, cache or cloud, so the cache path above is taken only while this is
        // still 0.
        TransceiverManager.getInstance().lastQueryTaskCloudTime = System.currentTimeMillis();
    }

    /**
     * Posts data with 3 s connect and read timeouts and returns the number of tasks in the reply,
     * or -1 after setting errorCode.
     */
    private int queryTaskFromCloud(String url, String data) {
        TaskConfig config = new TaskConfig();
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(3000);

        try {
            HashMap<String, String> code = httpUtil.postWithCode(url, data);
            String response = code.get("respData");
            LogUtil.i(tag, String.format("cloudconfig response:%s", response));
            // Stored before the null check, so a failed request still reports its HTTP code.
            httpCode = code.get("httpCode");
            if (response == null) {
                errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                return -1;
            }
            JSONObject jsonObject = new JSONObject(response);
            config.parseJson(jsonObject);
            result.put("response_code", String.valueOf(config.code));
            // The server-reported IPv4 address replaces the local value on each successful parse.
            TransceiverManager.getInstance().localIp4 = config.ip;
            addTaskList(config.task);
            // Every task is cached, including those past the first ten that addTaskList does not
            // queue.
            for (TaskConfigSub task : config.task) {
                TaskCacheManager.getInstance().addTaskCache(String.valueOf(task.taskID), task);

            }
        } catch (Exception ex) {
            LogUtil.e(tag, "Parse Remote response Fail!");
            ex.printStackTrace();
            errorCode = ErrorCode.ERROR_DATA_INIT_PARSE.getKey();
            return -1;
        }
        return config.task.size();
    }

    /**
     * Queues at most the first ten entries. Names match case-insensitively, and each new task
     * shares this task's taskScene.
     */
    private void addTaskList(List<TaskConfigSub> taskConfig) {
        List<TaskConfigSub> newTaskList = taskConfig.subList(0, Math.min(taskConfig.size(), 10));
        for (TaskConfigSub taskConfigSub : newTaskList) {
            // The ID is appended before the name is matched, so an unsupported task still appears
            // in task_list.
            taskIdList = String.format(Locale.ENGLISH, "%s,%d", taskIdList, taskConfigSub.taskID);
            if (taskConfigSub.name.compareToIgnoreCase("ping") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new PingTask(taskConfigSub.name, taskConfigSub.taskID, "ping", taskConfigSub.msg, taskScene));
            } else if (taskConfigSub.name.compareToIgnoreCase("boce") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new BoceTask(taskConfigSub.name, taskConfigSub.taskID, "boce", taskConfigSub.msg, taskScene));
            } else if (taskConfigSub.name.compareToIgnoreCase("httpboce") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new HttpBoceTask(taskConfigSub.name, taskConfigSub.taskID, "httpboce", taskConfigSub.msg, taskScene));
            } else if (taskConfigSub.name.compareToIgnoreCase("tracert") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new TracertTask(taskConfigSub.name, taskConfigSub.taskID, "tracert", taskConfigSub.msg, taskScene));
            } else if (taskConfigSub.name.compareToIgnoreCase("syslog") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new SysLogTask(taskConfigSub.name, taskConfigSub.taskID, "syslog", taskConfigSub.msg, taskScene));
            } else if (taskConfigSub.name.compareToIgnoreCase("log") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new TransferFileTask(taskConfigSub.name, taskConfigSub.taskID, "log", taskConfigSub.msg, taskScene));
            } else if (taskConfigSub.name.compareToIgnoreCase("log_v2") == 0) {
                // log_v2 uses the newer transfer class but keeps the type "log".
                TransceiverManager.getInstance().addTaskList(-1, new TransferFileV2Task(taskConfigSub.name, taskConfigSub.taskID, "log", taskConfigSub.msg, taskScene));
            } else if (taskConfigSub.name.compareToIgnoreCase("signal") == 0) {
                TransceiverManager.getInstance().addTaskList(-1, new SignalPipeTask(taskConfigSub.name, taskConfigSub.taskID, "signal", taskConfigSub.msg, taskScene));
            } else {
                // Unknown names are only logged and nothing is queued for them.
                LogUtil.i(tag, String.format("unsupport task type %s", taskConfigSub.name));
            }
        }
    }

    /**
     * Returns the lookup time in milliseconds, or 0 when the switch is off, randomUrl already
     * exists, or localDns4 is already known. The lookup can therefore run at most once for each
     * new randomUrl.
     */
    private long prepareAutoDns() {
        if (!TransceiverManager.getInstance().getBaseConfig().getLdnsSwitch()) {
            LogUtil.i(tag, "ldns has been close by baseConfig");
            return 0;
        }
        if (TransceiverManager.getInstance().randomUrl == null) {
            TransceiverManager.getInstance().randomUrl = String.format("%s.%s", CosSigUtil.getUUID(), TransceiverManager.getInstance().getBaseConfig().getLdnsDomain());
            // A fresh randomUrl is still created here, but when localDns4 holds more than one
            // character no lookup or AutoDnsTask follows.
            if (TransceiverManager.getInstance().localDns4 != null && TransceiverManager.getInstance().localDns4.length() > 1) {
                return 0;
            }
        } else {
            return 0;
        }
        LogUtil.i(tag, String.format("randomUrl = %s", TransceiverManager.getInstance().randomUrl));
        long startTimeStamp = System.currentTimeMillis();
        try {
            // The lookup makes the system resolver query the new name. It blocks, and its duration
            // is the ldns time.
            LogUtil.i(tag, InetAddress.getByName(TransceiverManager.getInstance().randomUrl).toString());
            // Queued only after a lookup that does not throw; it carries task ID 1 and later sends
            // randomUrl to probe_redis.
            TransceiverManager.getInstance().addTaskList(-1, new AutoDnsTask("dns", 1, "dns", new HashMap<String, String>(), taskScene));
        } catch (Exception e) {
            LogUtil.i(tag, "InetAddress.getByName timeout");
        }
        long ldnsCost = System.currentTimeMillis() - startTimeStamp;
        LogUtil.i(tag, String.format(Locale.ENGLISH, "getByName cost time is %d", ldnsCost));
        return ldnsCost;
    }
}
