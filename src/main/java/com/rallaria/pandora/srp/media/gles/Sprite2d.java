package com.rallaria.pandora.srp.media.gles;

import android.opengl.Matrix;

/**
 * A textured Drawable2d placed with a scale and a position (its centre).
 */
public class Sprite2d {
    private final Drawable2d mDrawable;
    private int mTextureId = -1;
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    private float mPosX;
    private float mPosY;

    private final float[] mModelViewMatrix = new float[16];
    private boolean mMatrixReady;

    private final float[] mScratchMatrix = new float[16];

    public Sprite2d(Drawable2d drawable) {
        mDrawable = drawable;
        Matrix.setIdentityM(mModelViewMatrix, 0);
        mMatrixReady = false;
    }

    private void recomputeMatrix() {
        float[] modelView = mModelViewMatrix;

        Matrix.setIdentityM(modelView, 0);
        Matrix.translateM(modelView, 0, mPosX, mPosY, 0.0f);
        Matrix.scaleM(modelView, 0, mScaleX, mScaleY, 1.0f);
        mMatrixReady = true;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
        mMatrixReady = false;
    }

    public void setPosition(float posX, float posY) {
        mPosX = posX;
        mPosY = posY;
        mMatrixReady = false;
    }

    public void setTexture(int textureId) {
        mTextureId = textureId;
    }

    /**
     * Draws with the program, which must take the texture's target.
     */
    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        if (!mMatrixReady) {
            recomputeMatrix();
        }
        Matrix.multiplyMM(mScratchMatrix, 0, projectionMatrix, 0, mModelViewMatrix, 0);

        program.draw(mScratchMatrix, mDrawable.getVertexArray(), 0,
                mDrawable.getVertexCount(), mDrawable.getCoordsPerVertex(),
                mDrawable.getVertexStride(), GlUtil.IDENTITY_MATRIX, mDrawable.getTexCoordArray(),
                mTextureId, mDrawable.getTexCoordStride());
    }
}
