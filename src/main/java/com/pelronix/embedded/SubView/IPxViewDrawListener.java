package com.pelronix.embedded.SubView;

/**
 * The drawing side of a page view: images, fonts, slots, canvases and the draw data the engine sends.
 */
public interface IPxViewDrawListener {
    int CreateImage(String imageUrl);

    boolean UpdateImage(int imageId, int width, int height, int bytesPerPixel, EPxPixelFormat pixelFormat, byte[] buffer);

    int GetImageWidth(int imageId);

    int GetImageHeight(int imageId);

    boolean IsImageExternal(int imageId);

    boolean DeleteImage(int imageId);

    boolean DeleteFont(int fontId);

    boolean CheckSupportCapability(EPxDrawCapabilitySupportType capability);

    int CreateSlot(String viewName, String slotName);

    boolean DeleteSlot(int slotId);

    void UpdateDrawData(byte[] buffer, int offset, int count);

    int CreateCanvas(int width, int height, EPxPixelFormat format);

    boolean DeleteCanvas(int canvasId);

    int ResetCanvas(int canvasId, int pixelFormat, EPxPixelFormat depth);

    void UpdateCanvasData(int canvasId, byte[] buffer);

    int CreateFont(String fontName, int pixelSize, int pointSize, int dpi, EPxFontStyle style);

    int GetFontInfo(int fontId, EPxFontInfo fontInfo);

    int RegisterFont(String fontName, String fontCid, String fileName, EPxFontStyle style, IPxRegisterFontListener registerFontListener);

    float MeasureTextWidth(int fontId, String text);

    int GetDefaultFontSize();

    String GetDefaultFontName();

    float PointToPixel(int point);
}
