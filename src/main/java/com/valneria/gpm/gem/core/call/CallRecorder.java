/*
 * Counts named calls in memory and periodically sends the totals as a single report event through
 * a report helper, on the given handler. record() increments a per-name counter under a lock on
 * the shared map. A self-rescheduling task calls report(), which turns the map into one
 * "name:count" string and empties it. The constructor starts the cycle, and each activity stop
 * also posts the task for an immediate report.
 */
package com.valneria.gpm.gem.core.call;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.valneria.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.valneria.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.valneria.gpm.gem.base.report.GemReportHelper;
import com.valneria.gpm.gem.base.utils.CollectionCompat;
import com.valneria.gpm.utils.GPMLogger;

import java.util.Map;

/**
 * CallRecorder 用于统计SDK内外部调用次数，同时会定期上报数据
 */
public final class CallRecorder {

    /**
     * 默认call上报时间间隔，1分钟
     */
    public static final long DEFAULT_CALL_REPORT_INTERVAL_MILLS = 60 * 1000;

    private static final int EACH_CALL_MIN_CAPACITY             = 4;
    private static final String CALL_STAT_EVENT_NAME            = "gsdk_model_call_stat";
    private static final String CALL_STAT_KEY                   = "mode";

    private GemReportHelper       mGemReportHelper;
    private Handler               mReportHandler                = null;
    private volatile long         mCallReportIntervalMills;
    private final Map<String, Integer> mCall2CountMap           = CollectionCompat.createMap();


    @SuppressWarnings("CyclicClassDependency")
    public CallRecorder(Handler reportHandler,
                        GemReportHelper gemReportHelper,
                        long callReportIntervalMills) {
        // Without a handler or helper nothing is scheduled, so counts are only collected and never
        // reported.
        if (reportHandler == null || gemReportHelper == null) {
            return;
        }
        try {
            // A zero or negative interval becomes the default, so 0 gives a 60000 ms period.
            if (0 >= callReportIntervalMills) {
                callReportIntervalMills = DEFAULT_CALL_REPORT_INTERVAL_MILLS;
            }
            mReportHandler = reportHandler;
            mGemReportHelper = gemReportHelper;
            mCallReportIntervalMills = callReportIntervalMills;
            mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);
            // The task reschedules itself on every run, so this extra post on stop also restarts
            // the periodic countdown.
            ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
                @Override
                public void onActivityStopped(Activity activity) {
                    super.onActivityStopped(activity);
                    try {
                        // 退后台时立即上报一次
                        mReportHandler.post(mCallReportTask);
                    } catch (final Throwable e) {
                    }
                }
            });
        } catch (final Throwable e) {
        }
    }

    /**
     * 设置call上报周期
     *
     * @param callReportIntervalMills 上报周期，非正数时使用默认值
     */
    public void setCallReportIntervalMills(final long callReportIntervalMills) {
        // The field is volatile because the task reads it on the handler thread. A delay already
        // posted keeps its old value, so the new period applies from the next reschedule.
        mCallReportIntervalMills = (0 >= callReportIntervalMills) ? DEFAULT_CALL_REPORT_INTERVAL_MILLS : callReportIntervalMills;
    }

    /**
     * 记录一次call调用
     *
     * @param callName 调用名称
     */
    public void record(final String callName) {
        if (TextUtils.isEmpty(callName)) {
            return;
        }

        GPMLogger.d("CallRecorder record: " + callName);

        synchronized (mCall2CountMap) {
            // A new name is stored as 1 and later calls add one each, so three calls to "a" leave
            // a:3.
            Integer countInteger = 0;
            if (mCall2CountMap.containsKey(callName)) {
                countInteger = mCall2CountMap.get(callName);
                ++countInteger;
                mCall2CountMap.put(callName, countInteger);
            } else {
                mCall2CountMap.put(callName, 1);
            }
        }
    }

    /**
     * 上报call信息
     */
    private void report() {
        synchronized (mCall2CountMap) {
            // When nothing was recorded, no event is sent, and the caller still reschedules.
            if (mCall2CountMap.isEmpty()) {
                return;
            }
        }

        if (null == mGemReportHelper) {
            return;
        }

        final Map<String, String> parameters = CollectionCompat.createMap(1);
        parameters.put(CALL_STAT_KEY, callStat2String());
        mGemReportHelper.reportEvent(CALL_STAT_EVENT_NAME, parameters);
    }

    /**
     * 获取call情况并清除call映射表的所有数据
     *
     * @return 各个call的调用次数，格式为 name:count,name:count
     */
    private String callStat2String() {
        final StringBuilder stringBuilder = new StringBuilder(
                EACH_CALL_MIN_CAPACITY * mCall2CountMap.size());

        synchronized (mCall2CountMap) {
            for (final Map.Entry<String, Integer> call2Count : mCall2CountMap.entrySet()) {
                // The entry order follows the map's iteration order. Calls a twice and b once give
                // "a:2,b:1," before trimming.
                stringBuilder.append(call2Count.getKey()).append(':').append(call2Count.getValue()).append(',');
            }
            // Clearing inside the same lock as the copy means a call recorded after the snapshot
            // lands in the next report instead of being lost.
            mCall2CountMap.clear();
        }
        // Drops the trailing comma left by the loop.
        stringBuilder.setLength(stringBuilder.length() - 1);

        return stringBuilder.toString();
    }

    private final Runnable mCallReportTask = new Runnable() {
        @Override
        public void run() {
            try {
                report();
                // Removing pending runs first keeps a single scheduled chain, even when a
                // stop-triggered post runs while a delayed one is still waiting.
                mReportHandler.removeCallbacks(mCallReportTask);
                mReportHandler.postDelayed(mCallReportTask, mCallReportIntervalMills);
            } catch (final Throwable e) {
            }
        }
    };
}
