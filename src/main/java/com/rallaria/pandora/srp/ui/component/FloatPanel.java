package com.rallaria.pandora.srp.ui.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.rallaria.pandora.srp.ui.dialog.SupportDialog;
import com.rallaria.pandora.srp.util.FloatPanelUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * 悬浮窗
 * 参考Android Activity的设计
 * <pre>
 *      这个类定义了创建一个悬浮窗的基础方法
 *      所有生命周期方法都通过{@link #runOnUIThread(Runnable)}在UI线程调用
 *
 *      关于悬浮窗的生命周期和状态：
 *      {@link #onCreate()}
 *      {@link #onStart()}
 *      {@link #onStop()}
 *      {@link #onDestroy()}
 *
 *      你需要实现以下方法控制悬浮窗的行为
 *      {@link #onActivityResult(int, int, Intent)}
 *      {@link #onKeyMultiple(int, int, KeyEvent)}
 *      {@link #onKeyLongPress(int, KeyEvent)}
 *      {@link #onTouchEvent(MotionEvent)}
 *      {@link #onNewIntent(FloatViewIntent)}
 *      {@link #onFloatPanelResult(int, int, Intent)}
 *
 *      更新悬浮窗应该在{@link #runOnUIThread(Runnable)}方法内
 *      如果含有动画需要在{@link #runOnUIThread(Runnable, long)}方法内
 *
 *      {@link FloatPanel}的生命周期
 *          - {@link #onCreate()} (执行一次)
 *          - {@link #onStart()} (每次显示时执行)
 *          - {@link #onStop()} (每次隐藏时执行)
 *          - {@link #onDestroy()}
 *
 *      解释一下{@link #showDialog(int)}
 *      本类内部自动维护了Dialog的生命周期，这个方法会自动调用{@link #onCreateDialog(int, Bundle)}
 *      创建Dialog，如果{@link #onCreateDialog(int, Bundle)}返回为空则代表不显示也不产生任何异常
 *
 *      该方法提供主要是为了引导使用，建议自行维护dialog，只在某些特定场景下会使用该方法
 * </pre>
 *
 * @see FloatViewContainer#setFloatContainerListener(FloatViewContainer.FloatContainerListener)
 */
@SuppressWarnings("unused")
@SuppressLint("RtlHardcoded")
public class FloatPanel implements KeyEvent.Callback, FloatViewContainer.FloatContainerListener {
    private static final String TAG = "PSR FloatPanel";

    /**
     * Standard activity result: operation canceled.
     */
    public static final int RESULT_CANCELED = 0;
    /**
     * Immersive full-screen flag set. Activity dialog mode falls back to it when the game's own
     * system UI flags cannot be read.
     */
    private static final int mDefaultSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
            .SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private Context mContext;

    FloatViewContainer mViewContainer;

    private final LayoutParams mWindowAttributes = new LayoutParams();

    WindowManager mWindowManager;
    private Handler mUIHandler;

    protected static final int DELAY_DEFAULT = 500;

    private boolean mCreated;

    private boolean mShowing;

    private LayoutInflater mLayoutInflater;

    protected boolean mAttached;
    private OnKeyListener mOnKeyListener;

    private FloatViewIntent mIntent;
    private int mResultCode = RESULT_CANCELED;
    private boolean mActivityDialogMode;

    /**
     * Cleared before each lifecycle callback and set by the base implementation. It is volatile
     * because lifecycle runnables may be built off the main thread.
     */
    private volatile boolean mCalled;

    private volatile boolean mFinishOnTouchOutside;

    private Intent mResultData;

    /**
     * Orientation-corrected sizes written by setOrientation. They stay 0 until it succeeds once.
     */
    int mScreenWidth, mScreenHeight;

    private DisplayMetrics mDisplayMetrics;

    private SparseArray<ManagedDialog> mManagedDialogs;

    private boolean mFinished;

    /**
     * 如果需要使用手机权限，则使用{@link MiExToast}实现悬浮窗
     */
    public boolean isNeedPermissionPhone = false;
    private MiExToast miToast;

    /**
     * 初始化 {@link MiExToast}的消息类型悬浮窗
     */
    private void initMiExToast(Context context) {
        LogUtil.d(TAG ,"initMiExToast");
        miToast = new MiExToast(context);
        miToast.setDuration(Toast.LENGTH_SHORT);
    }

    /**
     * 获取拉起悬浮窗的意图
     *
     * @return {@link FloatViewIntent}
     */
    public FloatViewIntent getIntent() {
        return mIntent;
    }

    /**
     * 设置拉起悬浮窗的意图
     *
     * @param intent {@link FloatViewIntent}
     */
    public void setIntent(FloatViewIntent intent) {
        mIntent = intent;
    }

    /**
     * 获取悬浮窗容器
     *
     * @see FloatViewContainer
     */
    public View getViewContainer() {
        return mViewContainer;
    }

    /**
     * 设置消息悬浮窗显示的重心
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        miToast.setGravity(gravity, xOffset, yOffset);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {
        mContext = context;
        // Bound to the main looper, so posted lifecycle and window work always runs on the UI
        // thread, whichever thread builds the panel.
        mUIHandler = new Handler(Looper.getMainLooper());
        mViewContainer = new FloatViewContainer(context);
        mViewContainer.setFloatContainerListener(this);

        /*
         * 优先使用游戏Activity的WindowManager
         */
        Activity gameActivity = SRCommon.getGameActivity();
        mWindowManager = gameActivity != null ? gameActivity.getWindowManager() : null;
        // A non-null game activity window manager switches on activity dialog mode. That mode
        // selects TYPE_APPLICATION and the game's system UI flags, and skips the phone permission
        // check.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            mActivityDialogMode = true;
        }

        // The metrics must be filled before setOrientation, which reads them. Real metrics include
        // the system bar areas.
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        setOrientation(null);
        // In activity dialog mode isNeedPermissionPhone keeps its false default, so that mode
        // always uses the window manager path.
        if (!mActivityDialogMode) {
            /*
             * 如果需要手机权限
             */
            isNeedPermissionPhone = FloatPanelUtil.isNeedPermissionPhone(context);
        }
        // This choice holds for the panel's life. Show, hide, finish and the attribute accessors
        // all branch on the same flag. On the toast path mWindowAttributes is never initialised.
        if(isNeedPermissionPhone){
            initMiExToast(context);
        }else {
            LogUtil.i(TAG, "initFloatViewContainer is called!");
            initFloatViewContainer(context);
        }
    }

    /**
     * 设置屏幕方向
     *
     * <p><b>注意：</b><br>
     *      当调用{@link FloatPanel#init(Context)}时会初始化屏幕方向，可重写本方法捕获屏幕方向变化</p>
     * @param newConfiguration 屏幕方向配置{@link Configuration}，当为<code>null</code>时将重新初始化
     */
    protected void setOrientation(Configuration newConfiguration) {
        // A null configuration means re-read it from the game activity. Without that activity the
        // previous sizes are kept, which are 0 on the first call.
        if (newConfiguration == null) {
            Activity currentActivity = SRCommon.getGameActivity();
            if (currentActivity == null) {
                LogUtil.e(TAG, "please invoke ScreenRecordAssistant#initScreenRecord first");
                return;
            }
            newConfiguration = currentActivity.getResources().getConfiguration();
        }
        // Landscape forces the longer side into width and portrait into height, whatever order the
        // metrics report. For example, 1080x2340 metrics in landscape give width 2340 and height
        // 1080.
        switch (newConfiguration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                mScreenWidth = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                mScreenHeight = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                mScreenWidth = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                mScreenHeight = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                break;
            default:
                // Undefined orientations take the metrics as reported.
                mScreenWidth = mDisplayMetrics.widthPixels;
                mScreenHeight = mDisplayMetrics.heightPixels;
                break;
        }
    }

    /**
     * 获取屏幕宽度
     *
     * @see FloatPanel#mScreenWidth
     * @see FloatPanel#mScreenHeight
     */
    protected int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * 获取屏幕高度
     *
     * @see FloatPanel#mScreenWidth
     * @see FloatPanel#mScreenHeight
     */
    protected int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * 初始化未使用手机权限的悬浮窗{@link WindowManager.LayoutParams}
     */
    private void initFloatViewContainer(Context context) {
        /* 布局参数 */
        mWindowAttributes.x = 0;
        mWindowAttributes.y = 0;
        mWindowAttributes.format = PixelFormat.TRANSLUCENT; // 背景设为透明
        mWindowAttributes.gravity = Gravity.TOP | Gravity.LEFT;
        // In activity dialog mode the window belongs to the game activity's window manager.
        // Otherwise it is added as a TYPE_TOAST window.
        if (mActivityDialogMode) {
            mWindowAttributes.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            mWindowAttributes.type = WindowManager.LayoutParams.TYPE_TOAST; /* 设置悬浮窗的Type属性 */
        }
        if (mActivityDialogMode) {
            // Copying the game's system UI flags keeps the bars hidden when the panel window
            // appears on top.
            int systemUiVisibility = FloatPanelUtil.getUnityPlayerSystemUiVisibility();
            LogUtil.i(TAG, "systemUiVisibility:" + systemUiVisibility);
            // A value of -1 from the utility makes the fixed immersive set apply instead.
            if (systemUiVisibility == -1) {
                LogUtil.i(TAG, "systemUiVisibility original:" + mDefaultSystemUiVisibility);
                systemUiVisibility = mDefaultSystemUiVisibility;
            }
            mWindowAttributes.systemUiVisibility = systemUiVisibility;
        }
        // This plain assignment replaces any flags set earlier. The window therefore starts
        // without FLAG_NOT_FOCUSABLE, which makes it focusable.
        mWindowAttributes.flags = mActivityDialogMode ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWindowAttributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // The container covers the whole screen. Touches outside the content still reach it, and
        // from there onTouchOutside.
        mWindowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowAttributes.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void setDefaultSystemUiVisibility() {
        mWindowAttributes.systemUiVisibility = mDefaultSystemUiVisibility;
    }

    /**
     * 设置当前窗口支持获得焦点
     */
    protected void focusWindow() {
        // Only the parameters change here. refreshWindowAttributes, or the next addView, must
        // follow for the window to see it.
        mWindowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LogUtil.i(TAG, getClass().getSimpleName() + " focusWindow is called! ");
    }

    /**
     * 设置当前窗口不支持获得焦点
     */
    protected void unFocusWindow() {
        mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LogUtil.i(TAG, getClass().getSimpleName() + " unFocusWindow is called! ");
    }

    /**
     * 获取悬浮窗的焦点状态
     *
     * @return if (focusable) then 1 else if(unFocusable) then 0 else -1
     */
    private int getWindowFocusStatus() {
        if (mWindowAttributes == null) {
            return -1;
        }
        // Returns 1 when focusable and 0 when not, matching FOCUS and NOT_FOCUS so the result can
        // be cached in windowFocusableCache.
        if ((mWindowAttributes.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) {
            return 0;
        } else {
            return 1;
        }
    }

    private void refreshWindowAttributes() {
        // Before attach or after finish the changes stay in mWindowAttributes. The next addView in
        // showInner applies them.
        if(mWindowAttributes ==null || mFinished ||!mAttached){
            return ;
        }
        // The window manager throws IllegalArgumentException for a view it does not hold. That
        // case is only logged.
        try {
            mWindowManager.updateViewLayout(mViewContainer, mWindowAttributes);
            LogUtil.i(TAG, "refreshWindowAttributes is called! isfocusable:" + getWindowFocusStatus());
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "refreshWindowAttributes fail because: " + e.getMessage());
        }
    }

    /**
     * 修复Android刘海屏黑边
     */
    protected void fixAndroidPDisplayCutout() {
        LayoutParams attributes = getAttributes();
        if (attributes != null) {
            // This affects only the parameter object. It takes effect on the next addView or
            // refresh. On the toast path it edits the toast's params.
            attributes.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * 检查当前生命周期的返回
     *
     * @param methodName 当前调用的方法名
     */
    private void checkSuperMethodCalled(String methodName) {
        // Throws if an override of a lifecycle method skipped the super call, because only the
        // base implementation sets mCalled.
        if (!mCalled) {
            throw new RuntimeException("FloatPanel " +
                    getClass().getName() +
                    " did not call through to super." +
                    methodName);
        }
    }

    public FloatPanel(Context context) {
        init(context);
    }

    protected void onContentChange() {
        /* none */
    }

    /**
     * @param requestCode the integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  the integer result code returned by the child activity
     *                    through its setResult().
     * @param data        an Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see Activity#onActivityResult(int, int, Intent)
     * @see #onFloatPanelResult(int, int, Intent)
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        /* none */
    }

    /**
     * Called to process key events.
     *
     * @param keyCode The value in {@code event.getKeyCode()}.
     * @param event   Description of the key event.
     * @return If you handled the event, return {@code true}. If you want to allow the event to be handled by the next receiver, return {@code false}.
     * @see #onKeyUp(int, KeyEvent)
     * @see KeyEvent
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tracking makes onKeyUp see isTracking(), so only a back press that started while
            // this panel held focus can close it.
            event.startTracking();
            return true;
        }
        return false;
    }

    /**
     * Default implementation of {@link KeyEvent.Callback#onKeyLongPress(int, KeyEvent)} for
     * panels. This default implementation returns false.
     *
     * @param keyCode The value in {@code event.getKeyCode()}.
     * @param event   Description of the key event.
     * @return If you handled the event, return {@code true}. If you want to allow the event to be handled by the next receiver, return {@code false}.
     * @see #onKeyDown(int, KeyEvent)
     * @see KeyEvent
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Called when a key was released and not handled. Be sure to call the superclass for it to perform the default action handling in the panel, such as closing it when
     * receiving KEYCODE_BACK.
     *
     * @param keyCode The value in {@code event.getKeyCode()}.
     * @param event   Description of the key event.
     * @return If you handled the event, return {@code true}. If you want to allow the event to be handled by the next receiver, return {@code false}.
     * @see #onKeyDown(int, KeyEvent)
     * @see KeyEvent
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A canceled back press, or one that began elsewhere, is left unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Default implementation of {@link KeyEvent.Callback#onKeyMultiple(int, int, KeyEvent)}
     * for panels. The panel does not listening for multiple key presses, so this default implementation returns false.
     *
     * @param keyCode    A key code that represents the button pressed, from {@link KeyEvent}.
     * @param repeatCount The number of times the action was made.
     * @param event      The KeyEvent object that defines the original sequence of events.
     * @return If you handled the event, return {@code true}. If you want to allow the event to be handled by the next receiver, return {@code false}.
     */
    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    /**
     * 悬浮窗收到新的意图时调用
     */
    protected void onNewIntent(FloatViewIntent intent) {
        /* none */
    }

    /**
     * FloatPanel Callback to dispatch setResult() to.
     *
     * @see #onFloatPanelResult(int, int, Intent)
     */
    void dispatchPanelResult(final int requestCode, final int resultCode, final Intent data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onFloatPanelResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Called when a panel returns an FloatPanel result.
     *
     * @param resultCode The integer result code returned by the panel that was canceled.
     * @param data       An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @SuppressWarnings("EmptyMethod")
    public void onFloatPanelResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /* none */
    }

    void dispatchOnCreate() {
        // This outer check saves a post. mCreateAction checks again, so onCreate runs once even if
        // two posts from other threads pass this test.
        if (!mCreated) {
            runOnUIThread(mCreateAction);
        }
    }

    /**
     * 必须在{@link #dispatchOnCreate()}后才能调用
     *
     * @see #onStart()
     * @see #onStop()
     */
    void dispatchOnStart() {
        // On the main thread this runs inline. Elsewhere it is queued on the same handler as
        // create, so onStart always follows onCreate.
        runOnUIThread(mStartAction);
    }

    /**
     * 必须在{@link #dispatchOnCreate()}后才能调用
     *
     * @see #onStart()
     * @see #onStop()
     */
    void dispatchOnStop() {
        runOnUIThread(mStopAction);
    }

    void dispatchOnDestroy() {
        runOnUIThread(mDestroyAction);
    }

    void dispatchOnNewIntent(final FloatViewIntent intent) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onNewIntent(intent);
            }
        });
    }

    /************************************************************* Start handle creating and destroying *************************************************************/
    /**
     * 当你需要初始化一些东西时可以通过{@link #getContext()}获取context，比如获取一个弹窗{@link SupportDialog}的context。
     * <p>
     * <b>注意，不可以直接调用该方法，请由{@link #dispatchOnCreate()}调用</b>
     */
    public void onCreate() {
        mCalled = true;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    /**
     * 在{@link #onDestroy()}方法内，请注意处理资源回收减少内存泄漏
     *
     * @see #finishInner()
     */
    public void onDestroy() {
        mCalled = true;
        // Showing dialogs are dismissed and the map is dropped. A later showDialog builds a new
        // map and new dialogs.
        if (mManagedDialogs != null) {
            final int numDialogs = mManagedDialogs.size();
            for (int i = 0; i < numDialogs; i++) {
                final ManagedDialog md = mManagedDialogs.valueAt(i);
                if (md.mDialog.isShowing()) {
                    md.mDialog.dismiss();
                }
            }
            mManagedDialogs = null;
        }
    }

    /**
     * 建议在执行动画前调用{@link #runOnUIThread(Runnable, long)}（执行{@link #focusWindow()} 执行动画 {@link #refreshWindowAttributes()}）
     * <p>
     * <b>注意</b>悬浮窗已显示时再次调用{@link #show()}，不会再调用{@link #dispatchOnCreate()}以及{@link #dispatchOnStart()}
     *
     * @see #show()
     * @see #hideInner(boolean)
     */
    public void show() {
        runOnUIThread(mShowAction);
    }

    public void hide() {
        hide(true);
    }

    /**
     * 通过{@link MiExToast}显示悬浮窗
     *
     * @see #finishMiInner()
     */
    private void showMiExToast() {
        if (mViewContainer == null) {
            return;
        }
        // When the panel is already shown, only the view is made visible again and no lifecycle
        // callback runs.
        if (mShowing) {
            mViewContainer.setVisibility(View.VISIBLE);
            return;
        }
        // Create and start run before the toast shows. Both run inline because this method runs on
        // the UI thread.
        dispatchOnCreate();
        dispatchOnStart();
        // Without a toast the lifecycle has still run, but mShowing stays false.
        if (miToast != null) {
            miToast.setView(mViewContainer);
            miToast.show();
            mShowing = true;
            mViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 在{@link #finishInner()} 后调用{@link #show()}不会再显示悬浮窗
     *
     * @see #finishInner()
     */
    private void showInner() {
        if (mViewContainer == null) {
            return;
        }
        // Repeated show calls only restore visibility. They do not call onStart again.
        if (mShowing) {
            mViewContainer.setVisibility(View.VISIBLE);
            return;
        }
        // onCreate (first time only) and onStart run before attach or the finished check, so they
        // run even after finish.
        dispatchOnCreate();
        dispatchOnStart();
        // finishInner returns at once when mFinished is set. A finished panel is never re-added.
        if (mFinished) {
            finishInner();
            return;
        }
        // First show adds the container with the current attributes. Later attribute edits need
        // refreshWindowAttributes.
        if (!mAttached) {
            LayoutParams attributes = getAttributes();
            // If addView throws, the exception propagates and mShowing and mAttached stay false.
            // The finally block still sets the view visible.
            try {
                mWindowManager.addView(mViewContainer, attributes);
                mShowing = true;
                mAttached = true;
            } finally {
                mViewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // Reaching this branch means the view is still attached and was hidden with
            // hide(false). The cache holds FOCUS only if the window was focusable then.
            mShowing = true;
            /* 隐藏时取消的焦点在延迟后恢复 */
            if (windowFocusableCache == FOCUS) {
                // Focus comes back after DELAY_DEFAULT milliseconds (500), not at once.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        /* 重新获取焦点 */
                        focusWindow();
                        refreshWindowAttributes();
                        // Resetting the cache to -1 stops a later show from restoring focus a
                        // second time.
                        windowFocusableCache = -1;
                    }
                }, DELAY_DEFAULT);
            }
        }
        mViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭悬浮窗，必须在{@link #onDestroy()}中处理资源
     */
    public void finish() {
        runOnUIThread(mFinishAction);
    }

    /**
     * @see #finishInner()
     */
    private void finishMiInner() {
        // A second finish, or finish before the container exists, does nothing.
        if (mViewContainer == null || mFinished) {
            return;
        }
        dispatchOnDestroy();
        // Without a toast, onDestroy has run but mFinished stays false.
        if (miToast != null) {
            miToast.hide();
            mFinished = true;
            mShowing = false;
        }
    }

    /**
     * 调用<b>不可见</b>悬浮窗{@link #finish()}时，悬浮窗监听时间不会执行，即{@link #dispatchOnStart()}和{@link #dispatchOnStop()} 方法不会调用，
     * 必须在{@link #onDestroy()}中处理资源
     *
     * @see #onDestroy()
     * @see #finishMiInner()
     */
    private void finishInner() {
        if (mViewContainer == null || mFinished) {
            return;
        }
        // removeViewImmediate detaches the view synchronously, before onDestroy runs in the
        // finally block.
        try {
            if (mAttached) {
                mWindowManager.removeViewImmediate(mViewContainer);
            }
            // mFinished is set only when removal succeeds. If it throws, the exception is logged
            // but onDestroy still runs.
            mFinished = true;
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage(), e);
        } finally {
            // This runs directly, not posted, because finishInner runs on the UI thread. onDestroy
            // runs even for a panel that was never shown.
            mDestroyAction.run();
            mShowing = false;
            mAttached = false;
        }
    }

    /**
     * @param manual true:隐藏悬浮窗容器；
     *               false:不隐藏容器，仅添加{@link WindowManager.LayoutParams#FLAG_NOT_FOCUSABLE}，悬浮窗再次展示时自动恢复焦点
     */
    void hide(final boolean manual) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(isNeedPermissionPhone){
                    hideMiInner(manual);
                }else{
                    hideInner(manual);
                }
            }
        });
    }

    private void hideMiInner(boolean manual) {
        // On the toast path the toast stays shown; only the container is set GONE.
        mShowing = false;
        if (mViewContainer == null || mViewContainer.getVisibility() == View.GONE) {
            return;
        }
        // onStop runs only when the container actually goes from visible to GONE. Repeated hides
        // do not repeat it.
        mViewContainer.setVisibility(View.GONE);
        dispatchOnStop();
    }

    /**
     * 建议在执行动画后，隐藏悬浮窗({@link #runOnUIThread(Runnable, long)})
     *
     * @see #show()
     */
    private void hideInner(boolean manual) {
        // mShowing is cleared even if the container is already GONE. A non-manual hide of a panel
        // that is not showing does nothing, so the cached focus state and onStop are not repeated.
        boolean wasShowing = mShowing;
        mShowing = false;
        if (mViewContainer != null && (manual || wasShowing)
                && mViewContainer.getVisibility() != View.GONE) {
            // With manual false the view stays on screen but stops taking focus. The prior focus
            // state is cached for showInner to restore.
            if (!manual) {
                windowFocusableCache = getWindowFocusStatus();
                if (windowFocusableCache == FOCUS) {
                    unFocusWindow();
                    refreshWindowAttributes();
                }
            } else {
                // A manual hide leaves the focus flags as they are.
                mViewContainer.setVisibility(View.GONE);
            }
            // onStop runs for both modes, but only when the container was not already GONE.
            dispatchOnStop();
        }
        Log.i(TAG, "hideInner:" + manual);
    }

    /************************************************************* END handle creating and destroying ***************************************************************/
    /**
     * 通过id获取{@link View}
     *
     * @param id 资源id
     * @return {@link View}
     */
    public View findViewById(int id) {
        return mViewContainer.findViewById(id);
    }

    /**
     * 调用该方法即使用此布局作为{@link #mViewContainer}的内容
     * <p>
     * <b>注意：</b>该方法会触发{@link #onContentChange()}
     *
     * @param layoutResID 布局的id
     * @see FloatViewContainer#setContentView(int)
     */
    public void setContentView(int layoutResID) {
        mViewContainer.setContentView(layoutResID);
        onContentChange();
    }

    /**
     * 调用该方法即使用此视图作为{@link #mViewContainer}的内容
     * <p>
     * <b>注意：</b>该方法会触发{@link #onContentChange()}
     *
     * @param view 布局的视图
     * @see FloatViewContainer#setContentView(View)
     */
    public void setContentView(View view) {
        mViewContainer.setContentView(view);
        onContentChange();
    }

    /**
     * 调用该方法即使用此视图作为{@link #mViewContainer}的内容
     * <p>
     * <b>注意：</b>该方法会触发{@link #onContentChange()}
     *
     * @param view 布局的视图
     * @see FloatViewContainer#setContentView(View, ViewGroup.LayoutParams)
     */
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mViewContainer.setContentView(view, layoutParams);
        onContentChange();
    }

    /**
     * 设置{@link #mViewContainer}的背景资源，重写该方法可用于自定义对背景进行处理
     *
     * @param resId 背景资源id
     */
    protected void setBackgroundResource(int resId) {
        mViewContainer.setBackgroundResource(resId);
    }

    /**
     * 设置{@link #mViewContainer}的背景图片，重写该方法可用于自定义对背景图片进行处理
     *
     * @param drawable 背景图片
     */
    protected void setBackground(Drawable drawable) {
        mViewContainer.setBackgroundDrawable(drawable);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key listener gets the first look. Returning true stops the event before onKeyDown or
        // onKeyUp.
        if (mOnKeyListener != null) {
            if (mOnKeyListener.onKey(event.getKeyCode(), event)) {
                return true;
            }
        }

        // KeyEvent.dispatch routes to this panel's onKeyDown, onKeyUp, onKeyLongPress and
        // onKeyMultiple. The container's dispatcher state is needed for startTracking to work.
        if (event.dispatch(this, mViewContainer != null ? mViewContainer.getKeyDispatcherState() : null, this)) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void onTouchOutside() {
        // Only panels that opted in with setFinishOnTouchOutside(true) close here.
        if (mFinishOnTouchOutside) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setOrientation(newConfig);
    }

    /**
     * 处理悬浮窗按键事件
     */
    public interface OnKeyListener {
        boolean onKey(int keyCode, KeyEvent event);
    }

    /**
     * 设置自定义悬浮窗按键事件
     */
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
    }

    /**
     * @see Activity#getLayoutInflater()
     */
    public LayoutInflater getLayoutInflater() {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        return mLayoutInflater;
    }

    /**
     * 获取当前Panel的上下文
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 是否手动管理
     */
    public boolean isManualManage() {
        return false;
    }

    public void setAttributes(LayoutParams attributes) {
        if (isNeedPermissionPhone) {
            // The toast path keeps the caller's object itself. The window path copies fields into
            // the existing final params object.
            miToast.params = attributes;
        } else {
            mWindowAttributes.copyFrom(attributes);
        }
    }

    /**
     * Returns the live params object. Edits apply on the next addView or refreshWindowAttributes.
     */
    public final LayoutParams getAttributes() {
        if (isNeedPermissionPhone) {
            return miToast.params;
        } else {
            return mWindowAttributes;
        }
    }

    /**
     * 设置{@link LayoutParams#FLAG_WATCH_OUTSIDE_TOUCH }
     *
     * <br>独立状态：<br/>
     * &setFinishOnTouchOutside(true); // 监听悬浮窗外的事件，本悬浮窗可消除
     * <br>&setFinishOnTouchOutside(false); // 不监听悬浮窗外的事件
     */
    public void setFinishOnTouchOutside(boolean finish) {
        if (finish != mFinishOnTouchOutside) {
            if (finish) {
                // Only the flag on the params changes here, and it is not pushed to an attached
                // window. mFinishOnTouchOutside alone decides whether onTouchOutside finishes.
                getAttributes().flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }
            if (!finish) {
                getAttributes().flags &= ~LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }

            mFinishOnTouchOutside = finish;
        }
    }

    public void onBackPressed() {
        finish();
    }

    public boolean isFinishing() {
        return mFinished;
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * 获取当前程序的{@link WindowManager}
     *
     * @see Activity#getWindowManager()
     */
    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    /**
     * 设置返回码
     *
     * @param result see {@link #RESULT_CANCELED}
     * @see Activity#setResult(int, Intent)
     */
    public final void setResult(int result) {
        // The code and the data are written together under the lock. This overload also clears any
        // earlier data.
        synchronized (this) {
            mResultCode = result;
            mResultData = null;
        }
    }

    /**
     * 设置返回码
     *
     * @param result see {@link #RESULT_CANCELED}
     * @param data   返回数据
     * @see Activity#setResult(int, Intent)
     */
    public final void setResult(int result, Intent data) {
        synchronized (this) {
            mResultCode = result;
            mResultData = data;
        }
    }

    /**
     * Creates the dialog for {@link #showDialog(int, Bundle)}.
     * The default implementation calls through to {@link #onCreateDialog(int)}.
     *
     * @param id   The id of the dialog.
     * @param args The dialog arguments provided to {@link #showDialog(int, Bundle)}.
     * @return The SupportDialog. If you return null, the SupportDialog will not be shown.
     */
    protected SupportDialog onCreateDialog(int id, Bundle args) {
        return onCreateDialog(id);
    }

    /**
     * Callback for creating dialogs that are managed for you by the panel.
     * <p>
     * 如果您需要多次显示一个 SupportDialog，则可以重写此方法并使用它来定义该 SupportDialog。
     * 在此方法中，您可以创建（但先不显示）Dialog。在调用相应的 {@link #showDialog(int)}
     * 方法时，悬浮窗会管理 Dialog 的状态，显示 Dialog。
     *
     * @param id The id of the dialog to be created.
     * @see #showDialog(int)
     * @see #dismissDialog(int)
     * @see #removeDialog(int)
     */
    protected SupportDialog onCreateDialog(int id) {
        return null;
    }

    /**
     * Convenience method for showing a {@link SupportDialog}. See
     * {@link #showDialog(int, Bundle)} for more information.
     *
     * @param id The id of the dialog to be created.
     * @see Activity#showDialog(int)
     * @see #showDialog(int, Bundle)
     * @see #onCreateDialog(int, Bundle)
     * @see #dismissDialog(int)
     * @see #removeDialog(int)
     */
    public final void showDialog(int id) {
        showDialog(id, null);
    }

    /**
     * 显示一个由 {@link #onCreateDialog(int, Bundle)} 创建并由悬浮窗管理的 Dialog
     * <p>
     * 此方法会取出之前创建的 Dialog，或者创建一个新的 Dialog。
     * 每一个 Dialog 的创建仅由 {@link #onCreateDialog(int, Bundle)} 处理。
     *
     * @param id   The id of the managed dialog.
     * @param args Arguments to pass through to the dialog. Note that if the dialog is already created, the args object will
     *             not be passed to {@link #onCreateDialog(int, Bundle)}.
     * @return false if {@link #onCreateDialog(int, Bundle)} returned null
     * @see #dismissDialog(int)
     * @see #removeDialog(int)
     * @see #onCreateDialog(int, Bundle)
     */
    public final boolean showDialog(int id, Bundle args) {
        if (mManagedDialogs == null) {
            mManagedDialogs = new SparseArray<ManagedDialog>();
        }
        // Each id holds at most one dialog, cached until removeDialog or onDestroy.
        ManagedDialog mDialog = mManagedDialogs.get(id);
        if (mDialog == null) {
            mDialog = new ManagedDialog();
            mDialog.mDialog = createDialog(id, null, args);
            // A null dialog is not cached, so the next showDialog for this id calls onCreateDialog
            // again.
            if (mDialog.mDialog == null) {
                return false;
            }
            mManagedDialogs.put(id, mDialog);
        }

        // args reach onCreateDialog only on creation. Later calls just store them.
        mDialog.mArgs = args;
        mDialog.mDialog.show();
        return true;
    }

    /**
     * Dismiss a dialog that was previously shown via {@link #showDialog(int)}.
     *
     * @param id The id of the managed dialog.
     * @see #showDialog(int)
     * @see #removeDialog(int)
     * @see #onCreateDialog(int, Bundle)
     */
    public final void dismissDialog(int id) {
        if (mManagedDialogs != null) {
            final ManagedDialog md = mManagedDialogs.get(id);
            if (md != null) {
                md.mDialog.dismiss();
            }
        }
    }

    private SupportDialog createDialog(Integer id, Bundle state, Bundle args) {
        final SupportDialog dialog = onCreateDialog(id, args);
        if (dialog == null) {
            return null;
        }
        return dialog;
    }

    /**
     * Remove any internal references to a dialog managed by this Panel.
     * The next call to {@link #showDialog(int)} will cause a new dialog
     * to be created.
     *
     * @param id The id of the managed dialog.
     * @see #onCreateDialog(int, Bundle)
     * @see #dismissDialog(int)
     * @see #showDialog(int)
     */
    public final void removeDialog(int id) {
        if (mManagedDialogs != null) {
            final ManagedDialog md = mManagedDialogs.get(id);
            if (md != null) {
                md.mDialog.dismiss();
                mManagedDialogs.remove(id);
            }
        }
    }

    /**
     * 通过UI 主线程处理 {@code runnable}.
     */
    public void runOnUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs inline and in order. From other threads it is
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUIHandler.post(runnable);
        }
    }

    public void runOnUIThread(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // Always posted, even on the main thread, so it runs after the current work and after any
        // earlier posts.
        mUIHandler.postDelayed(runnable, delayMillis);
    }

    static class ManagedDialog {
        SupportDialog mDialog;
        Bundle mArgs;

        private ManagedDialog() {
        }
    }

    /**
     * 创建悬浮窗
     */
    private Runnable mCreateAction = new Runnable() {
        @Override
        public void run() {
            if (!mCreated) {
                // Reset before the callback, so checkSuperMethodCalled sees only this call's super
                // call.
                mCalled = false;
                onCreate();
                checkSuperMethodCalled("onCreate()");
                mCreated = true;
            }
        }
    };
    /**
     * 悬浮窗打开
     */
    private Runnable mStartAction = new Runnable() {
        @Override
        public void run() {
            mCalled = false;
            onStart();
            checkSuperMethodCalled("onStart()");
        }
    };
    /**
     * 悬浮窗隐藏
     */
    private Runnable mStopAction = new Runnable() {
        @Override
        public void run() {
            mCalled = false;
            onStop();
            checkSuperMethodCalled("onStop()");
        }
    };
    /**
     * 悬浮窗关闭
     */
    private Runnable mDestroyAction = new Runnable() {
        @Override
        public void run() {
            mCalled = false;
            onDestroy();
            checkSuperMethodCalled("onDestroy()");
        }
    };
    /**
     * 显示悬浮窗
     */
    private Runnable mShowAction = new Runnable() {
        @Override
        public void run() {
            if (isNeedPermissionPhone) {
                showMiExToast();
            } else {
                showInner();
            }
        }
    };

    /**
     * 关闭悬浮窗
     */
    private Runnable mFinishAction = new Runnable() {
        @Override
        public void run() {
            if(isNeedPermissionPhone) {
                finishMiInner();
            }else{
                finishInner();
            }
        }
    };

    /**
     * 悬浮窗焦点状态->可获得焦点
     */
    private final int FOCUS = 1;
    /**
     * 悬浮窗焦点状态->不可获得焦点
     */
    private final int NOT_FOCUS = 0;
    /**
     * 隐藏前缓存的焦点状态，-1表示未检测
     */
    private int windowFocusableCache = -1;
}
