package connection.transport;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Implementation of AddressedDatagramConnection
 * 
 *
 */
public final class DatagramSocketConnection implements AddressedDatagramConnection {
    /**
     * address and port are the default destination for buffers made by the createBuffer methods.
     */
    private DatagramSocket socket;
    private boolean connectOnSend = false;
    private InetAddress address;
    private int port;
    private InetAddress localAddress;
    private int localPort;

    /**
     * Initiates a connection to a peer.
     *
     * @param hostAddress peer's address
     * @param port port of the connection
     *
     * @throws SocketException if there is an error in the underlying protocol
     * @throws UnknownHostException if cannot determine the IP address of the host
     */
    public DatagramSocketConnection(String hostAddress, int port)
            throws SocketException,
            UnknownHostException {
        // A DatagramSocket built with no arguments binds to a free local port on the wildcard
        // address.
        socket = new DatagramSocket();
        address = InetAddress.getByName(hostAddress);
        this.port = port;
        // Connecting picks the local interface that routes to the peer, which is recorded here.
        // Once the socket is unconnected, getLocalAddress() reports the wildcard address.
        socket.connect(address, port);
        localAddress = socket.getLocalAddress();
        localPort = socket.getLocalPort();

        try {
            // Disconnecting lets the socket send to and receive from any address, as
            // createBufferFor allows.
            socket.disconnect();
        } catch (Error e) {
            System.err.println("ERROR: " + e.getMessage());
            // If disconnect fails, every send first connects to that packet's destination.
            connectOnSend = true;
        }
    }

    /**
     * @return a datagram buffer
     */
    @Override
    public final DatagramBuffer createBuffer() {
        // Buffers start out addressed to the peer given at construction.
        return new DatagramPacketBuffer(address, port);
    }

    /**
     * Creates a buffer of length <code>capacity</code> containing <code>array</code>.
     *
     * @param array of bytes to fill the buffer
     * @param capacity length of the buffer
     *
     * @return a datagram buffer
     */
    @Override
    public final DatagramBuffer createBuffer(byte[] array, int capacity) {
        return new DatagramPacketBuffer(array, capacity, address, port);
    }

    /**
     * Creates a buffer of length <code>capacity</code> containing <code>array</code>. The associated (remote) address
     * is <code>receiverAddress</code> and will be used on a send action.
     *
     * @param array of bytes to fill the buffer
     * @param capacity length of the buffer
     * @param receiverAddress peer's address or other node to receive the datagram
     *
     * @return a datagram buffer
     *
     * @throws IOException if the address cannot be parsed
     */
    @Override
    public final DatagramBuffer createBufferFor(byte[] array, int capacity, String receiverAddress)
            throws IOException {
        return new DatagramPacketBuffer(array, capacity, receiverAddress);
    }

    /**
     * Sends a packet given by <code>buf</code>.
     *
     * @param buf Datagram buffer to send
     *
     * @throws IOException bubbled from DatagramSocket.send() call
     */
    @Override
    public final void send(DatagramBuffer buf)
            throws IOException {

        if (connectOnSend)
            socket.connect(buf.getPacket().getAddress(), buf.getPacket().getPort());

        socket.send(buf.getPacket());
    }

    @Override
    public final String getLocalHost() {
        // The wildcard address names no real interface, so the one recorded while connected is
        // reported instead.
        return (socket.getLocalAddress().isAnyLocalAddress()) ?
                localAddress.getHostAddress() : socket.getLocalAddress().getHostAddress();
    }

    /**
     * Receives a <code>DatagramPacket</code>. This method blocks until a packet is received or a timeout has expired.
     *
     * @param buf packet buffer to write result to
     *
     * @throws IOException bubbled from DatagramSocket.receive() call
     */
    @Override
    public final void receive(DatagramBuffer buf)
            throws IOException {
        // Blocks until a packet arrives. The packet's length limits how many bytes are kept, and
        // longer datagrams are truncated.
        socket.receive(buf.getPacket());
    }

    /**
     * Closes the connection
     */
    @Override
    public final void close() {
        socket.close();
    }
}
