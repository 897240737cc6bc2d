/*
 * Checked exception with its own private cause field, which getCause returns in place of the cause
 * kept by Exception.
 */
package o;

public class WrappedException extends Exception {
    private static int stateA;
    private static int stateB = 1;
    private Throwable cause;

    @Override
    public Throwable getCause() {
        int mod = (stateA + 7) % 128;
        stateB = mod;
        Throwable th = this.cause;
        stateA = ((mod & 13) + (mod | 13)) % 128;
        return th;
    }

    public WrappedException(String message) {
        super(message);
    }

    public WrappedException() {
    }
}
