/*
 * Hosts a floating panel, a FloatViewContainer added either to the game activity's window or to a
 * system-level window, and runs an activity-like create, start, stop and destroy lifecycle for
 * subclasses. The constructor picks the WindowManager. If SRCommon returns an activity, its
 * manager is used and activity dialog mode is on. Otherwise the context's window service is used
 * and FloatPanelUtil decides whether the panel must instead go through a MiExToast. show, hide and
 * finish run on the main thread and branch on that choice, and the shared flags mCreated,
 * mAttached, mShowing and mFinished decide which steps still run. Window params live in one
 * mWindowAttributes object that is edited in place and pushed to an attached view by
 * refreshWindowAttributes. Key and touch events come back from the container through its listener
 * interface, and SupportDialogs are cached per id and dismissed on destroy.
 */
package com.tencent.pandora.srp.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import com.tencent.pandora.srp.ui.dialog.SupportDialog;
import com.tencent.pandora.srp.util.FloatPanelUtil;
import com.tencent.pandora.srp.util.SRCommon;
import com.tencent.pandora.srp.util.log.LogUtil;

/**
 * Floating Layer
 */
public class FloatPanel implements KeyEvent.Callback, FloatViewContainer.FloatContainerListener {

    private static final String TAG = "PSR FloatPanel";
    /**
     * Delay in milliseconds before showInner restores focus that a non-manual hide took away.
     */
    protected static final int DELAY_DEFAULT = 500;
    /**
     * Starting value of mResultCode; setResult overwrites it.
     */
    public static final int RESULT_CANCELED = 0;

    /**
     * Default settings
     */
    private static final int mDefaultSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private FloatViewIntent mIntent;
    WindowManager mWindowManager;
    /**
     * A single params object for the window path: the focus methods flip bits in it, addView and
     * updateViewLayout read it, and setAttributes copies into it rather than replacing it.
     */
    private final WindowManager.LayoutParams mWindowAttributes = new WindowManager.LayoutParams();
    private OnKeyListener mOnKeyListener;

    /**
     * If true, Toast is used to display
     */
    public boolean isNeedPermissionPhone = false;

    /**
     * ResultCode returned to the parent class
     */
    private Intent mResultData;
    /**
     * Written together with mResultData under the panel's own lock in setResult.
     */
    private int mResultCode = RESULT_CANCELED;
    /**
     * Volatile because it is read in onTouchOutside, which the container's touch dispatch calls.
     */
    private volatile boolean mFinishOnTouchOutside;

    /**
     * Activity or Service Manage
     */
    private boolean mActivityDialogMode;
    /**
     * Created on the first showDialog and set back to null in onDestroy, so a showDialog after
     * destroy builds a fresh map.
     */
    private SparseArray<ManagedDialog> mManagedDialogs;

    /**
     * Various LifeCycle states of suspended window
     */
    private boolean mCreated;
    protected boolean mAttached;
    private boolean mShowing;
    private boolean mFinished;
    /**
     * Cleared before each lifecycle callback and set by the base implementations;
     * checkSuperMethodCalled then throws if an override skipped super.
     */
    private volatile boolean mCalled;

    /**
     * Bound to the main looper whatever thread builds the panel, so posted work always runs on the
     * UI thread.
     */
    private Handler mUIHandler;

    /**
     * Suspended window container
     */
    FloatViewContainer mViewContainer;

    /**
     * window focus status, 0: not focused; 1: focused; -1: default state
     */
    private final int FOCUS = 1;
    private final int NOT_FOCUS = 0;
    /**
     * Written by hideInner(false) with the focus state from before the hide; showInner reads it to
     * restore focus and then resets it to -1.
     */
    private int windowFocusableCache = -1;

    /**
     * display metrics used to compute screen size on configuration changes
     */
    private DisplayMetrics mDisplayMetrics;
    /**
     * Set by setOrientation so that width is the longer side in landscape and the shorter side in
     * portrait.
     */
    int mScreenWidth, mScreenHeight;

    /**
     * Toast-based fallback for phones without floating window permission
     */
    private MiExToast miToast;

