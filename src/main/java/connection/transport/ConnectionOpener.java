package connection.transport;

import bluetooth.BluetoothConnector;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Static utility class to open connections to peers
 *
 */
public final class ConnectionOpener {

    /**
     * This method opens the connection arcording to the {@code address}. Supported URI schemes:
     * <dl>
     *   <dt>Datagram</dt>
     *   <dd>
     *     <b>Example:</b><br/>
     *     <pre>datagram://127.0.0.1:1234</pre>
     *   </dd>
     *   <dt>Socket</dt>
     *   <dd>
     *     <b>Example:</b><br/>
     *     <pre>socket://127.0.0.1:1234</pre>
     *   </dd>
     *   <dt>Bluetooth Serial Port Profile (SPP)</dt>
     *   <dd>
     *     <b>Example:</b><br/>
     *     <pre>btspp://0984173489708AEF0F:1</pre>
     *   </dd>
     *   <dt>HTTP and HTTPS</dt>
     *   <dd>
     *     <b>Example:</b><br/>
     *     <pre>http://127.0.0.1</pre>
     *   </dd>
     * </dl>
     *
     * @param address URI to establish the connection to the peer.
     *
     * @throws IllegalArgumentException if any of the text is incorrect.
     * @throws IOException if connection cannot be established.
     *
     * @return a usable connection to the peer.
     */
    public static Connection openConnection(String address)
            throws IOException {
        Connection connection;
        String[] addressArray = address.split(":");

        // No colon at all means no scheme, so a bare host name is rejected here.
        if (addressArray.length == 1)
            throw new IllegalArgumentException("No scheme defined");

        if (addressArray[0].equalsIgnoreCase("socket")) {
            if (addressArray.length == 2)
                throw new IllegalArgumentException("No port defined");

            // The split leaves the "//" of the URI on the host part, so leading slashes are
            // removed before the host is resolved.
            while (addressArray[1].startsWith("/"))
                addressArray[1] = addressArray[1].substring(1);

            int port;
            try {
                // A port that is not a number is reported the same way as a missing one.
                port = Integer.parseInt(addressArray[2]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("No port defined");
            }

            try {
                connection = new SocketConnection(addressArray[1], port);
            } catch (UnknownHostException e) {
                // Only the resolver's message survives; callers get a ConnectionException, which
                // is an IOException.
                throw new ConnectionException(e.getMessage());
            }
        } else if (addressArray[0].equalsIgnoreCase("datagram")) {
            if (addressArray.length == 2)
                throw new IllegalArgumentException("No port defined");

            while (addressArray[1].startsWith("/"))
                addressArray[1] = addressArray[1].substring(1);

            int port;
            try {
                port = Integer.parseInt(addressArray[2]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("No port defined");
            }

            try {
                connection = new DatagramSocketConnection(addressArray[1], port);
            } catch (UnknownHostException e) {
                throw new ConnectionException(e.getMessage());
            }
        } else if (addressArray[0].equalsIgnoreCase("http") || addressArray[0].equalsIgnoreCase("https")) {
            try {
                // HTTP takes the whole address unsplit, so any port or path in it is left to URL
                // parsing.
                connection = new HttpUrlConnection(address);
            } catch (UnknownHostException e) {
                throw new ConnectionException(e.getMessage());
            } catch (MalformedURLException e) {
                throw new ConnectionException(e.getMessage());
            }
        } else if (addressArray[0].equalsIgnoreCase("btspp")) {
            if (addressArray.length == 2)
                throw new IllegalArgumentException("No ServiceID defined");

            while (addressArray[1].startsWith("/"))
                addressArray[1] = addressArray[1].substring(1);

            try {
                connection = BluetoothConnector.openConnection(addressArray[1],
                        addressArray[2]);

                // A null result becomes an exception, which the catch below rewraps with a null
                // message.
                if (connection == null)
                    throw new ConnectionException();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            }
        } else {
            throw new IllegalArgumentException("Scheme not supported");
        }

        return connection;
    }
}
