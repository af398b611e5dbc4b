/*
 * Searches the local network for servers on UDP port 24975 and collects the replies in servers,
 * static state shared with ScanStarter, ScanReceiver and ScanFinisher. start opens the scan on a
 * new thread. runScan then starts a receiver thread, sends one broadcast probe, and probes host
 * numbers 1 to 254 behind the local address prefix. A finisher thread then waits for late replies.
 * All pauses wait on lock, so cancel() cuts them short, and a non-null connection marks a scan in
 * progress.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;
import connection.transport.AddressedDatagramConnection;
import connection.transport.DatagramBuffer;
import de.a.a.screens.ValueFilter;
import de.bravemex.platform.PlatformFacade;

import java.io.IOException;
import java.util.Hashtable;

public class NetworkScanner implements ValueFilter {
    static Logger log = LoggerFactory.getLogger(NetworkScanner.class);
    static String localAddress;

    static Hashtable servers;
    static final Object lock = new Object();
    static AddressedDatagramConnection connection = null;
    static boolean cancelRequested;
    static boolean scanComplete;
    /**
     * Passed to the confirmation dialog so that accept receives the user's answer.
     */
    static NetworkScanner instance = new NetworkScanner();

    // stops a running scan and wakes up the waiting threads
    public static void cancel () {
        synchronized(lock) {
            cancelRequested = true;
            scanComplete = false;

            try {
                lock.notifyAll();
            }
            catch(Exception e) {
                log.error("run()", e);
            }
        }
    }

    /**
     * Does nothing while a connection is open, so a second start during a scan is ignored; the
     * flag decides whether ScanStarter asks the user before scanning from a non-private address.
     */
    public static void start (final boolean testLocalConnection) {
        if (connection == null) {
            new Thread(new ScanStarter(testLocalConnection)).start();
        }
    }

    /**
     * Returns null on success, or the exception message. The local address is cut to its prefix up
     * to the last '.', so from a.b.c.d the probes go to a.b.c.1 through a.b.c.254; the cut result
     * still ends in '.', so repeating the cut changes nothing.
     */
    private static String sendSubnetRequest (String message) {
        String error = null;

        try {
            byte[] pBuffer = message.getBytes("UTF-8");

            if (null != connection && null != localAddress && localAddress.length() > 0) {
                localAddress = localAddress.substring(0, localAddress.lastIndexOf('.') + 1);

                DatagramBuffer buffer = connection.createBuffer(pBuffer, pBuffer.length);

                for (int i = 1; i < 0xFF; ++i) {
                    String host = "datagram://" + localAddress + i + ":24975";

                    if (PlatformFacade.getPlatformType() == 4) {
                        host += "/;interface=wifi";
                    }

                    buffer.setAddress(host);

                    try {
                        connection.send(buffer);
                    } catch (IOException e1) {
                        // hm, something went wrong -> wait a little and retry
                        log.warn("sendSubnetRequest(..) " + e1.toString());

                        // A failed send is retried once after 100 ms; a second failure ends the
                        // sweep through the outer catch.
                        synchronized(lock) {
                            lock.wait(100L);
                        }

                        connection.send(buffer);
                    }


                    // pause after each packet, longer on platform type 4
                    if (PlatformFacade.getPlatformType() == 4) {
                        // On platform type 4 the one-second pause per host makes the sweep take
                        // about 254 seconds, which matches the four-minute notice ScanStarter
                        // shows.
                        synchronized(lock) {
                            lock.wait(1000L);
                        }
                    }
                    else {
                        synchronized(lock) {
                            lock.wait(10L);
                        }
                    }

                    // Checked only after each host, so a cancel takes effect after the current
                    // send and pause.
                    if (cancelRequested)
                        break;
                }
            }
        }
        catch (Exception e) {
            error = e.getMessage();
            log.error("sendSubnetRequest(..)", e);
        }

        return error;
    }

    private static boolean sendMulticastRequest (String message) {
        boolean success = false;

        try {
            byte[] pBuffer = message.getBytes("UTF-8");

            if (null != connection) {
                // The broadcast address comes from the system property remote.broadcast, with the
                // limited broadcast address as default.
                String host = "datagram://" + System.getProperty("remote.broadcast", "255.255.255.255") + ":24975";

                if (PlatformFacade.getPlatformType() == 4) {
                    host = "datagram://:24975;interface=wifi";
                }

                DatagramBuffer buffer = connection.createBuffer(pBuffer, pBuffer.length);
                buffer.setAddress(host);

                connection.send(buffer);
                success = true;
            }
        }
        catch (Exception e) {
            log.warn("sendMulticastRequest(..)", e);
        }

        return success;
    }

    static String requestHostname (String address) {
        if (connection != null) {
            try {
				String msg = "tr_get_hostname\u001e" + address;
                byte[] pBuffer = msg.getBytes("UTF-8");
				String host = "datagram://" + address + ":24975";

                if (PlatformFacade.getPlatformType() == 4) {
                    host += ";24975/;interface=wifi";
                }

                DatagramBuffer buffer = connection.createBufferFor(pBuffer, pBuffer.length, host);
                connection.send(buffer);
            }
            catch(Exception e) {
                log.error("requestHostname('" + address + "')", e);
            }
        }

        return "";
    }

    /**
     * connection is cleared in finally even if close fails; this ends ScanReceiver's loop and lets
     * start run again.
     */
    static void closeConnection () {
        try {
            if (null != connection)
                connection.close();

        }
        catch (IOException e) {
            log.error("run()", e);
        }
        finally {
            connection = null;
        }
    }

    /**
     * Must run with the connection open. The 500 ms pause after the broadcast gives early replies
     * time to arrive. An error or a cancel closes the connection at once and reports; otherwise
     * ScanFinisher takes over the closing.
     */
    static void runScan () {
		cancelRequested = false;
        new Thread(new ScanReceiver()).start();
        ScanManager.markNetworkScanRunning();

        // send a specific multicast message first
        if (sendMulticastRequest("tr_find_server")) {
            synchronized(lock) {
                try {
                    lock.wait(500L);
                }
                catch(Exception e) {
                    log.error("startScan()", e);
                }
            }
        }

        // then do a normal scan
        String error = sendSubnetRequest("tr_find_server");

        if (error != null || cancelRequested) {
            closeConnection();

            if (!cancelRequested)
                ScanManager.showNetworkScanError("Network scan failed. System error: " + error);
            else
                ScanManager.onScanFinished(cancelRequested, scanComplete);
        }
        else {
            new Thread(new ScanFinisher()).start();
        }
    }

    @Override
    public final boolean accept(String id, String value, Object extra) {
        // Reacts only to the scanConfirmation dialog: an answer ending in "Yes" runs the scan on
        // the caller's thread, and any other answer releases the connection. Returns true for
        // every id.
        if (id.equals("scanConfirmation")) {
            if (value.endsWith("Yes"))
                runScan();
			else
				closeConnection();
        }

        return true;
    }
}
