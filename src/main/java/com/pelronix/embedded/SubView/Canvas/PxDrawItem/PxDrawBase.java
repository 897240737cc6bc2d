package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

import java.nio.charset.StandardCharsets;

/**
 * Reads an item's payload: a cursor over the draw data that each Parse call reads at and moves past.
 * Layout: int 4 bytes little-endian, float little-endian IEEE, byte unsigned, colour R,G,B,A, rect 4 ints
 * (left, top, right, bottom), matrix 6 floats (scaleX, skewX, transX, skewY, scaleY, transY), radius 8 floats,
 * slice 4 ints and 2 bytes (repeat, model), text an int length and that many UTF-8 bytes.
 */
public class PxDrawBase {
    public enum BorderImageRepeatType {
        Stretch,
        Repeat
    }

    public enum BorderImageModel {
        Fill,
        NoFill
    }

    public static class SliceImage {
        public int sliceTopX;
        public int sliceTopY;
        public int sliceBottomX;
        public int sliceBottomY;
        public BorderImageRepeatType repeat = BorderImageRepeatType.Stretch;
        public BorderImageModel model = BorderImageModel.Fill;
    }

    private int mStart;
    private int mCursor;

    protected void Reset(int offset) {
        mStart = offset;
        mCursor = offset;
    }

    /**
     * Bytes read since Reset.
     */
    protected int GetOffsetLength() {
        return mCursor - mStart;
    }

    protected int ParseInt(byte[] data) {
        int value = PxEmbedNative.byte2int(data[mCursor], data[mCursor + 1], data[mCursor + 2], data[mCursor + 3]);
        mCursor += 4;
        return value;
    }

    protected float ParseFloat(byte[] data) {
        return Float.intBitsToFloat(ParseInt(data));
    }

    protected int ParseByte(byte[] data) {
        return data[mCursor++] & 0xff;
    }

    protected int ParseColor(byte[] data) {
        int color = PxDrawUtil.GetColor(data[mCursor], data[mCursor + 1], data[mCursor + 2], data[mCursor + 3]);
        mCursor += 4;
        return color;
    }

    protected void ParseColor(int[] colors, byte[] data) {
        for (int i = 0; i < 4; i++) {
            colors[i] = ParseColor(data);
        }
    }

    protected void ParseWidth(int[] widths, byte[] data) {
        for (int i = 0; i < 4; i++) {
            widths[i] = ParseInt(data);
        }
    }

    protected int ParseLineType(byte[] data) {
        return ParseByte(data);
    }

    protected void ParseRect(Rect rect, byte[] data) {
        int left = ParseInt(data);
        int top = ParseInt(data);
        int right = ParseInt(data);
        int bottom = ParseInt(data);
        rect.set(left, top, right, bottom);
    }

    protected void ParseMatrix(Matrix matrix, byte[] data) {
        float[] values = new float[9];
        for (int i = 0; i < 6; i++) {
            values[i] = ParseFloat(data);
        }
        values[8] = 1;
        matrix.setValues(values);
    }

    protected void ParseRadius(float[] radius, byte[] data) {
        for (int i = 0; i < 8; i++) {
            radius[i] = ParseFloat(data);
        }
    }

    protected void ParseImageSlice(byte[] data, SliceImage slice) {
        slice.sliceTopX = ParseInt(data);
        slice.sliceTopY = ParseInt(data);
        slice.sliceBottomX = ParseInt(data);
        slice.sliceBottomY = ParseInt(data);
        slice.repeat = BorderImageRepeatType.values()[ParseByte(data) % 2];
        slice.model = BorderImageModel.values()[ParseByte(data) % 2];
    }

    protected String ParseText(byte[] data) {
        int length = ParseInt(data);
        String text = new String(data, mCursor, length, StandardCharsets.UTF_8);
        mCursor += length;
        return text;
    }
}
