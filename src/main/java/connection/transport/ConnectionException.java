package connection.transport;

import java.io.IOException;

/**
 * A general connection exception
 *
 */
public final class ConnectionException extends IOException {
    /**
     * Instantiates the exception without an error message.
     */
    public ConnectionException() {
    }

    /**
     * @param message error message
     */
    public ConnectionException(String message) {
        // Only the message is kept, so a wrapped exception's cause is not carried along.
        super(message);
    }
}
