/*
 * Draws one bitmap item onto an Android Canvas, either as a plain or tiled image or as a
 * nine-slice image whose corners keep their pixel size while the edges and centre stretch or tile.
 * UpdateData must run first: it reads the matrix, destination and source rects, colour, corner
 * radii, slice insets and repeat mode from a byte buffer, and looks up the bitmap by id through
 * PxCanvasMgr. OnDraw then applies the matrix, an optional rounded clip and the paint, and on each
 * frame picks DrawSliceImage or DrawNormalImage. Both paths send every blit through DrawOneImage
 * and share the scratch rects, so the draw steps must run one after another.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasImage;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

public class PxDrawImage extends PxDrawBase implements PxDrawItemBase {
    /**
     * Bitmap taken from the image registry in UpdateData; while it is null, OnDraw draws nothing.
     */
    private Bitmap mBitmap = null;
    // 转换矩阵
    private Matrix mMatrix = new Matrix();
    // 显示目标区域
    private Rect pxDstRect = new Rect();
    // 显示源区域
    private Rect pxSrcRect = new Rect();

    /**
     * Scratch rects overwritten by every slice and tile step; their contents hold only until the
     * next DrawOneImage call, so code that needs a rect across a repeat draw allocates its own.
     */
    private Rect pxTempDstRect = new Rect();
    private Rect pxTempSrcRect = new Rect();

    // 画笔
    private Paint mPaint = new Paint();
    // 圆角剪裁区域
    Path mClipPath = new Path();

    /**
     * Slice insets, edge repeat mode and centre fill model parsed in UpdateData; DrawSliceImage
     * uses the insets as the left (sliceTopX), top (sliceTopY), right (sliceBottomX) and bottom
     * (sliceBottomY) border widths.
     */
    PxDrawBase.SliceImage mSliceImage = new PxDrawBase.SliceImage();

    // 倒圆角
    private float mRadius[] = {0, 0, 0, 0, 0, 0, 0, 0};

    // 图片ID
    private int mImageId = 0;

    // 混合颜色
    private int mColor = 0;

    // 重复模式
    private int mRepeate = 0;

    // 附加属性表
    private int mAttachment = 0;

    // 是否切图
    private boolean mIsSliceImage = false;

    // 图片宽度
    private int mSizeWidth = 0;
    // 图片高度
    private int mSizeHeight = 0;

    /**
     * Slice mode is on only when all four insets are non-zero; a single zero inset sends the whole
     * image through DrawNormalImage instead.
     */
    private boolean IsSliceValid()
    {
        return mSliceImage.sliceTopX != 0 && mSliceImage.sliceTopY != 0
                && mSliceImage.sliceBottomX != 0 && mSliceImage.sliceBottomY != 0;
    }

    /**
     * 画一张图片
     * @param canvas 画布
     * @param dstRect 目标区域
     * @param srcRect 源区域
     * @param dstRepeat 重复模式
     * */
    private void DrawOneImage(Canvas canvas, Rect dstRect, Rect srcRect, ImageRepeatType dstRepeat)
    {
        // NoRepeat scales srcRect onto dstRect in one call; it is also the base case that the tile
        // loop below calls back into.
        if (dstRepeat == ImageRepeatType.NoRepeat) { // 不重复
            canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint);
        } else {
            canvas.save();
            // 裁剪出区域
            canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);

            // Tiles keep the source size unscaled; the division is between ints, so it already
            // truncates, e.g. a 250-wide destination over a 100-wide source gives 2, and a
            // zero-sized source throws ArithmeticException, which OnDraw's catch logs.
            int nPicCountW = (int) Math.floor(dstRect.width() / srcRect.width());
            int nPicCountH = (int) Math.floor(dstRect.height() / srcRect.height());

            // One extra row and column covers the partial last tile, which the clip trims: in the
            // 250/100 example, tiles start at 0, 100 and 200, and the third is cut at 250.
            for (int y = 0; y < nPicCountH + 1; y++) {
                for (int x = 0; x < nPicCountW + 1; x++) {
                    int nLeft = dstRect.left + srcRect.width() * x;
                    int nTop = dstRect.top + + srcRect.height() * y;

                    // Because this writes pxTempDstRect, repeat-mode callers pass their own Rect
                    // objects; if dstRect were pxTempDstRect, its left and top would move after
                    // the first tile.
                    pxTempDstRect.set(nLeft, nTop, nLeft + srcRect.width(), nTop + srcRect.height());
                    pxTempSrcRect.set(srcRect.left, srcRect.top, srcRect.left + srcRect.width(), srcRect.top + srcRect.height());

                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
                }
            }

            canvas.restore();
        }
    }

    /**
     * 绘制切图
     * @param canvas 画布
    */
    private void DrawSliceImage(Canvas canvas)
    {
        // 左上角区域
        {
            // Corners copy source pixels 1:1; the inset is clamped to the destination size, so a
            // destination smaller than the inset still gets a rect that fits inside it.
            float dstWidth = mSliceImage.sliceTopX, dstHeight = mSliceImage.sliceTopY;
            if (pxDstRect.width() < dstWidth) {
                dstWidth = pxDstRect.width();
            }
            if (pxDstRect.height() < dstHeight) {
                dstHeight = pxDstRect.height();
            }

            pxTempDstRect.set(pxDstRect.left, pxDstRect.top, (int) (pxDstRect.left + dstWidth), (int) (pxDstRect.top + dstHeight));
            pxTempSrcRect.set(pxSrcRect.left, pxSrcRect.top, (int) (pxSrcRect.left + dstWidth), (int) (pxSrcRect.top + dstHeight));

            DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
        }

        // 右上角区域
        {
            float dstWidth = mSliceImage.sliceBottomX, dstHeight = mSliceImage.sliceTopY;
            if (pxDstRect.width() < dstWidth) {
                dstWidth = pxDstRect.width();
            }
            if (pxDstRect.height() < dstHeight) {
                dstHeight = pxDstRect.height();
            }

            // Right and bottom corners are anchored to the far edge of both the destination and
            // the source, measured back by the inset.
            int nLeft = (int) (pxDstRect.left + pxDstRect.width() - dstWidth);
            int nTop = pxDstRect.top;
            int nSrcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
            int nSrcTop = pxSrcRect.top;

            pxTempDstRect.set(nLeft, nTop, (int) (nLeft + dstWidth), (int) (nTop + dstHeight));
            pxTempSrcRect.set(nSrcLeft, nSrcTop, (int) (nSrcLeft + dstWidth), (int) (nSrcTop + dstHeight));

            DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
        }

        // 左下角区域
        {
            float dstWidth = mSliceImage.sliceTopX, dstHeight = mSliceImage.sliceBottomY;
            if (pxDstRect.width() < dstWidth) {
                dstWidth = pxDstRect.width();
            }
            if (pxDstRect.height() < dstHeight) {
                dstHeight = pxDstRect.height();
            }

            int nLeft = pxDstRect.left;
            int nTop = (int) (pxDstRect.top + pxDstRect.height() - dstHeight);
            int nSrcLeft = pxSrcRect.left;
            int nSrcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;

            pxTempDstRect.set(nLeft, nTop, (int) (nLeft + dstWidth), (int) (nTop + dstHeight));
            pxTempSrcRect.set(nSrcLeft, nSrcTop, (int) (nSrcLeft + dstWidth), (int) (nSrcTop + dstHeight));

            DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
        }

        // 右下角区域
        {
            float dstWidth = mSliceImage.sliceBottomX, dstHeight = mSliceImage.sliceBottomY;
            if (pxDstRect.width() < dstWidth) {
                dstWidth = pxDstRect.width();
            }
            if (pxDstRect.height() < dstHeight) {
                dstHeight = pxDstRect.height();
            }

            int nLeft = (int) (pxDstRect.left + pxDstRect.width() - dstWidth);
            int nTop = (int) (pxDstRect.top + pxDstRect.height() - dstHeight);
            int nSrcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
            int nSrcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;

            pxTempDstRect.set(nLeft, nTop, (int) (nLeft + dstWidth), (int) (nTop + dstHeight));
            pxTempSrcRect.set(nSrcLeft, nSrcTop, (int) (nSrcLeft + dstWidth), (int) (nSrcTop + dstHeight));

            DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
        }

        //显示区域正中间宽
        float middleDstWidth = pxDstRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;
        // Middle spans are what is left after both insets, e.g. a 200x100 destination over a 60x60
        // source with all insets 20 gives middleDstWidth 160, middleSrcWidth 20, middleDstHeight
        // 60 and middleSrcHeight 20.
        float middleSrcWidth = pxSrcRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;
        //显示区域正中间高
        float middleDstHeight = pxDstRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;
        float middleSrcHeight = pxSrcRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;

        // 中上
        if (middleDstWidth > 0) {
            // Top and bottom edges are drawn only when the destination is wider than both side
            // insets combined; their heights are the raw insets, not the clamped ones.
            int dstLeft = pxDstRect.left + mSliceImage.sliceTopX;
            int dstTop = pxDstRect.top;
            int srcLeft = pxSrcRect.left + mSliceImage.sliceTopX;
            int srcTop = pxSrcRect.top;

            Rect dstRect = new Rect(dstLeft, dstTop, (int) (dstLeft + middleDstWidth), dstTop + mSliceImage.sliceTopY);
            Rect srcRect = new Rect(srcLeft, srcTop, (int) (srcLeft + middleSrcWidth), srcTop + mSliceImage.sliceTopY);

            // Stretch scales the edge strip across the full middle width in one blit; any other
            // repeat value tiles it along X at source size, so in the example the 20-wide strip is
            // drawn 9 times and clipped to 160.
            ImageRepeatType type = mSliceImage.repeat == PxDrawBase.BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX;
            DrawOneImage(canvas, dstRect, srcRect, type);

            //中下
            dstTop = pxDstRect.top + pxDstRect.height() - mSliceImage.sliceBottomY;
            srcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;

            dstRect.set(dstLeft, dstTop, (int) (dstLeft + middleDstWidth), dstTop + mSliceImage.sliceBottomY);
            srcRect.set(srcLeft, srcTop, (int) (srcLeft + middleSrcWidth), srcTop + mSliceImage.sliceBottomY);

            type = mSliceImage.repeat == PxDrawBase.BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX;
            DrawOneImage(canvas, dstRect, srcRect, type);
        }

        //左中
        if (middleDstHeight > 0) {
            // Left and right edges follow the same rule vertically, tiled along Y unless the
            // repeat mode is Stretch.
            int dstLeft = pxDstRect.left;
            int dstTop = pxDstRect.top + mSliceImage.sliceTopY;
            int srcLeft = pxSrcRect.left;
            int srcTop = pxSrcRect.top + mSliceImage.sliceTopY;

            Rect dstRect = new Rect(dstLeft, dstTop, dstLeft + mSliceImage.sliceTopX, (int) (dstTop + middleDstHeight));
            Rect srcRect = new Rect(srcLeft, srcTop, srcLeft + mSliceImage.sliceTopX, (int) (srcTop + middleSrcHeight));

            ImageRepeatType type = mSliceImage.repeat == PxDrawBase.BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY;
            DrawOneImage(canvas, dstRect, srcRect, type);

            //右中
            dstLeft = pxDstRect.left + pxDstRect.width() - mSliceImage.sliceBottomX;
            dstTop = pxDstRect.top + mSliceImage.sliceTopY;
            srcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
            srcTop = pxSrcRect.top + mSliceImage.sliceTopY;

            dstRect.set(dstLeft, dstTop, dstLeft + mSliceImage.sliceBottomX, (int) (dstTop + middleDstHeight));
            srcRect.set(srcLeft, srcTop, srcLeft + mSliceImage.sliceBottomX, (int) (srcTop + middleSrcHeight));

            type = mSliceImage.repeat == PxDrawBase.BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY;
            DrawOneImage(canvas, dstRect, srcRect, type);
        }

        //中间填充
        if (middleDstWidth > 0 && middleDstHeight > 0 && mSliceImage.model == PxDrawBase.BorderImageModel.Fill) {
            // The centre is drawn only with model Fill, and it is always stretched whatever the
            // edge repeat mode is: in the example, the 20x20 source middle fills 160x60.
            pxTempDstRect.set(pxDstRect.left + mSliceImage.sliceTopX, pxDstRect.top + mSliceImage.sliceTopY, (int) (pxDstRect.left + middleDstWidth + mSliceImage.sliceTopX), (int) (pxDstRect.top + middleDstHeight + mSliceImage.sliceTopY));
            pxTempSrcRect.set(pxSrcRect.left + mSliceImage.sliceTopX, pxSrcRect.top + mSliceImage.sliceTopY, (int) (pxSrcRect.left + middleSrcWidth + mSliceImage.sliceTopX), (int) (pxSrcRect.top + middleSrcHeight + mSliceImage.sliceTopY));

            DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
        }
    }

    /**
     * 绘制非切图
     * @param canvas 画布
     * */
    private void DrawNormalImage(Canvas canvas) {
        // mRepeate indexes ImageRepeatType.values(), so its byte value must follow that enum's
        // declaration order; an out-of-range value throws, and OnDraw logs it.
        ImageRepeatType repeatType = ImageRepeatType.values()[mRepeate];

        if (repeatType == ImageRepeatType.NoRepeat) { // 不重复
            // Plain mode scales the source rect onto the destination rect in one blit.
            canvas.drawBitmap(mBitmap, pxSrcRect, pxDstRect, mPaint);
        } else if (repeatType == ImageRepeatType.RepeatX) { // X重复缩放
            canvas.save();
            // 裁剪出区域
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);

            // 保持等比的图片宽高
            float fAspect = (float) mSizeWidth / (float) mSizeHeight;
            // RepeatX scales the whole bitmap so its height is the destination height plus the
            // source top, keeping its aspect; e.g. a 40x20 bitmap into a 100x50 destination with
            // source top 0 gives 100x50 tiles and nPicCount 1.
            int dstHeight = pxDstRect.height() + pxSrcRect.top;
            int dstWidth = (int) (fAspect * dstHeight);
            int nPicCount = (int) Math.floor(pxDstRect.width() / dstWidth);

            // The source origin is taken as a fraction of the source height and rescaled by the
            // destination height; it shifts every tile up and left, so moving the source rect's
            // origin moves the pattern.
            float fLeftXPixel = (float) pxSrcRect.left / pxSrcRect.height();
            float fLeftXPixelDst = fLeftXPixel * pxDstRect.height();

            float fLeftYPixel = (float) pxSrcRect.top / pxSrcRect.height();
            float fLeftYPixelDst = fLeftYPixel * pxDstRect.height();

            // Two extra tiles cover both the partial last tile and the leftward shift, and the
            // clip trims whatever overflows; each tile blits the whole bitmap, not just pxSrcRect.
            for (int i = 0; i < nPicCount + 2; i++) {
                int dstLeft = (int) (pxDstRect.left + i * dstWidth - fLeftXPixelDst);
                int dstTop = (int) (pxDstRect.top - fLeftYPixelDst);
                pxTempDstRect.set(dstLeft, dstTop, dstLeft + dstWidth, dstTop + dstHeight);

                pxTempSrcRect.set(0, 0, mSizeWidth, mSizeHeight);
                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }

            canvas.restore();
        } else if (repeatType == ImageRepeatType.RepeatY) { // y重复缩放
            canvas.save();
            // 裁剪出区域
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);

            // 保持等比的图片宽高
            float fAspect = (float) mSizeHeight / (float) mSizeWidth;
            // RepeatY mirrors RepeatX: the tile width is the destination width plus the source
            // left, and the height follows the bitmap aspect.
            int dstWidth = pxDstRect.width() + pxSrcRect.left;
            int dstHeight = (int) (fAspect * dstWidth);
            int nPicCount = (int) Math.floor(pxDstRect.height() / dstHeight);

            float fLeftXPixel = (float) pxSrcRect.left / pxSrcRect.height();
            float fLeftXPixelDst = fLeftXPixel * pxDstRect.height();

            float fLeftYPixel = (float) pxSrcRect.top / pxSrcRect.height();
            float fLeftYPixelDst = fLeftYPixel * pxDstRect.height();

            for (int i = 0; i < nPicCount + 2; i++) {
                int dstLeft = (int) (pxDstRect.left - fLeftXPixelDst);
                int dstTop = (int) (pxDstRect.top + i * dstHeight - fLeftYPixelDst);
                pxTempDstRect.set(dstLeft, dstTop, dstLeft + dstWidth, dstTop + dstHeight);

                pxTempSrcRect.set(0, 0, mSizeWidth, mSizeHeight);
                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }

            canvas.restore();
        } else if (repeatType == ImageRepeatType.RepeatXAndY) { // xy重复不缩放
            canvas.save();
            // 裁剪出区域
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);

            // RepeatXAndY tiles the bitmap at its native size in both directions, with the same
            // origin shift and two extra tiles per axis.
            int dstWidth = mSizeWidth;
            int dstHeight = mSizeHeight;

            int nPicCountW = (int) Math.floor(pxDstRect.width() / dstWidth);
            int nPicCountH = (int) Math.floor(pxDstRect.height() / dstHeight);

            float fLeftXPixel = (float) pxSrcRect.left / pxSrcRect.height();
            float fLeftXPixelDst = fLeftXPixel * pxDstRect.height();

            float fLeftYPixel = (float) pxSrcRect.top / pxSrcRect.height();
            float fLeftYPixelDst = fLeftYPixel * pxDstRect.height();

            for (int y = 0; y < nPicCountH + 2; y++) {
                for (int x = 0; x < nPicCountW + 2; x++) {
                    int dstLeft = pxDstRect.left + x * dstWidth - (int) fLeftXPixelDst;
                    int dstTop = pxDstRect.top + y * dstHeight - (int) fLeftYPixelDst;

                    pxTempDstRect.set(dstLeft, dstTop, dstLeft + dstWidth, dstTop + dstHeight);
                    pxTempSrcRect.set(0, 0, mSizeWidth, mSizeHeight);
                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
                }
            }

            canvas.restore();
        }

    }

    @Override
    public int OnDraw(Canvas canvas) {
        // The save depth is taken before any save, so the catch can unwind both the outer save and
        // the rounded-clip save with one restoreToCount.
        int nSaveCount = canvas.getSaveCount();
        try {
            // A missing or recycled bitmap, or one with no pixels, draws nothing.
            if (mBitmap == null || mBitmap.isRecycled()) {
                return 0;
            }

            int width = mBitmap.getWidth(), height = mBitmap.getHeight();

            if (width <= 0 || height <= 0) {
                return 0;
            }

            // setMatrix replaces rather than concatenates the canvas matrix, so the parsed matrix
            // is the item's whole transform; the outer save lets the final restore put back the
            // caller's matrix.
            canvas.save();
            // 设置转换矩阵
            canvas.setMatrix(mMatrix);

            mPaint.setAntiAlias(true);
            // The paint colour's alpha is applied to every bitmap draw below.
            mPaint.setColor(mColor);
            // 设置了倒圆角并且控件支持倒圆角
            if (mRadius[0] > 0 && SupportRadius()) {
                mPaint.setAntiAlias(true);

                canvas.save();

                mClipPath.reset();

                // Only mRadius[0] and mRadius[1] are used, as the x and y radius of all four
                // corners; the clip is set before either draw path, so slices and tiles are
                // rounded together.
                mClipPath.addRoundRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom, mRadius[0], mRadius[1], Path.Direction.CW);

                canvas.clipPath(mClipPath);
            }

            // Slice mode is worked out again on every draw from the parsed insets.
            mIsSliceImage = IsSliceValid();
            if (mIsSliceImage) { // 切图模式
                DrawSliceImage(canvas);
            } else { // 非切图模式
                DrawNormalImage(canvas);
            }

            // This restore pairs with the save taken for the rounded clip and must run before the
            // outer restore.
            if (mRadius[0] > 0 && SupportRadius()) {
                canvas.restore();
            }

            canvas.restore();
        } catch (Exception e) {
            canvas.restoreToCount(nSaveCount);
            PxLog.Error(String.format("DrawImage err: %s", e.getMessage()));
        }

        // Always 0, whether the item was drawn, skipped or failed.
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int nOffset) {
        // Fields are read in a fixed order starting from the offset given to Reset, so this
        // sequence has to match how the item was serialised; the result of GetOffsetLength is what
        // the caller receives.
        Reset(nOffset);

        mImageId = ParseInt(data);

        ParseMatrix(mMatrix, data);
        ParseRect(pxDstRect, data);
        ParseRect(pxSrcRect, data);
        mColor = ParseColor(data);
        ParseRadius(mRadius, data);
        ParseImageSlice(data, mSliceImage);
        mRepeate = ParseByte(data);

        // An unknown id leaves the previous bitmap and sizes in place; the sizes drive the tile
        // maths in DrawNormalImage.
        PxCanvasImage image = PxCanvasMgr.Ptr().GetImageById(mImageId);
        if (image != null) {
            mBitmap = image.GetBitmap();
            mSizeWidth = mBitmap.getWidth();
            mSizeHeight = mBitmap.getHeight();
        }

        return GetOffsetLength();
    }

    @Override
    public int Type() {
        // Fixed type code for this item kind.
        return 6;
    }

    private boolean SupportRadius() {
        return  true;
    }
}
