package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;

class TcpPacketThread extends Thread {
	static Logger log = LoggerFactory.getLogger(TcpPacketThread.class);
	private static final byte[] headerBuffer = new byte[9]; // 9 bytes is the header size
	private TcpConnection connection;

	// constructor
	public TcpPacketThread (TcpConnection con) {
		super();
		connection = con;
		setPriority(NORM_PRIORITY + 1);
	}

	// thread
	@Override
	public void run () {
		try {
			while(true) {
				int len = -1;

				// wait for a TCP-connection
				synchronized(this) {
					try {
						if (connection.getInputStream() == null) // one attached meanwhile is read at once
							wait();
					} catch(InterruptedException e) {}
				}

				while(true) {
					InputStream input = connection.getInputStream();

					if (input == null)
						break;

					try {
						DiscoveryPacket packet = new DiscoveryPacket();
						byte[] pbuf = headerBuffer;

						// receive a header-array from InputStream
						boolean success = true;
						int count = 0, check = 0, 
						
						buflen = headerBuffer.length;

						while(check >= 0 && count < buflen) {
							check = input.read(pbuf, count, buflen - count);
							count += check;
						}

						if (check == -1) {
							success = false;
							// end of stream -> wait for next connection
							connection.disable(input);
							break;
						}

						// construct a discovery-packet from the header-data
						// and receive the remaining bytes according to the
						// header-values
						if (success) {
							len = packet.parseHeader(headerBuffer);

							// try to read stream data into packet
							if (packet.readBody(input, connection.getOwner())) {
								// construct discovery-packet
								if (packet.isComplete() && DiscoveryPacket.isSupported()) {
									connection.forwardMessage(packet.message, packet.data);
								} else {
									log.warn("run(): received non-complete or non-valid packet: " + packet.toString());
								}
							} else {
								// something went wrong
								// -> wait for next connection
								try {
									sleep(50);
								} catch(InterruptedException e) {}
							}
						} else {
							try {
								sleep(50);
							} catch(InterruptedException e) {}
						}
					}
					catch (IOException ioe) {
						log.info("Error receiving TCP Packet: " + ioe.toString());
						connection.disable(input);
						break;
					}
					catch (Exception e) {
						log.error("Error receiving TCP Packet (len=" + len + ": ", e);
						connection.disable(input);
						break;
					}
				}
			}
		}
		catch(Exception e) {
			log.fatal("run(): error while executing thread", e);
		}
	}
}
