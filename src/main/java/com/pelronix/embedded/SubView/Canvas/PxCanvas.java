/*
 * Turns a packed byte stream of draw commands into a list of draw item objects and replays them
 * onto an Android Canvas. UpdateDrawData hands the buffer to ParseCanvasData. The parser first
 * returns the previous frame's items to a static per-command free pool. It then reads each record
 * as a one-byte command and a four-byte length, takes a pooled or new item for it, and lets the
 * item read its own payload. UpdateDrawData then asks the update listener for a redraw, and OnDraw
 * draws the items in list order. InitCanvas creates the pool and UnitCanvas releases it; image and
 * font requests go to the PxCanvasMgr singleton, while slot and offscreen canvas requests return
 * fixed values.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Canvas;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPop;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPush;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawFillRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawImage;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawItemBase;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawLine;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawText;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.util.ArrayList;
import java.util.List;

public class PxCanvas implements IPxViewDrawListener {

    /**
     * Command codes are the first byte of each record in the draw stream and also index
     * mListFreeItems; Start, End, DrawSlot and DrawCanvas have no item class, so the parser skips
     * their payload.
     */
    public static final int EPxDrawCMD_Start = 0;
    public static final int EPxDrawCMD_End = 1;

    public static final int EPxDrawCMD_ClipPush = 2;    // set clip
    public static final int EPxDrawCMD_ClipPop = 3;     // reset clip

    public static final int EPxDrawCMD_DrawText = 4;
    public static final int EPxDrawCMD_DrawRect = 5;
    public static final int EPxDrawCMD_DrawImage = 6;
    public static final int EPxDrawCMD_FillRect = 7;
    public static final int EPxDrawCMD_DrawLine = 8;
    public static final int EPxDrawCMD_DrawSlot = 9;
    public static final int EPxDrawCMD_DrawCanvas = 10;

    /**
     * One past the highest command code; it sizes the pool array and bounds the type check in
     * getFreeItem.
     */
    public static final int EPxDrawCMD_Count = 11;

    /**
     * One recycle list per command code; it is static, so items freed by one canvas can be reused
     * by another, and it is null before InitCanvas and after UnitCanvas.
     */
    private static ArrayList<PxDrawItemBase>[] mListFreeItems;


    /**
     * Must run before the first parse, since getFreeItem indexes the pool lists directly; it also
     * starts the font bitmap manager.
     */
    public static void InitCanvas()
    {
        mListFreeItems = new ArrayList[EPxDrawCMD_Count];

        for (int i = 0; i < EPxDrawCMD_Count; i++)
        {
            mListFreeItems[i] = new ArrayList<>();
        }

        PxFontBitmapMgr.Init();
    }

    /**
     * Empties and drops every pool list, then shuts down the font bitmap manager; after this,
     * AddItemToFreePool discards freed items instead of pooling them.
     */
    public static void UnitCanvas()
    {
        if (null != mListFreeItems)
        {
            for (int i = 0; i < EPxDrawCMD_Count; i++)
            {
                mListFreeItems[i].clear();
                mListFreeItems[i] = null;
            }

            mListFreeItems = null;
        }

        PxFontBitmapMgr.UnInit();
    }

    /**
     * item.Type() selects the list, so each item must report the same code it was created for.
     */
    private void AddItemToFreePool(PxDrawItemBase item)
    {
        if (mListFreeItems == null)
        {
            return;
        }

        if (null != mListFreeItems[item.Type()] ) {
            mListFreeItems[item.Type()].add(item);
        }
    }

    /**
     * Moves every item of the current frame into the pool and empties mListItem, so the next parse
     * starts from an empty list and reuses the old objects.
     */
    private void FreeDrawItem()
    {
        for (PxDrawItemBase drawItem : mListItem)
        {
            AddItemToFreePool(drawItem);
        }

        mListItem.clear();
    }

    /**
     * Called only when no pooled item of that type exists; it returns null for the four codes
     * without an item class and for unknown codes, and logs only the unknown ones.
     */
    private PxDrawItemBase CreateDrawItem(int type)
    {
        switch (type)
        {
            case EPxDrawCMD_Start:
                break;
            case EPxDrawCMD_End:
                break;
            case EPxDrawCMD_ClipPush:
                return new PxDrawClipPush();

            case EPxDrawCMD_ClipPop:
                return new PxDrawClipPop();

            case EPxDrawCMD_DrawText:
                return new PxDrawText();

            case EPxDrawCMD_DrawRect:
                return new PxDrawRect();

            case EPxDrawCMD_DrawImage:
                return new PxDrawImage();

            case EPxDrawCMD_FillRect:
                return new PxDrawFillRect();

            case EPxDrawCMD_DrawLine:
                return new PxDrawLine();

            case EPxDrawCMD_DrawSlot:
                break;
            case EPxDrawCMD_DrawCanvas:
                break;
            default:
                PxLog.Error("getFreeItem unkonw type:" + type);
                break;
        }

        return null;
    }

    /**
     * Takes the first pooled item of the type if there is one, otherwise builds a new one; for
     * example, cmd 5 with two pooled PxDrawRect items returns the first and leaves one in the
     * pool.
     */
    private PxDrawItemBase getFreeItem(int type)
    {
        PxDrawItemBase item = null;

        if (type >= 0 && type < EPxDrawCMD_Count && !mListFreeItems[type].isEmpty())
        {
            item = mListFreeItems[type].get(0);
            mListFreeItems[type].remove(0);

            return item;
        }

        item = CreateDrawItem(type);
        return item;
    }

    /**
     * Items parsed from the latest buffer, kept in stream order, so clip push and pop items
     * bracket the items recorded between them.
     */
    private List<PxDrawItemBase> mListItem = new ArrayList<>();
    /**
     * Notified after every UpdateDrawData call, even when parsing fails.
     */
    private IPxCanvasUpdateListener mIPxCanvasUpdateListener;

    public PxCanvas(IPxCanvasUpdateListener listener)
    {
        mIPxCanvasUpdateListener = listener;
    }

    /**
     * Returns -1 for null data, a count of 5 or less, or when parsing throws partway. Otherwise it
     * returns 0.
     */
    public int ParseCanvasData(byte[] data, int offset, int count )
    {
        // each item: 1 byte command + 4 bytes payload length
        if (null == data || count <= 5) {
            return -1;
        }

        try
        {
            FreeDrawItem();

            // The loop runs while at least five header bytes remain; for example, offset 0 and
            // count 16 holding two records of length 3 moves index 0, 5, 8, 13, 16 and then stops.
            int index = offset;
            while ((count + offset > index) && (count + offset - index >= 5))
            {
                // The byte is signed, so codes above 127 become negative, fail the range check in
                // getFreeItem, and are logged as unknown.
                int cmd = data[index];
                // PxEmbedNative.byte2int assembles the length from the next four bytes, and its
                // byte order is defined there.
                int len = PxEmbedNative.byte2int(data[index + 1], data[index + 2], data[index + 3], data[index + 4]);
                index += 5;

                PxDrawItemBase item = getFreeItem(cmd);
                // A null item means no item class for this code; its payload is still skipped by
                // len, so the stream stays aligned.
                if (null != item)
                {
                    // The item gets only the start index and not len, so it must know its own
                    // payload layout.
                    item.UpdateData(data, index);
                    mListItem.add(item);
                }

                // Advancing by the declared len, rather than by what the item consumed, puts index
                // on the next header.
                index += len;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Only replays mListItem, so it draws whatever the last parse produced.
     */
    public void OnDraw(Canvas canvas)
    {
        for (PxDrawItemBase item : mListItem)
        {
            item.OnDraw(canvas);
        }
    }

    /**
     * Returns the current items to the pool, leaving nothing to draw.
     */
    public void FreeAll()
    {
        FreeDrawItem();
    }

    /**
     * These image calls pass their arguments unchanged to the PxCanvasMgr singleton.
     */
    @Override
    public int CreateImage(String imageUrl) {
        return PxCanvasMgr.Ptr().CreateImage(imageUrl);
    }

    @Override
    public boolean UpdateImage(int imageId, int width, int height, int bytesPerPixel, EPxPixelFormat pixelFormat, byte[] buffer) {
        return PxCanvasMgr.Ptr().UpdateImage( imageId, width, height, bytesPerPixel, pixelFormat, buffer);
    }

    @Override
    public int GetImageWidth(int imageId) {
        return PxCanvasMgr.Ptr().GetImageWidth( imageId);
    }

    @Override
    public int GetImageHeight(int imageId) {
        return PxCanvasMgr.Ptr().GetImageHeight( imageId);
    }

    @Override
    public boolean IsImageExternal(int imageId) {
        return PxCanvasMgr.Ptr().IsImageExternal( imageId);
    }

    @Override
    public boolean DeleteImage(int imageId) {
        return PxCanvasMgr.Ptr().DeleteImage( imageId);
    }

    @Override
    public boolean DeleteFont(int fontId)
    {
        return PxCanvasMgr.Ptr().DeleteFont(fontId);
    }

    /**
     * Reports no capability; the slot and offscreen canvas methods below likewise return 0 or
     * false, or do nothing.
     */
    @Override
    public boolean CheckSupportCapability(EPxDrawCapabilitySupportType capability) {
        return false;
    }

    @Override
    public int CreateSlot(String viewName, String slotName) {
        return 0;
    }

    @Override
    public boolean DeleteSlot(int slotId) {
        return false;
    }

    /**
     * The parse result is ignored, and a redraw is requested whether or not parsing succeeded.
     */
    @Override
    public void UpdateDrawData(byte[] buffer, int offset, int count) {
        ParseCanvasData(buffer, offset, count);
        //通知，需要重绘
        mIPxCanvasUpdateListener.OnNeedUpdate();
    }

    @Override
    public int CreateCanvas(int width, int height, EPxPixelFormat format) {
        return 0;
    }

    @Override
    public boolean DeleteCanvas(int canvasId) {
        return false;
    }

    @Override
    public int ResetCanvas(int canvasId, int pixelFormat, EPxPixelFormat depth) {
        return 0;
    }

    @Override
    public void UpdateCanvasData(int canvasId, byte[] buffer) {

    }

    @Override
    public int CreateFont(String fontName, int pixelSize, int pointSize, int dpi, EPxFontStyle style)
    {
        return PxCanvasMgr.Ptr().CreateFont(fontName, pixelSize, pointSize, dpi, style);
    }

    /**
     * Maps each font-info kind to the matching manager query; the DrawSpaces flag becomes 1 or 0,
     * and any other kind yields 0.
     */
    @Override
    public int GetFontInfo(int fontId, EPxFontInfo fontInfo) {
        switch (fontInfo)
        {
            case EPxFontInfoAscent:
                return PxCanvasMgr.Ptr().GetFontAscent(fontId);

            case EPxFontInfoDescent:
                return PxCanvasMgr.Ptr().GetFontDescent(fontId);

            case EPxFontInfoHeight:
                return PxCanvasMgr.Ptr().GetFontHeight(fontId);

            case EPxFontInfoXHeight:
                return PxCanvasMgr.Ptr().GetFontXHeight(fontId);

            case EPxFontInfoDrawSpaces:
                return PxCanvasMgr.Ptr().GetFontDrawSpaces(fontId) ? 1 : 0;

            default:
                break;
        }

        return 0;
    }

    /**
     * Always returns 0; the name, id, file, style and listener are passed to the manager
     * unchanged.
     */
    @Override
    public int RegisterFont( String fontName, String fontCid, String fileName, EPxFontStyle style, IPxRegisterFontListener registerFontListener) {
        PxCanvasMgr.Ptr().RegFont(fontName, fontCid, fileName, style, registerFontListener);
        return 0;
    }

    @Override
    public float MeasureTextWidth(int fontId, String text) {
        return PxCanvasMgr.Ptr().TextWidth(fontId, text);
    }

    @Override
    public int GetDefaultFontSize() {
        return PxCanvasMgr.Ptr().DefaultFontSize();
    }

    @Override
    public String GetDefaultFontName() {
        return PxCanvasMgr.Ptr().DefaultFontName();
    }

    @Override
    public float PointToPixel(int point) {
        return PxCanvasMgr.Ptr().PtToPix(point);
    }
}
