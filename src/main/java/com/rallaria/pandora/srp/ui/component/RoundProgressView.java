/*
 * Draws a circular progress ring: a full base circle in one colour, then an arc in a second colour
 * that starts at the top and sweeps clockwise by progress times 360 degrees, either as a stroked
 * arc or as a filled wedge. Colours, ring width and style come from the PSRRoundProgressView
 * styleable, which ResUtil looks up by name. Progress changes through setProgress or through
 * autoProgress, which runs a self-reposting runnable on a main-looper Handler. Both paths and
 * cancleProgress share the instance monitor and redraw with postInvalidate, so callers may use
 * them off the UI thread.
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

import com.rallaria.pandora.srp.util.ResUtil;

public class RoundProgressView extends View {

    /**
     * These defaults are replaced in init, which falls back to the same gray and white when an
     * attribute is absent.
     */
    private int roundColor = Color.GRAY;
    private int roundProgressColor = Color.WHITE;
    private int textColor;
    private float textSize;
    private float roundWidth;
    /**
     * Fraction of a full turn, where 1.0 is a closed ring; setProgress and cancleProgress keep it
     * at 0.01 or more, so a small sliver shows even at the start.
     */
    private float progress = 0.01f;

    /**
     * These are the values of the style attribute; any other value makes onDraw draw only the base
     * circle, because its switch has no default.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    private int style = STROKE;

    private Paint paint = new Paint();
    /**
     * The handler is bound to the main looper, so autoRun runs on the UI thread whichever thread
     * called autoProgress.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Records that auto mode was requested, so onAttachedToWindow can restart autoRun after a
     * detach removed it.
     */
    private boolean autoRunning = false;

    /**
     * Adds 0.01 every 500 ms and reposts itself, so going from 0.01 to 1.0 takes about 50 seconds.
     * It stops when cancleProgress removes it or the view is detached; it starts again when the
     * view is attached.
     */
    Runnable autoRun = new Runnable() {
        @Override
        public void run() {
            // Locks the same monitor as the synchronized setters, so a concurrent setProgress or
            // cancleProgress cannot interleave with the increment.
            synchronized (RoundProgressView.this) {
                progress += 0.01f;
                postInvalidate();
                handler.postDelayed(autoRun, 500);
            }
        }
    };

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = null;
        try {
            // If a lookup throws, the catch leaves every field not yet read at its default, and
            // the array is still recycled below.
            typedArray = context.obtainStyledAttributes(attrs,
                    ResUtil.getStyleableIntArray(context, "PSRRoundProgressView"),
                    defStyleAttr, 0);
            roundColor = typedArray.getColor(ResUtil.getStyleableFieldId(context, "PSRRoundProgressView", "roundColor"), Color.GRAY);
            roundProgressColor = typedArray.getColor(ResUtil.getStyleableFieldId(context, "PSRRoundProgressView", "roundProgressColor"), Color.WHITE);
            // A default of 0 gives Paint a zero stroke width, which Android draws as a one-pixel
            // hairline.
            roundWidth = typedArray.getDimension(ResUtil.getStyleableFieldId(context, "PSRRoundProgressView", "roundWidth"), 0);
            style = typedArray.getInt(ResUtil.getStyleableFieldId(context, "PSRRoundProgressView", "RoundProgerssViewStyle"), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (typedArray != null) {
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; //获取圆心的x坐标
        // Subtracting half the stroke keeps the stroke inside the view: width 200 and roundWidth
        // 20 give centre 100 and radius 90, so the stroke spans 80 to 100 from the centre.
        int radius = (int) (centre - roundWidth / 2); //圆环的半径

        //画出底层圆圈
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        // centre serves as both x and y, so the ring is placed as if the view were a square with
        // side getWidth().
        canvas.drawCircle(centre, centre, radius, paint);

        Log.e("log", centre + "");
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStrokeWidth(roundWidth);

        paint.setColor(roundProgressColor);
        // The arc's bounding square matches the base circle, so the arc lies exactly over it; with
        // the numbers above, oval runs from 10 to 190 on both axes.
        float left = centre - radius;
        float right = centre + radius;
        RectF oval = new RectF(left, left, right, right);

        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // On Android's canvas, angle 270 is twelve o'clock and a positive sweep runs
                // clockwise; progress 0.25 sweeps 90 degrees and ends at three o'clock.
                canvas.drawArc(oval, 270, 360 * progress, false, paint);
                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // useCenter true closes the arc through the centre, giving a pie wedge instead
                    // of a ring segment.
                    canvas.drawArc(oval, 270, 360 * progress, true, paint);
                }
                break;
            }
        }
    }

    public synchronized float getProgress() {
        return progress;
    }

    public synchronized void setProgress(float progress) {
        // Values below 0.01, including 0 and negatives, are raised to 0.01, and an unchanged value
        // skips the redraw.
        float newProgress = Math.max(progress, 0.01f);
        if (newProgress != this.progress) {
            this.progress = newProgress;
            postInvalidate();
        }
    }

    /**
     * Posts autoRun at once; its first tick adds 0.01 to the current progress, so the ring
     * continues from the present value rather than restarting.
     */
    public synchronized void autoProgress() {
        autoRunning = true;
        handler.post(autoRun);
    }

    /**
     * Drops pending runs of autoRun and resets progress to the starting sliver.
     */
    public synchronized void cancleProgress() {
        autoRunning = false;
        handler.removeCallbacks(autoRun);
        progress = 0.01f;
        postInvalidate();
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRunning) {
            // Removing before posting keeps a still-queued run from starting a second chain.
            handler.removeCallbacks(autoRun);
            handler.post(autoRun);
        }
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        handler.removeCallbacks(autoRun);
        super.onDetachedFromWindow();
    }

    public int getCircleColor() {
        return roundColor;
    }

    /**
     * The colour and size setters only store the value and do not redraw, so a change appears at
     * the next draw.
     */
    public void setCircleColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public int getCircleProgressColor() {
        return roundProgressColor;
    }

    public void setCircleProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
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
