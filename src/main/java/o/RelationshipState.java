/*
 * Holds only static state: five int counters, two chars and a shared lock object.
 */
package o;

public final class RelationshipState {
    public static int counterA;
    public static int counterB;
    public static int counterC;
    public static char creationChar;
    public static int counterD;
    public static int counterE;
    public static char marker;
    public static final Object LOCK = new Object();
}
