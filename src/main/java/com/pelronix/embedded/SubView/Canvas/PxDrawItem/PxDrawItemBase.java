package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

/**
 * One drawing command of a page's draw data: reads its payload from the buffer and draws it.
 */
public interface PxDrawItemBase {
    int OnDraw(Canvas canvas);

    /**
     * Reads the payload that starts at offset; returns the number of bytes read.
     */
    int UpdateData(byte[] data, int offset);

    /**
     * The command code (PxCanvas.EPxDrawCMD_*), also the index of the item's pool.
     */
    int Type();
}