    public FloatPanel(Context context) {
        // All setup happens here, so the panel is ready, though not shown, once construction
        // returns.
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mUIHandler = new Handler(Looper.getMainLooper());

        mViewContainer = new FloatViewContainer(context);
        mViewContainer.setFloatContainerListener(this);

        // The activity's manager is preferred; only when no activity is available does the panel
        // fall back to a system-level window.
        Activity activity = SRCommon.getGameActivity();
        mWindowManager = activity != null ? activity.getWindowManager() : null;
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else {
            mActivityDialogMode = true;
        }

        mDisplayMetrics = new DisplayMetrics();
        // Real metrics include the system bars, matching the full-screen MATCH_PARENT window built
        // later.
        mWindowManager.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        setOrientation(null);

        // Activity dialog mode never asks FloatPanelUtil, so that mode always takes the window
        // path and never the toast path.
        if (!mActivityDialogMode) {
            isNeedPermissionPhone = FloatPanelUtil.isNeedPermissionPhone(context);
        }

        // Exactly one of the two paths is set up: the toast path leaves mWindowAttributes at its
        // defaults, and the window path leaves miToast null.
        if (isNeedPermissionPhone) {
            initMiExToast(context);
        } else {
            LogUtil.i(TAG, "initFloatViewContainer is called!");
            initFloatViewContainer(context);
        }
    }

    protected void setOrientation(Configuration configuration) {
        // With a null configuration the activity's current one is used; if there is no activity
        // the method returns and the sizes keep their old values (zero on the first call).
        if (configuration == null) {
            Activity activity = SRCommon.getGameActivity();
            if (activity == null) {
                LogUtil.e(TAG, "please invoke ScreenRecordAssistant#initScreenRecord first");
                return;
            }
            configuration = activity.getResources().getConfiguration();
        }
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Example: with 1080 x 2340 metrics, portrait gives width 1080 and height 2340,
                // while landscape swaps them to 2340 x 1080, whichever way the metrics were
                // reported.
                mScreenWidth = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                mScreenHeight = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mScreenWidth = Math.max(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                mScreenHeight = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                break;
            default:
                // Any orientation other than portrait or landscape uses the raw metrics as they
                // were reported.
                mScreenWidth = mDisplayMetrics.widthPixels;
                mScreenHeight = mDisplayMetrics.heightPixels;
        }
    }

