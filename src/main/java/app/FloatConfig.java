/*
 * Parses a JSON object string and keeps one float member, found by comparing each member name with
 * a key built by the private decode routine; every other member is skipped, and the float defaults
 * to 1.0. decode holds TableDecoderState.lock, walks its input codes from last to first, looks
 * each one up in charTable and subtracts shiftValue. The static stateA and stateB counters are
 * stepped during parsing but never change the parsed value.
 */
package app;

import android.graphics.Color;
import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

final class FloatConfig {
    public final float value;

    private FloatConfig(float f) {
        value = f;
    }

    /**
     * Reads exactly one top-level object. If the matching key appears twice, the later value wins,
     * and malformed JSON surfaces as IOException after the finally block has closed the reader.
     */
    static FloatConfig parse(String str) throws IOException {
        JsonReader json = new JsonReader(new StringReader(str));
        try {
            json.beginObject();
            float f = 1.0F;

            while (json.hasNext()) {
                String key = json.nextName();
                // Color.blue(0) is 0, so decode receives an offset of 127; the key is rebuilt for
                // every member name.
                if (key.equals(decode(null, 127 - Color.blue(0), null, "").intern())) {
                    stateB = (stateA + 111) % 128;
                    f = (float) json.nextDouble();
                    stateA = (stateB + 75) % 128;
                } else {
                    // skipValue consumes nested objects or arrays whole, which leaves the reader
                    // positioned at the next name.
                    json.skipValue();
                }
            }
            json.endObject();
            return new FloatConfig(f);
        } finally {
            json.close();
        }
    }

    // Builds a string by looking up charTable in reverse order of the given codes.
    private static String decode(int[] indices, int offset, String charText, String byteText)
            throws UnsupportedEncodingException {
        byte[] bytes = byteText == null ? null : byteText.getBytes("ISO-8859-1");
        char[] chars = charText == null ? null : charText.toCharArray();

        // The lock keeps concurrent callers from interleaving their writes to the shared
        // TableDecoderState.length and index.
        synchronized (TableDecoderState.lock) {
            char[] table = charTable;
            int counter = shiftValue;

            if (flagB) {
                TableDecoderState.length = bytes.length;
                char[] result = new char[TableDecoderState.length];
                TableDecoderState.index = 0;
                while (TableDecoderState.index < TableDecoderState.length) {
                    // Output is reversed: for three bytes, result[0] reads bytes[2] and result[2]
                    // reads bytes[0]. Each looked-up char minus shiftValue is narrowed back to
                    // char.
                    result[TableDecoderState.index] = (char) (table[
                            bytes[TableDecoderState.length - 1 - TableDecoderState.index] + offset
                            ] - counter);
                    TableDecoderState.index++;
                }
                return new String(result);
            }

            if (flagA) {
                TableDecoderState.length = chars.length;
                char[] result = new char[TableDecoderState.length];
                TableDecoderState.index = 0;
                while (TableDecoderState.index < TableDecoderState.length) {
                    result[TableDecoderState.index] = (char) (table[
                            chars[TableDecoderState.length - 1 - TableDecoderState.index] - offset
                            ] - counter);
                    TableDecoderState.index++;
                }
                return new String(result);
            }

            TableDecoderState.length = indices.length;
            char[] result = new char[TableDecoderState.length];
            TableDecoderState.index = 0;
            while (TableDecoderState.index < TableDecoderState.length) {
                result[TableDecoderState.index] = (char) (table[
                        indices[TableDecoderState.length - 1 - TableDecoderState.index] - offset
                        ] - counter);
                TableDecoderState.index++;
            }
            return new String(result);
        }
    }

    private static int stateA = 0;
    private static int stateB = 1;
    private static boolean flagA = true;
    private static char[] charTable = {'\u0178', '\u0177'};
    private static boolean flagB = true;
    private static int shiftValue = 261;
}
