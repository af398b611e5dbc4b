/*
 * Runs one long scenario in the settings, starting connected. Office is created, two bad passwords
 * are refused, then it gets a wrong and a correct connection, and the wrong one is renamed and
 * deleted. TESTPC is deleted and Office tapped, so leaving the settings connects to it. A fresh
 * settings object then reads back what was saved.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.a.a.c.settings.ConnectionEditPanel;
import de.a.a.c.settings.PcEditPanel;
import de.a.a.c.settings.PcEntryPanel;
import de.a.a.c.settings.SettingsScreen;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.ContainerPanel;
import de.a.a.screens.Dialog;
import de.a.a.screens.SelectableList;
import de.a.a.settings.PcEntry;
import de.valleria.ConnectionManager;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * In the settings' PC list the user adds a PC (its password checked), adds, edits and
 * deletes connections, deletes a PC, and selects another PC's connection, which connects to it;
 * what was saved is read back as by the next start.
 */
public class PcListJobTest extends PcJobBase {

	@Test
	public void managesPcsAndConnections() throws Exception {
		startConnected(); // TESTPC, stored by an earlier run
		step("key MENU");
		press(field(RemoteMidlet.mainScreen, "softKeys"), "Settings");
		SettingsScreen view = RemoteMidlet.mainScreen.sessionScreen;
		await("settings built", () -> view.getConnectionSettings() != null, 5000);
		press(field(view.getConnectionSettings(), "pcListScreen"), "Message.AddPC");
		PcEditPanel pcEditor = view.getPcEditor();
		enter(field(pcEditor, "displayNameField"), "Office");
		// Each pair is a refused password and the line its error dialog must show: 'short' has
		// fewer than 6 characters, and 'secret;7' holds the ';' that separates stored fields.
		for (String[] refused : new String[][] { { "short", "Please enter a password with at least 6 characters!" },
				{ "secret;7", "Please remove the symbol ';' !" } }) {
			enter(field(pcEditor, "passwordField"), refused[0]);
			press(view, "PcEntry.Save");
			Dialog error = awaitDialog("PcEntry.Edit.Error");
			assertTrue(Arrays.asList((String[]) field(field(error, "contentView"), "lines")).contains(refused[1]));
			press(error, "PcEntry.Edit.Error.Dialog.Ok");
		}
		enter(field(pcEditor, "passwordField"), PASSWORD);
		press(view, "PcEntry.Save");

		SelectableList pcs = view.getConnectionSettings().getConnectionList();
		// There are two rows, Office and the TESTPC stored at start, and the new PC is expected
		// first, at index 0.
		await("Office listed", () -> pcs.getItems().size() == 2, 5000);
		PcEntryPanel office = (PcEntryPanel) pcs.getItems().elementAt(0);
		assertEquals("Office", office.getPc().getAddress());
		assertTrue("the row shows its name", ((BaseComponent) field(office, "label")).isVisible());
		press(office, "Edit");
		ConnectionEditPanel connectionEditor = view.getConnectionEditor();
		// Each pass adds one connection and taps the encrypted checkbox; the connection kept at
		// the end is checked for field 3 true.
		for (String address : new String[] { "127.0.0.2:8888", server.connectionAddress() }) { // a wrong one first
			press(pcEditor, "AddConnection");
			enter(field(connectionEditor, "ipField"), address);
			tap(field(connectionEditor, "encryptedCheckbox"));
			press(view, "ConnectionEntry.Save");
		}
		SelectableList connections = field(pcEditor, "connectionList");
		await("2 connections", () -> connections.getItems().size() == 2, 5000);
		// edit the wrong one's name, then delete it
		ContainerPanel wrong = (ContainerPanel) connections.getItems().elementAt(1);
		press(wrong, "Edit");
		enter(field(connectionEditor, "nameField"), "Wrong");
		press(view, "ConnectionEntry.Save");
		// The row is taken from the list again after the save instead of reusing the earlier
		// reference.
		wrong = (ContainerPanel) connections.getItems().elementAt(1);
		press(wrong, "Delete");
		// Delete dialogs are titled with the PC's name, which can differ from the display name
		// Office; the same name is matched against the connected PC at the end.
		String pcName = office.getPc().getName();
		press(awaitDialog("ConnectionEntry.Delete." + pcName + ":Wrong"), "ConnectionEntry.Delete." + pcName + ":Wrong.Dialog.Yes");
		press(view, "PcEntry.Save");

		// TESTPC goes, Office's connection is selected; leaving the settings connects to it
		PcEntryPanel testpc = (PcEntryPanel) pcs.getItems().elementAt(1);
		press(testpc, "Delete");
		press(awaitDialog("PcEntry.Delete.TESTPC"), "PcEntry.Delete.TESTPC.Dialog.Yes");
		tap((PcEntryPanel) pcs.getItems().elementAt(0));
		step("key BACK");
		await("connected to Office", () -> ConnectionManager.isConnected() && ConnectionManager.currentData.getName().equals(pcName), 30000);

		de.a.a.settings.SettingsScreen stored = new de.a.a.settings.SettingsScreen(RemoteMidlet.instance); // as the next start reads it
		// pcEntries holds every stored PC, so a size of one shows that TESTPC's deletion was
		// saved.
		assertEquals("only Office is left", 1, ((Vector<?>) field(stored, "pcEntries")).size());
		PcEntry pc = stored.getCurrentPc(); // since renamed as the PC calls itself (SV.PC)
		assertEquals(Arrays.asList("Office", PASSWORD), Arrays.asList(pc.getAddress(), pc.getField(2)));
		assertEquals(1, pc.getEntries().size());
		// Field 1 is the connection type, the name is 'LAN ' plus the address, and field 3 is the
		// encrypted flag set by the checkbox tap.
		assertEquals(Arrays.asList("LAN", "LAN " + server.connectionAddress(), "true"),
				Arrays.asList(pc.getSelected().getField(1), pc.getSelected().getName(), pc.getSelected().getField(3)));
	}
}
