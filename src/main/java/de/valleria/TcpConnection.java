/*
 * Keeps one TCP stream to a server on its own thread. run() starts a reader thread and a writer
 * thread, then works as a state machine. It waits until the connection is enabled and a server
 * address is set. It then starts a connector thread and waits up to ten seconds for attachSocket
 * to supply a socket, then stays parked while that socket lives. enabled, stopped, socket and
 * serverAddress change only under this object's monitor. attach, close, enable and shutdown call
 * notify so run() re-checks its loop conditions. Status is posted to the manager as event type 2
 * with an Integer code.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;
import connection.transport.StreamConnection;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class TcpConnection extends Thread {
	static Logger log = LoggerFactory.getLogger(TcpConnection.class);

	ServerAddress serverAddress;

	private ConnectionManager2 manager;

	private boolean enabled;
	private boolean stopped;

	private StreamConnection socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	private final TcpPacketThread reader;
	private StreamWriter writer;

	TcpConnection(ConnectionManager2 p_manager) {
		manager = p_manager;
		enabled = false;
		stopped = false;

		reader = new TcpPacketThread(this);
		writer = new StreamWriter(this);
	}

	/**
	 * Takes a socket only while enabled, not stopped and holding none. Otherwise it closes the
	 * offered connection unless it is the one already held, so a late connector result never
	 * replaces the current socket. The final notify wakes run() even for a null argument, ending
	 * its ten-second wait early.
	 */
	synchronized void attachSocket(StreamConnection p_connection) {
		if (p_connection != null) {
			try {
				if (enabled && socket == null && !stopped) { // don't accept connection after close
					socket = p_connection;
					log.info("connect(): Connected via TCP to " + socket.getHostAddress());
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
				} else { // connection no longer wanted - do not use it
					if (p_connection != socket) {
						p_connection.close();
					}
				}
			} catch (Exception e) {
				log.error("setSocketConnection(..)", e);
			}
		}
		this.notify();
	}

	/**
	 * Each stream and the socket is closed in its own try, so one failure still clears the rest.
	 * The fields are nulled so send() and run() see the connection as gone. notify fires only if a
	 * socket was held.
	 */
	private void closeConnection() {
		try {
			synchronized (this) {
				if (socket != null) {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							log.warn("closeConnection(): failed to close input stream", e);
						}
						inputStream = null;
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							log.warn("closeConnection(): failed to close output stream", e);
						}
						outputStream = null;
					}
					try {
						socket.close();
					} catch (IOException e) {
						log.warn("closeConnection(): failed to close socket", e);
					}
					socket = null;
					log.info("closeConnection(): TCP connection closed");
					this.notify();
				}
			}
		} catch (Exception e) {
			log.error("closeConnection(): error closing connection", e);
		}
	}

	final InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * dispatch all incoming data back to the _current_ ConnectionManager
	 * @param response
	 * @param body
	 */
	final void forwardMessage(String response, byte body[]) {
		manager.dispatchMessage(response, body);
	}

	/**
	 * Any change of the flag drops the current connection, so re-enabling always goes through a
	 * fresh connect in run().
	 */
	final void setEnabled(boolean p_enabled) {
		if (p_enabled != enabled) {
			synchronized (this) {
				enabled = p_enabled;
				closeConnection();
				this.notify();
			}
		}
	}

	final boolean setServer(ServerAddress p_address) { // server address maintained externally
		boolean addrChanged = false;
		synchronized (this) {
			// Called on the new address with the old, possibly null, one. A true result means
			// nothing changes and nothing is logged.
			if (!p_address.isSameAddress(serverAddress)) {
				serverAddress = p_address;
				addrChanged = true;
				log.info("setServer(..): TCP server address set to " + serverAddress.toString());
			}
		}
		return addrChanged;
	}

	/**
	 * Returns false only when no socket is held at call time. True means the packet was queued for
	 * the writer, not that it was sent.
	 */
	final boolean send(String cmd, byte body[], int length, boolean pullForward) {
		if (socket != null) {
			DiscoveryPacket p = new DiscoveryPacket(cmd, body, length, pullForward);
			writer.enqueue(p);
			return true;
		}
		return false;
	}

	final OutputStream getOutputStream() {
		return outputStream;
	}

	final synchronized void disable(Object p_stream) {
		// Identity comparison: a stream from an already replaced connection matches neither field
		// and changes nothing.
		if (p_stream == inputStream || p_stream == outputStream) { // a stream of an earlier connection leaves the current one be
			enabled = false;
			closeConnection();
		}
	}

	final synchronized void shutdown() {
		// stopped is set first so that the notify from setEnabled and closeConnection lets run()
		// leave every loop.
		stopped = true;
		setEnabled(false);
		closeConnection();
		this.notify();
	}

	final ActivityThread getOwner() {
		return manager;
	}

	final public String getCurrentServerIp() {
		if (socket != null) {
			try {
				return socket.getHostAddress();
			} catch (Exception e) {
				log.warn("getCurrentServerIp()", e);
			}
		}
		return null;
	}

	@Override
	public void run() {
		try {
			reader.start();
			writer.start();
			synchronized (this) {
				while (!stopped) {

					// Waits sit inside while loops because a notify may come from an unrelated
					// change, so the conditions are checked again after waking.
					while (!enabled && !stopped) {
						manager.postEvent(2, new Integer(0));
						try {
							this.wait();
						} catch (InterruptedException e) {
						}
					}

					while (enabled && serverAddress == null && !stopped) { // wait until server is set
						if (serverAddress == null) {
							manager.postEvent(2, new Integer(1));
							log.info("run(): Server IP not set");
						}
						try {
							this.wait();
						} catch (InterruptedException e) {
						}
					}

					if (enabled && socket == null && !stopped) {
						manager.postEvent(2, new Integer(3));
						new Thread(new TcpConnector(this)).start();
						try {
							// The timeout bounds how long a connector that never calls back can
							// stall the loop.
							this.wait(10*1000);
						} catch (InterruptedException e) {
						}
						if (enabled && socket == null && !stopped) { // this means a timeout occurred (no connection after 10sec)
							manager.postEvent(2, new Integer(7));
						}
					}

					while (enabled && socket != null && !stopped) { // socket == null -> closeConnection() set socket to null
						// Calling notify on the reader requires holding the reader's own monitor.
						synchronized (reader) {
							reader.notify(); // start reading from stream
						}
						manager.postEvent(2, new Integer(4));
						try {
							this.wait();
						} catch (InterruptedException e) {
						}
						// A socket lost while not stopped posts 5. Shutdown sets stopped
						// beforehand, so it posts nothing here.
						if (socket == null && !stopped) // shutdown does not produce error state
							manager.postEvent(2, new Integer(5));
					}
				}
			}
		} catch (Exception e) {
			log.fatal("Error executing thread.", e);
		}
		log.info("run(): stopped");
		// Posted once run() ends, whether through shutdown or a caught exception.
		manager.postEvent(2, new Integer(6));
	}

}
