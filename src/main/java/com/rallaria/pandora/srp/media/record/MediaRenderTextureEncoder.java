package com.rallaria.pandora.srp.media.record;

import android.view.Surface;

import java.io.IOException;

/**
 * Records a render texture the game shares with it: on each onPostRender, GetRenderTextureData
 * draws the texture to the codec's input surface on its own GL thread.
 */
public class MediaRenderTextureEncoder extends MediaVideoEncoderBase {
    private static final String MIME_TYPE = "video/avc";

    private GetRenderTextureData mGetRenderTextureData;

    public MediaRenderTextureEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener,
                                     final int width, final int height, final int bitRate) {
        super(muxer, listener, width, height, bitRate);
    }

    @Override
    void prepare() throws IOException {
        Surface surface = prepareSurfaceEncoder(MIME_TYPE, 30);
        mMediaCodec.start();
        mGetRenderTextureData = new GetRenderTextureData(mWidth, mHeight, surface, mListener);
        mGetRenderTextureData.startGetDataThread();
        mGetRenderTextureData.createEncoderBlitWinSurface();
    }

    @Override
    void stopRecording() {
        super.stopRecording();
        if (mGetRenderTextureData != null) {
            mGetRenderTextureData.release();
            mGetRenderTextureData.shutdown();
        }
    }

    /**
     * Called on the game's render thread after each frame.
     */
    @Override
    public void onPostRender() {
        if (mIsCapturing && !mRequestStop && !mRequestPause) {
            mGetRenderTextureData.onPostRender();
            frameAvailableSoon();
        }
    }

    public void setCaptureTexture(long textureId, int width, int height) {
        if (mGetRenderTextureData != null) {
            mGetRenderTextureData.setCaptureTexture(textureId, width, height);
        }
    }
}
