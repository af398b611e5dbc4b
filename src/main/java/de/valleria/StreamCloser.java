/*
 * Tears down a BluetoothConnection's stream. Under the connection's monitor it takes the current
 * connection, clears it, both streams and the authenticated flag, and notifies run(). The close
 * itself happens afterwards, outside the monitor, so other threads can take the monitor while it
 * runs.
 */
package de.valleria;

import connection.transport.IOConnection;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamCloser
		implements Runnable {

	final BluetoothConnection connection;

	StreamCloser(BluetoothConnection newConnection) {
		this.connection = newConnection;
		return;
	}

	@Override
	public final void run() {
		IOConnection tempConnection;
		InputStream tempIs;
		OutputStream tempOs;
		synchronized (this.connection) {
			tempConnection = this.connection.streamConnection;
			tempIs = this.connection.inputStream;
			tempOs = this.connection.outputStream;
			this.connection.streamConnection = null;
			this.connection.inputStream = null;
			this.connection.outputStream = null;
			this.connection.authenticated = false;
			this.connection.notify();
		}
		if (tempConnection != null)  {
			try {
				tempConnection.close();
			} catch (IOException ignore) {}
		}
		return;
	}
}
