package com.pelronix.embedded.SubView.Canvas;

/**
 * Told when a canvas has new draw data and must be drawn again.
 */
public interface IPxCanvasUpdateListener {
    void OnNeedUpdate();
}
