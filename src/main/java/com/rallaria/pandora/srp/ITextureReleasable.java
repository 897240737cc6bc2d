package com.rallaria.pandora.srp;

/**
 * Marks a texture holder that the game passes to ScreenRecordAssistant.updateTexture. It declares
 * nothing: the recorder never releases the texture through it.
 */
public interface ITextureReleasable {
}
