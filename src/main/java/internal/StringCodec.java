/*
 * Turns strings into bytes through a shared StreamEncoder and builds error-message text from a
 * packed numeric table. encode writes the text into a ByteArrayOutputStream and wraps any failure
 * in an EncodingException. decodeString reads the tables under DecoderState.LOCK, and it shares
 * DecoderState's static fields with any other code that takes that lock.
 */
package internal;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.ByteArrayOutputStream;

public final class StringCodec {
    private static int offset;
    private static byte[] byteTable;
    private static int base;
    private static int xorMask;
    private static short[] shortTable;
    private static final StreamEncoder writer;
    private static int index;
    private static int counter;

    // Decodes an obfuscated string from the packed table, walking it backwards from the start index.
    private static String decodeString(byte xorKey, short shift, int startIndex, int firstChar, int length) {
        synchronized (DecoderState.LOCK) {
            StringBuilder builder = new StringBuilder();
            // count is length plus offset; only when that sum is exactly -1 is the real count read
            // from the table entry at base + startIndex, with fromTable then moving the start
            // position up by one. For example, with offset 29 a length of -30 sums to -1.
            int tableOffset = offset;
            int count = length + tableOffset;
            int fromTable;
            if (count == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }

            if (fromTable != 0) {
                byte[] bytes = byteTable;
                if (bytes != null) {
                    count = (byte) (bytes[base + startIndex] + tableOffset);
                } else {
                    count = (short) (shortTable[base + startIndex] + tableOffset);
                }
            }

            // A count of zero or less yields an empty string.
            if (count > 0) {
                // After the first character, entries are read downward from position, and each
                // character is the previous one plus the shifted entry xored with key, so each
                // entry holds a step between neighbouring characters.
                DecoderState.position = startIndex + count - 2 + base + fromTable;
                DecoderState.key = xorKey;
                DecoderState.current = (char) (firstChar + xorMask);
                builder.append(DecoderState.current);
                DecoderState.previous = DecoderState.current;
                DecoderState.index = 1;
                while (DecoderState.index < count) {
                    // The byte table takes precedence; the short table is read only when byteTable
                    // is null.
                    byte[] bytes = byteTable;
                    if (bytes != null) {
                        byte b = bytes[DecoderState.position--];
                        DecoderState.current = (char) (DecoderState.previous
                                + ((byte) (b + shift) ^ DecoderState.key));
                    } else {
                        short s = shortTable[DecoderState.position--];
                        DecoderState.current = (char) (DecoderState.previous
                                + ((short) (s + shift) ^ DecoderState.key));
                    }

                    builder.append(DecoderState.current);
                    DecoderState.previous = DecoderState.current;
                    DecoderState.index++;
                }
            }
            return builder.toString();
        }
    }

    static {
        // initTables runs first because decodeString reads offset, base, xorMask and the tables
        // that it sets.
        initTables();
        writer = new StreamEncoder();
        index = 1;
        counter = (index + 17) % 128;
    }

    public static byte[] encode(String text) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            writer.write(text, bo);
        } catch (Exception e) {
            // The original exception becomes the cause, and its message is appended to a prefix
            // taken from the table.
            throw new EncodingException(new StringBuilder()
                    .append(decodeString((byte) (-16777230 - Color.rgb(0, 0, 0)),
                    (short) (android.os.Process.myTid() >> 22), TextUtils.indexOf("", '0', 0, 0) - 1344953579,
                    View.MeasureSpec.makeMeasureSpec(0, 0) - 97301273,
                    2 - ExpandableListView.getPackedPositionGroup(0L)).intern()).append(e.getMessage()).toString(), e);
        }

        // counter is assigned only in the static initializer, where it becomes 18, so index
        // becomes 21 here and then 15; v3 is 143, which is odd, so the branch below is not
        // entered.
        int v1 = counter + 3;
        index = v1 % 128;
        int v2 = v1 % 2;
        byte[] v0 = bo.toByteArray();
        int v3 = counter + 125;
        index = v3 % 128;
        if (v3 % 2 == 0) {
            int v4 = 62 / 0;
        }
        return v0;
    }

    static void initTables() {
        // base is added to every table index and xorMask to the first character in decodeString,
        // so callers pass arguments offset by these amounts.
        xorMask = 97301374;
        base = 1344953580;
        byteTable = new byte[]{20, 33, 11, -9, 5, 12, -13, -95, 90, -31, -17, -38, 75, 11, -9, -9, 7, -2, 12, -13, -74, 64, 13, -12, 7, -10, -7, -16, 25, -31, 0};
        // offset is added to each length argument; a sum of -1 makes decodeString take the length
        // from the table.
        offset = 29;
    }
}
