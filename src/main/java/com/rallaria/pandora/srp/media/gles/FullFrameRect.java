package com.rallaria.pandora.srp.media.gles;

/**
 * Draws a texture over the whole viewport.
 */
public class FullFrameRect {
    private final Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private Texture2dProgram mProgram;

    /**
     * Takes ownership of the program.
     */
    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    /**
     * @param doEglCleanup also delete the program; the GL context must then still be current
     */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    /**
     * Makes a texture object that suits the program.
     */
    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    /**
     * Draws the texture, its coordinates transformed by texMatrix, over the viewport.
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        mProgram.draw(GlUtil.IDENTITY_MATRIX, mRectDrawable.getVertexArray(), 0,
                mRectDrawable.getVertexCount(), mRectDrawable.getCoordsPerVertex(),
                mRectDrawable.getVertexStride(),
                texMatrix, mRectDrawable.getTexCoordArray(), textureId,
                mRectDrawable.getTexCoordStride());
    }
}
