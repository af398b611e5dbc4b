package connection.transport;

import java.io.IOException;

/**
 * An interface to handle sending and receiving datagrams
 * 
 *
 */
public interface DatagramConnection extends Connection {
    /**
     * This method creates and returns a datagram packet.
     *
     * @return a new Datagram buffer.
     */
    public DatagramBuffer createBuffer();

    /**
     * This method creates a new datagram packet of length
     * <code>capacity</code> holding <code>array</code>, ready to send.
     *
     * @param array       internal datagram buffer.
     * @param capacity    datagram packet's limitation.
     *
     * @return a new Datagram buffor
     */
    public DatagramBuffer createBuffer(byte[] array, int capacity);

    /**
     * This method creates a new datagram packet of length
     * <code>capacity</code> holding <code>array</code>, ready to send,
     * addressed to <code>address</code>.
     *
     * @param array       internal datagram buffer.
     * @param capacity    datagram packet's limitation.
     * @param address     destination address.
     *
     * @throws IOException if construction of the datagram packet fails.
     *
     * @return a new Datagram buffer.
     */
    public DatagramBuffer createBufferFor(byte[] array, int capacity, String address)
            throws IOException;

    /**
     * This method sends packet given by <code>buf</code>.
     *
     * @param buf     Datagram buffer to send.
     *
     * @throws IOException if sending of the datagram packet fails.
     */
    public void send(DatagramBuffer buf)
            throws IOException;

    /**
     * This method blocks within a receive until a packet is ready.
     *
     * @param buf     packet buffer to write result.
     *
     * @throws IOException if receiving of the datagram packet fails.
     */
    public void receive(DatagramBuffer buf)
            throws IOException;
}
