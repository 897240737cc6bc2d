package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Fills a (rounded) rectangle with one colour. Payload: matrix, rect, colour, radius.
 */
public class PxDrawFillRect extends PxDrawBase implements PxDrawItemBase {
    private final Matrix mMatrix = new Matrix();
    private final Rect mRect = new Rect();
    private final float[] mRadius = new float[8];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    @Override
    public int OnDraw(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(mMatrix);
        mPath.reset();
        mPath.addRoundRect(mRect.left, mRect.top, mRect.right, mRect.bottom, mRadius, Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        mPaint.setColor(ParseColor(data));
        mPaint.setStyle(Paint.Style.FILL);
        ParseRadius(mRadius, data);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 7;
    }
}
