/*
 * CheckBox whose label is outlined by drawing the text twice: a STROKE pass in the outline colour,
 * then a fill pass. Construction merges defaults from StrokeFontUtil.getInfo with this view's
 * attributes, and setTextAppearance may read them again. When the stroke width is 0, each override
 * defers to CheckBox.
 */
package com.rallaria.pandora.srp.ui.component.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallaria.pandora.srp.util.ResUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.lang.reflect.Field;

public class StrokedFontCheckBox extends CheckBox {

    private int mStrokeColor;

    private float mStrokeWidth;

    /**
     * These defaults mirror StrokeFontUtil's constants until cached theme info replaces them. They
     * act only as fallbacks for attributes absent from XML.
     */
    private int defaultStrokeColor = 0xff000000;

    private float defaultStrokeWidth = 0f;

    private int mTextColor;

    private int defaultTextColor = 0xffffffff;

    private String mFontPath;

    private TextPaint mTextPaint;


    public StrokedFontCheckBox(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StrokedFontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StrokedFontCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The order matters: theme values become the fallbacks used when the attribute set is read
        // next.
        initTypeArrayByStrokeFontInfo(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResUtil.getStyleableIntArray(context, "PSRStrokedFontTextView"), defStyle, 0);
        initTypeArrayByAttrs(context, typedArray);

        StrokeFontUtil.setFont(this, mFontPath);
    }

    private void initTypeArrayByStrokeFontInfo(Context context) {
        StrokeFontInfo info = StrokeFontUtil.getInfo(context);
        if (info != null) {
            defaultStrokeColor = info.getStrokeColor();
            defaultStrokeWidth = info.getStrokeWidth();
            defaultTextColor = info.getStrokeTextColor();
            mFontPath = info.getFontPath();
        }
    }

    /**
     * The array is recycled here, so the caller must not reuse it. An empty or missing font path
     * keeps whatever path the theme supplied.
     */
    private void initTypeArrayByAttrs(Context context, TypedArray typedArray) {
        mStrokeColor = typedArray.getColor(
                ResUtil.getStyleableFieldId(context, "PSRStrokedFontTextView", "strokeColor"),
                defaultStrokeColor);

        mStrokeWidth = typedArray.getDimension(
                ResUtil.getStyleableFieldId(context, "PSRStrokedFontTextView", "strokeWidth"),
                defaultStrokeWidth);

        mTextColor = typedArray.getColor(
                ResUtil.getStyleableFieldId(context, "PSRStrokedFontTextView", "strokeTextColor"),
                defaultTextColor);

        String fontPath = typedArray.getString(
                ResUtil.getStyleableFieldId(context, "PSRStrokedFontTextView", "fontPath"));

        if (!TextUtils.isEmpty(fontPath)) {
            mFontPath = fontPath;
        }

        typedArray.recycle();
    }

    @Override
    public void setTextColor(int color) {
        // With stroking on, the colour becomes the fill colour used by onDraw and does not reach
        // TextView, since onDraw rewrites TextView's current colour each frame.
        if (mStrokeWidth != 0.0f) {
            mTextColor = color;
            invalidate();
        }
        else {
            super.setTextColor(color);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        // Stroke attributes of the appearance are read only when stroking is already on. A zero
        // width cannot be changed this way.
        if (mStrokeWidth == 0.0f) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(resid, ResUtil.getStyleableIntArray(context, "PSRStrokedFontTextView"));
        initTypeArrayByAttrs(context, typedArray);

        invalidate();

        StrokeFontUtil.setFont(this, mFontPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStrokeWidth != 0.0f) {
            if (mTextPaint == null) {
                mTextPaint = this.getPaint(); //获取原Paint
            }
            // Captured before the stroke colour overwrites it. After the first frame it equals the
            // fill colour written at the end of the previous draw.
            int normalTextColor = getCurrentTextColor();

            // 描边
            setTextColorUserReflection(mStrokeColor);
            mTextPaint.setStrokeWidth(mStrokeWidth);
            // 描边种类
            mTextPaint.setStyle(Paint.Style.STROKE);
            // 执行绘制
            super.onDraw(canvas);

            // The default white means "no fill colour set": it is swapped permanently for the
            // captured colour. Example: XML text colour blue with fill unset draws blue text
            // inside the outline. An explicit white gets the same treatment.
            if (mTextColor == 0xffffffff) {
                mTextColor = normalTextColor;
            }

            // 内文本色
            setTextColorUserReflection(mTextColor);
            // 恢复原样
            mTextPaint.setStrokeWidth(0.0f);
            // 内部填充
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // 绘制
        super.onDraw(canvas);
    }

    /**
     * Sets TextView's private mCurTextColor by reflection because super.onDraw reapplies that
     * colour to the paint. Reflection errors are only logged, and the paint colour is still set.
     */
    private void setTextColorUserReflection(int color) {
        //---- 使用反射机制，设置私有变量 mCurTextColor
        try {
            Field field = TextView.class.getDeclaredField("mCurTextColor");//获取成员变量
            field.setAccessible(true);//私有化变量设置access权限
            field.set(this, color);//设置该变量值
            field.setAccessible(false);//恢复私有访问权限
        } catch (NoSuchFieldException e) {
            LogUtil.e("ContentValues", "NoSuchFieldException:" + e.toString());
        } catch (IllegalArgumentException e) {
            LogUtil.e("ContentValues", "IllegalArgumentException:" + e.toString());
        } catch (IllegalAccessException e) {
            LogUtil.e("ContentValues", "IllegalAccessException:" + e.toString());
        }
        //----

        mTextPaint.setColor(color);//设置画笔颜色
    }
}
