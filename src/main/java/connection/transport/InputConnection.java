package connection.transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * An interface to handle connection with input streams
 *
 * 
 */
public interface InputConnection extends Connection {
    /**
     * @return an input stream from this connection
     *
     * @throws IOException if connection cannot be established
     */
    public InputStream getInputStream() throws IOException;
}
