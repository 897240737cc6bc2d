package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

/**
 * Draws a line of text with a font made by PxCanvasMgr.CreateFont; the baseline lies the font's ascent below the
 * rect's top. Payload: matrix, rect, colour, font id, text.
 */
public class PxDrawText extends PxDrawBase implements PxDrawItemBase {
    private final Matrix mMatrix = new Matrix();
    private final Rect mRect = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    @Override
    public int OnDraw(Canvas canvas) {
        canvas.save();
        canvas.setMatrix(mMatrix);
        canvas.drawText(mText, mRect.left, mRect.top - mPaint.ascent(), mPaint);
        canvas.restore();
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        int color = ParseColor(data);
        Paint font = PxCanvasMgr.Ptr().GetFontPaint(ParseInt(data));
        mPaint.reset();
        if (font != null) {
            mPaint.set(font);
        }
        mPaint.setColor(color);
        mText = ParseText(data);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 4;
    }
}
