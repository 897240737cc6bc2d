package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.pelronix.embedded.SubView.EPxFontStyle;

import java.util.HashMap;

/**
 * Glyphs for the engine's own text rendering: measures and alpha masks of single characters, drawn by Android's
 * text engine. Exists between Init and UnInit (PxCanvas's life).
 */
public class PxFontBitmapMgr {
    private static PxFontBitmapMgr gInstance = null;

    private final HashMap<Integer, Paint> mFonts = new HashMap<>();
    private int mNextId = 0;

    public static synchronized void Init() {
        if (gInstance == null) {
            gInstance = new PxFontBitmapMgr();
        }
    }

    public static synchronized void UnInit() {
        gInstance = null;
    }

    public static PxFontBitmapMgr Instance() {
        return gInstance;
    }

    private Paint GetPaint(int fontId, int fontSize, int style) {
        Paint font = mFonts.get(fontId);
        if (font == null) {
            return null;
        }
        Paint paint = new Paint(font);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(font.getTypeface(), style));
        return paint;
    }

    /**
     * Makes a font; outData gets its ascent, descent and line height.
     */
    public int CreateBitmapFont(String fontName, int fontSize, EPxFontStyle style, int[] outData) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(fontName, style.ordinal()));
        paint.setTextSize(fontSize);
        mFonts.put(++mNextId, paint);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        outData[0] = -metrics.ascent;
        outData[1] = metrics.descent;
        outData[2] = metrics.descent - metrics.ascent + metrics.leading;
        return mNextId;
    }

    /**
     * 0 with info filled, -1 for an unknown font.
     */
    public int GetGlyphBitmapFontInfo(int fontId, int charCode, PxBitmapGlyphInfo info, int fontSize, int style) {
        Paint paint = GetPaint(fontId, fontSize, style);
        if (paint == null) {
            return -1;
        }
        String text = new String(Character.toChars(charCode));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        info.mIntAdvance = Math.round(paint.measureText(text));
        info.mIntLeftSideBearingRate = bounds.left;
        info.mIntLeftTopX = bounds.left;
        info.mIntLeftTopY = bounds.top;
        info.mIntRightBottomX = bounds.right;
        info.mIntRightBottomY = bounds.bottom;
        return 0;
    }

    /**
     * The glyph box's alpha (0..255) row by row into outData; returns the count, -1 for an unknown font, -2 when
     * outData is too small.
     */
    public int RenderGlyphBitmapFontData(int fontId, int charCode, int fontSize, int style, int[] outData) {
        Paint paint = GetPaint(fontId, fontSize, style);
        if (paint == null) {
            return -1;
        }
        String text = new String(Character.toChars(charCode));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        int height = bounds.height();
        if (width <= 0 || height <= 0) {
            return 0;
        }
        if (outData.length < width * height) {
            return -2;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, -bounds.left, -bounds.top, paint);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        for (int i = 0; i < pixels.length; i++) {
            outData[i] = pixels[i] >>> 24;
        }
        return pixels.length;
    }

    public boolean DestroyBitmapFont(int fontId) {
        return mFonts.remove(fontId) != null;
    }
}
