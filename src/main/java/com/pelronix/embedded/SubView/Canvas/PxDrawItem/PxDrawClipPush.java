package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Saves the canvas and clips what follows, until the matching PxDrawClipPop, to a (rounded) rectangle.
 * Payload: matrix, rect, radius.
 */
public class PxDrawClipPush extends PxDrawBase implements PxDrawItemBase {
    private final Matrix mMatrix = new Matrix();
    private final Rect mRect = new Rect();
    private final float[] mRadius = new float[8];
    private final Path mPath = new Path();

    @Override
    public int OnDraw(Canvas canvas) {
        canvas.save();
        Matrix saved = canvas.getMatrix();
        canvas.setMatrix(mMatrix);
        mPath.reset();
        mPath.addRoundRect(mRect.left, mRect.top, mRect.right, mRect.bottom, mRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
        canvas.setMatrix(saved);
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        ParseRadius(mRadius, data);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 2;
    }
}
