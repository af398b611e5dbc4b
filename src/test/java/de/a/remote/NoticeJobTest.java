/*
 * Broadcasts the four notices one after another to the connected program. ME and EX only need
 * their dialogs dismissed, while VE and RT are each followed by a wait for the link to drop.
 */
package de.a.remote;

import static org.junit.Assert.assertTrue;

import de.a.a.screens.Dialog;
import de.valleria.ConnectionManager;

import org.junit.Test;

/**
 * The PC's notices SV.ME, SV.EX, SV.VE and SV.RT show their message; VE and RT also end
 * the connection.
 */
public class NoticeJobTest extends PcJobBase {

	@Test
	public void showsTheNoticesOfThePc() throws Exception {
		startConnected();
		server.broadcast("SV.ME=Backup finished");
		ok("message");
		server.broadcast("SV.EX");
		ok("expiration");
		assertTrue("EX keeps the connection", ConnectionManager.isConnected());

		server.broadcast("SV.VE=Please update the PC software");
		awaitDialog("version");
		await("disconnected after VE", () -> !ConnectionManager.isConnected(), 5000);
		// The VE dialog is looked up again after the disconnect, because it stays open until its
		// OK is pressed.
		press(awaitDialog("version"), "version.Dialog.Ok");

		// Resume on the main menu connects again, so the RT notice has a connection to arrive on.
		press(RemoteMidlet.mainScreen.mainMenu, "Connecting.Resume");
		await("connected again", () -> ConnectionManager.isConnected(), 20000);
		server.broadcast("SV.RT");
		Dialog runtime = awaitDialog("runtime");
		await("disconnected after RT", () -> !ConnectionManager.isConnected(), 5000);
		press(runtime, "runtime.Dialog.Ok");
	}
}
