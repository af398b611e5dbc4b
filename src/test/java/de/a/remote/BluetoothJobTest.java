/*
 * Installs a Bluetooth PC named TESTPC-BT that answers through the same server, so the scan and
 * the later RFCOMM login go through the usual handshake. After the Welcome dialog, the scan is
 * started from the connection settings' PC list and its two dialogs are confirmed in turn; leaving
 * the settings then connects. The stored TESTPC entry is checked afterwards: its selected
 * connection has type BT and address TESTPC-BT, and it keeps the password.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;

import de.a.a.settings.ConnectionEntry;
import de.valleria.ConnectionManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.BluetoothPc;
import standin.Phone;

/**
 * Scan Bluetooth finds the PC's device with the scan service, asks its name over RFCOMM
 * and adopts it; its Bluetooth connection then logs in with the same handshake over RFCOMM.
 */
@Config(shadows = BluetoothPc.Sockets.class)
public class BluetoothJobTest extends PcJobBase {

	@Test
	public void findsThePcAndConnectsOverBluetooth() throws Exception {
		Phone.bluetooth = new BluetoothPc(server, "TESTPC-BT");
		start();
		ok("Welcome");
		press(field(RemoteMidlet.mainScreen.sessionScreen.getConnectionSettings(), "pcListScreen"), "Message.ScanBluetooth");
		// The 30 second limits leave room for the scan and its RFCOMM round-trips.
		await("the PC found", () -> dialog("PCfound_1") != null, 30000);
		press(dialog("PCfound_1"), "PCfound_1.Dialog.Ok");
		await("the scan's result", () -> dialog("ScanManagerStatus") != null
				&& dialog("ScanManagerStatus").findButton("ScanManagerStatus.Dialog.Ok").isVisible(), 30000);
		press(dialog("ScanManagerStatus"), "ScanManagerStatus.Dialog.Ok");
		await("no dialog left", () -> !de.a.a.screens.MainScreen.dialogs.hasDialogs(), 5000);
		step("key BACK"); // leaving the settings connects to it
		await("connected over Bluetooth", () -> ConnectionManager.isConnected(), 30000);
		// The entry is looked up by the PC name the server reports, not by the Bluetooth device
		// name.
		ConnectionEntry connection = RemoteMidlet.preferences.findPcEntry("TESTPC").getSelected();
		assertEquals("BT", connection.getField(1));
		assertEquals("TESTPC-BT", connection.getField(2));
		assertEquals(PASSWORD, RemoteMidlet.preferences.findPcEntry("TESTPC").getField(2));
		sent("SV.PC");
	}
}
