/*
 * Keeps up to ten type "1" task configs as JSON strings in the private "enqTaskList"
 * SharedPreferences, keyed by task id, and expires them by age. init must run first: it reads the
 * cache switch and lifetime from the control config, and opens the preferences only when caching
 * is on and a context exists. Until then every other method does nothing or returns null.
 * getAllTask parses each entry back into a TaskConfigSub and deletes empty, unparseable or expired
 * entries as it goes.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TaskCacheManager {
   SharedPreferences mContextSp;
   SharedPreferences.Editor mSpEditor;
   boolean cacheAvailable = false;
    /**
     * Lifetime in seconds, three days by default; getAllTask multiplies it by 1000 to compare it
     * with millisecond timestamps.
     */
    long expiredTime = 3 * 24 * 3600L;

    private TaskCacheManager() {
    }

    public static TaskCacheManager getInstance() {
        return TaskLocalManagerInstance.INSTANCE;
    }

   
    private static class TaskLocalManagerInstance {
        private static final TaskCacheManager INSTANCE = new TaskCacheManager();
    }

  

    public void init(){
        if (TransceiverManager.getInstance().getControlConfig().getTaskCacheAvailable()){
            cacheAvailable = true;
            expiredTime = TransceiverManager.getInstance().getControlConfig().getTaskStorageTime();
        }
         if (TransceiverManager.getInstance().getAppContext() != null && cacheAvailable){
            mContextSp = TransceiverManager.getInstance().getAppContext().getSharedPreferences("enqTaskList", Context.MODE_PRIVATE);
            mSpEditor = mContextSp.edit();
        }
    }

    public void addTaskCache(String tsk_id, TaskConfigSub task){
        if (cacheAvailable && mSpEditor != null)
            if (mContextSp.getAll().size() < 10 && task != null && task.taskType.compareToIgnoreCase("1") == 0){
                if (!mContextSp.contains(tsk_id)){
                    mSpEditor.putString(tsk_id, task.generateJsonString());
                    mSpEditor.commit();
                }
            }
    }

    public void delTask(String tsk_id){
        if (cacheAvailable && mSpEditor != null  && mContextSp != null){
            if ( mContextSp.contains(tsk_id)){
                mSpEditor.remove(tsk_id);
                mSpEditor.commit();
            }
        }
    }

    public ArrayList<TaskConfigSub> getAllTask(){
        if (!cacheAvailable || mContextSp == null || mSpEditor == null){
            return null;
        }
        long currTime = System.currentTimeMillis();

        ArrayList<TaskConfigSub> tskList = new ArrayList<>();
        Map keySet = mContextSp.getAll();
        for (Iterator iter = keySet.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            String value = mContextSp.getString(key, "");

            if (value.length() < 1){
                //数据有问题
                delTask(key);
                continue;
            }
            try {
                TaskConfigSub mTask = new TaskConfigSub();
                if (mTask.parseJson(new JSONObject(value))){
                    // releaseTime is in milliseconds. With the default 259200 seconds, a task
                    // released at 1,000,000 ms expires at 260,200,000 ms.
                    long expTime = mTask.releaseTime + (expiredTime * 1000L);
                    if (expTime > currTime)
                        tskList.add(mTask);
                    else{
                        delTask(key);
                    }
                }
                else{
                    delTask(key);
                }
            } catch (Exception e) {
                // An exception while parsing is only logged, so that entry stays stored and is
                // tried again on the next call.
                e.printStackTrace();
            }
        }
        return tskList;
    }
}
