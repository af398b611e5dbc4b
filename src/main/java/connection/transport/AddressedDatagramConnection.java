package connection.transport;

/**
 * An interface to handle sending and receiving datagrams from
 * an addressed client.
 * 
 *
 */
public interface AddressedDatagramConnection extends DatagramConnection {
    /**
     * This method returns the local device host address.
     *
     * @return String representing the local device address.
     */
    public String getLocalHost();
}
