/*
 * Wraps one SharedPreferences file and stores a single string, long and float in it, under names
 * that a private decode routine builds from slices of keyChars. The static initializer calls
 * initKeys before any decode so that keyChars is set. Each accessor steps the static stateA and
 * stateB counters modulo 128, and some outcomes depend on their parity. Writes go through apply,
 * so they reach memory at once and disk later. decode copies a slice, optionally rebuilds it from
 * a bit string, then rotates, reverses and shifts it, in that order.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

final class PreferenceStore {
    private final SharedPreferences prefs;
    private static int stateB = 1;
    private static int stateA = 0;

    static {
        initKeys();
        decode("", false, new int[]{}).intern();
        decode("", false, new int[]{}).intern();
        decode("", true, new int[]{}).intern();
        decode("", false, new int[]{}).intern();
        // stateA starts at 0, so next is 81 and stateB becomes 81; because the sum is odd, the
        // throw is skipped.
        int next = stateA + 81;
        stateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    PreferenceStore(Context ctx) {
        // Mode 0 is Context.MODE_PRIVATE, which limits the file to the calling app.
        prefs = ctx.getSharedPreferences(
                decode("", false, new int[]{}).intern(),
                0
        );
    }

    final void setString(String str) {
        stateA = (stateB + 111) % 128;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(
                decode("", true, new int[]{}).intern(),
                str
        );
        editor.apply();
        int next = stateB + 47;
        stateA = next % 128;
        // An odd sum throws a NullPointerException after the value has already been applied.
        if (next % 2 != 0) {
            super.hashCode();
            throw null;
        }
    }

    final String getString() {
        stateA = (stateB + 103) % 128;
        String result = prefs.getString(
                decode("", true, new int[]{}).intern(),
                null
        );
        int next = stateB + 47;
        stateA = next % 128;
        // The stored string, or null when absent, is returned only on an even sum; otherwise a
        // NullPointerException is thrown instead.
        if (next % 2 == 0) {
            return result;
        }
        throw null;
    }

    final void setLong(long value) {
        stateB = (stateA + 25) % 128;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(
                decode("", false, new int[]{}).intern(),
                value
        );
        editor.apply();
        stateA = (stateB + 107) % 128;
    }

    final long getLong() {
        int next = stateA + 83;
        stateB = next % 128;
        long result;
        // The fallback when no long is stored depends on parity: it is 1 when stateA + 83 is even
        // and 0 when it is odd.
        if (next % 2 == 0) {
            result = prefs.getLong(
                    decode("", false, new int[]{}).intern(),
                    1L
            );
        } else {
            result = prefs.getLong(
                    decode("", false, new int[]{}).intern(),
                    0L
            );
        }
        int after = stateA + 91;
        stateB = after % 128;
        if (after % 2 == 0) {
            super.hashCode();
            throw null;
        }
        return result;
    }

    final void setFloat(float value) {
        int next = stateA + 115;
        stateB = next % 128;
        SharedPreferences.Editor editor;
        // Both branches perform the same putFloat, so the stored value does not depend on the
        // parity.
        if (next % 2 == 0) {
            editor = prefs.edit();
            editor.putFloat(
                    decode("", false, new int[]{}).intern(),
                    value
            );
        } else {
            editor = prefs.edit();
            editor.putFloat(
                    decode("", false, new int[]{}).intern(),
                    value
            );
        }
        editor.apply();
        stateA = (stateB + 5) % 128;
    }

    final float getFloat() {
        stateB = (stateA + 19) % 128;
        // The default is 1.0 when nothing is stored, matching the FloatConfig default; an odd
        // stateB + 57 throws instead of returning.
        float result = prefs.getFloat(
                decode("", false, new int[]{}).intern(),
                1.0f
        );
        int next = stateB + 57;
        stateA = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        super.hashCode();
        throw null;
    }

    private static char[] keyChars;

    static void initKeys() {
        char[] arr = new char[]{};
        keyChars = arr;
    }

    // Rebuilds a string from a slice of keyChars; sizeParams holds start, length, shift and rotation.
    private static String decode(String str, boolean reverse, int[] sizeParams) {
        try {
            // A non-null str supplies one byte per output char, and a byte equal to 1 adds one to
            // that char.
            byte[] bytes = str == null ? null : str.getBytes("");
            synchronized (ArithmeticDecoderState.lock) {
                // sizeParams[0] is the start index and sizeParams[1] the length of the slice
                // copied out of keyChars, so keyChars itself is never modified.
                char[] keyCopy = new char[sizeParams[1]];

                System.arraycopy(
                        keyChars,
                        sizeParams[0],
                        keyCopy,
                        0,
                        sizeParams[1]
                );

                if (bytes != null) {
                    char[] buffer = new char[sizeParams[1]];
                    char lastChar = 0;
                    ArithmeticDecoderState.index = 0;

                    while (ArithmeticDecoderState.index < sizeParams[1]) {
                        // Each char is twice its key char, plus the bit, minus the previous
                        // output. For example, keys 3 and 5 with bytes 1 and 0 give 3*2+1-0 = 7,
                        // then 5*2-7 = 3.
                        if (bytes[ArithmeticDecoderState.index] == 1) {
                            buffer[ArithmeticDecoderState.index] =
                                    (char) (keyCopy[ArithmeticDecoderState.index] * 2 + 1 - lastChar);
                        } else {
                            buffer[ArithmeticDecoderState.index] =
                                    (char) (keyCopy[ArithmeticDecoderState.index] * 2 - lastChar);
                        }
                        lastChar = buffer[ArithmeticDecoderState.index];
                        ArithmeticDecoderState.index++;
                    }
                    keyCopy = buffer;
                }

                // Rotates left by sizeParams[3]: with length 5 and rotation 2, offset is 3, so
                // abcde becomes cdeab.
                if (sizeParams[3] > 0) {
                    char[] temp = new char[sizeParams[1]];
                    System.arraycopy(keyCopy, 0, temp, 0, sizeParams[1]);
                    int offset = sizeParams[1] - sizeParams[3];
                    System.arraycopy(temp, 0, keyCopy, offset, sizeParams[3]);
                    System.arraycopy(temp, sizeParams[3], keyCopy, 0, offset);
                }

                // Reversal happens after rotation, so reordering these blocks would change the
                // result.
                if (reverse) {
                    char[] temp = new char[sizeParams[1]];
                    ArithmeticDecoderState.index = 0;

                    while (ArithmeticDecoderState.index < sizeParams[1]) {
                        temp[ArithmeticDecoderState.index] =
                                keyCopy[sizeParams[1] - ArithmeticDecoderState.index - 1];
                        ArithmeticDecoderState.index++;
                    }
                    keyCopy = temp;
                }

                // Subtracts sizeParams[2] from every char as the last step; a result below zero
                // wraps modulo 65536 when narrowed to char.
                if (sizeParams[2] > 0) {
                    ArithmeticDecoderState.index = 0;
                    while (ArithmeticDecoderState.index < sizeParams[1]) {
                        keyCopy[ArithmeticDecoderState.index] =
                                (char) (keyCopy[ArithmeticDecoderState.index] - sizeParams[2]);
                        ArithmeticDecoderState.index++;
                    }
                }

                return new String(keyCopy);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
