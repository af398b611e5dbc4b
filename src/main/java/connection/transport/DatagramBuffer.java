package connection.transport;

import java.io.DataInput;
import java.io.DataOutput;
import java.net.DatagramPacket;

/**
 * An interfrce to handle datagram packets.
 * 
 *
 */

public interface DatagramBuffer extends DataInput, DataOutput {
    /**
     * @return the address and port to/from which to send/receive the datagram, separated by a colon.
     */
    public String getAddress();

    /**
     * Sets the buffer's associated  (remote) address for sending data.
     *
     * @param address address of the peer to send datagram to.
     */
    public void setAddress(String address);

    /**
     * @return internal data of the datagram.
     */
    public byte[] getData();

    /**
     * Reset the size of the buffer, ready to receive a packet. Readable
     * and writable content is lost.
     */
    public void reset();

    /**
     * Reset the position to the beginning of the datagram, ready to read or
     * write from the beginning of the buffer.
     */
    public void rewind();

    /**
     * @return an equivalent <code>DatagramPacket</code> object.
     */
    public DatagramPacket getPacket();
}
