/*
 * Holds process-wide mutable statics: a counter, a shared lock object and a character.
 */
package internal;

public final class SdkState {
    public static int creationCount;
    public static final Object LOCK = new Object();
    public static char boundaryChar;
}
