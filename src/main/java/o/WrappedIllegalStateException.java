/*
 * Unchecked IllegalStateException that stores the cause passed to its package-private constructor
 * in its own field and returns it from getCause. Because super gets only the message, Throwable's
 * own cause stays unset.
 */
package o;

public final class WrappedIllegalStateException extends IllegalStateException {
    private static int lastState;
    private static int stateIndex = 1;
    private Throwable cause;

    @Override
    public final Throwable getCause() {
        int mod = stateIndex;
        lastState = ((mod ^ 27) + ((mod & 27) << 1)) % 128;
        Throwable th = this.cause;
        stateIndex = ((lastState & 91) + (lastState | 91)) % 128;
        return th;
    }

    WrappedIllegalStateException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }
}
