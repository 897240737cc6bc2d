package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 非全屏浮层，浮层以外区域的触摸事件交给后面的窗口处理
 */
public class NotFullScreenFloatPanel extends FloatPanel {

    public NotFullScreenFloatPanel(Context context) {
        super(context);
        WindowManager.LayoutParams attr = getAttributes();
        if (attr != null) {
            // Touches outside the panel window pass to the windows behind it.
            attr.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
    }

    /**
     * Measures the content here, so later position code that reads getMeasuredWidth/Height sees
     * current sizes.
     */
    @Override
    protected void onContentChange() {
        // 设置大小策略，采用宽高 -1 的浮层，尺寸会更随意
        View child = this.mViewContainer.getWrappedChild();
        ViewGroup.LayoutParams lp = null;
        if (child != null) {
            lp = child.getLayoutParams();
        }

        // 采用写死的匹配方式来处理尺寸，比较准确
        int widthSpec = View.MeasureSpec.AT_MOST;
        int HeightSpec = View.MeasureSpec.AT_MOST;
        if (lp != null) {
            // 精确设置
            widthSpec = (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) ? View.MeasureSpec.EXACTLY
                    : View.MeasureSpec.AT_MOST;
            HeightSpec = (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) ? View.MeasureSpec.EXACTLY
                    : View.MeasureSpec.AT_MOST;
        }

        mViewContainer.measure(View.MeasureSpec.makeMeasureSpec(mScreenWidth,
                        widthSpec),
                View.MeasureSpec.makeMeasureSpec(mScreenHeight,
                        HeightSpec));

        // AutoSize
        WindowManager.LayoutParams attr = getAttributes();
        // The window size follows the measured content rather than a fixed size.
        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
