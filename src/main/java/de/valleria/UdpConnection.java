/*
 * Finds the server over UDP. With a server address set, it opens a datagram socket, sends a hello
 * request and waits up to two seconds for handleHelloReply to recognise the answer. After each
 * miss it switches between the primary and secondary address. A recognised reply sets the TCP
 * server address from the sender host and the reply's port; run then posts status 5 to
 * ConnectionManager2 and disables itself. The socket, exposed through getSocket, also carries the
 * datagrams sent by send3.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;
import connection.transport.AddressedDatagramConnection;
import connection.transport.ConnectionOpener;
import connection.transport.DatagramBuffer;
import java.io.IOException;

/**
 * Methods for handling the UDP packets exchanged with the server
 */
class UdpConnection extends Thread {
	static Logger log = LoggerFactory.getLogger(UdpConnection.class);

	private ConnectionManager2 manager;

	private boolean enabled;
	private boolean stopRequested;
	/**
	 * Set by handleHelloReply, and cleared by run after reporting status 5.
	 */
	private boolean serverFound;
	/**
	 * True only between sending the hello and accepting its reply; other messages pass through to
	 * ConnectionManager2.
	 */
	private boolean awaitingHello;

	private AddressedDatagramConnection socket;
	private ServerAddress primaryServer;
	private ServerAddress secondaryServer;
	/**
	 * The address currently probed; null until setServers finds one with a host.
	 */
	private ServerAddress activeServer;

	private final UdpPacketThread sender;

	UdpConnection(ConnectionManager2 p_manager) {
		manager = p_manager;
		enabled = false;
		stopRequested = false;
		serverFound = false;
		awaitingHello = false;
		sender = new UdpPacketThread(this);
	}

	/**
	 * Returns false only for IOException; SecurityException and other exceptions reach the catches
	 * in run.
	 */
	private boolean openSocket() {
		boolean rc = true;
		try {
			String addrUrl = activeServer.toString();
			socket = (AddressedDatagramConnection) ConnectionOpener.openConnection(addrUrl.startsWith("datagram://") ? addrUrl : "datagram://" + addrUrl);
		} catch (IOException e) {
			rc = false;
			log.error("openSocket()", e);
		}
		return rc;
	}

	final AddressedDatagramConnection getSocket() {
		return socket;
	}

	final void handleHelloReply(String p_response, byte body[], String p_senderAddr) {
		boolean forwardMsg = true;
		synchronized (this) {
			if (awaitingHello && p_response.startsWith("HELLO TOUCHREMOTE CLIENT!")) {
				int startIdx = p_senderAddr.startsWith("datagram://") ? "datagram://".length() : 0;
				int lastColon = p_senderAddr.lastIndexOf(':');
				if (lastColon >= 0) {
					String host = p_senderAddr.substring(startIdx, lastColon);
					int port = -1;
					int responseColon = p_response.lastIndexOf(':');
					if (responseColon >= 0) {
						try {
							port = Integer.parseInt(p_response.substring(responseColon + 1));
						} catch (Exception e) { // NumberFormatException
							// .. port remains -1, see below
						}
					} else if (lastColon >= 0) {
						try {
							port = Integer.parseInt(p_senderAddr.substring(lastColon + 1)) + 1;
						} catch (Exception e) { // NumberFormatException
							// .. port remains -1, see below
						}
					}
					// A reply whose port cannot be parsed is logged, awaitingHello stays set, and
					// the reply is forwarded.
					if (port >= 0) {
						ServerAddress tcpAddr = new ServerAddress(host);
						tcpAddr.setPort(port);
						manager.tcpConnection.setServer(tcpAddr);
						awaitingHello = false;
						forwardMsg = false;
						serverFound = true;
						this.notify();
					} else {
						log.warn("receivedServerMessage('" + p_response + "', .., '" + p_senderAddr + "'): could not parse TCP port");
					}
				} else
					log.error("Could not interpret serverAddress '" + p_senderAddr + "'");
			}
		}
		if (forwardMsg) {
			manager.dispatchMessage(p_response, body); // forward to connection manager
		}
	}

	/**
	 * Enabling closes any old socket so run opens a new one and probes again. Disabling leaves the
	 * socket open; ConnectionManager2 closes it separately.
	 */
	final void setEnabled(boolean p_enabled) {
		if (p_enabled != enabled) {
			synchronized (this) {
				enabled = p_enabled;
				if (enabled)
					closeSocket();
				this.notify();
			}
		}
	}

	/**
	 * The primary address is preferred. If neither address has a host, activeServer is left as it
	 * was, so run may keep waiting. Closing the socket makes run reopen it to the new address.
	 */
	final boolean setServers(ServerAddress primary, ServerAddress secondary) {
		boolean addrChanged = false;
		synchronized (this) {
			if (!primary.isSameAddress(primaryServer) || !secondary.isSameAddress(secondaryServer)) {
				primaryServer = primary;
				secondaryServer = secondary;
				if (primaryServer.hasHost())
					activeServer = primaryServer;
				else if (secondaryServer.hasHost())
					activeServer = secondaryServer;
				addrChanged = true;
				log.info("setServer(..): UDP server addresses set to " +
						primaryServer.toString() + " and " + secondaryServer.toString());
				closeSocket();
				this.notify(); // run() restarts the socket
			}
		}
		return addrChanged;
	}

