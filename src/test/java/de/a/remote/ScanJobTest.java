/*
 * Starts without a stored PC, so the program opens on the welcome note over the settings. It runs
 * the LAN scan from the PC list and accepts the confirmation and the found PC. It then checks the
 * stored entry and its settings row, and that the server saw the scan request.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.a.a.c.settings.PcEntryPanel;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.SelectableList;
import de.a.a.settings.ConnectionEntry;

import org.junit.Test;

import standin.PcServer;

/**
 * Scan Local Network finds the stand-in PC; the user adopts it and it is listed with its
 * connection and MAC.
 */
public class ScanJobTest extends PcJobBase {

	@Test
	public void adoptsThePcTheScanFinds() throws Exception {
		// The server is restarted with scanPort set to SCAN_PORT, retrying until the port binds.
		restartServer(PcServer.SCAN_PORT); // the PC answers the LAN scan
		start(); // first run: the settings show under the welcome note
		ok("Welcome");
		ContainerPanel pcList = field(RemoteMidlet.mainScreen.sessionScreen.getConnectionSettings(), "pcListScreen");
		press(pcList, "Message.ScanNetwork");
		press(awaitDialog("scanConfirmation"), "scanConfirmation.Dialog.Yes"); // 127.0.0.1 is no private address
		press(awaitDialog("PCfound_1"), "PCfound_1.Dialog.Ok");

		// The found PC is looked up by its name in the program's own preferences object; it must
		// be there within 5 s.
		await("PC stored", () -> RemoteMidlet.preferences.findPcEntry("TESTPC") != null, 5000);
		ConnectionEntry connection = RemoteMidlet.preferences.findPcEntry("TESTPC").getSelected();
		assertEquals("LAN", connection.getField(1));
		// The host the scan stored must end with the server's UDP port.
		assertTrue(connection.getHost(), connection.getHost().endsWith(":" + server.udpPort()));
		assertEquals("00:11:22:33:44:55", connection.getField(5));
		SelectableList listed = RemoteMidlet.mainScreen.sessionScreen.getConnectionSettings().getConnectionList();
		await("listed in the settings", () -> listed.getItems().size() == 1
				&& "TESTPC".equals(((PcEntryPanel) listed.getItems().elementAt(0)).getPc().getName()), 5000);
		// The scan's request must be among the lines the server received.
		assertTrue(server.received().contains("tr_find_server"));
	}
}
