package connection.transport;

/**
 * An interface to handle connection with input and output streams
 *
 * 
 */
public interface IOConnection extends Connection, InputConnection, OutputConnection {
}
