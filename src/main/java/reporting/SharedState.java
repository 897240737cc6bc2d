/*
 * Holds one public mutable static int beside a final lock object.
 */
package reporting;

public final class SharedState {
	public static int value;
	public final static Object lock = new Object();
}
