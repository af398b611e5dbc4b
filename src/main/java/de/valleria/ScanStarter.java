/*
 * Opens the scan's datagram connection on its own thread and decides whether to scan. If the local
 * address is not private, it either asks the user through a dialog, whose answer reaches
 * NetworkScanner.accept, or closes without scanning. Otherwise it scans right away, and any
 * failure closes the connection and reports an error.
 */
package de.valleria;

import connection.transport.AddressedDatagramConnection;
import connection.transport.ConnectionOpener;
import de.a.remote.RemoteMidlet;
import de.talrolor.text.Localizer;
import de.bravemex.platform.PlatformFacade;

import java.util.Hashtable;

final class ScanStarter implements Runnable {
    final boolean showConfirmation;

    ScanStarter (boolean p_showConfirmation) {
        showConfirmation = p_showConfirmation;
    }

    @Override
    public final void run() {
        try {
            // A fresh table for each scan, so servers from an earlier scan are dropped.
            NetworkScanner.servers = new Hashtable();

            // On platform type 4 the connection listens on port 24975 over wifi. Elsewhere it is
            // opened toward the address in system property remote.probe, with a default when the
            // property is unset; its local host then gives the address whose subnet is swept.
            NetworkScanner.connection = (AddressedDatagramConnection)
                    ConnectionOpener.openConnection((PlatformFacade.getPlatformType() == 4)
                            ? "datagram://:24975;interface=wifi"
                            : "datagram://" + System.getProperty("remote.probe", "123.123.123.123") + ":24975");

            if (NetworkScanner.connection != null) {
                NetworkScanner.localAddress = NetworkScanner.connection.getLocalHost();
                if (!ConnectionManager2.isPrivateAddress(NetworkScanner.localAddress)) {
                    NetworkScanner.log.info("scanNetwork(): address: " + NetworkScanner.localAddress + " is supposed not being local");
                    if (showConfirmation) {
                        String[] lines = new String[3];
                        lines[0] = "Apparently the device is not connected to a local network.";
                        String addr = ConnectionManager2.getNetworkType();
                        if (addr != null)
                            lines[1] = "Current network: " + addr;
                        else
                            lines[1] = "You may want to check system settings.";
                        lines[2] = "Perform scan anyways?";

                        // The scan now waits for the dialog answer; the connection stays open
                        // meanwhile, which also blocks another start.
                        RemoteMidlet.mainScreen.showOptionsWith(0, "scanConfirmation", null,
							lines, NetworkScanner.instance, null);
                    }
                    else
                        NetworkScanner.closeConnection();
                }
                else {
                    // Only an interactive scan on platform type 4 shows the duration notice,
                    // because that sweep pauses one second per host.
                    if (showConfirmation && PlatformFacade.getPlatformType() == 4) {
                        String text = Localizer.translate("The scan can take up to 4 minutes.");
                        RemoteMidlet.mainScreen.showOptions(2,
                                "ScanDuration", "Scan Network", new String[] { text }, null);
                    }

                    // runScan returns only after the sweep, so this thread carries the whole send
                    // phase.
                    NetworkScanner.runScan();
                }
            }
            else {
                ScanManager.showNetworkScanError("Network scan failed");
            }
        }
        catch (Exception e) {
            NetworkScanner.log.error("scanNetwork()", e);
            NetworkScanner.closeConnection();
            ScanManager.showNetworkScanError("Network scan failed: " + e.getMessage());
        }
    }
}
