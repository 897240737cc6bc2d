// Plays the platform UI library's own view (the native side constructs PlatformUIView subclasses): it prints
// "native PlatformUIView.onViewCreated PTR" and lets the console call the base's setters.
package com.cysavia.platformui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import host.NativeLine;

public class HostPlatformUIView extends PlatformUIView {
    public HostPlatformUIView(int viewType, boolean doClear, Context context, AttributeSet attrs) {
        super(viewType, doClear, context, attrs);
    }

    @Override
    public void onViewCreated(long viewPtr) {
        NativeLine.print("PlatformUIView.onViewCreated", viewPtr);
    }

    @Override
    public void setStyleOverrides(String styleOverrides) {
        super.setStyleOverrides(styleOverrides);
    }

    @Override
    public void setBackgroundTexture(Bitmap bitmapData) {
        super.setBackgroundTexture(bitmapData);
    }
}
