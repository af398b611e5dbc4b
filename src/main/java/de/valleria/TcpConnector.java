package de.valleria;

import connection.transport.ConnectionOpener;
import connection.transport.StreamConnection;
import java.io.IOException;

final class TcpConnector implements Runnable {
	final TcpConnection tcpThread;

	TcpConnector(TcpConnection p_tcpThread) {
		tcpThread = p_tcpThread;
	}

	@Override
	final public void run() {
		String addrUrl = tcpThread.serverAddress.toString();

		StreamConnection tmpSocket;
		try {
			TcpConnection.log.info("connect(): Trying to open TCP connection to " + addrUrl);
			tmpSocket = (StreamConnection) ConnectionOpener.openConnection(addrUrl.startsWith("socket://") ? addrUrl : "socket://" + addrUrl);
		} catch (Exception e) {
			TcpConnection.log.error("connect()", e);
			tmpSocket = null;
		}

		// If the server address changed while connecting, the new socket is closed instead of
		// attached. A failed connect still passes null, so the waiting run loop wakes.
		if (addrUrl.equals(tcpThread.serverAddress.toString()))
			tcpThread.attachSocket(tmpSocket);
		else if (tmpSocket != null) {
			try {
				tmpSocket.close();
			} catch (IOException e) {
				// no interest in closing socket at this point
			}
		}
	}
}
