/*
 * Drives one network session through pause, UDP server discovery, TCP connect and password login,
 * and reports each stage to a ConnectionManager listener. The UDP and TCP worker threads report
 * their state as QueuedEvents through postEvent. The MessageDispatcher passes these to handle,
 * which sets the shared flags enabled, serverFound, tcpConnected and authenticated under this
 * object's monitor and calls notify. run holds that monitor for its whole loop and waits on it, so
 * every flag change must notify before the next stage can start. Server messages enter through
 * dispatchMessage, which finishes the login handshake before it forwards them.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.Localizer;
import de.talrolor.text.MessageDispatcher;
import de.talrolor.text.MessageHandler;
import de.talrolor.text.QueuedEvent;
import de.talrolor.text.Text;
import de.bravemex.platform.NetworkUtils;

class ConnectionManager2 extends ActivityThread implements MessageHandler {
	static Logger log = LoggerFactory.getLogger(ConnectionManager2.class);

	/**
	 * Receives status updates through updateStatus and every server message that is not part of
	 * the handshake.
	 */
	private ConnectionManager listener;
	/**
	 * Set only by shutdownConnections; each wait loop in run checks it so the thread can leave
	 * from any stage.
	 */
	private boolean stopRequested;

	/**
	 * Gates every stage: while false, run stays in its pause loop.
	 */
	private boolean enabled;
	/**
	 * Set when TCP reports status 4 before login, and cleared by resetConnections.
	 */
	private boolean tcpConnected;
	/**
	 * Set only by PASSWORD_OK in dispatchMessage; transmit sends nothing while it is false.
	 */
	private boolean authenticated;
	/**
	 * Set when UDP reports status 5, meaning the hello reply was recognised.
	 */
	private boolean serverFound;

	/**
	 * Both addresses are replaced together in setServers, and a missing port becomes 8888.
	 */
	private ServerAddress udpServerAddress;
	private ServerAddress tcpServerAddress;

	private MessageDispatcher eventQueue;

	protected TcpConnection tcpConnection;
	private UdpConnection udpConnection;

	ConnectionManager2(ConnectionManager listener) {
		this.listener = listener;
		// Created with this as its handler, so every queued event ends up in handle.
		eventQueue = new MessageDispatcher(this);
		enabled = false;
		tcpConnected = false;
		authenticated = false;
		serverFound = false;
		// The worker threads are only built here; run starts them.
		udpConnection = new UdpConnection(this);
		tcpConnection = new TcpConnection(this);
		setPriority(Thread.NORM_PRIORITY + 1);
	}

	/**
	 * The unlocked comparison skips the work when nothing changes. Disabling closes the UDP socket
	 * and disables TCP, which closes its connection. Enabling only restarts UDP discovery, because
	 * TCP is enabled later, when UDP reports status 5. The notify wakes run so it can pause or
	 * resume.
	 */
	private void setEnabled(boolean p_enabled) {
		if (p_enabled != enabled) {
			synchronized (this) {
				enabled = p_enabled;
				if (enabled) {
					udpConnection.setEnabled(true);
				} else {
					udpConnection.setEnabled(false);
					udpConnection.closeSocket();
					tcpConnection.setEnabled(false);
				}
				this.notify();
			}
		}
	}

	/**
	 * Checks whether the address lies in a private or link-local range, i.e.
	 * 10.*.*.*, 172.16-31.*.*, 192.168.*.* or 169.254.1-254.*.
	 * An empty address also counts as private.
	 * @param p_localAddress an IP address
	 * @return true if a private subnet is used
	 */
	public static boolean isPrivateAddress(String p_localAddress) {
		// rc starts true so that an empty address returns true. Any non-empty address that does
		// not match a range falls through to rc = false.
		boolean rc = true;
		while (p_localAddress.startsWith("/"))
			p_localAddress = p_localAddress.substring(1);
		if (p_localAddress.length() != 0) {
			String allValues[] = Text.split(p_localAddress, '.');
			if (allValues.length == 4) {
				int ipValues[] = new int[allValues.length];
				try {
					for (int i = 0; i < ipValues.length; i++)
						ipValues[i] = Integer.parseInt(allValues[i]);
					if (ipValues[0] == 10 //
							|| (ipValues[0] == 172 && ipValues[1] >= 16 && ipValues[1] <= 31) //
							|| (ipValues[0] == 192 && ipValues[1] == 168) //
							|| (ipValues[0] == 169 && ipValues[1] == 254 && ipValues[2] > 0 && ipValues[2] <= 254)) {
						return rc;
					}
				} catch (Exception e) {
					// no valid IP address pattern
				}
			}
			rc = false;
		}
		return rc;
	}

	private boolean setServers(String p_tcpServerAddr, String p_udpServerAddr) {
		boolean addrChanged = false;
		ServerAddress tmpTcpServerAddress = new ServerAddress(p_tcpServerAddr);
		ServerAddress tmpUdpServerAddress = new ServerAddress(p_udpServerAddr);
		synchronized (this) {
			if ((tmpTcpServerAddress.hasHost() && !tmpTcpServerAddress.isSameAddress(tcpServerAddress)) //
					|| (tmpUdpServerAddress.hasHost() && !tmpUdpServerAddress.isSameAddress(udpServerAddress))) {
				addrChanged = true;
				if (tmpTcpServerAddress.getPort() == -1)
					tmpTcpServerAddress.setPort(8888);
				if (tmpUdpServerAddress.getPort() == -1)
					tmpUdpServerAddress.setPort(8888);
				tcpServerAddress = tmpTcpServerAddress;
				udpServerAddress = tmpUdpServerAddress;
				udpConnection.setServers(tcpServerAddress, udpServerAddress);
				this.notify();
			}
		}
		return addrChanged;
	}

	public static String getNetworkType() {
	    return NetworkUtils.getNetworkType();
	}

	/**
	 * Drops all progress: disabling TCP closes its socket, and UDP starts searching again if the
	 * session is still enabled. Used for TCP statuses 5 and 7 and when the login window in run
	 * ends without PASSWORD_OK.
	 */
	private synchronized void resetConnections() {
		authenticated = false;
		tcpConnected = false;
		serverFound = false;
		tcpConnection.setEnabled(false); // force reconnection
		if (enabled)
			udpConnection.setEnabled(true);
		this.notify();
	}

	private static String getStatusLabel() {
	    String adress = getNetworkType();
	    // Falls back to the translated label when the network type is null.
	    if (adress == null)
	        return Localizer.translate("Network");
	    return adress;
	}

	final public void postEvent(int event, Object data) {
		// Callable from any thread; the work happens later in handle.
		eventQueue.enqueue(new QueuedEvent(event, data));
	}

	@Override
	final public void handle(QueuedEvent p_event) {
		try {
			switch (p_event.type) {

			case 0: // set server IPs (tcp, udp)
				// A wrong parameter type throws ClassCastException, which the outer catch logs.
				setServers((String) p_event.param, (String) p_event.param2);
				break;

			case 1:
				setEnabled((Boolean) p_event.param);
				break;

			case 2: // TCP connection status
				switch ((Integer) p_event.param) {
				// TcpConnection posts 4 each time its connected loop wakes. The authenticated
				// check keeps the version string from being sent again after login. Sending it
				// starts the handshake, which continues in dispatchMessage.
				case 4:
					if (!authenticated) {
						synchronized (ConnectionManager2.this) {
							tcpConnected = true;
							ConnectionManager2.this.notify();
						}
						String appVersion = "TouchRemoteClient v" + RemoteMidlet.appVersion.toString();
						tcpConnection.send(appVersion, null, 0, false);
					}
					break;
				// TcpConnection posts 5 when the socket closes while running, and 7 when no socket
				// arrives within ten seconds.
				case 5:
				case 7:
					resetConnections();
					break;
				}
				break;

			case 3: // UDP connection status
				switch ((Integer) p_event.param) {
				// Hands over from UDP to TCP: TCP follows the current enabled flag, and UDP stops
				// probing.
				case 5:
					synchronized (ConnectionManager2.this) {
						serverFound = true;
						tcpConnection.setEnabled(enabled);
						udpConnection.setEnabled(false);
						ConnectionManager2.this.notify();
					}
					break;
				// Posted when opening the UDP socket throws SecurityException. Disabling stops
				// further attempts until a later enable event arrives.
				case 7:
					{
						log.info("Network Connection: No permission to use Network");
						setEnabled(false); // do not try anymore
						String serverIp = ConnectionManager.getServerId();
						listener.updateStatus(this, 4, new String[] { serverIp, "No permission" }, new String[] { "No permission", "to use network", "" }, "No permission to use network! Please allow network connections for TouchRemote.");
					}
					break;
				case 8:
					{
						setEnabled(false); // do not try anymore
						String serverIp = ConnectionManager.getServerId();
						listener.updateStatus(this, 4, new String[] { serverIp, "Error" }, new String[] { "Error connecting", "via network" }, "Error connecting via network");
					}
					break;
				}
				break;

			// The parameter is the message of the exception that stopped the UDP socket from
			// opening.
			case 4: // connection exception
				{
					String msg = (String) p_event.param;
					setEnabled(false); // do not try anymore
					String serverIp = ConnectionManager.getServerId();
					listener.updateStatus(this, 4, new String[] { serverIp, "Error" }, new String[] { "Error connecting", "via network" }, msg);
				}
				break;
			}
		} catch (Exception e) {
			log.error("execute(): " + e);
		}
	}

	/**
	 * Always creates event type 0, so a and b become the TCP and UDP server addresses.
	 */
	final public void postEvent(Object a, Object b) {
		eventQueue.enqueue(new QueuedEvent(0, a, b));
	}

	/**
	 * receives all server messages and delegates them to the ConnectionManager
	 */
	final void dispatchMessage(String p_msg, byte data[]) {
		// Every non-null message refreshes lastUpdateMillis, which the timeout check in run reads.
		// Before login, the handshake goes: VERSION_OK//key stores the key, optionally sends
		// ENCRYPTED// with it, then sends PASSWORD:. PASSWORD_OK then sets authenticated and
		// notifies, ending run's three-second wait early.
		if (p_msg != null) {
			lastUpdateMillis = System.currentTimeMillis();
			if (authenticated) {
				listener.receiveServerMessage(p_msg, data);
			} else if (p_msg.startsWith("VERSION_OK//")) {
				DiscoveryPacket.setPublicKey(p_msg.substring("VERSION_OK//".length()));
				if (ConnectionManager.encryptionEnabled) {
					tcpConnection.send("ENCRYPTED//" + DiscoveryPacket.getPublicKey(), null, 0, true);
				}
				tcpConnection.send("PASSWORD:" + ConnectionManager.getPassword(), null, 0, true);
			} else if (p_msg.startsWith("VERSION//")) {
				listener.checkVersion(p_msg.substring("VERSION//".length()));
			} else if (p_msg.equals("PASSWORD_OK")) {
				synchronized (ConnectionManager2.this) {
					authenticated = true;
					ConnectionManager2.this.notify();
				}
			} else {
				// Messages before login that are not part of the handshake are still forwarded.
				listener.receiveServerMessage(p_msg, data);
			}
		}
	}

	@Override
	final boolean isActive() {
		return authenticated;
	}

	@Override
	final public boolean transmit(String cmd, byte data[], int length, boolean waitFirst, boolean immediately) {
		// don't lock -> the flag is read once into a local copy
		boolean success = false;
		boolean localAuthenticated = authenticated;
		try {
			// waitFirst true sends over UDP through send3, otherwise over TCP. If send3 fails it
			// calls back here with waitFirst false, so it falls back to TCP once.
			if (localAuthenticated)
				success = waitFirst ? udpConnection.send3(cmd, data, length, immediately) : tcpConnection.send(cmd, data, length, immediately);
		} catch (Exception e) {
			// The log line has the form "send('HB' ,null, 0, false)", and the result stays false.
			StringBuffer msg = new StringBuffer();
			msg.append("send('" + cmd + "' ,");
			if (data != null)
				msg.append("byte[" + data.length + "], ");
			else
				msg.append("null, ");
			msg.append(length + ", " + waitFirst + ")");
			log.error(msg.toString(), e);
		}
		return success;
	}

	@Override
	final public String getDescription() {
		// Null while no TCP socket is attached.
		return tcpConnection.getCurrentServerIp();
	}

	@Override
	final long getIdleMillis() {
		// HeartbeatThread waits this long between heartbeats to this manager.
		return 5000;
	}

	final void shutdownConnections() {
		// interrupt() wakes run() without taking this monitor, which run() holds while it reports
		// status to the ConnectionManager
		stopRequested = true;
		interrupt();
		// The workers are shut down after the interrupt, so run is already leaving its loops.
		udpConnection.shutdown();
		tcpConnection.shutdown();
	}

	// -----------------------------------------------------------------------

	/**
	 * Execute the connection process
	 */
	@Override
	public void run() {
		try {
			// execute auxiliary threads
			tcpConnection.start();
			udpConnection.start();
			// The monitor is held for the whole loop. Each wait releases it, so handle and
			// dispatchMessage can change the flags and notify.
			synchronized (this) {
				while (!stopRequested) {

					// pause
					while (!enabled && !stopRequested) {
						// update user interface
						listener.updateStatus(this, 5, new String[] { "Paused" }, new String[] { getStatusLabel() }, null);
						try {
							this.wait();
						} catch (InterruptedException e) {
						}
					}

					// Waits with no timeout; setServers notifies once an address is stored.
					while (enabled && tcpServerAddress == null && !stopRequested) { // wait until server is set
						try {
							this.wait();
						} catch (InterruptedException e) {
						}
					}

					if (enabled && !serverFound && !stopRequested)
						log.info("Network Connection: Searching for Server " + ConnectionManager.getServerId());
					// Polls every 500 ms and reports status each time, until UDP status 5 sets
					// serverFound.
					while (enabled && !serverFound && !stopRequested) { // set by the UDP connection status
						// update user interface
						listener.updateStatus(this, 0, new String[] { ConnectionManager.getServerId(), "Searching" }, new String[] { getStatusLabel() }, null);
						try {
							this.wait(500); // check every .5 second
						} catch (InterruptedException e) {
						}
					}

					// Ends when handle sets tcpConnected on TCP status 4, or when resetConnections
					// or disabling notifies.
					while (enabled && !tcpConnected && !stopRequested) { // wait for tcp connection established
						// update user interface
						listener.updateStatus(this, 0, new String[] { ConnectionManager.getServerId(), "Connecting" }, new String[] { getStatusLabel() }, null);
						log.info("Network Connection: Connecting to Server " + ConnectionManager.getServerId());
						try {
							this.wait();
						} catch (InterruptedException e) {
						}
					}

					// This is a single wait of at most three seconds, not a loop. If authenticated
					// is still false afterwards, the else branch below resets everything.
					if (enabled && tcpConnected && !authenticated && !stopRequested) { // authentication successful sets authenticated to true
						// update user interface
						listener.updateStatus(this, 0, new String[] { ConnectionManager.getServerId(), "Authenticating" }, new String[] { getStatusLabel() }, null);
						log.info("Network Connection: Authenticating to Server " + ConnectionManager.getServerId());
						try {
							this.wait(3000); // wait up to three seconds
						} catch (InterruptedException e) {
						}
					}

					if (authenticated) {
						// -1 turns off the timeout check until the first message after login.
						lastUpdateMillis = -1;
						// update user interface
						listener.updateStatus(this, 1, new String[] { ConnectionManager.getServerId(), "via " + ConnectionManager.getConnectionName() }, null, null);
					} else {
						// Starts the next pass of the outer loop with discovery from scratch.
						resetConnections();
					}

					while (enabled && authenticated && !stopRequested) {
						// remain until something happens
						if (lastUpdateMillis > -1) {
							timeoutMillis = System.currentTimeMillis() - lastUpdateMillis;
							log.debug();
							if (timeoutMillis > 2000) {
								log.info("Network Connection: connection timeout, time since last reception: " + timeoutMillis + "ms");
								lastUpdateMillis = -1;
								tcpConnection.setEnabled(false);
							}
						}
						try {
							this.wait(100); // check every 1/10 of a second
						} catch (InterruptedException e) {
						}
						// Reports the drop once authenticated has been cleared, before the loop
						// exits.
						if (!authenticated && !stopRequested) {
							// update user interface
							listener.updateStatus(this, 2, new String[] { ConnectionManager.getServerId(), "Disconnected" }, new String[] { getStatusLabel() }, null);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the thread; the final Stopped status is reported in every case.
			log.fatal("Error executing thread.", e);
		}
		log.info("run(): stopped");
		listener.updateStatus(this, 3, new String[] { "Stopped" }, new String[] { getStatusLabel() }, null);
	}
}
