package com.pelronix.embedded.SubView.Canvas;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The Java side's drawing resources for every page: fonts (typefaces by name, paints by id), images by id, and
 * the default font. Made on first use (which prepares PxCanvas's item pools) and dropped by Destroy.
 */
public class PxCanvasMgr {
    private static PxCanvasMgr gInstance = null;

    private final HashMap<String, Typeface> mTypefaces = new HashMap<>();
    private final HashMap<Integer, Paint> mFonts = new HashMap<>();
    private final HashMap<Integer, PxCanvasImage> mImages = new HashMap<>();
    private int mNextFontId = 0;
    private int mNextImageId = 0;
    private String mDefaultFontName = "";
    private int mDefaultFontSize = 0;

    private PxCanvasMgr() {
        PxCanvas.InitCanvas();
    }

    public static synchronized PxCanvasMgr Ptr() {
        if (gInstance == null) {
            gInstance = new PxCanvasMgr();
        }
        return gInstance;
    }

    public static synchronized void Destroy() {
        if (gInstance != null) {
            for (PxCanvasImage image : gInstance.mImages.values()) {
                image.Clear();
            }
            gInstance = null;
            PxCanvas.UnitCanvas();
        }
    }

    public void SetDefaultFontName(String fontName) {
        mDefaultFontName = fontName == null ? "" : fontName;
    }

    public String DefaultFontName() {
        return mDefaultFontName;
    }

    public void SetDefaultFontSize(int fontSize) {
        mDefaultFontSize = fontSize;
    }

    public int DefaultFontSize() {
        return mDefaultFontSize;
    }

    public float PtToPix(int point) {
        return point * PxEmbedMgr.GetDPIRatio();
    }

    // ------------------------------ fonts ------------------------------

    /**
     * The typeface registered under the name, else the system family of that name.
     */
    Typeface GetTypeface(String fontName, int style) {
        Typeface typeface = mTypefaces.get(fontName);
        return typeface != null ? Typeface.create(typeface, style) : Typeface.create(fontName, style);
    }

    public boolean AddFontByBuffer(String fontName, byte[] buffer) {
        try {
            File file = File.createTempFile("pxfont", ".ttf");
            try {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(buffer);
                }
                mTypefaces.put(fontName, Typeface.createFromFile(file));
            } finally {
                file.delete();
            }
            return true;
        } catch (Exception e) {
            PxLog.Error("AddFontByBuffer " + fontName + " failed: " + e);
            return false;
        }
    }

    /**
     * fontPath is a file, or asset://NAME for one of the app's assets.
     */
    public boolean AddFontByPath(String fontName, String fontPath) {
        try {
            Typeface typeface;
            if (fontPath.startsWith("asset://")) {
                Context context = PxEmbedMgr.GetMainContext();
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath.substring(8));
            } else if (new File(fontPath).isFile()) {
                typeface = Typeface.createFromFile(fontPath);
            } else {
                return false;
            }
            mTypefaces.put(fontName, typeface);
            return true;
        } catch (Exception e) {
            PxLog.Error("AddFontByPath " + fontName + " failed: " + e);
            return false;
        }
    }

    public void RegFont(String fontName, String fontPath, String fontAlias, EPxFontStyle style, IPxRegisterFontListener listener) {
        boolean ok = AddFontByPath(fontName, fontPath);
        if (ok && fontAlias != null && !fontAlias.isEmpty()) {
            mTypefaces.put(fontAlias, mTypefaces.get(fontName));
        }
        if (listener != null) {
            listener.OnRegisterCall(ok);
        }
    }

    /**
     * 1 when the font has a glyph for the character, else 0.
     */
    public int CheckFontSupport(String fontName, int character, int style) {
        Paint paint = new Paint();
        paint.setTypeface(GetTypeface(fontName, style));
        return paint.hasGlyph(new String(Character.toChars(character))) ? 1 : 0;
    }

    public int CreateFont(String fontName, int pixelSize, int pointSize, int dpi, EPxFontStyle style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(GetTypeface(fontName, style.ordinal()));
        paint.setTextSize(pixelSize > 0 ? pixelSize : PtToPix(pointSize));
        mFonts.put(++mNextFontId, paint);
        return mNextFontId;
    }

    public Paint GetFontPaint(int fontId) {
        return mFonts.get(fontId);
    }

    public int GetFontAscent(int fontId) {
        Paint paint = mFonts.get(fontId);
        return paint == null ? 0 : (int) Math.ceil(-paint.ascent());
    }

    public int GetFontDescent(int fontId) {
        Paint paint = mFonts.get(fontId);
        return paint == null ? 0 : (int) Math.ceil(paint.descent());
    }

    public int GetFontHeight(int fontId) {
        return GetFontAscent(fontId) + GetFontDescent(fontId);
    }

    public int GetFontXHeight(int fontId) {
        Paint paint = mFonts.get(fontId);
        if (paint == null) {
            return 0;
        }
        Rect bounds = new Rect();
        paint.getTextBounds("x", 0, 1, bounds);
        return bounds.height();
    }

    public boolean GetFontDrawSpaces(int fontId) {
        return true;
    }

    public boolean DeleteFont(int fontId) {
        return mFonts.remove(fontId) != null;
    }

    public float TextWidth(int fontId, String text) {
        Paint paint = mFonts.get(fontId);
        return paint == null || text == null ? 0 : paint.measureText(text);
    }

    // ------------------------------ images ------------------------------

    public int CreateImage(String imageUrl) {
        mImages.put(++mNextImageId, new PxCanvasImage(mNextImageId, imageUrl));
        return mNextImageId;
    }

    public boolean UpdateImage(int imageId, int width, int height, int bytesPerPixel, EPxPixelFormat pixelFormat, byte[] buffer) {
        PxCanvasImage image = mImages.get(imageId);
        return image != null && image.UpdateImage(width, height, bytesPerPixel, pixelFormat, buffer);
    }

    public int GetImageWidth(int imageId) {
        PxCanvasImage image = mImages.get(imageId);
        return image == null ? 0 : image.GetImageWidth();
    }

    public int GetImageHeight(int imageId) {
        PxCanvasImage image = mImages.get(imageId);
        return image == null ? 0 : image.GetImageHeight();
    }

    public boolean IsImageExternal(int imageId) {
        PxCanvasImage image = mImages.get(imageId);
        return image != null && image.IsImageExternal();
    }

    public boolean DeleteImage(int imageId) {
        PxCanvasImage image = mImages.remove(imageId);
        if (image == null) {
            return false;
        }
        image.Clear();
        return true;
    }

    public PxCanvasImage GetImageById(int imageId) {
        return mImages.get(imageId);
    }

    /**
     * Slots and canvases are not drawn on the Java side.
     */
    public boolean CheckSupport(EPxDrawCapabilitySupportType type) {
        return type != EPxDrawCapabilitySupportType.EPxDrawCapabilitySupportTypeSlot
                && type != EPxDrawCapabilitySupportType.EPxDrawCapabilitySupportTypeCanvas;
    }
}
