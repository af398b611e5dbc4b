package connection.transport;

/**
 * An interface to handle connections with streams.
 * 
 *
 */
public interface StreamConnection extends Connection, InputConnection, OutputConnection, IOConnection {

    /**
     * Gets the host address of the connection.
     *
     * @return host address without port.
     */
    public String getHostAddress();
}
