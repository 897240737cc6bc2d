/*
 * Holds one image as an Android ARGB_8888 bitmap built from a raw buffer of four bytes per pixel.
 * The constructor only records the id, so no bitmap exists until UpdateImage, and the size getters
 * report 10 until then. Clear recycles the bitmap and returns the object to that state.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Bitmap;

import com.pelronix.embedded.SubView.EPxPixelFormat;

public class PxCanvasImage {

    private int mImageId;

    private Bitmap mBitmap = null;
    private int mWidth;
    private int mHeight;
    private int[] mColorBuffer;


    public PxCanvasImage(int imageId, String imageUrl)
    {
        mImageId = imageId;
    }

    public String ImageUrl()
    {
        return "";
    }

    public int GetId()
    {
        return mImageId;
    }

    public int GetImageWidth()
    {
        if (null != mBitmap)
        {
            return mBitmap.getWidth();
        }

        return 10;
    }

    public int GetImageHeight()
    {
        if (null != mBitmap)
        {
            return mBitmap.getHeight();
        }

        return 10;
    }

    public Bitmap GetBitmap()
    {
        return mBitmap;
    }

    /**
     * Replaces any earlier bitmap; PxDrawUtil.GetColor combines each group of four bytes into one
     * int pixel, so buffer must hold width*height*4 bytes; for example, a 2x1 image reads bytes 0
     * to 7.
     */
    public boolean UpdateImage(
            int width,
            int height,
            int bytesPerPixel,
            EPxPixelFormat pixelFormat,
            byte[] buffer)
    {
        mWidth = width;
        mHeight = height;
        mColorBuffer = new int[mWidth * mHeight];

        mBitmap  = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBitmap.setHasAlpha(true);

        for (int i = 0; i  < mWidth * mHeight * 4; i += 4)
        {
            int color = PxDrawUtil.GetColor(buffer[i], buffer[i + 1], buffer[i + 2], buffer[i + 3]);
            mColorBuffer[i / 4] = color;
        }

        mBitmap.setPixels(mColorBuffer, 0, mWidth, 0, 0, mWidth, mHeight);

        if (null != mBitmap)
        {
            return true;
        }

        return false;
    }

    public Boolean IsImageExternal()
    {
       return false;
    }

    public void Clear()
    {
        // Nulling after recycle makes the size getters fall back to 10 and GetBitmap return null.
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
