package com.cysavia.platformui;

/** JNI front of the platform UI library, as PlatformUIView and PlatformUIRenderer call it. */
class PlatformUIApi {
    static native long Native_View_Create(int viewType);

    static native long Native_View_GetRenderer(long viewPtr);

    static native void Native_View_Destroy(long viewPtr);

    static native void Native_View_SetSize(long viewPtr, int width, int height);

    static native void Native_View_TouchDown(long viewPtr, int x, int y, int id);

    static native void Native_View_TouchUp(long viewPtr, int x, int y, int id);

    static native void Native_View_TouchMove(long viewPtr, int x, int y, int id);

    static native void Native_View_OnKeyDown(long viewPtr, int key);

    static native void Native_View_OnKeyUp(long viewPtr, int key);

    static native void Native_View_OnChar(long viewPtr, int ch);

    static native void Native_Style_SetOverrides(long viewPtr, String styleOverrides);

    static native void Native_SetBackgroundTexture(long viewPtr, long texturePtr);

    static native void Native_Update(long viewPtr);

    static native void Native_RenderOffscreen(long viewPtr);

    static native void Native_RenderOnscreen(long viewPtr, boolean flipY);

    static native void Native_Renderer_Init(long rendererPtr, long devicePtr);

    static native void Native_Renderer_Shutdown(long rendererPtr);

    static native long Native_Device_Create(boolean sRGB);

    static native long Native_Device_CreateTexture(long devicePtr, String label, int width, int height,
                                                   int numLevels, byte[] data);

    static native void Native_BaseComponent_Release(long componentPtr);
}
