/*
 * Builds a GL sprite that stamps a user-chosen image onto rendered frames. The constructor loads
 * the image, turns it into a texture, sizes it from the surface width and places it using two
 * fractional settings, under an orthographic projection in surface pixels. draw() blends it on top
 * while the watermark setting is enabled, and release() frees the program and texture. If no image
 * loads, draw() and release() do nothing.
 */
package com.rallaria.pandora.srp.media.record;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.gles.Drawable2d;
import com.rallaria.pandora.srp.media.gles.GlUtil;
import com.rallaria.pandora.srp.media.gles.Sprite2d;
import com.rallaria.pandora.srp.media.gles.Texture2dProgram;
import com.rallaria.pandora.srp.util.PathUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class WaterMarkTexture {
    private static final String TAG = "PSR WaterMarkTexture";
    private static final boolean DEBUG = false;

    private Sprite2d mSprite2d;
    private Texture2dProgram mTexture2dProgram;
    private int mTextureHandle;
    /**
     * Maps surface pixels to clip space with x from 0 to width and y from 0 to height pointing up,
     * so a vertical fraction of 1 means the top edge.
     */
    private float[] mDisplayProjectionMatrix = new float[16];

    public WaterMarkTexture(int surfaceWidth, int surfaceHeight) {

        String waterMarkPath = UserSettings.getString(100018);
        float horizontal_position = UserSettings.getFloat(100019, 1.0f);
        float vertical_position = UserSettings.getFloat(100020, 1.0f);
        // Fractions outside 0..1 fall back to 1, which puts the mark at the far edge.
        if (horizontal_position < 0 || horizontal_position > 1) {
            horizontal_position = 1;
        }
        if(vertical_position < 0 || vertical_position > 1){
            vertical_position = 1;
        }

        Bitmap watermarkBitmap = null;
        if(null != waterMarkPath && ! waterMarkPath.isEmpty()){
            watermarkBitmap = PathUtil.getImageFromExtStorage(SRCommon.getContext(), waterMarkPath);
            // External storage is tried first, then the same path is looked up in assets.
            if(null == watermarkBitmap){
                watermarkBitmap = PathUtil.getImageFromAsset(SRCommon.getContext(), waterMarkPath);
            }
        }

        if(null == watermarkBitmap){
            LogUtil.e(TAG , "getBitmapFromAsset failed.");
            // Returning here leaves mSprite2d null and mTextureHandle 0, which draw() and
            // release() treat as nothing to do.
            return;
        }

        mTextureHandle = GlUtil.createImageTexture(watermarkBitmap);
        mTexture2dProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);

        Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
        mSprite2d = new Sprite2d(mRectDrawable);

        LogUtil.d(TAG, "width:" + surfaceWidth + ", height:" + surfaceHeight);
        LogUtil.d(TAG, "Bitmap Size:" + watermarkBitmap.getWidth() + ", " + watermarkBitmap.getHeight());

        // Size scales with surface width against 960, so on a 1920-wide surface a 200x100 image
        // becomes 400x200.
        float imgScale = surfaceWidth / 960f;
        float imgW = watermarkBitmap.getWidth() * imgScale;
        float imgH = watermarkBitmap.getHeight() * imgScale;

        mSprite2d.setScale(imgW, imgH);

        float spriteW = imgW / 2;
        float spriteH = imgH / 2;

        float posX = surfaceWidth * horizontal_position;
        float posY = surfaceHeight * vertical_position;
        // Moves the anchor inward by half the sprite. With fraction 1 on a 1920-wide surface, 1920
        // becomes 1720; with fraction 0, 0 becomes 200.
        if (posX > spriteW){
            posX = posX - spriteW;
        }else{
            posX = posX + spriteW;
        }

        if (posY > spriteH){
            posY = posY - spriteH;
        }else{
            posY = posY + spriteH;
        }

        mSprite2d.setPosition(posX, posY);
        mSprite2d.setTexture(mTextureHandle);

        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0.0f, surfaceWidth, 0, surfaceHeight, -1.0f, 1.0f);

        // Only the texture handle and the measured size are used after this point, so the bitmap's
        // pixels can be freed.
        watermarkBitmap.recycle();
    }

    public void draw() {
        if (mSprite2d == null) {
            return;
        }
        if (!DefaultSettings.getInstance().getEnableWaterMask()) {
            return;
        }
        // One and one-minus-source-alpha composite premultiplied-alpha pixels over the frame.
        // Blending is turned off again afterwards so later draws are not blended.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_BLEND);

        mSprite2d.draw(mTexture2dProgram, mDisplayProjectionMatrix);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release(){
        LogUtil.d(TAG, "release");
        if (mTexture2dProgram != null) {
            mTexture2dProgram.release();
        }

        mTexture2dProgram = null;
        // A handle of 0 means nothing was uploaded, and setting -1 afterwards keeps a second
        // release() from deleting the texture again.
        if (mTextureHandle > 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureHandle}, 0);
        }
        mTextureHandle = -1;
    }
}
