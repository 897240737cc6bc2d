/*
 * A FrameLayout that holds one content child and offers key, touch and configuration events to a
 * FloatContainerListener, which FloatPanel sets to itself, before normal view handling. A touch
 * whose down event lands outside the child is reported once as an outside touch, and the rest of
 * that gesture is consumed. getResources resets the configuration to defaults on each call.
 */
package com.tencent.pandora.srp.ui.component;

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
 * encapsulate ViewContainer
 */
class FloatViewContainer extends FrameLayout {

    public interface FloatContainerListener {

        boolean dispatchTouchEvent(MotionEvent ev);

        boolean dispatchKeyEvent(KeyEvent event);

        void onTouchOutside();

        void onConfigurationChanged(Configuration newConfig);

    }

    private FloatContainerListener mListener;
    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture, so its move, up and cancel events
     * are swallowed too.
     */
    private boolean isOutSide = false;

    public void setFloatContainerListener(FloatContainerListener listener) {
        mListener = listener;
    }

    public FloatViewContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // if FloatPanel is setListener, dispatch event to component
        if (mListener != null && mListener.dispatchKeyEvent(event)) {
            // A listener that returns true takes the key; otherwise the focused child gets the
            // event.
            return true;
        }

        // else dispatch event to UI
        return super.dispatchKeyEvent(event);
    }

    /**
     * whether the touch point lies outside the wrapped child, with a 5px margin
     */
    private boolean isOutOfBounds(int x, int y) {
        // Coordinates are relative to the container. Example: with the child at x 0 and width 600,
        // a touch at x 606 is outside and one at 605 is inside. With no child, nothing counts as
        // outside.
        final View view = getWrappedChild();
        if (view != null) {
            boolean isOutOfRange = (x < -5) || (y < -5)
                    || (x > view.getX() + view.getWidth() + 5.0F)
                    || (y > view.getY() + view.getHeight() + 5.0F);
            return isOutOfRange;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the down event decides whether the gesture is outside; a later move
                    // that leaves the child does not count.
                    if (isOutOfBounds((int) ev.getX(), (int) ev.getY())) {
                        isOutSide = true;
                        mListener.onTouchOutside();
                        Log.i("FloatViewContainer", "ACTION_DOWN=====");
                        return true;
                    } else {
                        isOutSide = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isOutSide) {
                        Log.i("FloatViewContainer", "ACTION_MOVE=====");
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // isOutSide is not cleared here; the next ACTION_DOWN recomputes it.
                    if (isOutSide) {
                        Log.i("FloatViewContainer", "ACTION_UP=====");
                        return true;
                    }
                    break;

                default:
                    break;
            }
        }

        // Touches inside the child reach the listener first and then, if it returns false, the
        // normal child dispatch.
        if (mListener != null
                && mListener.dispatchTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mListener != null) {
            // The listener recomputes the panel's screen size for the new orientation.
            mListener.onConfigurationChanged(newConfig);
        }
        postInvalidate();
    }

    @Override
    public Resources getResources() {
        // Each call resets the resources to Configuration defaults while keeping their current
        // display metrics, so content in this container is resolved with default configuration
        // values.
        Resources resources = super.getResources();

        Configuration config = new Configuration();
        config.setToDefaults();

        if (resources != null) {
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        // When the first lookup returned null, the base method is asked again.
        return resources == null ? super.getResources() : resources;
    }

    /**
     * inflate the layout as the only child
     *
     * @param layoutResID layout resource ID
     */
    public void setContentView(int layoutResID) {
        // Removing every child first keeps the container at one child, which getWrappedChild and
        // the bounds check rely on.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, this);
    }

    public void setContentView(View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params fills the container in both directions.
        if (params == null) {
            setContentView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            setContentView(view, params);
        }
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        removeAllViews();
        addView(view, params);
    }

    /**
     * The first child is the content; the outside-touch check measures against it.
     */
    public View getWrappedChild() {
        if (getChildCount() <= 0) {
            return null;
        }
        return getChildAt(0);
    }

}
