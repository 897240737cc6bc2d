/*
 * Collects staged login events per category in a shared static hub and hands finished sequences to
 * a ReportHints callback as flat string maps. init() must run first, and record() throws until it
 * has. An event that ends its sequence triggers an immediate report with isBack 0. Stopping an
 * activity posts a task on the report handler that flushes ready categories with isBack 1. Custom
 * parameters added for a category are merged into that category's next non-empty report and then
 * cleared.
 */
package com.valneria.gpm.gem.core.login;

import android.app.Activity;
import android.os.Handler;

import com.valneria.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.valneria.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.valneria.gpm.gem.base.utils.CollectionCompat;
import com.valneria.gpm.utils.GPMLogger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 登录任务录制器
 */
public class LoginEventRecorder
{
    
    /*********************************** 成员变量 ***********************************/
    
    private static LoginEventHub sEventHub = new LoginEventHub();
    // 按事件类别保存的自定义参数, 上报时合并后清空
    private static Map<String, Map<String, String>> customMap_InLogin = new ConcurrentHashMap<>();
    private static ReportHints sReportHints = null;
    private static Handler sReportHandler = null;
    
    public static void init(Handler reportHandler, ReportHints reportHints){
        if(null == reportHints){
            throw new IllegalArgumentException("reportHints can not be null");
        }
        
        sReportHandler = reportHandler;
        sReportHints = reportHints;
        
        LoginEvent.init();

        // 注册一个Activity生命周期的监听器, 这样可以在退到后台后上报数据
        ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                try
                {
                    sReportHandler.post(new Runnable(){

                        @Override
                        public void run() {
                            try
                            {
                                // Categories are scanned in the hub's order. The first one whose
                                // last event is missing or needs authorization for its next stage
                                // ends the scan, so later categories wait for the next stop or for
                                // their own end event.
                                for (String category : sEventHub.getAllEventCategory()) {
                                    LoginEvent lastPutevent = sEventHub.getLastEvent(category);
                                    if (lastPutevent != null && !lastPutevent.nextStageNeedAuthorize) {
                                        List<LoginEvent> events = sEventHub.consumeAll(category);
                                        // Passing true here makes the resulting map carry
                                        // isBack=1.
                                        sReportHints.needReport(category, events2Map(category, events, true));
                                    }
                                    else
                                    { // 遇到不可上报的事件时停止检查
                                        break;
                                    }
                                }
                            } catch (Throwable e)
                            {
                                GPMLogger.d("CallRecorder onActivityStopped exception: " + e);
                            }
                        }
                    });
                } catch (Throwable ignored)
                {
                }
            }
        });
    }
    
    /**
     * 手动记录一个事件
     */
    public static void record(String category, int stage, boolean succeeded, boolean wantNextStage, String extraMsg, boolean nextStageNeedAuthorize){

        if(null == sReportHints){
            // Thrown before the hub is touched, so a call before init() records nothing.
            throw new IllegalStateException("LoginEventRecorder has not initialized yet");
        }
        
        LoginEvent event = new LoginEvent(category, stage, succeeded, wantNextStage, extraMsg, nextStageNeedAuthorize);
        GPMLogger.d("postStepEvent Record " + event.toString());
        try
        {
            sEventHub.put(category, event);
            // An end event sends the whole sequence at once with isBack 0 and dispatches code 3 on
            // success or 2 on failure; every other event dispatches code 1 only.
            if (event.isEnd())
            {
                if(event.succeeded){
                    GPMLogger.dispatch(3, "SetEvent");
                }else{
                    GPMLogger.dispatch(2, "SetEvent");
                }
 
                List<LoginEvent> events = sEventHub.consumeAllAndReset(category);
                sReportHints.needReport(category, events2Map(category, events, false));
            }
            else
            {
                GPMLogger.dispatch(1, "SetEvent");
            }
        }
        catch(Exception e){
            // Failures in the hub or in the callback are logged, not rethrown, so the caller's
            // flow continues.
            GPMLogger.w(e, "Record event failed");
       }
    }
    
    public static void addCustomParams(String category, Map<String, String> customParams){
        if(null == customMap_InLogin){
            return;
        }
        
        // When no map exists yet, the caller's own map is stored, so the clear() in events2Map
        // empties that caller-supplied map. A null category or null map makes the
        // ConcurrentHashMap throw NullPointerException.
        Map<String, String> sourceParams = customMap_InLogin.get(category);
        if(null != sourceParams){
            sourceParams.putAll(customParams);
        }else{
            customMap_InLogin.put(category, customParams);
        }
    }
    
    
    private static Map<String, String> events2Map(String category, List<LoginEvent> events, boolean needMixOther){
        
        // With no events, the result is an immutable empty map without isBack, and pending custom
        // params are kept for a later report.
        if(events.isEmpty()){
            return Collections.emptyMap();
        }
        
        // Sizes the map for one isBack entry, two entries per event and the custom entries.
        int customParamSize = (customMap_InLogin.get(category) != null ? customMap_InLogin.get(category).size() : 0);
        
        Map<String, String> eventMap = CollectionCompat.createMap(1 + 2 * events.size() + + customParamSize);
        eventMap.put("isBack", String.valueOf(needMixOther ? 1 : 0));
        
        for(LoginEvent event : events){
            // Keys are built from the stage; for example, stage 2 that succeeded with "ok" after
            // 150 ms gives s2="true_ok" and t2="150". A repeated stage overwrites the earlier one.
            eventMap.put("s" + event.stage, event.succeeded + "_" + event.extraMsg);
            eventMap.put("t" + event.stage, String.valueOf(event.delayFromLastStage));
        }
        
        Map<String, String> customParams = customMap_InLogin.get(category);
        
        if(null != customParams){
            // Custom params go in last, so one named s2 or isBack replaces the event's value.
            // Clearing them afterwards keeps them out of later reports.
            eventMap.putAll(customParams);
            customParams.clear();
        }
        
        return eventMap;
        
    }
    
    
    /**
     * Called with the category and its flattened map. Background flushes call it on the report
     * handler's thread; end events call it on the thread that called record().
     */
    public static interface ReportHints{
        void needReport(String category, Map<String, String> dataToReport);
    }
}
