/*
 * Static counters, characters and a flag byte, kept together with one shared lock object for
 * synchronizing access to them.
 */
package app;

public final class DecoderState {
    public static int boundaryCount;
    public static final Object lock = new Object();
    public static byte flagByte;
    public static char charA;
    public static int frameCounter;
    public static char charB;
}
