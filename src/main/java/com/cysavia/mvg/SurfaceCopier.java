/*
 * Copies the current pixels of a SurfaceView into a new ARGB_8888 bitmap and reports the outcome
 * to the native side through Mvg. A wrong argument type is reported as event 5, and a bitmap that
 * cannot be created as event 6 with a code for the cause. Otherwise a HandlerThread with a decoded
 * name is started, and PixelCopy.request fills the bitmap asynchronously. The listener sends msg
 * with the bitmap, or the failure code, and then stops the thread. The flow counters are shared by
 * copyTo, its listener and decode.
 */
package com.cysavia.mvg;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.strings.cipher.CipherState;

import java.lang.reflect.Method;

import unnamed.MethodRegistry;

public final class SurfaceCopier {
    // Counters that drive the obfuscated control flow
    private static int decodeState;
    private static int decodeParity = 1;
    private static int flowState = 1;
    private static int flowSeed;

    // Values mixed into every decoded character
    private static long keyLong = 4166311356342532158L;
    private static int keyInt = -1032259522;
    private static char keyChar = '\u46be';

    // Copies the pixels of a SurfaceView into a bitmap and hands it to the native side
    static void copyTo(Object surface, final String msg) {
        // Each call starts its own HandlerThread, which exits after its single PixelCopy result,
        // so calls never share a thread.
        int seed = flowSeed;
        int step = seed + 5;
        flowState = step % 128;
        if (step % 2 == 0) {
            boolean isSurfaceView = surface instanceof SurfaceView;
            int fault = 82 / 0;
            if (!isSurfaceView) {
                Mvg.SendDataInt(5, 0);
                return;
            }
        } else if (!(surface instanceof SurfaceView)) {
            // A null or non-SurfaceView argument is reported as event 5 with value 0 and nothing
            // is copied.
            Mvg.SendDataInt(5, 0);
            return;
        }
        flowState = (seed + 1) % 128;
        SurfaceView surfaceView = (SurfaceView) surface;

        int width;
        int height;
        Bitmap bitmap;

        try {
            width = surfaceView.getWidth();
            height = surfaceView.getHeight();
            flowState = ((flowSeed = (flowState + 39) % 128) + 67) % 128;
            // createBitmap throws IllegalArgumentException when a dimension is not positive, such
            // as width 0 for a view that has not been laid out.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            // The failure is sent as event 6: 1 for a non-positive width, 2 for a positive width
            // with a non-positive height, and 3 when both dimensions read positive on this second
            // query.
            if (surfaceView.getWidth() <= 0) {
                Mvg.SendDataInt(6, 1);
                int next = flowState + 113;
                flowSeed = next % 128;
                if (next % 2 != 0) {
                    ((Object) null).hashCode();
                    throw null;
                }
            } else {
                if (surfaceView.getHeight() > 0) {
                    Mvg.SendDataInt(6, 3);
                    return;
                }
                Mvg.SendDataInt(6, 2);
            }
            return;
        }

        flowState = (flowSeed + 41) % 128;
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        char nameMask = (char) (64544 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
        int packedPositionType = ExpandableListView.getPackedPositionType(0L);
        Object[] out = new Object[1];
        // The thread name comes from decode, which mixes in this class's own key values.
        decode(nameMask, "", packedPositionType + 1802583647, "\0\0\0\0", "", out);
        HandlerThread handlerThread = new HandlerThread(((String) out[0]).intern());
        // start must come before getLooper below, which returns null for a thread that is not
        // alive.
        handlerThread.start();

        // The listener runs on the handler thread once the copy ends, and it alone reports the
        // result and stops the thread.
        PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
                int resultSeed = flowSeed;
                flowState = (resultSeed + 27) % 128;
                // On success the parity of flowSeed + 51 picks the event: even sends id 4 with a
                // five-slot array holding the bitmap at 0 and msg at 1, odd sends id 3 with msg at
                // 0 and the bitmap at 1.
                if (result == PixelCopy.SUCCESS) {
                    resultSeed += 51;
                    flowState = resultSeed % 128;
                    if (resultSeed % 2 == 0) {
                        Object[] payload = new Object[5];
                        payload[1] = msg;
                        payload[0] = bitmap;
                        Mvg.SendDataObj(4, payload);
                    } else {
                        Mvg.SendDataObj(3, new Object[]{msg, bitmap});
                    }
                } else {
                    // A failed copy sends the PixelCopy result code as event 4 through
                    // SendDataInt, so id 4 can come with either an int or an object payload.
                    Mvg.SendDataInt(4, result);
                    flowState = (flowSeed + 53) % 128;
                }

                // quitSafely lets messages already queued finish, then stops the looper so the
                // thread exits after this single result.
                handlerThread.quitSafely();
            }
        };

