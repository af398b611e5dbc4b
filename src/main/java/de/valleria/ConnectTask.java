package de.valleria;

import connection.transport.ConnectionOpener;
import connection.transport.IOConnection;

/**
 * One connect attempt. After two failed opens in a row, it posts event 1 to discovery and reports
 * no stream.
 */
final class ConnectTask
		implements Runnable {

	final BluetoothConnection connection;

	ConnectTask(BluetoothConnection newConnection) {
		this.connection = newConnection;
		return;
	}

	@Override
	public final void run() {
		String serviceUrl;
		IOConnection newStream;
		String currentName;
		if (this.connection.retryCount >= 2) {
			this.connection.discovery.post(1, null);
			this.connection.setStreamConnection(null);
		} else {
			serviceUrl = this.connection.discovery.getServiceName();
			if (serviceUrl != null) {
				try {
					newStream = (IOConnection) ConnectionOpener.openConnection(serviceUrl);
				} catch (Exception error) {
					newStream = null;
					// The 3 s pause keeps failed opens from repeating back to back.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException ignore) {}
				}
				if (newStream != null) {
					this.connection.retryCount = 0;
				} else {
					this.connection.retryCount++;
				}
			} else {
				serviceUrl = null;
				newStream = null;
			}
			// Drop the new stream if the service changed while connecting
			currentName = this.connection.discovery.getServiceName();
			// The new stream is kept only if the service name did not change while opening;
			// otherwise it is closed. Both paths call setStreamConnection, so run() is always
			// notified.
			if ((serviceUrl == null) || ((currentName != null) && serviceUrl.equals(this.connection.discovery.getServiceName()))) {
				this.connection.setStreamConnection(newStream);
			} else {
				if (newStream != null) {
					try {
						newStream.close();
					} catch (Exception ignore) {}
				}
				this.connection.setStreamConnection(null);
			}
		}
		return;
	}
}
