/*
 * BaseException subtype whose only constructor takes a message.
 */
package o;

public final class SessionException extends BaseException {
    public SessionException(String message) {
        super(message);
    }
}
