/*
 * Runnable that asks a ResultLoader for the LoadResult of one LoadRequest and passes it to a
 * ResultHandler, all on whichever thread runs it. The static initializer calls initStatics first,
 * so that charTable and the flags are set before it calls decode once. decode holds
 * TableDecoderState.lock and reads its codes backwards through charTable. The static stateA and
 * stateB counters are stepped modulo 128 in the initializer and in run.
 */
package app;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;

final class LoadTask implements Runnable {
    private final LoadRequest typedObject;
    private final ResultHandler parcelizer;
    private final ResultLoader stubProxy;
    private static int stateB = 0;
    private static int stateA = 1;
    private static boolean initialized;
    private static char[] charTable;
    private static boolean flagB;
    private static int counterA;

    static {
        initStatics();
        // AudioTrack.getMinVolume() returns 0.0, so the sign expression is 0 and the offset is
        // 127.
        float f = AudioTrack.getMinVolume();
        decode(null, null, (f > 0.0F ? 1 : (f == 0.0F ? 0 : -1)) + 127, "").intern();
        // stateA starts at 1, so next is 6 and stateB becomes 6; because the sum is even, the
        // throw is skipped.
        int next = stateA + 5;
        stateB = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    LoadTask(ResultHandler parcelizer,
             ResultLoader stubProxy,
             LoadRequest typedObject) {
        this.parcelizer = parcelizer;
        this.stubProxy = stubProxy;
        this.typedObject = typedObject;
    }

    @Override
    public final void run() {
        stateA = (stateB + 69) % 128;
        decode(null, null, TextUtils.indexOf("", "", 0, 0) + 127, "")
                .intern();
        decode(null, null, 127 - KeyEvent.keyCodeFromString(""), "")
                .intern();
        // The result of load goes straight to handle, so both calls run on the thread executing
        // run.
        LoadResult stub = stubProxy.load(typedObject);
        parcelizer.handle(stub);
        // stateB is assigned only in the initializer, so this sum is 6 + 111 = 117, which is odd,
        // and run returns normally.
        int next = stateB + 111;
        stateA = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    // Builds a string by looking up charTable in reverse order of the given codes.
    private static String decode(String charText, int[] indices, int offset, String byteText) {
        try {
            byte[] bytes = byteText == null ? null : byteText.getBytes("");
            char[] chars = charText == null ? null : charText.toCharArray();
            synchronized (TableDecoderState.lock) {
                char[] table = charTable;
                int counter = counterA;

                // initStatics sets flagB, so the byte path is taken before the initialized check
                // is reached.
                if (flagB) {
                    TableDecoderState.length = bytes.length;
                    char[] result = new char[TableDecoderState.length];
                    TableDecoderState.index = 0;
                    while (TableDecoderState.index < TableDecoderState.length) {
                        result[TableDecoderState.index] = (char) (table[
                                bytes[TableDecoderState.length - 1 - TableDecoderState.index] + offset
                                ] - counter);
                        TableDecoderState.index++;
                    }
                    return new String(result);
                }

                if (initialized) {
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
        } catch (Throwable e) {
            // Every failure, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * Sets the decode table and flags. The static initializer calls it first, and counterA is the
     * amount subtracted from each table entry.
     */
    static void initStatics() {
        initialized = true;
        charTable = new char[]{};
        flagB = true;
        counterA = 212;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
