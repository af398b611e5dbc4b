/*
 * Performs the one-time Bluetooth stack setup for a BluetoothConnection on its own thread: it gets
 * the local device, builds the discovery helper, marks the stack initialised, and starts the
 * writer and message queue threads. Any exception leaves initialised false. In both cases it
 * clears initialising and notifies the connection's monitor, which wakes run().
 */
package de.valleria;

import bluetooth.BluetoothConnector;

final class LocalDeviceInitializer
		implements Runnable {

	final BluetoothConnection connection;

	LocalDeviceInitializer(
			BluetoothConnection newConnection) {
		this.connection = newConnection;
		return;
	}

	@Override
	public final void run() {
		try {
			this.connection.localDevice = BluetoothConnector.getInstance();
			BluetoothConnection.log.info("BT Connection Status: LocalDevice - "
					+ this.connection.localDevice.getLocalAddress()
					+ ": '"
					+ this.connection.localDevice.getLocalName()
					+ "'");
			this.connection.discovery = new ServiceConnector(this.connection, this.connection.localDevice);
			BluetoothConnection.initialised = true;
			this.connection.writer.start();
			this.connection.messageQueue.start();
		} catch (Exception error) {
			BluetoothConnection.log.info("BT Connection Status: getting local device failed", error);
			BluetoothConnection.initialised = false;
		}
		this.connection.initialising = false;
		synchronized (this.connection) {
			this.connection.notify();
		}
		return;
	}
}
