package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

/**
 * Ends the clip of the matching PxDrawClipPush. No payload.
 */
public class PxDrawClipPop extends PxDrawBase implements PxDrawItemBase {
    @Override
    public int OnDraw(Canvas canvas) {
        if (canvas.getSaveCount() > 1) {
            canvas.restore();
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        return 0;
    }

    @Override
    public int Type() {
        return 3;
    }
}
