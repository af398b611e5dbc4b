/*
 * Receives DiscoveryPacket datagrams from a UdpConnection's socket and passes each message,
 * payload and sender address to handleHelloReply. The outer loop polls every 500 ms until a socket
 * exists, then creates one receive buffer for it. The inner loop reuses that buffer for each
 * datagram until the socket is gone or receiving fails. After that, a new buffer is made for
 * whatever socket is then current.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;
import connection.transport.AddressedDatagramConnection;
import connection.transport.DatagramBuffer;
import de.bravemex.platform.PlatformFacade;

import java.io.IOException;

class UdpPacketThread extends Thread {
    static Logger log = LoggerFactory.getLogger(UdpPacketThread.class);
    private UdpConnection connection;

    // constructor
    public UdpPacketThread (UdpConnection con) {
        super();
        connection = con;
        setPriority(NORM_PRIORITY + 1);
    }

    // thread
    @Override
    public void run () {
        try {
            while(true) {
                // wait for a UDP-connection
                synchronized(this) {
                    while(connection.getSocket() == null) {
                        // Polls with a timeout, so no notify is needed when a socket appears.
                        try { wait(500); } catch(InterruptedException e) {}
                    }
                }

                // try to read datapacket from udp-socket
                DatagramBuffer db = null;

                try {
                    db = connection.getSocket().createBuffer();
                }
                catch(Exception e) {
                    log.error("run(): error creating datagram", e);
                    synchronized(this) { try { wait(500); } catch(InterruptedException f) {} }
                }

                while(true) {
                    // Read anew on each pass, so a replaced or cleared socket is noticed after the
                    // current receive.
                    AddressedDatagramConnection dgc = connection.getSocket();
                    if (dgc == null)
                        break;

                    try {
                        if (PlatformFacade.getPlatformType() == 4) {
                            // The buffer is reused, so its state must be reset before each
                            // receive; platform type 4 does this with rewind, other platforms with
                            // reset.
                            db.rewind();
                        }
                        else {
                            db.reset();
                        }

                        dgc.receive(db);

                        // Each datagram must hold one whole packet; the byte-array constructor
                        // parses it at once and leaves message or data null when they are absent
                        // or truncated.
                        DiscoveryPacket packet = new DiscoveryPacket(db.getData());

                        if (DiscoveryPacket.isSupported())
                            connection.handleHelloReply(packet.message, packet.data, db.getAddress());
                    }
                    catch(IOException e) {
                        log.info("run(): receiving UDP packet: " + e.getMessage());

                        // The 100 ms pause before leaving keeps a failing socket from being
                        // retried in a tight loop.
                        synchronized(this) { try { wait(100); } catch(InterruptedException f) {} }
                        break;
                    }
                    catch(Exception e) {
                        log.error("run(): error receiving UDP packet", e);
                        synchronized(this) { try { wait(100); } catch(InterruptedException f) {} }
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
