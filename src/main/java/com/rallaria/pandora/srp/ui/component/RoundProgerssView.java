/*
 * Draws a ring in roundColor and, over it, an arc or pie wedge in roundProgressColor that starts
 * at 12 o'clock and sweeps 360 degrees times progress. setProgress sets progress directly, or
 * autoProgress starts autoRun on a main-looper Handler to advance it; cancleProgress stops that
 * loop and resets the arc. Attach and detach pause and resume the loop, and progress is guarded by
 * the view's monitor.
 */
package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.rallaria.pandora.srp.R;

public class RoundProgerssView extends View {

	private int roundColor = Color.GRAY;
	private int roundProgressColor = Color.WHITE;
	private int textColor;
	private float textSize;
	private float roundWidth;
	/**
	 * Fraction of a full turn. 0.01 is the floor that setProgress enforces and cancleProgress
	 * restores.
	 */
	private float progress = 0.01f;
	/**
	 * Bound to the main looper, so autoRun always executes on the UI thread, whichever thread
	 * calls autoProgress.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Remembers that auto-advance was requested, so onAttachedToWindow can restart it after
	 * detaching removed the pending tick.
	 */
	private boolean autoRunning = false;
	/**
	 * 用于定义的圆形进度条 空心 或者 实心的 风格
	 */
	private int style = STROKE;

	public static final int STROKE = 0;
	public static final int FILL = 1;
	
	/**
	 * Adds 0.01 every 500 ms and reposts itself until cancleProgress removes it or the view is
	 * detached; it starts again when the view is attached. Nothing caps
	 * progress at 1, so after about 100 ticks the arc is a full circle.
	 */
	Runnable autoRun = new Runnable() {
		@Override
		public void run() {
			synchronized (RoundProgerssView.this) {
				progress += 0.01f;
				postInvalidate();
				handler.postDelayed(autoRun, 500);
			}
		}
	};
	private Paint paint = new Paint();

	public RoundProgerssView(Context context) {
        this(context, null);
    }
	
    public RoundProgerssView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgerssView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    	// 获取自定义属性和默认值
    	TypedArray mTypedArray = null;
		try {
			// Only the colors, ring width and style are read here; textColor and textSize stay 0
			// until their setters run.
			mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PSRRoundProgressView, defStyle, 0);
			
			roundColor = mTypedArray.getColor(R.styleable.PSRRoundProgressView_roundColor, Color.GRAY);
			roundProgressColor = mTypedArray.getColor(R.styleable.PSRRoundProgressView_roundProgressColor, Color.WHITE);
			roundWidth = mTypedArray.getDimension(R.styleable.PSRRoundProgressView_roundWidth, 0);
				
			// the style attribute selects the stroke or fill style
			style = mTypedArray.getInt(R.styleable.PSRRoundProgressView_RoundProgerssViewStyle, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// Recycled outside the try so the array is released even when reading an attribute throws.
		if(mTypedArray != null) {
			mTypedArray.recycle();
		}
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/**
		 * 画最外层的大圆环
		 */
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Inset by half the stroke so the ring fits the view. Width 200 and roundWidth 20 give
		// centre 100 and radius 90, so the stroke spans radii 80 to 100. The y centre also uses
		// the width.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

		Log.e("log", centre + "");
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		
		switch (style) {
		case STROKE:
		{
			paint.setStyle(Paint.Style.STROKE);  
			// Android angles run clockwise from 3 o'clock, so 270 starts at the top. Progress 0.25
			// sweeps 90 degrees and ends at 3 o'clock.
			canvas.drawArc(oval, 270, 360 * progress, false, paint); // 根据进度画圆弧
			break;
		}
		case FILL:
		{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// useCenter true joins the arc ends to the centre, which gives a filled pie wedge.
			if (progress != 0)
				canvas.drawArc(oval, 270, 360 * progress, true, paint); // 根据进度画圆弧
			break;
		}
		default:
			break;
		}

	}
	
	public synchronized float getProgress() {
		return progress;
	}

	public synchronized void setProgress(float progress) {
		// Values below 0.01 are raised to it, so setProgress(0) still shows a 3.6 degree sliver;
		// there is no upper clamp. A redraw is requested only when the value changes.
		progress = Math.max(progress, 0.01f);
		if (progress != this.progress) {
			this.progress = progress;
			postInvalidate();
		}
	}
	
	public synchronized void autoProgress() {
		autoRunning = true;
		handler.post(autoRun);

	}
	
	public synchronized void cancleProgress() {
		autoRunning = false;
		handler.removeCallbacks(autoRun);
		this.progress = 0.01f;
		postInvalidate();

	}

	@Override
	protected synchronized void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoRunning) {
			// Removing first keeps a single tick chain when the view is attached again.
			handler.removeCallbacks(autoRun);
			handler.post(autoRun);
		}
	}

	@Override
	protected synchronized void onDetachedFromWindow() {
		// autoRunning and progress are kept, so ticking resumes from the same value on reattach.
		handler.removeCallbacks(autoRun);
		super.onDetachedFromWindow();
	}
	
	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * The color setters do not invalidate, so a change shows on the next redraw.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
