package de.talrolor.text;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.valleria.ConnectionManager;

/**
 * Thread that waits for a lost connection to be re-established
 */
public class ReconnectThread extends Thread {
    private static Logger log = LoggerFactory.getLogger(ReconnectThread.class);

    int selectedIndex;
    String[] items, values;
    String lostMessage = "Connection lost. Trying to reconnect...";
    long retryDelay = 200, // ms to wait before the lost message is shown
            reconnectTimeout = 3000; // ms to wait for the reconnect afterwards
    RemoteMidlet owner;

    public ReconnectThread(RemoteMidlet owner) {
        this.owner = owner;
    }

    /**
     * Resets the delay time to 200ms
     */
    public final void resetRetryDelay() {
        retryDelay = 200;
    }

    /**
     * Saves the current state for action after re-connect
     */
    public final void saveState(int selectedIndex, String[] items, String[] values) {
        // The arrays are kept by reference, not copied. They reach the session only if the
        // connection is still down after retryDelay.
        this.selectedIndex = selectedIndex;
        this.items = items;
        this.values = values;
    }

    /**
     * Sets the wait message for disconnects
     */
    public final void setLostMessage(String message) {
        lostMessage = message;
    }

    public void run() {
        try {
            // Polls every 100 ms. With the default 200 ms that makes two checks before the lost
            // message appears.
            long retryWaited = 0; // total time we waited on retrying connection
            while (retryWaited < retryDelay) {
                try {
                    sleep(100);
                } catch (InterruptedException ie) {
                    // An interrupt is only logged, and the wait goes on.
                    log.warn("run(): ", ie);
                }
                if (ConnectionManager.isConnected()) break;
                retryWaited += 100;
            }

            if (!ConnectionManager.isConnected()) {
                // A negative index or a missing array means no state is saved.
                if (selectedIndex >= 0 &&
                        items != null &&
                        values != null) {
                    owner.session.notifyConnectionStatus(selectedIndex, items, values);
                }
                // show the "connection lost" window
                RemoteMidlet.mainScreen.showMessage(2, "ConnectionLost", lostMessage);


                long reconnectWaited = 0;
                // Up to 30 more polls of 100 ms with the default 3000 ms.
                while (reconnectWaited < reconnectTimeout) {
                    try {
                        sleep(100);
                    } catch (InterruptedException ie) {
                        log.warn("run(): ", ie);
                    }
                    if (ConnectionManager.isConnected()) break;
                    reconnectWaited += 100;
                }

                // Reached only when neither phase saw a connection. The dialog below is dismissed
                // either way.
                if (!ConnectionManager.isConnected()) {
                    owner.session.shutdown();
                    // The sum is in ms: 200 + 3000 = 3200 with the defaults.
                    log.info("run(): not reconnected within " + (retryDelay + reconnectTimeout) + " secs");
                }

                // dismiss window again
                RemoteMidlet.mainScreen.dismissDialog("ConnectionLost");
            }

        } catch (Exception e) {
            log.error("run(): exception while executing thread: ", e);
            e.printStackTrace();
        }
    }
}
