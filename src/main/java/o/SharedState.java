/*
 * Holds two public static ints and a final lock object, with no behaviour.
 */
package o;

public final class SharedState {
    public static int stateA;
    public static int stateB;
    public static final Object LOCK = new Object();
}
