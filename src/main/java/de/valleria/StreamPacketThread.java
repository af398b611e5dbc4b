/*
 * Reads DiscoveryPacket frames from a BluetoothConnection's stream and hands each message and
 * payload to the connection. The outer loop blocks until the connection has a stream and this
 * thread object is notified. The inner loop reads a 9-byte header, lets DiscoveryPacket size and
 * read the body, and repeats while the stream exists. Any exception expires the receive timer and
 * returns to waiting.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.io.InputStream;

class StreamPacketThread extends Thread {
	static Logger log = LoggerFactory.getLogger(StreamPacketThread.class);
	/**
	 * One header array is shared by every instance of this class.
	 */
	private static final byte[] headerBuffer = new byte[9]; // 9 bytes is the header size
	private BluetoothConnection connection;

	// constructor
	public StreamPacketThread (BluetoothConnection con) {
		super();
		connection = con;
		setPriority(NORM_PRIORITY + 1);
	}

	// thread
	@Override
	public void run () {
		try {
			while(true) {
				// wait for a BT-connection
				synchronized(this) {
					// wait() has no timeout, so leaving this loop needs a notify on this thread
					// object after the stream is set.
					while(connection.getInputStream() == null) {
						try {
							wait();
						} catch(InterruptedException e) {}
					}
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
						int count = 0, check = 0, len = headerBuffer.length;

						// A read may return fewer bytes than asked, so this repeats until 9 bytes
						// arrive or the stream reports -1.
						while(check >= 0 && count < len) {
							check = input.read(pbuf, count, len - count);
							count += check;
						}

						if (check == -1) {
							success = false;
							// end of stream: the link is down, as on a read error
							connection.expireReceiveTimer();
						}

						// construct a discovery-packet from the header-data
						// and receive the remaining bytes according to the
						// header-values
						if (success) {
							// An oversized or negative header throws here and ends in the catch
							// below.
							packet.parseHeader(headerBuffer);

							// try to read stream data into packet
							if (packet.readBody(input, connection)) {
								// construct discovery-packet
								if (packet.isComplete() && DiscoveryPacket.isSupported()) {
									connection.receiveMessage(packet.message, packet.data);
								} else {
									log.warn("run(): received non-complete or non-valid packet: " + packet.toString());
								}
							} else {
								// something went wrong
								// -> wait for next connection
								try {
									// The 50 ms pause keeps the loop from spinning on a failing
									// stream until the connection drops it.
									sleep(50);
								} catch(InterruptedException e) {}
							}
						} else {
							try {
								sleep(50);
							} catch(InterruptedException e) {}
						}
					}
					catch(Exception e) {
						log.info("run(): " + e.toString());
						connection.expireReceiveTimer();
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
