package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Draws a line. Payload: matrix, x1, y1, x2, y2 and width as ints, colour.
 */
public class PxDrawLine extends PxDrawBase implements PxDrawItemBase {
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mX1, mY1, mX2, mY2;

    @Override
    public int OnDraw(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(mMatrix);
        canvas.drawLine(mX1, mY1, mX2, mY2, mPaint);
        canvas.restore();
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        ParseMatrix(mMatrix, data);
        mX1 = ParseInt(data);
        mY1 = ParseInt(data);
        mX2 = ParseInt(data);
        mY2 = ParseInt(data);
        mPaint.setStrokeWidth(ParseInt(data));
        mPaint.setColor(ParseColor(data));
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 8;
    }
}
