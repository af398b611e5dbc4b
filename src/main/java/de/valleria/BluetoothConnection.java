/*
 * Drives one Bluetooth link to the server as a state machine on its own thread. run() waits while
 * disabled, starts stack initialisation, waits for a server address, has the discovery helper find
 * the device and then its service, starts a ConnectTask to open the stream, waits for the password
 * handshake, and then watches for reception timeouts. The blocking work runs on helper runnables
 * (LocalDeviceInitializer, ConnectTask, StreamCloser), which change fields and call notify() on
 * this object; every wait in run() uses this same monitor. setEnabled, setServerAddress and
 * terminate change state from outside and also notify.
 */
package de.valleria;

import bluetooth.BluetoothConnector;
import connection.transport.IOConnection;
import de.a.remote.RemoteMidlet;
import java.io.InputStream;
import java.io.OutputStream;
import app.logging.Logger;
import app.logging.LoggerFactory;

class BluetoothConnection
		extends ActivityThread {

	static Logger log
			= LoggerFactory.getLogger(BluetoothConnection.class);

	/**
	 * Static, so it is shared by all instances; LocalDeviceInitializer sets it, and run() stays in
	 * its initialisation loop until it is true.
	 */
	public static boolean initialised = false;

	/**
	 * localDevice and discovery are filled in by LocalDeviceInitializer; streamConnection and its
	 * two streams are set together by setStreamConnection and cleared together by StreamCloser.
	 */
	BluetoothConnector localDevice;
	ServiceConnector discovery;
	IOConnection streamConnection;
	OutputStream outputStream;
	InputStream inputStream;

	private String serverAddress;
	private boolean enabled = false;
	/**
	 * Set true when PASSWORD_OK arrives and reset by StreamCloser; transmit refuses to queue
	 * anything while it is false.
	 */
	boolean authenticated = false;
	private boolean stopped = false;
	/**
	 * Keeps run() from starting a second initialiser thread while one is still working.
	 */
	boolean initialising = false;

	private ConnectionManager manager;
	final StreamPacketThread writer;
	ConnectionWriter messageQueue;

	/**
	 * ConnectTask increments this on a failed open and resets it on success; at 2 or more it stops
	 * trying and posts event 1 to discovery. The device search loop in run() resets it to 0.
	 */
	int retryCount;

	public BluetoothConnection(ConnectionManager newManager) {
		manager = newManager;
		writer = new StreamPacketThread(this);
		messageQueue = new ConnectionWriter(this);
		retryCount = 0;
		// One above Thread.NORM_PRIORITY (5).
		this.setPriority(6);
	}

	/**
	 * Accepts a stream only while enabled, not stopped and with no stream already held; any other
	 * offered connection is closed instead. On acceptance it caches both streams and queues the
	 * greeting (app version and local device name), which starts the handshake. A null argument
	 * changes nothing but still reaches notify(), and that notify is what releases run() from its
	 * untimed wait in the connect loop.
	 */
	synchronized void setStreamConnection(IOConnection newConnection) {
		if (newConnection != null) {
			try {
				if (enabled && (this.streamConnection == null) && !stopped) {
					this.streamConnection = newConnection;
					this.inputStream = this.streamConnection.getInputStream();
					this.outputStream = this.streamConnection.getOutputStream();
					// Sent unencrypted, because the server's public key only arrives later in the
					// VERSION_OK// reply.
					this.sendTextMessage("TouchRemoteClient v"
							+ RemoteMidlet.appVersion.toString()
							+ ";"
							+localDevice.getLocalName(), false);
				} else {
					newConnection.close();
				}
			} catch (Exception ioe) {
				log.warn("setStreamConnection(..)", ioe);
			}
		}
		this.notify();
		return;
	}

	/**
	 * Unlike transmit, this skips the authenticated check, so handshake messages can be queued
	 * before PASSWORD_OK; it returns true regardless.
	 */
	private boolean sendTextMessage(String serverId, boolean encrypted) {
		DiscoveryPacket msgData;
		msgData = new DiscoveryPacket(serverId, null, 0, encrypted);
		this.messageQueue.enqueue(msgData);
		return true;
	}

	/**
	 * StreamCloser synchronizes on this object, and callers here usually hold that monitor. The
	 * fields are therefore cleared only after the caller releases it, for example by waiting in
	 * run().
	 */
	private void closeConnection() {
		if (this.streamConnection != null) {
			new Thread(new StreamCloser(this)).start();
		}
	}

	/**
	 * Any non-null message refreshes lastUpdateMillis, which the timeout watch in run() reads; a
	 * null message is ignored. Before authentication it drives the handshake: VERSION_OK// is
	 * answered with an optional ENCRYPTED// key message and then the password, VERSION// goes to
	 * the manager's version check, and PASSWORD_OK wakes run() from its 3-second wait. Every other
	 * message is passed to the manager in either state.
	 */
	final void receiveMessage(String recString, byte[] recBytes) {
		if (recString != null) {
			this.lastUpdateMillis = System.currentTimeMillis();
			if (this.authenticated) {
				this.manager.receiveServerMessage(recString, recBytes);
			} else {
				if (recString.startsWith("VERSION_OK//")) {
					// Drops the 12-character prefix, so "VERSION_OK//abc" stores "abc" as the key.
					DiscoveryPacket.setPublicKey(recString.substring(12));
					if (ConnectionManager.encryptionEnabled) {
						this.sendTextMessage("ENCRYPTED//"
								+ DiscoveryPacket.getPublicKey(), true);
					}
					this.sendTextMessage(
							"PASSWORD:"
									+ ConnectionManager.getPassword(), true);
				} else if (recString.startsWith("VERSION//")) {
					this.manager.checkVersion(recString.substring(9));
				} else if (recString.equals("PASSWORD_OK")) {
					synchronized (this) {
						this.authenticated = true;
						this.notify();
					}
				} else {
					this.manager.receiveServerMessage(recString, recBytes);
				}
			}
		}
		return;
	}

	/**
	 * Acts only on a real change. Disabling posts event 1 to discovery and closes the stream. Both
	 * directions notify, so run() re-evaluates its loops and, for example, leaves the paused wait.
	 */
	final void setEnabled(boolean isEnabled) {
		if (isEnabled != this.enabled) {
			if (!isEnabled && (this.discovery != null)) {
				this.discovery.post(1, null);
			}
			synchronized (this) {
				this.enabled = isEnabled;
				if (!isEnabled) {
					this.closeConnection();
				}
				this.notify();
			}
		}
		return;
	}

	@Override
	final boolean isActive() {
		return this.authenticated;
	}

	/**
	 * Returns true only when the address actually changed; a null or equal address changes
	 * nothing. A change resets discovery, drops the current stream and wakes run(), which then
	 * searches for the new device.
	 */
	final boolean setServerAddress(String newAddress) {
		boolean restarted = false;
		if (newAddress != null) {
			synchronized (this) {
				if ((this.serverAddress == null)
						|| !this.serverAddress.equals(newAddress)) {
					this.serverAddress = newAddress;
					log.info("BT Connection Status: Server Bluetooth ID set to "
							+ this.serverAddress);
					if (this.discovery != null) {
						this.discovery.post(1, null);
					}
					this.closeConnection();
					this.notify();
					restarted = true;
				}
			}
		}
		return restarted;
	}

	@Override
	final boolean transmit(
			String sendString,
			byte[] sendBytes,
			int byteLength,
			boolean priority,
			boolean encrypted) {
		boolean success = false;
		DiscoveryPacket msgData;
		// True means queued, not delivered; before authentication nothing is queued and false is
		// returned.
		if (this.authenticated) {
			msgData = new DiscoveryPacket(sendString, sendBytes, byteLength, encrypted);
			this.messageQueue.enqueue(msgData);
			success = true;
		}
		return success;
	}

	@Override
	public final String getDescription() {
		return null;
	}

	@Override
	final long getIdleMillis() {
		return 500;
	}

	final void expireReceiveTimer() {
		// Sets the last reception 2001 ms in the past, so the next check in the authenticated loop
		// exceeds 2000 ms and closes the connection within about 100 ms.
		this.lastUpdateMillis = System.currentTimeMillis() - 2000L - 1;
	}

	/**
	 * Every loop in run() tests stopped, so the thread leaves its state machine and reports the
	 * Stopped status.
	 */
	final synchronized void terminate() {
		this.stopped = true;
		this.closeConnection();
		this.notify();
		return;
	}

	final InputStream getInputStream() {
		return this.inputStream;
	}

	final OutputStream getOutputStream() {
		return this.outputStream;
	}

	@Override
	public void run() {
		try {
			// The state machine holds this monitor the whole time; other threads get in only while
			// it sits in wait().
			synchronized (this) {
				while (!this.stopped) {
					// Wait while disabled
					while (!this.enabled && !this.stopped) {
						// Status 5 matches "paused" in ConnectionManager.stateNames, and the
						// manager does not forward it.
						this.manager.updateStatus(this, 5, new String[] { "Paused" }, new String[] { "Bluetooth" }, null);
						try {
							this.wait();
						} catch (InterruptedException doNothing) {}
					}

					// Initialise Bluetooth stack if not present
					while (this.enabled && !initialised && !stopped) {
						this.manager.updateStatus(this, 0, new String[] { "Initialising" }, new String[] { "Bluetooth" }, null);
						if (!initialised && !this.initialising) {
							this.initialising = true;
							new Thread(new LocalDeviceInitializer(this)).start();
						} else {
							synchronized (this) {
								this.notify();
							}
						}
						try {
							this.wait();
						} catch (InterruptedException doNothing) {}
						// setEnabled(false) clears enabled, which ends this loop and sends run()
						// back to the paused wait.
						if (!initialised) {
							log.info("BT Connection Status: Bluetooth initialisation failed");
							this.manager.updateStatus(this, 4, new String[] { "Initialisation failed" }, new String[] { "Bluetooth" }, null);
							this.setEnabled(false);
						}
					}

					// Wait for server Bluetooth address
					while (enabled && this.serverAddress == null && !this.stopped) {
						try {
							this.wait();
						} catch (InterruptedException doNothing) {}
					}

					// Search for the server device, then for its service
					while (this.enabled && !this.discovery.isConnected() && !this.stopped) {
						this.retryCount = 0;
						this.manager.updateStatus(this, 0, new String[] { ConnectionManager.getServerId(), "Searching" }, new String[] { "Bluetooth" }, null);
						this.discovery.post(2, this.serverAddress);
						try {
							this.wait(1000);
						} catch (InterruptedException doNothing) {}
					}
					while (enabled && this.discovery.isConnected() && !this.discovery.hasServiceName() && !this.stopped) {
						this.manager.updateStatus(this, 0, new String[] { ConnectionManager.getServerId(), "Searching Service" }, new String[] { "Bluetooth" }, null);
						this.discovery.post(3, null);;
						try {
							this.wait(1000);
						} catch (InterruptedException doNothing) {}
					}

					// Create connection
					while (enabled && (this.discovery.hasServiceName() && (this.streamConnection == null) && !this.stopped)) {
						this.manager.updateStatus(this, 0, new String[] { ConnectionManager.getServerId(), "Connecting" }, new String[] { "Bluetooth" }, null);
						// Waits without a timeout because ConnectTask always ends in
						// setStreamConnection, which notifies.
						new Thread(new ConnectTask(this)).start();
						try {
							this.wait();
						} catch (InterruptedException doNothing) {}
					}

					// The server gets 3 seconds to answer PASSWORD_OK; without it the stream is
					// closed and the outer loop starts over from the device search.
					if (this.enabled && (this.streamConnection != null) && !this.authenticated && !this.stopped) {
						// Wake the writer
						synchronized (this.writer) {
							this.writer.notify();
						}
						// Wait for the server to accept the password
						this.manager.updateStatus(this, 0, new String[] { ConnectionManager.getServerId(), "Authenticating" }, new String[] { "Bluetooth" }, null);
						try {
							this.wait(3000);
						} catch (InterruptedException doNothing) {}
						if (!this.authenticated) {
							this.closeConnection();
						}
					}

					// Watch for reception timeouts while authenticated
					if (this.authenticated) {
						this.manager.updateStatus(this, 1, new String[] { ConnectionManager.getServerId(), "via " + ConnectionManager.getConnectionName() }, null, null);
						// -1 means nothing has been received yet, so no timeout is counted until
						// the first message arrives.
						this.lastUpdateMillis = -1;
						while (this.enabled && this.authenticated  && !this.stopped) {
							if (this.lastUpdateMillis > -1) {
								// For example, a last message at 10000 and a current time of 12500
								// gives 2500 ms, which is over 2000, so the connection is closed.
								this.timeoutMillis = System.currentTimeMillis() - this.lastUpdateMillis;
								log.flush();
								if (this.timeoutMillis > 2000L) {
									log.info("BT Connection Status: reception timeout ("
											+ this.timeoutMillis
											+ "ms), closing connection");
									// Reset so the close is requested only once; StreamCloser then
									// clears authenticated, which ends this loop.
									this.lastUpdateMillis = -1;
									this.closeConnection();
								}
							}
							try {
								this.wait(100);
							} catch (InterruptedException doNothing) {}
						}
						// Covers a loop exit caused by disabling or stopping while the stream is
						// still held.
						if (this.streamConnection != null) {
							this.closeConnection();
						}
						if (!this.stopped) {
							// Status 2 lets the manager decide between returning to the main
							// screen and starting a reconnect.
							this.manager.updateStatus(this, 2, new String[] { ConnectionManager.getServerId(), "Disconnected" }, new String[] { "Bluetooth" }, null);
						}
					}
				}
			}
		} catch (Exception error) {
			// Any exception ends this thread for good, reported as status 3.
			log.error("run(): error while executing thread", error);
			this.manager.updateStatus(this, 3, new String[] { "Error" }, new String[] { "Bluetooth", "Error:",  error.getMessage() }, null);
		}
		if (this.stopped) {
			this.manager.updateStatus(this, 3, new String[] { "Stopped" }, new String[] { "Bluetooth" }, null);
		}
		return;
	}
}
