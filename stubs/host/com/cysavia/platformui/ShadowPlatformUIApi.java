// Plays the platform UI library behind com.cysavia.platformui.PlatformUIApi (in its package, as the API is
// package-private): each call is printed as "native PlatformUIApi.<name> <args>"; view, renderer, device and
// texture are the plain handles 1, 2, 3 and 4, so one frame runs the whole sequence.
package com.cysavia.platformui;

import host.NativeLine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformUIApi.class)
public class ShadowPlatformUIApi {
    @Implementation
    protected static long Native_View_Create(int viewType) {
        NativeLine.print("PlatformUIApi.Native_View_Create", viewType);
        return 1;
    }

    @Implementation
    protected static long Native_View_GetRenderer(long viewPtr) {
        NativeLine.print("PlatformUIApi.Native_View_GetRenderer", viewPtr);
        return 2;
    }

    @Implementation
    protected static void Native_View_Destroy(long viewPtr) {
        NativeLine.print("PlatformUIApi.Native_View_Destroy", viewPtr);
    }

    @Implementation
    protected static void Native_View_SetSize(long viewPtr, int width, int height) {
        NativeLine.print("PlatformUIApi.Native_View_SetSize", viewPtr, width, height);
    }

    @Implementation
    protected static void Native_View_TouchDown(long viewPtr, int x, int y, int id) {
        NativeLine.print("PlatformUIApi.Native_View_TouchDown", viewPtr, x, y, id);
    }

    @Implementation
    protected static void Native_View_TouchUp(long viewPtr, int x, int y, int id) {
        NativeLine.print("PlatformUIApi.Native_View_TouchUp", viewPtr, x, y, id);
    }

    @Implementation
    protected static void Native_View_TouchMove(long viewPtr, int x, int y, int id) {
        NativeLine.print("PlatformUIApi.Native_View_TouchMove", viewPtr, x, y, id);
    }

    @Implementation
    protected static void Native_View_OnKeyDown(long viewPtr, int key) {
        NativeLine.print("PlatformUIApi.Native_View_OnKeyDown", viewPtr, key);
    }

    @Implementation
    protected static void Native_View_OnKeyUp(long viewPtr, int key) {
        NativeLine.print("PlatformUIApi.Native_View_OnKeyUp", viewPtr, key);
    }

    @Implementation
    protected static void Native_View_OnChar(long viewPtr, int ch) {
        NativeLine.print("PlatformUIApi.Native_View_OnChar", viewPtr, ch);
    }

    @Implementation
    protected static void Native_Style_SetOverrides(long viewPtr, String styleOverrides) {
        NativeLine.print("PlatformUIApi.Native_Style_SetOverrides", viewPtr, styleOverrides);
    }

    @Implementation
    protected static void Native_SetBackgroundTexture(long viewPtr, long texturePtr) {
        NativeLine.print("PlatformUIApi.Native_SetBackgroundTexture", viewPtr, texturePtr);
    }

    @Implementation
    protected static void Native_Update(long viewPtr) {
        NativeLine.print("PlatformUIApi.Native_Update", viewPtr);
    }

    @Implementation
    protected static void Native_RenderOffscreen(long viewPtr) {
        NativeLine.print("PlatformUIApi.Native_RenderOffscreen", viewPtr);
    }

    @Implementation
    protected static void Native_RenderOnscreen(long viewPtr, boolean flipY) {
        NativeLine.print("PlatformUIApi.Native_RenderOnscreen", viewPtr, flipY);
    }

    @Implementation
    protected static void Native_Renderer_Init(long rendererPtr, long devicePtr) {
        NativeLine.print("PlatformUIApi.Native_Renderer_Init", rendererPtr, devicePtr);
    }

    @Implementation
    protected static void Native_Renderer_Shutdown(long rendererPtr) {
        NativeLine.print("PlatformUIApi.Native_Renderer_Shutdown", rendererPtr);
    }

    @Implementation
    protected static long Native_Device_Create(boolean sRGB) {
        NativeLine.print("PlatformUIApi.Native_Device_Create", sRGB);
        return 3;
    }

    @Implementation
    protected static long Native_Device_CreateTexture(long devicePtr, String label, int width, int height, int numLevels, byte[] data) {
        NativeLine.print("PlatformUIApi.Native_Device_CreateTexture", devicePtr, label, width, height, numLevels, data.length + " bytes");
        return 4;
    }

    @Implementation
    protected static void Native_BaseComponent_Release(long componentPtr) {
        NativeLine.print("PlatformUIApi.Native_BaseComponent_Release", componentPtr);
    }
}