	/**
	 * On a send failure the command goes to manager.transmit over TCP, but rc stays false. With no
	 * socket nothing is sent.
	 */
	final boolean send3(String p_cmd, byte data[], int length, boolean timeCritical) {
		boolean rc = false;
		if (socket != null) {
			DatagramBuffer msg;
			DiscoveryPacket p = null;
			try {
				p = new DiscoveryPacket(p_cmd, data, length, timeCritical);
				log.debug();
				msg = socket.createBuffer(p.buffer, p.buffer.length);
				socket.send(msg);
				rc = true;
			} catch (Exception e) {
				// fault tolerance here by sending TCP instead!
				StringBuffer msg2 = new StringBuffer();
				msg2.append("send('" + p_cmd + "' ,");
				if (data != null)
					msg2.append("byte[" + data.length + "])");
				else
					msg2.append("null)");
				log.warn(msg2.toString(), e);
				manager.transmit(p_cmd, data, length, false, timeCritical); // default send via TCP
			}
		}
		return rc;
	}

	/**
	 * The notify wakes run, whose socket loop opens a new socket if still enabled.
	 */
	final void closeSocket() {
		try {
			if (socket != null) {
				try {
					synchronized (this) {
						socket.close();
						socket = null;
						this.notify(); // wakes run()
					}
					log.info("closeSocket(): UDP socket closed");
				} catch (IOException e) {
					log.error("closeSocket(): error closing socket", e);
				}
			}
		} catch (Exception e) {
			log.error("closeSocket(): error closing socket", e);
		}
	}

	final synchronized void shutdown() {
		stopRequested = true;
		// setEnabled(false) leaves the socket open; the next call closes it.
		setEnabled(false);
		closeSocket();
		this.notify();
	}

	@Override
	public void run() {
		try {
			sender.start();
			synchronized (this) {
				while (!stopRequested) {

					while (!enabled && !stopRequested) {
						// Status 0 is posted again each time the thread wakes while disabled.
						manager.postEvent(3, new Integer(0));
						try {
							this.wait();
						} catch (InterruptedException e) {
						}
					}

					while (enabled && activeServer == null && !stopRequested) { // wait until server is set
						if (activeServer == null) {
							// Status 1 means no active server address is set.
							manager.postEvent(3, new Integer(1));
							log.info("run(): Server IP not set");
						}
						try {
							this.wait(); // wait until a server address is set
						} catch (InterruptedException e) {
						}
					}

					while (enabled && socket == null && !stopRequested) {
						// Status 3 is posted each attempt. A failed open is retried after one
						// second. SecurityException posts status 7, and any other exception posts
						// event 4 with its message; both disable the connection.
						manager.postEvent(3, new Integer(3));
						try {
							if (!openSocket())
								// failed to open socket - try again later
								try {
									this.wait(1000);
								} catch (InterruptedException e) {
								}
						} catch (SecurityException e) { // no permission to use the network
							setEnabled(false);
							manager.postEvent(3, new Integer(7));
						} catch (Exception e) {
							log.error("Network Connection UDP: Error opening socket: " + e.toString());
							setEnabled(false);
							manager.postEvent(4, e.getMessage());
						}
						if (enabled && socket != null && !stopRequested) {
							synchronized (sender) {
								sender.notify();
							}
							manager.postEvent(3, new Integer(4));

							// Set before sending, so a quick reply is recognised. A notify from
							// handleHelloReply ends the two-second wait early.
							awaitingHello = true;
							send3("HELLO TOUCHREMOTE SERVER?", null, 0, false);
							try {
								this.wait(2000);
							} catch (InterruptedException e) {
							}

						}
						if (serverFound  == false) {
							closeSocket();
							if (activeServer == primaryServer)
							{
								if (secondaryServer.hasHost())
									activeServer = secondaryServer;
								else if (primaryServer.hasHost())
									activeServer = primaryServer;
							}
							else if (primaryServer.hasHost())
								activeServer = primaryServer;
							log.info("swapServerAddresses(): currServerAddress: "+ activeServer);
							// test other server address, change socket
						}
					}

					// enabled is cleared directly, not through setEnabled, so the socket stays
					// open; the loop goes back to waiting while disabled.
					if (enabled && socket != null && serverFound && !stopRequested) {
						manager.postEvent(3, new Integer(5));
						serverFound = false;
						enabled =false;
					}

				}
			}
		} catch (Exception e) {
			log.fatal("Error executing thread.", e);
		}
		log.info("run(): stopped");
		// Status 6 is posted once the thread ends.
		manager.postEvent(3, new Integer(6));
	}

}
