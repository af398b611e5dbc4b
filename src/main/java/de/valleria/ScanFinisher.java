/*
 * Waits up to three seconds for late replies, then closes the scan connection and reports;
 * scanComplete is set before waiting so that a cancel() during the wait, which clears it and wakes
 * the lock, is reported as unfinished.
 */
package de.valleria;

final class ScanFinisher implements Runnable {
    @Override
    public final void run () {
        synchronized(NetworkScanner.lock) {
            NetworkScanner.scanComplete = true;

            try {
                NetworkScanner.lock.wait(3000L);
            }
            catch(Exception e) {
                NetworkScanner.log.error("startScan():run()", e);
            }
        }

        NetworkScanner.closeConnection();
        ScanManager.onScanFinished(NetworkScanner.cancelRequested, NetworkScanner.scanComplete);
    }
}
