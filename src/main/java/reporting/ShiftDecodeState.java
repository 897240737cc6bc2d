/*
 * Holds the static scratch counters that EventDispatchTask.decode uses while holding LOCK.
 */
package reporting;

public final class ShiftDecodeState {
	public static int index;
	public final static Object LOCK = new Object();
	public static int currentChar;
	public static int wrapCount;
}