    /**
     * get screen width
     *
     * @return screen width
     */
    protected int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * get screen height
     *
     * @return screen height
     */
    protected int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * initialize WindowManager.LayoutParams
     */
    private void initFloatViewContainer(Context context) {
        // Fills mWindowAttributes for the window path, placing a full-screen window at the
        // top-left origin.
        mWindowAttributes.x = 0;
        mWindowAttributes.y = 0;
        mWindowAttributes.format = PixelFormat.RGBA_8888;

        mWindowAttributes.gravity = Gravity.LEFT | Gravity.TOP;

        if (mActivityDialogMode) {
            // need attach to activity
            mWindowAttributes.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 2
        } else {

            mWindowAttributes.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // In activity dialog mode, follow the Unity player's system UI visibility
        if (mActivityDialogMode) {
            int unityPlayerSystemUiVisibility = FloatPanelUtil.getUnityPlayerSystemUiVisibility();

            LogUtil.i(TAG, "systemUiVisibility:" + unityPlayerSystemUiVisibility);
            // -1 from FloatPanelUtil is treated as no value, and the immersive default defined
            // above is used instead.
            if (unityPlayerSystemUiVisibility == -1) {
                unityPlayerSystemUiVisibility = mDefaultSystemUiVisibility;
                LogUtil.i(TAG, "systemUiVisibility original:" + mDefaultSystemUiVisibility);
            }
            mWindowAttributes.systemUiVisibility = unityPlayerSystemUiVisibility;
        }

        // This assignment replaces any earlier flags, and keep-screen-on is then added in both
        // modes.
        mWindowAttributes.flags = mActivityDialogMode ? WindowManager.LayoutParams.FLAG_FULLSCREEN :
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        mWindowAttributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        // The window fills the screen, so touches outside the content are detected by
        // FloatViewContainer against its child rather than by the window edge.
        mWindowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowAttributes.height = WindowManager.LayoutParams.MATCH_PARENT;

    }

    /**
     * restore default system ui visibility
     */
    public void setDefaultSystemUiVisibility() {
        // Only the params change here; an attached window sees the change after
        // refreshWindowAttributes.
        mWindowAttributes.systemUiVisibility = mDefaultSystemUiVisibility;
    }

    /**
     * make the floating window focusable
     */
    protected void focusWindow() {
        // focus window
        mWindowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Clearing FLAG_NOT_FOCUSABLE lets the window take key input such as the back key; callers
        // must refresh an attached window for this to take effect.
        LogUtil.i(TAG, getClass().getSimpleName() + " focusWindow is called! ");
    }

    /**
     * make the floating window not focusable
     */
    protected void unFocusWindow() {
        // Setting FLAG_NOT_FOCUSABLE lets key input pass to windows behind the panel; as with
        // focusWindow, this only edits the params.
        mWindowAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LogUtil.i(TAG, getClass().getSimpleName() + " unFocusWindow is called! ");

    }

    /**
     * get window focus sign
     *
     * @return -1 if mWindowAttributes is null; 0 if not focusable; 1 if focusable
     */
    private int getWindowFocusStatus() {
        if (mWindowAttributes == null) {
            return -1;
        } else if ((mWindowAttributes.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) {
            // Example: if flags do not contain the FLAG_NOT_FOCUSABLE bit, the masked value
            // differs from the flag and the result is FOCUS (1).
            return FOCUS;
        } else {
            return NOT_FOCUS;
        }
    }

    /**
     * apply the window attributes to the attached view
     */
    private void refreshWindowAttributes() {
        // After finish the view has been removed, so there is nothing to update.
        if (mWindowAttributes == null || mFinished) {
            return;
        }

        // When the view is not attached, the edited params take effect at the next addView in
        // showInner.
        if (mAttached) {
            try {
                mWindowManager.updateViewLayout(mViewContainer, mWindowAttributes);
                LogUtil.i(TAG, "refreshWindowAttributes is called! isfocusable:" + getWindowFocusStatus());
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, "refreshWindowAttributes fail because: " + e.getMessage());
            }
        }
    }

    /**
     *  Allow layout into the display cutout on Android P and above
     */
    protected void fixAndroidPDisplayCutout() {
        // layoutInDisplayCutoutMode exists from API 28; the change goes to whichever params
        // getAttributes returns for the current mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getAttributes();
            if (attributes != null) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
    }

    /**
     * initialize MiExToast
     */
    private void initMiExToast(Context context) {
        LogUtil.d(TAG, "initMiExToast");
        miToast = new MiExToast(context);
        miToast.setDuration(0);
    }

    /**
     * obtain the intent passed in each time and receive the parameters required to show in it
     */
    public FloatViewIntent getIntent() {
        return mIntent;
    }

    /**
     * set the intent passed in each time
     */
    public void setIntent(FloatViewIntent intent) {
        this.mIntent = intent;
    }

    public View getViewContainer() {
        return mViewContainer;
    }

    /**
     * set the display location of Toast
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        // miToast is created only when isNeedPermissionPhone is true, so this is for the toast
        // path only.
        miToast.setGravity(gravity, xOffset, yOffset);
    }

    /**
     * Load and create FloatPanel life cycle
     */
    void dispatchOnCreate() {
        // mCreated is checked here and again inside mCreateAction, so a create that is posted
        // twice still runs onCreate once.
        if (!mCreated) {
            runOnUIThread(mCreateAction);
        }
    }

    /**
     * dispatch the start callback
     */
    void dispatchOnStart() {
        // Unlike create, start is not guarded and runs on every pass through a show path that was
        // not already showing.
        runOnUIThread(mStartAction);
    }

    /**
     * dispatch the stop callback
     */
    void dispatchOnStop() {
        runOnUIThread(mStopAction);
    }

    /**
     * dispatch the destroy callback
     */
    void dispatchOnDestroy() {
        runOnUIThread(mDestroyAction);
    }

    /**
     * dispatch a new intent to the panel
     */
    void dispatchOnNewIntent(final FloatViewIntent intent) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Delivered on the UI thread through the onNewIntent hook, which does nothing
                // unless a subclass overrides it.
                FloatPanel.this.onNewIntent(intent);
            }
        });
    }

    /**
     * dispatch a floating panel result
     */
    void dispatchPanelResult(final int requestCode, final int resultCode, Intent data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Forwards to onFloatPanelResult on the UI thread; data is not stored in the
                // panel.
                FloatPanel.this.onFloatPanelResult(requestCode, resultCode, data);
            }
        });
    }


    /**
     * create a callback method
     */
    protected void onCreate() {
        // Each base lifecycle method sets mCalled, so overrides must call super or the matching
        // Runnable throws.
        mCalled = true;
    }

    /**
     * suspended window display callback method
     */
    protected void onStart() {
        mCalled = true;
    }

    /**
     * callback method for pending window hide
     */
    protected void onStop() {
        mCalled = true;
    }

    /**
     * destroyed window callback method
     */
    protected void onDestroy() {
        // Dismisses every managed dialog that is still showing, then drops the whole cache.
        mCalled = true;

        // dismiss any dialogs we are managing.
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

    private Runnable mCreateAction = new Runnable() {
        @Override
        public void run() {
            if (!mCreated) {
                // mCreated becomes true only after onCreate returns and the super check passes; if
                // the check throws, a later show tries onCreate again.
                mCalled = false;
                FloatPanel.this.onCreate();
                checkSuperMethodCalled("onCreate()");
                mCreated = true;
            }
        }
    };

    private Runnable mStartAction = new Runnable() {
        @Override
        public void run() {
            // Stop, start and destroy all follow the same clear, call, check pattern as create.
            mCalled = false;
            FloatPanel.this.onStart();
            checkSuperMethodCalled("onStart()");
        }
    };

    private Runnable mStopAction = new Runnable() {
        @Override
        public void run() {
            mCalled = false;
            FloatPanel.this.onStop();
            checkSuperMethodCalled("onStop()");
        }
    };

    private Runnable mDestroyAction = new Runnable() {
        @Override
        public void run() {
            mCalled = false;
            FloatPanel.this.onDestroy();
            checkSuperMethodCalled("onDestroy()");
        }
    };

    /**
     * show the floating panel
     */
    public void show() {
        // On the main thread the show runs before this returns; from another thread it is posted
        // to the main looper.
        runOnUIThread(mShowAction);
    }

    private Runnable mShowAction = new Runnable() {
        @Override
        public void run() {
            // The path chosen at construction decides between the toast and the window.
            if (isNeedPermissionPhone) {
                showMiExToast();
            } else {
                showInner();
            }
        }
    };

    /**
     * hide the floating panel
     */
    public void hide() {
        hide(true);
    }

    /**
     * show Toast
     */
    private void showMiExToast() {
        if (mViewContainer == null) {
            return;
        }

        // Already showing only restores visibility, so repeated shows do not re-run onStart.
        if (mShowing) {
            mViewContainer.setVisibility(View.VISIBLE);
            return;
        }

        // These calls run at once because this code is already on the main thread, so onCreate and
        // onStart finish before the toast is shown.
        dispatchOnCreate();
        dispatchOnStart();

        if (miToast == null) {
            return;
        }

        miToast.setView(mViewContainer);
        miToast.show();
        // mShowing is set only when a toast exists; without one, a later show runs onStart again.
        mShowing = true;

        mViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * show the floating window
     */
    private void showInner() {
        if (mViewContainer == null) {
            return;
        }

        // As in the toast path, a panel that is already showing is made visible again without any
        // lifecycle calls.
        if (mShowing) {
            mViewContainer.setVisibility(View.VISIBLE);
            return;
        }

        dispatchOnCreate();
        dispatchOnStart();

        // A callback above may have called finish, which runs at once on the main thread; in that
        // case the view is never added, and finishInner returns at once because mFinished is
        // already set.
        if (mFinished) {  // finished while starting, tear down
            finishInner();
            return;
        }

        if (!mAttached) {
            // Only the window path reaches this method, so getAttributes returns mWindowAttributes
            // here.
            WindowManager.LayoutParams doublePassAttr = getAttributes();
            try {
                // If addView throws, the finally block still sets visibility, the exception
                // propagates, and mShowing and mAttached stay false.
                mWindowManager.addView(mViewContainer, doublePassAttr);
                mShowing = true;
                mAttached = true;
            } finally {
                mViewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // Still attached after a hide: focus comes back only if hideInner(false) recorded it
            // as focused, and the restore is posted after DELAY_DEFAULT.
            mShowing = true;
            if (windowFocusableCache == FOCUS) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Focus is restored and pushed to the window, then the cache is cleared so
                        // a later show does not repeat the restore.
                        focusWindow();
                        refreshWindowAttributes();
                        windowFocusableCache = -1;
                    }
                }, DELAY_DEFAULT);
            }
        }
        mViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * exit pop-up window
     */
    public void finish() {
        // Runs at once on the main thread and is posted from other threads, like show.
        runOnUIThread(mFinishAction);
    }

    private Runnable mFinishAction = new Runnable() {
        @Override
        public void run() {
            if (isNeedPermissionPhone) {
                finishMiInner();
            } else {
                finishInner();
            }
        }
    };

    /**
     * dismiss Toast
     */
    private void finishMiInner() {
        // onDestroy is dispatched before the toast is hidden; mFinished is set only once a toast
        // exists and has been hidden.
        if (mViewContainer == null || mFinished) {
            return;
        }
        dispatchOnDestroy();

        if (miToast == null) {
            return;
        }

        miToast.hide();
        mFinished = true;
        mShowing = false;
    }

    /**
     * remove the floating window
     */
    private void finishInner() {
        // A finished panel ignores further finish calls.
        if (mViewContainer == null || mFinished) {
            return;
        }
        try {
            if (mAttached) {
                // removeViewImmediate detaches the view before returning, so the panel is gone
                // when the destroy callback runs.
                mWindowManager.removeViewImmediate(mViewContainer);
            }
            // Reached only when removal did not throw; after a failure mFinished stays false and a
            // later finish tries again.
            mFinished = true;
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage(), e);
        } finally {
            // Called directly rather than through dispatchOnDestroy because every caller of
            // finishInner is already on the UI thread; the destroy and state reset happen whether
            // removal succeeded or not.
            mDestroyAction.run();
            mShowing = false;
            mAttached = false;
        }
    }

    /**
     * hide the panel
     *
     * @param manual true to hide the view, false to only drop window focus
     */
    void hide(final boolean manual) {
        // manual=true hides the view; manual=false, used by callers in this package, only takes
        // window focus away.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isNeedPermissionPhone) {
                    hideMiInner(manual);
                } else {
                    hideInner(manual);
                }
            }
        });
    }

    /**
     * Hide Toast
     */
    private void hideMiInner(boolean manual) {
        // The manual flag has no effect on the toast path: the container is always set to GONE.
        // Clearing mShowing makes the next show run onStart and show the toast again.
        mShowing = false;
        if (mViewContainer == null
                || mViewContainer.getVisibility() == View.GONE) {
            return;
        }
        mViewContainer.setVisibility(View.GONE);
        dispatchOnStop();
    }

    /**
     * hide the floating window
     */
    private void hideInner(boolean manual) {
        // Whether the panel was showing is captured before mShowing is cleared, because the
        // non-manual branch depends on it.
        boolean wasShowing = mShowing;
        mShowing = false;
        if (mViewContainer != null && (manual || wasShowing)
                && mViewContainer.getVisibility() != View.GONE) {
            // When manual is false, the view stays visible and attached and only drops focus. The
            // prior focus state is cached so showInner can restore it. onStop runs in both cases,
            // but only if the view was not already GONE, and when manual is false only if the
            // panel was showing.
            if (!manual) {
                // Example: a focused panel caches 1 here and becomes unfocusable; the next
                // showInner reads the 1 and refocuses after 500 ms.
                windowFocusableCache = getWindowFocusStatus();
                if (windowFocusableCache == FOCUS) {
                    unFocusWindow();
                    refreshWindowAttributes();
                }
            } else {
                mViewContainer.setVisibility(View.GONE);
            }
            dispatchOnStop();
        }
        // This logs through android.util.Log directly, unlike the LogUtil calls elsewhere in this
        // class.
        Log.i(TAG, "hideInner:" + manual);
    }

    /**
     * obtain container view based on view ID
     */
    public View findViewById(int id) {
        // The search covers only the views inside the container.
        return mViewContainer.findViewById(id);
    }

    /**
     * set window view by resource ID
     *
     * @param layoutResID layout resource ID
     */
    public void setContentView(int layoutResID) {
        // The container replaces its only child, then the onContentChange hook runs.
        mViewContainer.setContentView(layoutResID);
        onContentChange();
    }

    public void setContentView(View view) {
        mViewContainer.setContentView(view);
        onContentChange();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mViewContainer.setContentView(view, params);
        onContentChange();
    }

    /**
     * Empty hook for subclasses, called after each setContentView overload.
     */
    protected void onContentChange() {

    }

    /**
     * set window background as a resource
     */
    protected void setBackgroundResource(int resid) {
        // Sets the background on the container, behind the content child.
        mViewContainer.setBackgroundResource(resid);
    }

    /**
     * set the windows background as Drawable
     */
    protected void setBackground(Drawable drawable) {
        mViewContainer.setBackgroundDrawable(drawable);
    }

    /**
     * dispatch key event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // if has mOnKeyListener, the event will be given prefer to mOnKeyListener
        if (mOnKeyListener != null && mOnKeyListener.onKey(event.getKeyCode(), event)) {
            // A key listener that returns true consumes the event before the back-key handling in
            // this class.
            return true;
        }

        // event.dispatch calls back onKeyDown and onKeyUp on this panel; the container's
        // dispatcher state supports the tracking that onKeyUp checks.
        return event.dispatch(this,
                mViewContainer != null ? mViewContainer.getKeyDispatcherState() : null, this);
    }

    /**
     * dispatch touch event
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The default onTouchEvent returns false, so the container goes on to its normal child
        // dispatch.
        return onTouchEvent(ev);
    }

    /**
     * finish the panel on an outside touch if enabled
     */
    @Override
    public void onTouchOutside() {
        // The container calls this on an ACTION_DOWN outside its child; the panel closes only if
        // setFinishOnTouchOutside(true) was set.
        if (mFinishOnTouchOutside) {
            finish();
        }
    }

    /**
     * configure changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes width and height from the display metrics read at construction, using the new
        // orientation.
        setOrientation(newConfig);
    }

    public void setOnKeyListener(OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
    }

    public LayoutInflater getLayoutInflater() {
        // Created on first use from the construction context and then reused.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        return mLayoutInflater;
    }

    public Context getContext() {
        return mContext;
    }

    public void setAttributes(WindowManager.LayoutParams attributes) {
        if (isNeedPermissionPhone) {
            // The toast path swaps the toast's params object by reference, while the window path
            // copies the fields into the existing mWindowAttributes.
            miToast.params = attributes;
        } else {
            mWindowAttributes.copyFrom(attributes);
        }
    }

    public final WindowManager.LayoutParams getAttributes() {
        // On the toast path this returns the toast's own params, so edits made through it change
        // the toast directly.
        return isNeedPermissionPhone ? miToast.params : mWindowAttributes;
    }

    /**
     * capture and process back key settings
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tracking the down event makes the matching up event report isTracking, which onKeyUp
            // requires.
            event.startTracking();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key closes the panel only on a full down and up pair that was not cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * set whether to exit when externally touching
     */
    public void setFinishOnTouchOutside(boolean finish) {
        // Flags change only when the setting changes; an attached window sees the new flags only
        // after a refresh.
        if (finish != mFinishOnTouchOutside) {
            if (finish) {
                final WindowManager.LayoutParams attrs = getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }
            if (!finish) {
                final WindowManager.LayoutParams attrs = getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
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

    public WindowManager getWindowManager() {
        return mWindowManager;
    }


    /**
     * set the result code
     */
    public final void setResult(int resultCode) {
        synchronized (this) {
            // Setting only the code clears any data left from an earlier two-argument call.
            mResultCode = resultCode;
            mResultData = null;
        }
    }

    /**
     * set the result code and data
     */
    public final void setResult(int resultCode, Intent data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    /**
     * check FloatPanel process, throw error message if not executing super method
     */
    private void checkSuperMethodCalled(String name) {
        // Throws from inside the lifecycle Runnable on the UI thread, naming the subclass and the
        // callback that skipped super.
        if (!mCalled) {
            throw new RuntimeException(
                    "FloatPanel " + getClass().getName()
                            + " did not call through to super."
                            + name);
        }
    }

    protected void onFloatPanelResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onNewIntent(FloatViewIntent intent) {

    }

    //------------  Interface  -------------//
    public interface OnKeyListener {
        boolean onKey(int keyCode, KeyEvent event);
    }

    /**
     * results returned by floating panel result
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

    }

    /**
     * create the Dialog for the given ID
     */
    protected SupportDialog onCreateDialog(int id) {
        // With the default null, showDialog returns false and nothing is cached.
        return null;
    }

    /**
     * create the Dialog for the given ID and arguments
     */
    protected SupportDialog onCreateDialog(int id, Bundle args) {
        // The arguments are ignored unless a subclass overrides this overload.
        return onCreateDialog(id);
    }

    /**
     * show the Dialog created for the given ID
     */
    public final void showDialog(int id) {
        // The boolean result of the two-argument form is discarded here.
        showDialog(id, null);
    }

    /**
     * show the Dialog created for the given ID
     *
     * @return false if no Dialog could be created
     */
    public final boolean showDialog(int id, Bundle args) {
        // Example: the first showDialog(3, args) creates a dialog through onCreateDialog and
        // caches it under 3; later calls reuse that dialog and only replace mArgs. A null creation
        // caches nothing, so the next call tries again.
        if (mManagedDialogs == null) {
            mManagedDialogs = new SparseArray<ManagedDialog>();
        }
        ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            md = new ManagedDialog();
            md.mDialog = createDialog(id, null, args);
            if (md.mDialog == null) {
                return false;
            }
            mManagedDialogs.put(id, md);
        }

        md.mArgs = args;
        md.mDialog.show();
        return true;
    }

    /**
     * dismiss the Dialog currently displayed for the given ID
     */
    public final void dismissDialog(int id) {
        // Dismisses but keeps the dialog cached, so the next showDialog with this id shows the
        // same instance.
        if (mManagedDialogs == null) {
            return;
        }

        final ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            return;
        }
        md.mDialog.dismiss();
    }

    /**
     * create Dialog
     */
    private SupportDialog createDialog(Integer dialogId, Bundle state, Bundle args) {
        // Delegates to onCreateDialog with the id and args; a null result is passed back
        // unchanged.
        final SupportDialog dialog = onCreateDialog(dialogId, args);
        if (dialog == null) {
            return null;
        }

        return dialog;
    }

    /**
     * delete Dialog
     */
    public final void removeDialog(int id) {
        // Unlike dismissDialog, this also drops the cache entry, so the next showDialog creates a
        // new dialog.
        if (mManagedDialogs != null) {
            final ManagedDialog md = mManagedDialogs.get(id);
            if (md != null) {
                md.mDialog.dismiss();
                mManagedDialogs.remove(id);
            }
        }
    }

    public boolean isManualManage() {
        return false;
    }

    /**
     * preserve Dialog instances
     */
    private static class ManagedDialog {

        /**
         * The dialog instance that is reused for one id across repeated showDialog calls.
         */
        SupportDialog mDialog;
        Bundle mArgs;
    }


    /**
     * run the callback on the UI thread
     */
    public void runOnUIThread(Runnable run) {
        // A null Runnable is ignored.
        if (run == null) {
            return;
        }

        // On the main thread the work runs before this returns; from any other thread it is queued
        // on the main looper in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mUIHandler.post(run);
        }
    }

    /**
     * run the callback on the UI thread with delay
     *
     */
    public void runOnUIThread(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // This always posts, even from the main thread, so the work never runs before this
        // returns.
        mUIHandler.postDelayed(runnable, delayMillis);
    }
}
