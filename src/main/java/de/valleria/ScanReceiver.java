/*
 * Receives scan replies until NetworkScanner.connection becomes null or receiving throws, which is
 * how closeConnection ends this thread. A "tr_server" reply registers a PcEntry under its name and
 * triggers a hostname request to the sender. A "tr_hostname" reply adds a ConnectionEntry to that
 * server and queues the server with ScanManager.
 */
package de.valleria;

import connection.transport.DatagramBuffer;
import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.talrolor.text.Text;

final class ScanReceiver implements Runnable {
    @Override
    public final void run () {
        try {
            while (NetworkScanner.connection != null) {
                DatagramBuffer packet = NetworkScanner.connection.createBuffer();
                NetworkScanner.connection.receive(packet);
                String msg = new String(packet.getData(), "UTF-8");
                String address = packet.getAddress();

                if (address.startsWith("datagram://")) {
                    address = address.substring(11);
                }

                if (address.indexOf(':') >= 0) {
                    address = address.substring(0, address.indexOf(':'));
                }

				if (msg.startsWith("tr_server")) {
					String dels[] = Text.split(msg, '\u001e');

					// A server that answers both the broadcast and the subnet probe is registered
					// once, but a hostname request goes out for each reply.
					if (!NetworkScanner.servers.containsKey(dels[1])) {
						PcEntry entry = new PcEntry(null);
						entry.setField(0, dels[1].trim());
						entry.setField(1, dels[1].trim());

						if (dels[2].length() > 0) {
							entry.setField(2, dels[2].trim());
						}

						NetworkScanner.servers.put(entry.getName(), entry);
					}

					NetworkScanner.requestHostname(address);
				}
				else if (msg.startsWith("tr_hostname")) {
					String dels[] = Text.split(msg, '\u001e');
					PcEntry entry = null;
					if (NetworkScanner.servers != null) {
						entry = (PcEntry)NetworkScanner.servers.get(dels[1]);
					}

					// Only replies with exactly six fields are used: server name, type, port,
					// hostname, and a value stored as field 5.
					if (entry != null && dels.length == 6) {
						ConnectionEntry clientConn = null;
						String port = dels[3].trim();

						// Port 8888 is left implicit; any other port is appended to both address
						// and hostname, e.g. port 9000 gives "h:9000".
						if (!port.equals("8888")) {
							address = address + ":" + port;
						}

						String hostname = dels[4].trim();

						if (!port.equals("8888")) {
							hostname = hostname + ":" + port;
						}

						clientConn = entry.findEntry(hostname, address);

						// A connection already known by hostname and address is neither added
						// again nor requeued.
						if (clientConn == null) {
							// create a new connection
							clientConn = new ConnectionEntry(entry);
							String type = dels[2].trim().toUpperCase();
							String name = type + " " + hostname;
							String vncpw = dels[5].trim();

							clientConn.setField(0, name);
							clientConn.setField(1, type);
							clientConn.updateHosts(hostname, address);
							clientConn.setField(5, vncpw);
							clientConn.setField(3, "false");

							entry.addEntry(clientConn);
							entry.setSelected(clientConn);

							ScanManager.queuePc(entry);
						}
					}
				}
            }
        }
        catch(Exception e) {
            NetworkScanner.log.info("run(): scan receiver, " + e.toString());
        }
    }
}
