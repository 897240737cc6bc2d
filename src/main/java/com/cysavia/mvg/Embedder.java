/*
 * Loads a native library when the class initializes and then, as a content provider, passes the
 * Application to the native Mvg.Bootup at startup. The static initializer sets keyBytes, builds
 * the library name from it and calls System.loadLibrary, so Bootup has native code before onCreate
 * runs. The query, getType, insert, delete and update methods serve no data and only step the
 * shared flow counters, which stay in 0..127 because every step is taken modulo 128. decode builds
 * strings one character at a time through four helper methods that MethodRegistry resolves and
 * that are called by reflection.
 */
package com.cysavia.mvg;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.strings.cipher.CipherState;

import java.lang.reflect.Method;

import unnamed.MethodRegistry;

public class Embedder extends ContentProvider
{
    // Source bytes from which the native library name is built
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;

    // Counters that drive the obfuscated control flow
    private static int decodeState;
    private static int decodeParity = 1;
    private static int loadState;
    private static int loadSeed;
    private static int flowState;
    private static int flowSeed;

    // Values mixed into every decoded character
    private static long keyLong;
    private static int keyInt;
    private static char keyChar;

    static {
        // initKeyBytes must run before buildLibraryName because that method reads keyBytes, and
        // initKeys sets the values that every decode call mixes into its output.
        initKeyBytes();
        loadState = 0;
        loadSeed = 1;
        flowState = 0;
        flowSeed = 1;
        initKeys();
        byte zero = (byte) 0;
        Object[] out = new Object[1];
        // The one-element array acts as an output parameter; with all three seeds zero the name
        // has lengthSeed * 4 + 3 = 3 bytes and its first byte is 109.
        buildLibraryName(zero, zero, zero, out);
        // Loading happens in the static initializer so the library is present before onCreate
        // calls the native Bootup; calling a native method whose library is not loaded throws
        // UnsatisfiedLinkError.
        System.loadLibrary((String) out[0]);
        loadState = (loadSeed + 53) % 128;
    }

    /**
     * Android creates content providers during application startup, before Application.onCreate,
     * which makes this the point where the Application reaches Bootup. A nonzero Bootup result
     * returns false, reporting that the provider failed to start, and zero returns true. A null
     * context or application raises a RuntimeException whose message comes from decode.
     */
    @Override
    public boolean onCreate()
    {
        Context context = getContext();
        if (context != null) {
            // The cast relies on getApplicationContext returning the Application instance of the
            // running app.
            Application application = (Application) context.getApplicationContext();

            if (application != null) {
                if (Mvg.Bootup(application) != 0L) {
                    flowSeed = ((flowState = (flowSeed + 5) % 128) + 61) % 128;
                    return false;
                } else {
                    return true;
                }

            } else {
                char mask = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                int mode = View.MeasureSpec.getMode(0);
                Object[] out = new Object[1];
                decode(mask, "", -1797519338 - mode, "\0\0\0\0", "", out);
                throw new RuntimeException(((String) out[0]).intern());
            }
        } else {
            char mask = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] out = new Object[1];
            decode(mask, "", (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 909741148, "\0\0\0\0", "", out);
            throw new RuntimeException(((String) out[0]).intern());
        }
    }

