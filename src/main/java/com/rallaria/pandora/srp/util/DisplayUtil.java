package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class DisplayUtil {

    /**
     * Real size in pixels of the default display, system bars included.
     */
    public static Point getScreenRealMetrics(Context context) {
        Point point = new Point();
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        display.getRealSize(point);
        return point;
    }
}
