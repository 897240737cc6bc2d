/*
 * WrappedException subtype that can be built with or without a message.
 */
package o;

public final class NavigationException extends WrappedException {
    public NavigationException(String message) {
        super(message);
    }

    public NavigationException() {
    }
}
