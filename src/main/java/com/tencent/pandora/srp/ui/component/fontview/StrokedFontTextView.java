/*
 * Draws text with an outline: when the stroke width is nonzero, onDraw first draws the text in the
 * stroke color with a stroked paint, or the hint if the text is empty. TextView then draws it
 * again as a fill on top. Stroke color, stroke width, fill color and font path start from the
 * shared StrokeFontUtil info, and any PSRStrokedFontTextView XML attributes then override them.
 * The font is applied last. During drawing, colors are swapped by writing TextView's private
 * current-color fields through reflection, which bypasses the overridden setTextColor.
 */
package com.tencent.pandora.srp.ui.component.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.pandora.srp.R;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.lang.reflect.Field;

public class StrokedFontTextView extends TextView {

	private int mStrokeColor;
	private float mStrokeWidth;
	private int mTextColor;
	/**
	 * Fallbacks used when neither the shared info nor the XML attributes supply a value; a stroke
	 * width of 0 turns the outline off in every method of this class.
	 */
	private int defaultStrokeColor = 0xFF000000;
	private float defaultStrokeWidth = 0;
	private int defaultTextColor = 0xFFFFFFFF;
	private TextPaint mTextPaint;
	private String mFontPath;

	public StrokedFontTextView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public StrokedFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public StrokedFontTextView(Context context, AttributeSet attrs,
	                           int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * The global info must be read first because its values become the fallbacks for the
	 * TypedArray lookups; an attribute set in XML then wins, and the font is applied only once the
	 * path is final.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		//sdk默认配置作为基础配置
		initTypeArrayByStrokeFontInfo(context);
		//再使用View中的覆盖（如果有）
		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PSRStrokedFontTextView, defStyle, 0);
		initTypeArrayByAtrributes(a);

		StrokeFontUtil.setFont(this, mFontPath);
	}


	/*
	* 获取全局配置的值
	*/
	private void initTypeArrayByStrokeFontInfo(Context context) {
		// With no shared info, the field defaults stay and mFontPath stays null until an attribute
		// sets it.
		StrokeFontInfo info = StrokeFontUtil.getInfo(context);
		if (info != null) {
			defaultStrokeColor = info.getStrokeColor();
			defaultStrokeWidth = info.getStrokeWidth();
			defaultTextColor = info.getStrokeTextColor();
			mFontPath = info.getFontPath();
		}
	}

	/**
	 * Each attribute falls back to the current default, a missing or empty font path keeps the
	 * earlier one, and the array is recycled here, so callers must not touch it afterwards.
	 */
	private void initTypeArrayByAtrributes(TypedArray a) {
		mStrokeColor = a.getColor(R.styleable.PSRStrokedFontTextView_strokeColor, defaultStrokeColor);
		mStrokeWidth = a.getDimension(R.styleable.PSRStrokedFontTextView_strokeWidth, defaultStrokeWidth);
		mTextColor = a.getColor(R.styleable.PSRStrokedFontTextView_strokeTextColor, defaultTextColor);
		String tempFontPath = a.getString(R.styleable.PSRStrokedFontTextView_fontPath);
		if (!TextUtils.isEmpty(tempFontPath)) {
			mFontPath = tempFontPath;
		}
		a.recycle();
	}

	@Override
	public void setTextColor(int strokeTextColor) {
		// While outlining is on, the requested color becomes the fill color used by onDraw rather
		// than going to TextView, because onDraw rewrites TextView's current color on each pass.
		if (mStrokeWidth != 0) {
			mTextColor = strokeTextColor;
			invalidate();
		} else {
			super.setTextColor(strokeTextColor);
		}
	}

	@Override
	public void setTextAppearance(final Context context, final int resid) {
		super.setTextAppearance(context, resid);

		// Stroke attributes in a text appearance are read only when outlining is already on; with
		// width 0 this behaves like TextView's own method.
		if (mStrokeWidth == 0) {
			return;
		}

		final TypedArray a = context.obtainStyledAttributes(resid, R.styleable.PSRStrokedFontTextView);
		initTypeArrayByAtrributes(a);
		invalidate();
		StrokeFontUtil.setFont(this,mFontPath);
	}

	@Override
	protected void onDraw(Canvas canvas) {


		if (mStrokeWidth != 0) {

			if (mTextPaint == null) {
				mTextPaint = getPaint();
			}
			CharSequence mText = super.getText();
			CharSequence mHint = super.getHint();

			if (!TextUtils.isEmpty(mText)) {
				int currentTextColor = getCurrentTextColor();
				// 设置描边颜色
				setTextColorUserReflection(mStrokeColor);
				// 設置描边宽度
				mTextPaint.setStrokeWidth(mStrokeWidth);
				// 对于文字描边的处理
				mTextPaint.setStyle(Paint.Style.STROKE);
				// 对文字内容描边的绘制由自己完成
				super.onDraw(canvas);

				// -1 is the same int as 0xFFFFFFFF, the default fill color, so a white fill is
				// treated as unset and replaced by the color TextView had before the stroke pass.
				if (mTextColor == -1) {
					mTextColor = currentTextColor;
				}
				// 还原画笔默认的文字颜色
				setTextColorUserReflection(mTextColor);
				// 对文字内容的绘制由自己完成
				mTextPaint.setStrokeWidth(0);
				// Resets the shared paint to a zero-width fill so the final super.onDraw draws the
				// solid text over the outline.
				mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			}else if(!TextUtils.isEmpty(mHint)){
				int mCurHintColor = TextView.class.cast(this).getCurrentHintTextColor();
				setHintTextColorUserReflection(mStrokeColor);
				mTextPaint.setStrokeWidth(mStrokeWidth);
				mTextPaint.setStyle(Paint.Style.STROKE);
				super.onDraw(canvas);
				// The hint branch restores the hint color captured before the stroke pass, not a
				// configured fill color.
				setHintTextColorUserReflection(mCurHintColor);
				mTextPaint.setStrokeWidth(0);
				mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			}
		}
		// Runs in every case: it is the only draw when outlining is off or text and hint are both
		// empty, and the fill pass otherwise.
		super.onDraw(canvas);
	}

	/**
	 * Writes TextView's private current text color directly, so the passes can switch colors
	 * without the overridden setTextColor; a reflection failure is only logged, and the paint
	 * color is set either way.
	 */
	private void setTextColorUserReflection(int color){
		try {
			Field field = TextView.class.getDeclaredField("mCurTextColor");
			field.setAccessible(true);
			field.set(this, color);
			field.setAccessible(false);
		} catch (NoSuchFieldException e) {
			LogUtil.e("ContentValues","NoSuchFieldException:"+e.toString());
		} catch (IllegalArgumentException e) {
			LogUtil.e("ContentValues","IllegalArgumentException:"+e.toString());
		}catch (IllegalAccessException e) {
			LogUtil.e("ContentValues","IllegalAccessException:"+e.toString());
		}
		mTextPaint.setColor(color);
	}

	/**
	 * Same as the text version, but for the hint color field.
	 */
	private void setHintTextColorUserReflection(int color){
		try {
            Field field = TextView.class.getDeclaredField("mCurHintTextColor");
            field.setAccessible(true);
            field.set(this, color);
            field.setAccessible(false);
		} catch (NoSuchFieldException e) {
			LogUtil.e("ContentValues","NoSuchFieldException:"+e.toString());
		} catch (IllegalArgumentException e) {
			LogUtil.e("ContentValues","IllegalArgumentException:"+e.toString());
		}catch (IllegalAccessException e) {
			LogUtil.e("ContentValues","IllegalAccessException:"+e.toString());
		}
		mTextPaint.setColor(color);
	}

}
