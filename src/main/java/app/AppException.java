/*
 * Unchecked exception with an optional message, so callers can throw it without declaring a throws
 * clause.
 */
package app;

public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }

    public AppException() {
    }
}
