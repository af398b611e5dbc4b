package connection.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Realization of stream connection using socket
 *
 * 
 */
public final class SocketConnection implements StreamConnection {

    private Socket socket;

    /**
     * Initiates a connection to a peer using TCP
     *
     * @param hostAddress peer's address
     * @param port port of the connection
     *
     * @throws IOException bubbled from the socket creation
     */
    protected SocketConnection(String hostAddress, int port)
            throws IOException {
        // Connects during construction and blocks until the TCP connection is made or fails.
        socket = new Socket(hostAddress, port);
    }

    /**
     * @see {@link InputConnection#getInputStream()}
     */
    @Override
    public final InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    /**
     * @see {@link OutputConnection#getOutputStream()}
     */
    @Override
    public final OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * @see {@link Connection#close()}
     */
    @Override
    public final void close() throws IOException {
        // Closing the socket also closes its input and output streams.
        socket.close();
    }

    /**
     * @see {@link StreamConnection#getHostAddress()}
     */
    @Override
    public final String getHostAddress() {
        // Returns the remote peer's address, not the local one.
        return socket.getInetAddress().getHostAddress();
    }
}
