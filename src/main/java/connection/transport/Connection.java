package connection.transport;

import java.io.IOException;

/**
 * An interface to handle connections
 * 
 *
 */
public interface Connection {
    /**
     * This method tries to close the connection
     *
     * @throws IOException if connection cannot be closed
     */
    public void close() throws IOException;
}
