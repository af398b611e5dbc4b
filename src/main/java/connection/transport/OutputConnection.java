package connection.transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An interface to handle connection with output streams
 *
 * 
 */
public interface OutputConnection extends Connection {
    /**
     * @return an output stream from this connection
     *
     * @throws IOException if connection cannot be established
     */
    public OutputStream getOutputStream() throws IOException;
}