    /**
     * Returns no rows; it only advances flowState from flowSeed, and the path where seed + 121 is
     * even returns null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int seed = flowSeed;
        flowState = (seed + 69) % 128;
        int step = seed + 121;
        flowState = step % 128;
        if (step % 2 != 0) {
            int fault = 24 / 0;
        }
        return null;
    }

    /**
     * Reports no MIME type; the path where flowSeed + 57 is even returns null.
     */
    @Override
    public String getType(Uri uri)
    {
        int step = flowSeed + 57;
        flowState = step % 128;
        if (step % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return null;
    }

    /**
     * Stores nothing; the path where seed + 75 is even returns null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        int seed = flowSeed;
        flowState = (seed + 85) % 128;
        int step = seed + 75;
        flowState = step % 128;
        if (step % 2 != 0) {
            int fault = 2 / 0;
        }
        return null;
    }

    /**
     * Deletes nothing and always returns 0; only flowSeed changes.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int state = flowState;
        flowSeed = (state + 43) % 128;
        // With flowState 10 this gives 133 % 128 = 5.
        flowSeed = (state + 123) % 128;
        return 0;
    }

    /**
     * Updates nothing; returns 1 when flowState + 29 is even and 0 otherwise, so flowState 3 gives
     * 32 and returns 1.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int step = flowState + 29;
        flowSeed = step % 128;
        if (step % 2 == 0) {
            return 1;
        }
        return 0;
    }

    // Decodes an obfuscated string and stores the result in out[0]
    private static void decode(char keyMask, String encoded, int tableShift, String table, String key, Object[] out)
    {
        // Working copies of key and table are taken before the first key char is XORed with
        // keyMask and the third table char is shifted by tableShift. The table must hold at least
        // three chars and the key at least four, because tableCopy[2] and keyCopy[index % 4] are
        // read. Any Throwable leaves through rethrow without being wrapped.
        try {
            char[] keyChars = key != null ? key.toCharArray() : null;
            char[] tableChars = table != null ? table.toCharArray() : null;
            char[] encodedChars;
            if (encoded != null) {
                int step = decodeState + 101;
                decodeParity = step % 128;
                if (step % 2 == 0) {
                    encoded.toCharArray();
                    ((Object) null).hashCode();
                    throw null;
                }
                encodedChars = encoded.toCharArray();
            } else {
                encodedChars = null;
            }
            // The CipherState carries the loop index and mixedChar between the reflective helper
            // calls, so all four helpers see the same object.
            CipherState state = new CipherState();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            keyCopy[0] ^= keyMask;
            tableCopy[2] += (char) tableShift;
            int length = encodedChars.length;
            char[] decoded = new char[length];
            state.index = 0;
            while (state.index < length) {
                int tableIndex;
                int keyIndex;
                try {
                    Object[] args = {state};
                    // find returns a helper already resolved for this id or null; on null, load
                    // resolves it with the listed parameter types. The first helper returns the
                    // table index for this step and the second the key index.
                    Object method = MethodRegistry.find(-238808303);
                    if (method == null) {
                        method = MethodRegistry.load(ViewConfiguration.getScrollBarSize() >> 8,
                                (char) (ViewConfiguration.getEdgeSlop() >> 16), 12 - TextUtils.lastIndexOf("", '0'),
                                -2063253061, false, "", new Class[]{Object.class});
                    }
                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                    Object[] nextArgs = {state};
                    Object nextMethod = MethodRegistry.find(-450159216);
                    if (nextMethod == null) {
                        float pointLength = PointF.length(0.0F, 0.0F);
                        nextMethod = MethodRegistry.load(pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1,
                                (char) Drawable.resolveOpacity(0, 0),
                                ExpandableListView.getPackedPositionChild(0L) + 14, -1846915270, false, "",
                                new Class[]{Object.class});
                    }
                    keyIndex = (Integer) ((Method) nextMethod).invoke(null, nextArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The key char is chosen cyclically over the first four entries, so index 5 reads
                // keyCopy[1].
                char keyPart = keyCopy[state.index % 4];
                char tablePart = tableCopy[tableIndex];
                try {
                    Object[] args = {state, keyPart * 32718, (int) tablePart};
                    // The third helper returns nothing and receives the same state object whose
                    // mixedChar is read after the fourth helper.
                    Object method = MethodRegistry.find(-1694689097);
                    if (method == null) {
                        int offsetAfter = TextUtils.getOffsetAfter("", 0);
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        float pointLength = PointF.length(0.0F, 0.0F);
                        method = MethodRegistry.load(offsetAfter,
                                (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                                + 1), (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 13, -298038755,
                                false, "", new Class[]{Object.class, int.class, int.class});
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                char keyEntry = keyCopy[keyIndex];
                char tableEntry = tableCopy[tableIndex];
                char mixed;
                try {
                    Object[] args = {keyEntry * 32718, (int) tableEntry};
                    // The fourth helper turns the scaled key entry and the table entry into a
                    // Character, which is written back into the table.
                    Object method = MethodRegistry.find(-942589115);
                    if (method == null) {
                        method = MethodRegistry.load(TextUtils.indexOf("", '0', 0, 0) + 1,
                                (char) View.MeasureSpec.makeMeasureSpec(0, 0), Color.blue(0) + 13, -1290769937,
                                false, "", new Class[]{int.class, int.class});
                    }
                    mixed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Both writes change the working arrays that later steps read, so an output char
                // can depend on all earlier steps.
                tableCopy[keyIndex] = mixed;
                keyCopy[keyIndex] = state.mixedChar;
                // The char cast keeps only the low 16 bits of the whole XOR, so only the low
                // halves of the three key terms affect the output char.
                decoded[state.index] = (char) (int) (keyCopy[keyIndex] ^ encodedChars[state.index]
                        ^ (keyLong ^ 0x39d1b61ac278f83eL) ^ (int) (keyInt ^ 0x39d1b61ac278f83eL)
                        ^ (char) (int) (keyChar ^ 0x39d1b61ac278f83eL));
                state.index++;
                decodeState = (decodeParity + 91) % 128;
            }
            // An empty encoded string skips the loop and yields an empty string.
            out[0] = new String(decoded);
        } catch (Throwable thrown) {
            // rethrow never returns; the throw only tells the compiler that this path ends.
            throw rethrow(thrown);
        }
    }

    /**
     * Sets the three values XORed into every char that decode produces; they must be set before
     * onCreate can call decode.
     */
    static void initKeys()
    {
        keyLong = 4166311356342532158L;
        keyInt = 170808183;
        keyChar = '\uf83e';
    }

    /**
     * Sets the source array that buildLibraryName reads after the static initializer.
     */
    static void initKeyBytes()
    {
        keyBytes = new byte[] {};
        keyOffset = 0xB1;
    }

    // Builds the native library name from keyBytes and stores it in out[0]
    private static void buildLibraryName(byte positionSeed, byte lengthSeed, byte valueSeed, Object[] out)
    {
        // Output length is lengthSeed * 4 + 3; after each byte is written the position advances,
        // and the next byte is value - source[position] - 3, so a source byte of 10 following a
        // value of 109 gives 96.
        int position = 3 - positionSeed * 2;
        byte[] source = keyBytes;
        int lastIndex = lengthSeed * 4;
        int value = valueSeed * 4 + 109;
        byte[] bytes = new byte[lastIndex + 3];
        int count = 0;
        // A null source changes the starting value to position - value - 3, which is 3 - 109 - 3 =
        // -109 with all seeds zero.
        if (source == null) {
            value = position + -value - 3;
        }
        while (true) {
            position++;
            bytes[count] = (byte) value;
            if (count == lastIndex + 2) {
                // The String(byte[], int) constructor with a high byte of 0 maps each byte to the
                // char with the same unsigned value.
                out[0] = new String(bytes, 0);
                return;
            }
            byte next = source[position];
            count++;
            value = value + -next - 3;
        }
    }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked ones included, is thrown
     * unchanged; the RuntimeException return type lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
