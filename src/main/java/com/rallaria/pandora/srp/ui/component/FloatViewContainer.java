package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 浮动层的内容容器，可以自定义一些扩展处理
 */
class FloatViewContainer extends FrameLayout {

    /**
     * Optional; with no listener, key and touch events go straight to FrameLayout and no
     * outside-touch detection happens.
     */
    private FloatContainerListener mListener;
    private boolean isOutSide = false;

    public FloatViewContainer(Context context) {
        super(context);
    }

    /**
     * FloatView容器相关事件监听
     *
     * @param listener
     */
    public void setFloatContainerListener(FloatContainerListener listener) {
        mListener = listener;
    }


    /* Key事件分发 Start */

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener sees key events before the content and can consume them.
        if ((mListener != null) && mListener.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    /* Key事件分发 End */


    /* Touch事件分发 Start */

    private boolean isOutOfBounds(int x, int y) {
        // With no child nothing counts as outside, so an empty container never reports an outside
        // touch.
        boolean result = false;
        View mChild = getWrappedChild();
        if (mChild != null) {
            // Allows 5 px of slack on every side. Left and top are measured from the container
            // origin; right and bottom use the child's position plus size. With a child at (0,0)
            // sized 200x100, (204,50) is inside and (206,50) is outside.
            result = x < -5
                    || y < -5
                    || x > (mChild.getX() + mChild.getWidth() + 5)
                    || y > (mChild.getY() + mChild.getHeight() + 5);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mListener != null) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            int action = event.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                    // A DOWN outside the child consumes the whole gesture. isOutSide makes the
                    // following MOVE, UP and CANCEL return true as well, so neither the listener's
                    // dispatchTouchEvent nor the children ever see them.
                    if (isOutOfBounds(eventX, eventY)) {
                        isOutSide = true;
                        mListener.onTouchOutside();
                        Log.i("FloatViewContainer","ACTION_DOWN=====");
                        return true;
                    }else {
                        isOutSide = false;
                    }
                    // Inside touches call the listener's onConfigurationChanged with null, so
                    // implementations must accept a null configuration.
                    if (mListener != null) {
                        mListener.onConfigurationChanged(null);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isOutSide) {
                        Log.i("FloatViewContainer","ACTION_MOVE=====");
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isOutSide) {
                        Log.i("FloatViewContainer","ACTION_UP=====");
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (isOutSide) {
                        Log.i("FloatViewContainer","ACTION_UP=====");
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        if ((mListener != null) && mListener.dispatchTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
    /* Touch事件分发 End */


    /* 相关状态事件处理 Start */

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mListener != null) {
            mListener.onConfigurationChanged(newConfig);
        }
        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    /**
     * Runs on every call. It resets the returned Resources to a default Configuration, so user
     * settings such as font scale do not affect this content.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //强制使用默认的 Configuration，确保字体不受用户设置的大小影响
        Configuration config = new Configuration();
        config.setToDefaults();
        if(res != null) {
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res != null ? res : super.getResources();
    }

    /* 相关状态事件处理 End */


    /* 内容VIEW构造 */

    /**
     * Set the contents of the container
     */
    public void setContentView(int layoutResID) {
        // Replaces any previous content. inflate with this as root attaches every top-level view
        // of the layout.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, this);
    }

    /**
     * Set the contents of the container
     */
    public void setContentView(View view) {
        // A view with no layout params fills the container.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        setContentView(view, params);
    }

    /**
     * Set the contents of the container
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        removeAllViews();
        addView(view, params);
    }

    /**
     * 返回容器中的第一个子View，没有则返回null
     */
    public View getWrappedChild() {
        // Only the first child is treated as the content; touch bounds and measuring use it alone.
        if(getChildCount() <= 0) {
            return null;
        } else {
            return getChildAt(0);
        }
    }

    /**
     * FloatView容器相关事件监听
     */
    public interface FloatContainerListener {
        /**
         * Key事件分发
         */
        boolean dispatchKeyEvent(KeyEvent event);

        /**
         * Touch事件分发
         */
        boolean dispatchTouchEvent(MotionEvent ev);

        /**
         * onTouchOutside
         */
        void onTouchOutside();


        /**
         * onConfigurationChanged
         */
        void onConfigurationChanged(Configuration newConfig);
    }
}
