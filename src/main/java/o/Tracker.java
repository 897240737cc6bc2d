/*
 * Contract for an event recorder. It is set up through configure, init and start with an Android
 * Context and takes five ByteBuffers through setBuffers. Events carry a code, a time, a list of
 * strings and a message, and recordEventAndFlush is the variant that also flushes.
 */
package o;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.List;

public interface Tracker {
    void configure(Context context, String first, String second, String third, String fourth, boolean flag, String fifth, int value);

    void init(Context context);

    void recordEvent(int code, long time, List<String> values, String message);

    void recordEventAndFlush(int code, long time, List<String> values, String message);

    void setBuffers(ByteBuffer first, ByteBuffer second, ByteBuffer third, ByteBuffer fourth, ByteBuffer fifth);

    void start(Context context);
}