        // The handler binds the copy callback to the new thread's looper rather than the calling
        // thread.
        Handler handler = new Handler(handlerThread.getLooper());
        // PixelCopy.request returns at once; the bitmap is filled and the listener called later on
        // the handler's thread.
        flowState = (flowSeed + 21) % 128;
        // Post to handler thread
        PixelCopy.request(surfaceView, bitmap, listener, handler);
    }

    // Decodes an obfuscated string and stores the result in out[0]
    private static void decode(char keyMask, String encoded, int tableShift, String table, String key, Object[] out) {
        // Follows the same steps as the decode in Embedder, but mixes in this class's keyLong,
        // keyInt and keyChar, so the same inputs give different output.
        try {
            int step = decodeState + 87;
            decodeParity = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            char[] keyChars = key != null ? key.toCharArray() : null;
            char[] tableChars;
            if (table != null) {
                decodeState = (decodeParity + 73) % 128;
                tableChars = table.toCharArray();
                decodeParity = (decodeState + 33) % 128;
            } else {
                tableChars = null;
            }
            char[] encodedChars = encoded != null ? encoded.toCharArray() : null;
            CipherState state = new CipherState();
            // The table needs at least three chars and the key at least four, since tableCopy[2]
            // and keyCopy[index % 4] are read.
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
                decodeState = (decodeParity + 67) % 128;
                int tableIndex;
                int keyIndex;
                try {
                    Object[] args = {state};
                    // On a cache miss, load resolves the helper for this id; its result is the
                    // table index, and the second helper's result is the key index.
                    Object method = MethodRegistry.find(-238808303);
                    if (method == null) {
                        int offset = (byte) KeyEvent.getModifierMetaStateMask() + 1;
                        char marker = (char) ExpandableListView.getPackedPositionType(0L);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        method = MethodRegistry.load(offset, marker,
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 12, -2063253061,
                                false, "", new Class[]{Object.class});
                    }
                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                    Object[] nextArgs = {state};
                    Object nextMethod = MethodRegistry.find(-450159216);
                    if (nextMethod == null) {
                        nextMethod = MethodRegistry.load(ViewConfiguration.getScrollBarSize() >> 8,
                                (char) (ViewConfiguration.getEdgeSlop() >> 16), 13 - View.resolveSize(0, 0),
                                -1846915270, false, "", new Class[]{Object.class});
                    }
                    keyIndex = (Integer) ((Method) nextMethod).invoke(null, nextArgs);
                } catch (Throwable e) {
                    // The helper's own exception is taken out of InvocationTargetException so it
                    // passes on as thrown.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                char keyPart = keyCopy[state.index % 4];
                char tablePart = tableCopy[tableIndex];
                try {
                    Object[] args = {state, keyPart * 32718, (int) tablePart};
                    Object method = MethodRegistry.find(-1694689097);
                    if (method == null) {
                        method = MethodRegistry.load(-1 - TextUtils.lastIndexOf("", '0'),
                                (char) View.resolveSizeAndState(0, 0, 0),
                                (ViewConfiguration.getLongPressTimeout() >> 16) + 13, -298038755, false, "",
                                new Class[]{Object.class, int.class, int.class});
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
                    Object method = MethodRegistry.find(-942589115);
                    if (method == null) {
                        int offset = ViewConfiguration.getMaximumFlingVelocity() >> 16;
                        char marker = (char) (-1 - ImageFormat.getBitsPerPixel(0));
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        method = MethodRegistry.load(offset, marker,
                                (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 12,
                                -1290769937, false, "", new Class[]{int.class, int.class});
                    }
                    mixed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // These writes change the working arrays read by later steps, so an output char
                // can depend on earlier steps.
                tableCopy[keyIndex] = mixed;
                keyCopy[keyIndex] = state.mixedChar;
                // The char cast keeps only the low 16 bits of the XOR of all terms.
                decoded[state.index] = (char) (int) (keyCopy[keyIndex] ^ encodedChars[state.index]
                        ^ (keyLong ^ 0x39d1b61ac278f83eL) ^ (int) (keyInt ^ 0x39d1b61ac278f83eL)
                        ^ (char) (int) (keyChar ^ 0x39d1b61ac278f83eL));
                state.index++;
                decodeState = (decodeParity + 107) % 128;
            }
            out[0] = new String(decoded);
        } catch (Throwable thrown) {
            // Checked and unchecked throwables leave decode unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * The erased cast throws any Throwable unwrapped, and the return type lets callers write throw
     * rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
