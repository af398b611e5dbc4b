/*
 * Chooses and supervises the transport to the selected PC. It owns an optional
 * BluetoothConnection, a network connection thread and a heartbeat thread, and it publishes the
 * active transport in the static currentConnection, which the static send methods use.
 * updateConnection compares the stored PC settings with its cached ones and, when they differ,
 * disconnects, pushes the new address to both transports and reconnects through selectConnection.
 * Transports report back through updateStatus, receiveServerMessage and checkVersion. The
 * manager's own thread drops a connection attempt that stays in the connecting state for more than
 * five minutes.
 */
package de.valleria;

import de.a.remote.RemoteMidlet;
import de.a.remote.Version;
import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.talrolor.text.Localizer;
import de.talrolor.text.ReconnectThread;
import de.talrolor.text.Text;
import de.bravemex.platform.PlatformFacade;
import app.logging.Logger;
import app.logging.LoggerFactory;

public class ConnectionManager
		extends Thread {

	/**
	 * Static so that the static helpers work without an instance; updateConnection replaces
	 * currentData, and currentDetails is its selected connection entry.
	 */
	public static PcEntry currentData;
	public static ConnectionEntry currentDetails;
	/**
	 * Written under lock; readers copy it into a local first, so a concurrent switch cannot change
	 * it between the null check and the call.
	 */
	private static ActivityThread currentConnection;

	/**
	 * Status descriptions
	 */
	public static final String stateNames[]
			= new String[] { "connecting", "connected", "disconnected", "stopped", "cannot connect", "paused" };

	private static Logger log =
			LoggerFactory.getLogger(ConnectionManager.class);
	private static String logFileName = "CL.LOG";

	/**
	 * Guards currentConnection
	 */
	private static final Object lock = new Object();

	/**
	 * Encrypted connection if true
	 */
	public static boolean encryptionEnabled = false;

	/**
	 * Set by disconnect and shutdown and cleared on status 1. While it is set, a status 2 from the
	 * current transport returns to the main screen instead of starting a ReconnectThread.
	 */
	public static boolean manualDisconnect = false;

	/**
	 * Started after an unexpected disconnect; while it is alive it also receives each forwarded
	 * status, and it is cleared on status 1.
	 */
	public ReconnectThread castedSession = null;

	/**
	 * True from a status 0 (connecting) until any other status from the current transport; run()
	 * times the attempt while it is true.
	 */
	private boolean connected = false;

	/**
	 *	Running instance of the applicaction
	 */
	public RemoteMidlet app;

	HeartbeatThread eventThread;

	private BluetoothConnection bluetoothConnection;
	private ConnectionManager2 networkConnection;

	/**
	 * 300000 ms is five minutes.
	 */
	private static final long MILLIS_SHUTDOWN_MAX = 300000L;

	/**
	 * updateConnection runs before the transport threads are started, so the first address and
	 * encryption setting are already posted when they begin; reconnect then picks the transport,
	 * and this thread starts last.
	 */
	public ConnectionManager(RemoteMidlet newApp) {
		this.app = newApp;
		this.eventThread = new HeartbeatThread();
		this.eventThread.start();
		if (PlatformFacade.hasBluetooth()) {
			this.bluetoothConnection = new BluetoothConnection(this);
			log
					.info("Bluetooth IS supported");
		} else {
			log
					.info("Bluetooth NOT supported");
		}

		this.networkConnection = new ConnectionManager2(this);
		this.updateConnection();

		if (this.bluetoothConnection != null) {
			this.bluetoothConnection.start();
		}
		this.networkConnection.start();
		this.reconnect();
		this.start();
		return;
	}

	public static void log(String entryName) {
		// Renames the current PC's stored entry to entryName, only while connected and only when
		// the name differs.
		if (isConnected() && (!entryName.equals(currentData.getName()))) {
			RemoteMidlet.preferences.renamePc(currentData.getName(), entryName);
		}
		return;
	}

	/**
	 * Sends a block of text and a byte array to the nominated PC.
	 *
	 * @param text String containing the text to send.
	 * @param bytes Byte array to send.
	 * @param offset Number passed on with the byte array.
	 * @return True if the block had been successfully send to the PC.
	 */
	public static boolean send(
			String text, byte[] bytes, int offset) {
		return sendMessage(text, bytes, offset, false, encryptionEnabled);
	}

	/**
	 * Sends a block of text and a byte array to the nominated PC.
	 *
	 * @param text    Text to send.
	 * @param bytes   Byte array to send.
	 * @param offset  Number passed on with the byte array.
	 * @param highPrio Priority flag passed to the connection.
	 * @param encrypted Encrypt message.
	 * @return True if the message was successfully send to the server.
	 */
	private static boolean sendMessage(
			String text, byte[] bytes, int offset, boolean highPrio, boolean encrypted) {
		// Returns false when no transport is selected or when transmit throws; the exception is
		// logged at debug level only. Every public sender takes its encryption flag from
		// encryptionEnabled.
		boolean success = false;
		ActivityThread connection;
		connection = ConnectionManager.currentConnection;
		if (connection != null) {
			try {
				if (log.isDebugEnabled()) {
					if (!text.startsWith(logFileName)) {}
				}
				success = connection.transmit(text, bytes, offset, highPrio, encrypted);
			} catch (Exception ignore) {
				log.debug("send('"
						+ text
						+ "'): ",
						ignore);
				success = false;
			}
		}
		return success;
	}

	/**
	 * Ignored unless connected. The text is split on U+001E and part 0 is not used. With 4 parts,
	 * parts 1 and 2 update the hosts and a non-empty part 3 sets field 5. With 3 parts, for
	 * example "id␞a␞b", field 2 becomes "a" and field 4 becomes "b". Any other count is only
	 * logged. The updated entry is saved back to preferences.
	 */
	public static void setCurrentConnectionData(String newInfo) {
		if (isConnected()) {
			String[] newData;
			newData = Text.split(newInfo, '\u001e');
			if ((newData.length == 4)) {
				currentDetails.updateHosts(newData[1], newData[2]);
				if ((newData[3] != null) && (newData[3].length() > 0)) {
					currentDetails.setField(5, newData[3]);
				}
				RemoteMidlet.preferences.updateConnection(currentDetails);
			} else if (newData.length == 3) {
				if ((newData[1] != null) && (newData[1].length() > 0)) {
					currentDetails.setField(2, newData[1]);
				}
				if ((newData[2] != null) && (newData[2].length() > 0)) {
					currentDetails.setField(4, newData[2]);
				}
				RemoteMidlet.preferences.updateConnection(currentDetails);
			} else {
				log.warn("setCurrentConnectionData('"
						+ newInfo
						+ "'): cannot interpret data");
			}
		}
	}

	/**
	 * @return True if the message was successfully sent.
	 */
	public static boolean sendEncrypted(String text) {
		// Encryption follows encryptionEnabled, as in the other senders; this variant differs only
		// in passing the priority flag as true.
		return sendMessage(text, null, 0, true, encryptionEnabled);
	}

	/**
	 * Sends a string provided by text to the server.
	 *
	 * @param text The text to send.
	 * @return true if the message was sent successfully.
	 */
	public static boolean sendPlain(String text) {
		return sendMessage(text, null, 0, false, encryptionEnabled);
	}

	/**
	 * @return true if the selected transport is Bluetooth.
	 */
	public static boolean isBluetooth() {
		return ConnectionManager.currentConnection instanceof BluetoothConnection;
	}

	public static boolean isConnected() {
		ActivityThread connection;
		boolean connected;
		connection = ConnectionManager.currentConnection;
		if (connection != null) {
			connected = connection.isActive();
		} else {
			connected = false;
		}
		return connected;
	}

	/**
	 * Null or empty becomes "noserver". "LAN" and "INET" enable the network transport and disable
	 * Bluetooth, and "BT" does the reverse. "disabled" turns both off silently. Any other value,
	 * including "none" or "BT" on a device without Bluetooth, turns both off and reports "Not
	 * connected". In each branch the outgoing transport is switched off before currentConnection
	 * changes.
	 */
	private void selectConnection(String newConnection) {
		if ((newConnection == null) || newConnection.equals("")) {
			newConnection = "noserver";
		}
		if (newConnection.equals("LAN") || newConnection.equals("INET")) {
			if (this.bluetoothConnection != null) {
				this.bluetoothConnection.setEnabled(false);
			}
			this.networkConnection.postEvent(1, new Boolean(true));
			synchronized (lock) {
				ConnectionManager.currentConnection = this.networkConnection;
			}
			log.info("Connection: Type set to Network");
		} else if (newConnection.equals("BT") && (this.bluetoothConnection != null)) {
			this.networkConnection.postEvent(1, new Boolean(false));
			this.bluetoothConnection.setEnabled(true);
			synchronized (lock) {
				ConnectionManager.currentConnection = this.bluetoothConnection;
			}
			log.info("Connection: Type set to Bluetooth");
		} else if (newConnection.equalsIgnoreCase("noserver")) {
			if (this.bluetoothConnection != null) {
				this.bluetoothConnection.setEnabled(false);
			}
			this.networkConnection.postEvent(1, new Boolean(false));
			synchronized (lock) {
				ConnectionManager.currentConnection = null;
			}
			// Status 4 makes updateStatus call selectConnection("disabled"), which switches both
			// transports off again without another status.
			this.updateStatus(this.networkConnection,
					4,
					new String[] {
					"No connection set" },
					null,
					null);
			log.info("Connection: No connection defined");
		} else if (newConnection.equalsIgnoreCase("disabled")) {
			if (this.bluetoothConnection != null) {
				this.bluetoothConnection.setEnabled(false);
			}
			this.networkConnection.postEvent(1, new Boolean(false));
			synchronized (lock) {
				ConnectionManager.currentConnection = null;
			}
			log.info("Connection: Disabled");
		} else {
			if (this.bluetoothConnection != null) {
				this.bluetoothConnection.setEnabled(false);
			}
			this.networkConnection.postEvent(1, new Boolean(false));
			synchronized (lock) {
				ConnectionManager.currentConnection = null;
			}
			this.updateStatus(this.networkConnection,
					3,
					new String[] {
					getServerId(), "Not connected" },
					null,
					null);
			log.info("Connection: None");
		}
		return;
	}

	public static boolean isEnabled() {
		return PlatformFacade.isFeatureDisabled();
	}

	public static String getServerId() {
		String id;
		// Field 1 of the current PC, or "" when no PC is loaded.
		id = currentData != null ? currentData.getField(1) : "";
		return id;
	}

	public static String getConnectionName() {
		String connection;
		connection = currentDetails != null ? currentDetails.getName() : "<Connection Name>";
		return connection;
	}

	public static String getPassword() {
		String confirmation;
		// Field 2 of the current PC, or null; reconnect treats an empty value as a missing
		// password.
		confirmation = ConnectionManager.currentData != null
				? ConnectionManager.currentData.getField(2) : null;
		return confirmation;
	}

	public static String getConnectionAddress() {
		return ConnectionManager.currentDetails != null
				? ConnectionManager.currentDetails.getField(2) : null;
	}

	public static String getBluetoothAddress() {
		return ConnectionManager.currentDetails != null
				&& ConnectionManager.currentDetails.getField(2).equals("bluetooth")
				? ConnectionManager.currentDetails.getField(2)
				: null;
	}

	/**
	 * Reloads the selected PC and reconnects if its connection settings changed.
	 */
	public final void updateConnection() {
		// A change means no cached data yet, or a difference in connection fields 0, 1, 2 or 4, in
		// PC fields 1 or 2, or in the encryption flag. The cached values are replaced before the
		// result is acted on, so reconnect reads the new settings. With no PC or no selected
		// connection, currentData is cleared and "noserver" is selected.
		ConnectionEntry newConnection;
		PcEntry newData;
		boolean changesAvailable;
		newData = RemoteMidlet.preferences.getCurrentPc();
		if (newData != null) {
			newConnection = newData.getSelected();
			if (newConnection != null) {
				if (((ConnectionManager.currentData == null)
						|| (ConnectionManager.currentDetails == null)
						|| !newConnection.getField(0).equals(ConnectionManager.currentDetails.getField(0))
						|| !newConnection.getField(1).equals(ConnectionManager.currentDetails.getField(1))
						|| !newConnection.getField(2).equals(ConnectionManager.currentDetails.getField(2))
						|| !newConnection.getField(4).equals(ConnectionManager.currentDetails.getField(4))
						|| !newData.getField(2).equals(ConnectionManager.currentData
						.getField(2))
						|| !newData.getField(1).equals(ConnectionManager.currentData
						.getField(1))
						|| (newConnection.isEnabled() != encryptionEnabled))) {
					changesAvailable = true;
				} else {
					changesAvailable = false;
				}
				ConnectionManager.currentData = newData.copy();
				ConnectionManager.currentDetails = ConnectionManager.currentData.getSelected();
				if (changesAvailable) {
					this.disconnect();
					// The network transport receives fields 2 and 4 (address and its companion
					// value); Bluetooth receives field 2 as the server address.
					this.networkConnection.postEvent((Object) newConnection.getField(2), (Object) newConnection.getField(4));
					if (this.bluetoothConnection != null) {
						this.bluetoothConnection.setServerAddress(newConnection.getField(2));
					}
					// Updated before reconnect so the new transport uses the new flag.
					encryptionEnabled = newConnection.isEnabled();
					this.reconnect();
				}
			} else {
				ConnectionManager.currentData = null;
				this.selectConnection("noserver");
			}
		} else {
			ConnectionManager.currentData = null;
			this.selectConnection("noserver");
		}
		return;
	}

	/**
	 * Handles a status change reported by a connection.
	 */
	final void updateStatus(
			ActivityThread source,
			int newStatus,
			String[] newMsg,
			String[] newMsgParts,
			String newErrorMsg) {
		// Nothing happens when source is null. Status 2 is handled by the rules below. Status 4 is
		// reported as 3, may show a translated error, and switches both transports off. Status 5
		// is not forwarded. Every other status is forwarded and also stored in a live
		// ReconnectThread.
		ActivityThread current;
		current = ConnectionManager.currentConnection;
		if (source != null) {
			// With no current transport, or when the disconnect was manual, the status is shown
			// and the app returns to the main screen. A stale, non-current transport only causes
			// the return to the main screen. An unexpected drop of the current transport starts a
			// ReconnectThread instead. In every case the heartbeat loses its target.
			if (newStatus == 2) {
				if (current == null) {
					this.app.session.notifyConnectionStatus(newStatus, newMsg, newMsgParts);
					RemoteMidlet.returnToMainScreen();
				} else if (source != current) {
					RemoteMidlet.returnToMainScreen();
				} else if (ConnectionManager.manualDisconnect) {
					this.app.session.notifyConnectionStatus(newStatus, newMsg, newMsgParts);
					RemoteMidlet.returnToMainScreen();
				} else {
					this.app.session.notifyConnectionStatus(newStatus, newMsg, newMsgParts);
					this.castedSession = new ReconnectThread(this.app);
					this.castedSession.start();
				}
				this.eventThread.setTarget(null);
			} else if (newStatus == 4) {
				this.app.session.notifyConnectionStatus(3, newMsg, newMsgParts);
				if (newErrorMsg != null) {
					RemoteMidlet.mainScreen.showMessage(2,
							"CannotConnect",
							Localizer.translate(newErrorMsg));
				}
				this.connected = false;
				synchronized (this) {
					this.notify();
				}
				selectConnection("disabled");
			} else if (newStatus != 5) {
				if ((this.castedSession != null) && this.castedSession.isAlive()) {
					this.castedSession.saveState(newStatus, newMsg, newMsgParts);
				}
				this.app.session.notifyConnectionStatus(newStatus, newMsg, newMsgParts);
			}
			// On connect the heartbeat targets the new transport, and the server is sent SV.PC
			// plus SV.CO, with "=description" appended when the transport provides one.
			if (newStatus == 1) {
				ConnectionManager.manualDisconnect = false;
				this.castedSession = null;
				this.eventThread.setTarget(source);
				sendPlain("SV.PC");
				String description;
				description = source.getDescription();
				if (description != null) {
					sendPlain("SV.CO=" + description);
				} else {
					sendPlain("SV.CO");
				}
				this.connected = false;
				synchronized (this) {
					this.notify();
				}
			}
			// Status 0 starts the watchdog timer in run(); any other status from the current
			// transport stops it.
			if (newStatus == 0) {
				this.connected = true;
				synchronized (this) {
					this.notify();
				}
			} else if ((source == current) || (source == null)) {
				this.connected = false;
				synchronized (this) {
					this.notify();
				}
			}
		}
		return;
	}

	final void receiveServerMessage(String message, byte[] payload) {
		if (log.isDebugEnabled()) {
			String serverMessage;
			serverMessage = "receivedServerMessage(..): received '"
					+ message
					+ "', ";
			if (payload != null) {
				serverMessage += "byte["
						+ payload.length
						+ "])";
			} else {
				serverMessage += "null)";
			}
		}
		// Every message and its optional payload go on to the application session.
		this.app.session.handleMessage(message, payload);
	}

	/**
	 * Disconnects the connection to the server
	 */
	public final synchronized void disconnect() {
		// Marked manual first, so the resulting status 2 does not start a ReconnectThread; "none"
		// reaches the fallback branch of selectConnection.
		ConnectionManager.manualDisconnect = true;
		this.selectConnection("none");
		return;
	}

	/**
	 * Selects the connection that matches the current settings.
	 */
	public final synchronized void reconnect() {
		// An empty password selects "none" and asks the user for one. Otherwise the transport
		// named in field 1 of the details, for example "BT", is selected only while
		// RemoteMidlet.unexpectedShutdown is set, and "none" otherwise. Missing details or data
		// select "noserver" and show the no-connection screen.
		if (ConnectionManager.currentData != null) {
			if (ConnectionManager.currentData.getField(2).length() == 0) {
				this.selectConnection("none");
				RemoteMidlet.preferences.onPasswordRequired(ConnectionManager.currentData);
			} else if (ConnectionManager.currentDetails != null) {
				if (RemoteMidlet.unexpectedShutdown) {
					this.selectConnection(ConnectionManager.currentDetails.getField(1));
				} else {
					this.selectConnection("none");
				}
			} else {
				this.selectConnection("noserver");
				RemoteMidlet.mainScreen.showNoConnection();
			}
		} else {
			this.selectConnection("noserver");
			RemoteMidlet.mainScreen.showNoConnection();
		}
		return;
	}

	/**
	 * Closes all connections and stops the helper threads.
	 */
	public final synchronized void shutdown() {
		// Marked manual so the disconnect statuses that follow do not start a reconnect.
		ConnectionManager.manualDisconnect = true;
		if (this.bluetoothConnection != null) {
			this.bluetoothConnection.terminate();
		}
		this.networkConnection.shutdownConnections();
		this.eventThread.requestStop();
		return;
	}

	final void checkVersion(String serverVersion) {
		Version requiredVersion;
		requiredVersion = new Version(serverVersion);
		// A zero version is accepted; any other version below RemoteMidlet.MIN_SERVER_VERSION
		// shows a message and disconnects.
		if (((requiredVersion.compareTo(RemoteMidlet.MIN_SERVER_VERSION)) < 0) && !requiredVersion.isZero()) {
			RemoteMidlet.mainScreen.showMessage(2,
					"version",
					"PC Software (Version "
							+ requiredVersion
							+ ") is not compatible with this version of the App.\nPlease update PC Software.");
			this.disconnect();
		}
		return;
	}

	/**
	 * Drops a connection attempt that stays in the connecting state for too long.
	 */
	@Override
	public void run() {
		// Sleeps until connected becomes true, then records the start time and re-checks every 10
		// seconds or on notify. An attempt that began at time 0 and is still connecting is dropped
		// at the first check past 300 seconds, that is between 300 and 310 seconds when nothing
		// else notifies.
		long stopMillis = -1;
		try {
			synchronized (this) {
				for(;;) {
					while (!this.connected) {
						try {
							this.wait();
						} catch (InterruptedException ie) {}
					}
					if (this.connected) {
						stopMillis = System.currentTimeMillis();
					}
					while (this.connected) {
						try {
							this.wait(10000);
						} catch (InterruptedException ie) {}
						if (this.connected) {
							long timeout = System.currentTimeMillis() - stopMillis;
							if (timeout > ConnectionManager.MILLIS_SHUTDOWN_MAX) {
								this.connected = false;
								// Selecting "none" reports status 3 for the network transport, and
								// that status leaves connected false.
								this.selectConnection("none");
							}
						}
					}
				}
			}
		} catch (Exception ignore) {
			log.error("Error executing thread.",
					ignore);
		}
		return;
	}

}
