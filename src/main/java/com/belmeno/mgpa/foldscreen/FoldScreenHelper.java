/*
 * Tracks the device's fold posture as one of the status constants and forwards each change to a
 * single registered listener. Activity lifecycle hooks feed it. On two vendor families the status
 * is read directly from the vendor detectors. On other devices onActivityStart subscribes to
 * Jetpack WindowManager layout updates for each activity, and onActivityStop unsubscribes. Every
 * update passes through notifyFoldChange, which drops repeats of the last status.
 */
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belmeno.mgpa.foldscreen.impl.FoldDeviceDetector;
import com.belmeno.mgpa.foldscreen.impl.HuaweiFoldDetector;
import com.belmeno.mgpa.foldscreen.impl.XiaomiFoldDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class FoldScreenHelper {
    /**
     * 状态平展
     */
    public static final int STATUS_FLAT = 0;
    /**
     * 状态半折叠
     */
    public static final int STATUS_HALF_FOLD = 1;
    /**
     * 状态全折叠
     */
    public static final int STATUS_FOLD = 2;
    /**
     * 状态未知
     */
    public static final int UNKNOWN = -1;

    private static final String TAG = "MGPA-FoldScreenHelper";

    public static final FoldScreenHelper INSTANCE = new FoldScreenHelper();

    private Context mAppContext = null;

    /**
     * Last reported status; it starts as UNKNOWN so the first real reading always reaches the
     * listener.
     */
    private int mFoldStatus = UNKNOWN;

    /**
     * Static and single-valued: registering a new listener replaces the previous one.
     */
    private static OnFoldChangeNotifier mListener = null;

    private WindowInfoTrackerCallbackAdapter windowInfoTracker;

    /**
     * Maps each started activity to the adapter that registered the callback, so the stop hook can
     * unregister through that same adapter.
     */
    private final Map<Activity, WindowInfoTrackerCallbackAdapter> mTrackers = new HashMap<>();

    private final LayoutStateChangeCallback layoutStateChangeCallback = new LayoutStateChangeCallback();
    /**
     * Posts layout callbacks onto the main thread, so WindowManager-driven updates to mFoldStatus
     * and listener calls run there.
     */
    private final MyExecutor mExecutor = new MyExecutor();

    public static FoldScreenHelper getInstance() {
        return INSTANCE;
    }

    private FoldScreenHelper() {
    }

    /**
     * 通知状态变化
     * @param foldStatus 新的折叠状态
     */
    private void notifyFoldChange(int foldStatus) {
        // An equal status is dropped, so the listener only sees transitions.
        if (foldStatus == mFoldStatus) {
            return;
        }
        mFoldStatus = foldStatus;
        if (mListener != null) {
            mListener.onFoldChange(foldStatus);
        }
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public int getFoldStatus() {
        return mFoldStatus;
    }

    /**
     * 初始化
     *
     * @param context 上下文信息
     */
    public void init(Context context) {
        if (context != null) {
            // Keeps only the application context, so the singleton holds no activity.
            mAppContext = context.getApplicationContext();
        }
    }

    /**
     * 是否为折叠屏设备
     *
     * @return true为折叠设备，false为正常设备
     */
    public boolean isFoldDevice() {
        return FoldDeviceDetector.isFoldDevice();
    }

    /**
     * activity 配置变化回调
     *
     * @param activity activity
     * @param newConfig 新配置
     */
    public void onActivityConfigurationChange(Activity activity, Configuration newConfig) {
        try {
            // The two vendor branches read the status on each configuration change; on other
            // devices this hook does nothing and the WindowManager callbacks report changes
            // instead.
            if (XiaomiFoldDetector.isXiaomiDevice()) {
                int foldStatus = XiaomiFoldDetector.getXiaomiFoldStatus(activity);
                notifyFoldChange(foldStatus);
                return;
            }
            if (HuaweiFoldDetector.isHuaweiDevice()) {
                int foldStatus = HuaweiFoldDetector.getHuaweiFoldStatus(activity);
                notifyFoldChange(foldStatus);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * activity 启动回调
     *
     * @param activity activity
     */
    public void onActivityStart(Activity activity){
        try {
            if (XiaomiFoldDetector.isXiaomiDevice()) {
                int foldStatus = XiaomiFoldDetector.getXiaomiFoldStatus(activity);
                notifyFoldChange(foldStatus);
                return;
            }
            if (HuaweiFoldDetector.isHuaweiDevice()) {
                int foldStatus = HuaweiFoldDetector.getHuaweiFoldStatus(activity);
                notifyFoldChange(foldStatus);
                return;
            }
            // A new adapter is created on each start and kept per activity. onActivityStop
            // removes the callback through that activity's adapter.
            windowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.Companion.getOrCreate(activity));
            mTrackers.put(activity, windowInfoTracker);
            // One callback instance is shared by all activities, and its updates run through
            // mExecutor on the main thread.
            windowInfoTracker.addWindowLayoutInfoListener(activity, mExecutor, layoutStateChangeCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * activity 停止回调
     *
     * @param activity activity
     */
    public void onActivityStop(Activity activity) {
        try {
            // Removing the entry first means a second stop for the same activity finds nothing and
            // does nothing.
            WindowInfoTrackerCallbackAdapter tracker = mTrackers.remove(activity);
            if (tracker != null) {
                tracker.removeWindowLayoutInfoListener(layoutStateChangeCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class MyExecutor implements Executor {

        /**
         * Bound to the main looper when the executor is created, whatever thread creates it.
         */
        Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    }

    public class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {

        @Override
        public void accept(WindowLayoutInfo windowLayoutInfo) {
            try {
                List<DisplayFeature> displayFeatures = windowLayoutInfo.getDisplayFeatures();
                // Defaults to the current status, so a first feature that is not a FoldingFeature,
                // or a state that is not recognised, produces no change.
                int newStatus = mFoldStatus;
                if (displayFeatures.isEmpty()) {
                    // An empty feature list is read as fully folded.
                    newStatus = STATUS_FOLD;
                } else {
                    // Only the first display feature is inspected.
                    DisplayFeature displayFeature = displayFeatures.get(0);
                    if (displayFeature instanceof FoldingFeature) {
                        FoldingFeature.State state = ((FoldingFeature) displayFeature).getState();
                        // The state is matched by its string form: FLAT maps to STATUS_FLAT and
                        // HALF_OPENED to STATUS_HALF_FOLD.
                        final String stateStr = state.toString();
                        if ("FLAT".equals(stateStr)) {
                            newStatus = STATUS_FLAT;
                        } else if ("HALF_OPENED".equals(stateStr)) {
                            newStatus = STATUS_HALF_FOLD;
                        }
                    }
                }
                notifyFoldChange(newStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册折叠屏状态变化监听器
     *
     * @param listener 待注册的监听器
     */
    public void registerFoldChangeListener(OnFoldChangeNotifier listener) {
        mListener = listener;
    }
}
