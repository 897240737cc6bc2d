/*
 * Counts how often each named call is recorded and sends the counts as one event through the
 * report helper. record() updates a map guarded by its own lock. A Runnable posted on the given
 * Handler turns the map into a single "name:count" string, clears the map and reposts itself after
 * the current interval. The constructor posts the first run and also posts a run whenever an
 * activity stops, so counts are sent when the app leaves the foreground. If the handler or the
 * helper passed in is null, nothing is scheduled and recorded counts are never sent.
 */
package com.tencent.gcloud.gpm.gem.core.call;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.tencent.gcloud.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.Map;

/**
 * Description: 模块调用情况统计器
 */
public final class CallRecorder
{

    /******************************************** 常量定义 ********************************************/
    
    /**
     * 默认调用数据上报时间间隔
     */
    public static final long DEFAULT_CALL_REPORT_INTERVAL_MILLS = 60 * 1000L;
    
    private static final String CALL_STAT_KEY = "mode";
    private static final String CALL_STAT_EVENT_NAME = "gsdk_model_call_stat";
    /**
     * Assumed minimum characters per entry, used only to presize the StringBuilder; too small a
     * guess costs a reallocation, not correctness.
     */
    private static final int EACH_CALL_MIN_CAPACITY = 4;
    
    
    
    /******************************************** 成员变量 ********************************************/
    
    private Handler mReportHandler = null;
    /**
     * Volatile so that a value set from another thread is seen when the report task reads it on
     * the handler's thread.
     */
    private volatile long mCallReportIntervalMills;
    private GemReportHelper mGemReportHelper;
    /**
     * 调用名称到对应的次数的一个Map
     */
    private final Map<String, Integer> mCall2CountMap = CollectionCompat.createMap();
    
    
    /**
     * 初始化
     */
    public CallRecorder(Handler reportHandler, GemReportHelper gemReportHelper, long callReportIntervalMills)
    {
        if (null == reportHandler || null == gemReportHelper)
        {
            return;
        }
        try
        {
            // Non-positive intervals fall back to the 60-second default, so 0 or -5 become 60000
            // ms.
            if(0 >= callReportIntervalMills){
                callReportIntervalMills = DEFAULT_CALL_REPORT_INTERVAL_MILLS;
            }
            mReportHandler = reportHandler;
            mGemReportHelper = gemReportHelper;
            mCallReportIntervalMills = callReportIntervalMills;
            
            mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);

            // 注册一个Activity生命周期的监听器, 这样可以在退到后台后上报数据
            ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper()
            {
                @Override
                public void onActivityStopped(Activity activity)
                {
                    super.onActivityStopped(activity);
                    try
                    {
                        mReportHandler.post(mCallReportTask);
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
            });
        }
        catch (Throwable ignored)
        {
        }
    }

    /**
     * Uses the same non-positive fallback as the constructor but does not repost; the pending run
     * keeps its old delay and the new value applies from the next reschedule.
     */
    public void setCallReportIntervalMills(long callReportIntervalMills){
        mCallReportIntervalMills = 0 >= callReportIntervalMills
                ? DEFAULT_CALL_REPORT_INTERVAL_MILLS
                : callReportIntervalMills;
    }
    
    /**
     * 记录调用
     */
    public void record(String call)
    {
        // Null and empty names are ignored and never counted.
        if (TextUtils.isEmpty(call))
        {
            return;
        }
        
        GPMLogger.d("CallRecorder record: " + call);
        
        synchronized (mCall2CountMap)
        {
            // Doing the check and the put under one lock keeps concurrent calls on the same name
            // from losing increments; for example, recording a, a, b yields {a=2, b=1}.
            if (mCall2CountMap.containsKey(call))
            {
                int count = mCall2CountMap.get(call);
                mCall2CountMap.put(call, count + 1);
            }
            else
            {
                mCall2CountMap.put(call, 1);
            }
        }
    }
    
    
    /**
     * 数据上报任务
     */
    private final Runnable mCallReportTask = new Runnable()
    {
        
        @Override
        public void run()
        {
            try
            {
                report();
                
                // 进行下一次定时上报
                mReportHandler.removeCallbacks(mCallReportTask);
                // Removing pending copies first means an immediate post from onActivityStopped
                // restarts the timer instead of leaving two periodic chains running.
                mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);
            }
            catch (Throwable ignored)
            {
            }
        }
    };
    
    
    /**
     * 实际进行数据上报的方法
     */
    private void report()
    {
        synchronized (mCall2CountMap)
        {
            // An empty map sends nothing, but run() still reschedules. This check also guarantees
            // that callStat2String sees at least one entry, so cutting its last character removes
            // a real comma.
            if (mCall2CountMap.isEmpty())
            {
                return;
            }
        }
        
        if (null == mGemReportHelper)
        {
            return;
        }
        
        Map<String, String> properties = CollectionCompat.createMap(1);
        properties.put(CALL_STAT_KEY, callStat2String());
        
        mGemReportHelper.reportEvent(CALL_STAT_EVENT_NAME, properties);
    }
    
    
    /**
     * 将当前的call统计数据转化为一个字符串, 方便上报
     */
    private String callStat2String()
    {
        // 预先分配空间, 尽量避免StringBuilder进行重新分配
        final StringBuilder callStatBuilder = new StringBuilder(mCall2CountMap.size() * EACH_CALL_MIN_CAPACITY);
        synchronized (mCall2CountMap)
        {
            // Appending and clearing under one lock means a record() that arrives during the
            // snapshot is counted in the next report, not dropped; for example, {a=2, b=1} builds
            // "a:2,b:1," before the trailing comma is cut.
            for (Map.Entry<String, Integer> callStatItem : mCall2CountMap.entrySet())
            {
                callStatBuilder.append(callStatItem.getKey());
                callStatBuilder.append(':');
                callStatBuilder.append(callStatItem.getValue());
                callStatBuilder.append(',');
            }
            // 将统计清空
            mCall2CountMap.clear();
        }
        
        // 去掉最后一个逗号
        callStatBuilder.setLength(callStatBuilder.length() - 1);
        return callStatBuilder.toString();
    }
}
