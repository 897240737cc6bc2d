/*
 * Draws a rectangle border on an Android Canvas from data parsed by UpdateData: a matrix, a rect,
 * four widths, four colours and corner radii. UpdateData ends by choosing one of three styles, and
 * OnDraw renders only that style: a rounded stroke, a plain stroke, or four separate side lines,
 * each with its own width and colour. Nothing is filled.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

public class PxDrawRect extends PxDrawBase implements PxDrawItemBase {
    // 转换矩阵
    private Matrix mMatrix = new Matrix();
    // 区域矩形
    private Rect mRect = new Rect();

    // 画笔
    private Paint mPaint = new Paint();
    // 边框宽度
    private int []mWidths = {0, 0, 0, 0};
    // 边框颜色
    private int []mColors = {0, 0, 0, 0};
    // 倒圆角
    private float mRadius[] = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Chosen by SelectBorderType after each UpdateData; Colorful reads widths and colours by index
     * as left, top, right and bottom, while Round and Simple read only index 0.
     */
    private BorderType mBorderType = BorderType.Simple;

    /**
     * 是否有圆角
     * @return 存在圆角
     */
    private boolean HasRadius() {
        // Either the x or the y radius alone is enough to count as rounded.
        return mRadius[0] > 0 || mRadius[1] > 0;
    }

    @Override
    public int OnDraw(Canvas canvas) {
        // An empty rect returns before any save, so nothing needs restoring.
        if (mRect.width() == 0 || mRect.height() == 0) {
            return 0;
        }

        try {
            canvas.save();
            canvas.setMatrix(mMatrix);

            mPaint.setStyle(Paint.Style.STROKE);
            if (mBorderType == BorderType.Round && SupportRoundBorder()) {
                int nWidth = mWidths[0];
                if (nWidth > 0) {
                    float fWidth = (float) nWidth;
                    // A stroke is centred on its path, so insetting by half the width keeps the
                    // whole stroke inside mRect: a width of 4 on a 0..100 rect strokes at 2 and 98
                    // and covers 0..100.
                    float fOffset = fWidth / 2.0f;

                    mPaint.setStrokeWidth(fWidth);
                    mPaint.setColor(mColors[0]);
                    mPaint.setAntiAlias(true);

                    canvas.drawRoundRect(mRect.left + fOffset, mRect.top + fOffset, mRect.right - fOffset, mRect.bottom - fOffset, mRadius[0], mRadius[1], mPaint);
                }
            } else if (mBorderType == BorderType.Simple) {
                int nWidth = mWidths[0];
                if (nWidth > 0) {
                    float fWidth = (float) nWidth;
                    float fOffset = fWidth / 2.0f;

                    mPaint.setStrokeWidth(fWidth);
                    mPaint.setColor(mColors[0]);
                    canvas.drawRect(mRect.left + fOffset, mRect.top + fOffset, mRect.right - fOffset, mRect.bottom - fOffset, mPaint);
                }
            } else if (mBorderType == BorderType.Colorful) {
                // 左边框
                {
                    // Sides are drawn left, top, right, bottom, each at full length, so at the
                    // corners a later side paints over an earlier one; a side with width 0 is
                    // skipped.
                    int nWidth = mWidths[0];
                    if (nWidth > 0) {
                        float fWidth = (float) nWidth;
                        float fOffset = fWidth / 2.0f;

                        mPaint.setStrokeWidth(fWidth);
                        mPaint.setColor(mColors[0]);
                        canvas.drawLine(mRect.left + fOffset, mRect.top, mRect.left + fOffset, mRect.top + mRect.height(), mPaint);
                    }
                }

                // 上边框
                {
                    int nWidth = mWidths[1];
                    if (nWidth > 0) {
                        float fWidth = (float) nWidth;
                        float fOffset = fWidth / 2.0f;

                        mPaint.setStrokeWidth(fWidth);
                        mPaint.setColor(mColors[1]);
                        canvas.drawLine(mRect.left, mRect.top + fOffset, mRect.left + mRect.width(), mRect.top + fOffset, mPaint);
                    }
                }

                // 右边框
                {
                    int nWidth = mWidths[2];
                    if (nWidth > 0) {
                        float fWidth = (float) nWidth;
                        float fOffset = fWidth / 2.0f;

                        mPaint.setStrokeWidth(fWidth);
                        mPaint.setColor(mColors[2]);
                        // The right and bottom lines are inset from the far edge by half their
                        // width, mirroring the left and top lines.
                        canvas.drawLine(mRect.left - fOffset + mRect.width(), mRect.top, mRect.left + mRect.width() - fOffset, mRect.top + mRect.height(), mPaint);
                    }
                }

                // 下边框
                {
                    int nWidth = mWidths[3];
                    if (nWidth > 0) {
                        float fWidth = (float) nWidth;
                        float fOffset = fWidth / 2.0f;

                        mPaint.setStrokeWidth(fWidth);
                        mPaint.setColor(mColors[3]);
                        canvas.drawLine(mRect.left, mRect.top - fOffset + mRect.height(), mRect.left + mRect.width(), mRect.top - fOffset + mRect.height(), mPaint);
                    }
                }
            }

            canvas.restore();
            } catch(Exception e){
                PxLog.Error(String.format("Draw Border err: %s", e.getMessage()));
            }

        return 0;
    }

    private void SelectBorderType() {
        // Radii take priority: a rounded rect ignores differing per-side widths and colours and
        // uses only the first of each; otherwise, any difference between the four sides that
        // PxDrawUtil.HasDiffElement reports selects Colorful.
        if (HasRadius() && SupportRoundBorder()) {
            mBorderType = BorderType.Round;
        } else if(PxDrawUtil.HasDiffElement(mWidths, 4) || PxDrawUtil.HasDiffElement(mColors, 4)){
            mBorderType = BorderType.Colorful;
        }else{
            mBorderType = BorderType.Simple;
        }
    }

    @Override
    public int UpdateData(byte[] data, int nOffset) {
        // The parse order is fixed and must match the serialised layout; the border style is
        // chosen afterwards, so it sees the new widths, colours and radii.
        Reset(nOffset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        ParseWidth(mWidths, data);
        ParseLineType(data);
        ParseColor(mColors, data);
        ParseRadius(mRadius, data);
        SelectBorderType();
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        // Fixed type code for this item kind.
        return 5;
    }

    private boolean SupportRoundBorder() {
        return  true;
    }
}
