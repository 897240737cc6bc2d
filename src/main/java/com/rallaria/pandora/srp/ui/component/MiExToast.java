package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiExToast {

    /**
     * Shows a Toast's view through its internal TN object, so the display time is set here rather
     * than by the platform.
     */
    private static final String TAG = "PSR ExToast";

    private Toast toast;
    private LayoutInflater inflate;
    /**
     * 显示时长 - 永久显示
     */
    public static final int LENGTH_ALWAYS = 0;
    /**
     * 显示时长 - 短时间
     */
    public static final int LENGTH_SHORT = 2;
    /**
     * 显示时长 - 长时间
     */
    public static final int LENGTH_LONG = 4;
    private int mDuration = LENGTH_SHORT;
    private Object mTN;
    public WindowManager.LayoutParams params;
    private Method show;
    private Method hide;
    private Context mContext;
    private int animations = -1;
    /**
     * 是否正在显示
     */
    private boolean isShow = false;

    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MiExToast(Context context) {
        mContext = context;
        if (toast == null) {
            toast = new Toast(mContext);
        }
        inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initTN();
    }

    /**
     * 设置Toast显示视图
     *
     * @param layoutId 布局id
     */
    public void setView(int layoutId) {
        View view = inflate.inflate(layoutId, null);
        if (view != null) {
            toast.setView(view);
        }
    }

    /**
     * 设置Toast显示视图
     *
     * @param view 显示视图
     */
    public void setView(View view) {
        toast.setView(view);
    }

    /**
     * 返回Toast显示视图
     *
     * @return 显示视图
     */
    public View getView() {
        return toast.getView();
    }

    /**
     * 显示Toast
     */
    public void show() {
        // A repeated show() is ignored until hide() has run.
        if (isShow) {
            return;
        }

        /**
         * 刷新View
         */
        initNextViewField();

        try {
            // If reflection failed in initTN, show is null. The resulting exception is caught, so
            // nothing appears, yet isShow still becomes true.
            show.invoke(mTN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShow = true;

        /**
         * 显示一定时间后隐藏
         */
        if (mDuration > 0) {
            // Converts seconds to ms; for example, LENGTH_LONG gives 4000 ms.
            handler.postDelayed(hideRunnable, mDuration * 1000);
        }
    }

    /**
     * 隐藏Toast
     */
    public void hide() {
        if (!isShow) {
            return;
        }

        try {
            hide.invoke(mTN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShow = false;
    }

    /**
     * 初始化显示
     */
    private void initTN() {
        try {
            // Reads the private fields mTN and mParams of Toast. If they are absent, every
            // reflective step below is skipped and show/hide do nothing.
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            mTN = tnField.get(toast);

            Field tnParamsField = mTN.getClass().getDeclaredField("mParams");
            tnParamsField.setAccessible(true);
            params = (WindowManager.LayoutParams) tnParamsField.get(mTN);

            //添加mParams的flags
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            if (animations != -1) {
                params.windowAnimations = animations;
            }

            show = mTN.getClass().getMethod("show");
            hide = mTN.getClass().getMethod("hide");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置默认位置, 在屏幕中间
        setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化显示视图
     */
    private void initNextViewField() {
        try {
            // Writes the current Toast view into TN.mNextView before each show, so a view set
            // after construction is used.
            toast.setView(getView());
            Field tnNextViewField = mTN.getClass().getDeclaredField("mNextView");
            tnNextViewField.setAccessible(true);
            tnNextViewField.set(mTN, toast.getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置显示时长
     *
     * @param duration 显示时长,单位秒
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * 返回显示时长
     *
     * @return 时长, 单位秒
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * 设置水平与垂直边距百分比
     *
     * @param horizontalMargin 水平边距百分比
     * @param verticalMargin   垂直边距百分比
     */
    public void setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
    }

    /**
     * 返回水平边距百分比
     *
     * @return 水平边距百分比
     */
    public float getHorizontalMargin() {
        return toast.getHorizontalMargin();
    }

    /**
     * 返回垂直边距百分比
     *
     * @return 垂直边距百分比
     */
    public float getVerticalMargin() {
        return toast.getVerticalMargin();
    }

    /**
     * 设置重心及偏移量
     *
     * @param gravity 重心
     * @param xOffset x坐标偏移, 单位px
     * @param yOffset y坐标偏移, 单位px
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    /**
     * 获取重心
     *
     * @return 重心
     */
    public int getGravity() {
        return toast.getGravity();
    }

    /**
     * 获取显示在屏幕x轴上的偏移坐标
     *
     * @return 显示在屏幕x轴上的偏移坐标
     */
    public int getXOffset() {
        return toast.getXOffset();
    }

    /**
     * 获取显示在屏幕y轴上的偏移坐标
     *
     * @return 显示在屏幕y轴上的偏移坐标
     */
    public int getYOffset() {
        return toast.getYOffset();
    }

    /**
     * 获取 Animation
     *
     * @return
     */
    public int getAnimations() {
        return animations;
    }

    /**
     * 设置Animation(只能在构造函数执行去使用setter函数才能生效)
     *
     * @param animations
     */
    public void setAnimations(int animations) {
        this.animations = animations;
    }
}
