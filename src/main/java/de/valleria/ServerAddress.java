/*
 * Holds a host and port parsed from "host:port" text; port -1 means no port was given, and a parse
 * failure leaves an empty host.
 */
package de.valleria;

import de.talrolor.text.Text;

public final class ServerAddress {
	private String host;
	private int port;

	public ServerAddress() {
		port = -1;
	}

	public ServerAddress(String p_address) {
		port = -1;
		if (p_address == null)
			reset();
		else {
			try {
				int colon = p_address.lastIndexOf(':');
				if (colon >= 0) {
					host = p_address.substring(0, colon);
					port = Integer.parseInt(p_address.substring(colon + 1));
				} else {
					host = p_address;
					port = -1;
				}
			} catch (Exception e) {
				reset();
			}
		}
	}

	public static boolean isValidHost(String p_host) {
		boolean rc = false;
		if (p_host != null) {
			String[] addrParts = Text.split(p_host, ':');
			if (addrParts.length <= 2) {
				String localAddrParts[] = Text.split(addrParts[0], '.');
				if (localAddrParts.length == 4) {
					try {
						for (int i = 0; i < localAddrParts.length; i++) {
							int x = Integer.parseInt(localAddrParts[i]);
							if (x < 0 || x > 255)
								return rc;
						}
						rc = true;
					} catch (NumberFormatException e) {
						// invalid server address format
					}
				}
			}
		}
		return rc;
	}

	private void reset() {
		host = "";
		port = -1;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final boolean isValid() {
		return isValidHost(host);
	}

	public final boolean isSameAddress(ServerAddress other) {
		// Hosts are compared ignoring case and ports must be equal; a null other never matches.
		return other != null && host.equalsIgnoreCase(other.host) && port == other.port;
	}

	public final int getPort() {
		return port;
	}

	public final boolean hasHost() {
		return host != null && host.length() > 0;
	}

	@Override
	public final String toString() {
		// Gives "host:-1" when no port was set; the connectors use this text as their URL.
		return host + ':' + port;
	}
}
