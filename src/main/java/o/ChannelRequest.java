/*
 * Exception type extending ChannelException, with an optional message.
 */
package o;

public final class ChannelRequest extends ChannelException {
    public ChannelRequest(String message) {
        super(message);
    }

    public ChannelRequest() {
    }
}
