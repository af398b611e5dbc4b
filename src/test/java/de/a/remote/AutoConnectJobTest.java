/*
 * Stores the PC with its password and stops the server before the start, so the connection attempt
 * made at start-up has nothing to reach. The test then uses the main menu's Stop and Resume
 * buttons. After Stop it brings the server back and spends 3 seconds checking that no greeting
 * arrives. After Resume it waits for the login and checks the commands sent once the password is
 * accepted. Finally, a broadcast of WP.RN=1 switches the WP tiles in the menu.
 */
package de.a.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.a.a.screens.ConnectingScreen;
import de.a.a.screens.TextButton;
import de.valleria.ConnectionManager;

import java.util.Arrays;

import org.junit.Test;

import standin.Phone;

/**
 * At start the program connects to the PC selected in an
 * earlier run; Stop stops trying, Connect connects; then the main menu shows the PC's programs.
 */
public class AutoConnectJobTest extends PcJobBase {

	@Test
	public void connectsAtStartToTheSelectedPc() throws Exception {
		storePc(PASSWORD);
		server.stop(); // the PC is off at first
		start();
		ConnectingScreen menu = RemoteMidlet.mainScreen.mainMenu;
		TextButton stop = menu.findButton("Connecting.Stop"), resume = menu.findButton("Connecting.Resume");
		// Stop visible with Resume hidden means the start-up attempt is under way.
		await("connecting at start", () -> stop.isVisible() && !resume.isVisible(), 10000);
		tap(stop);
		await("stopped", () -> resume.isVisible() && !stop.isVisible(), 5000);
		server.start(); // the PC is on, but the program was told to stop trying
		Phone.idle(3000);
		// The HELLO greeting is what a new attempt would send, so its absence shows that Stop
		// held.
		assertFalse("tried after Stop", server.received().contains("HELLO TOUCHREMOTE SERVER?"));

		tap(resume);
		await("connected", () -> ConnectionManager.isConnected(), 20000);
		// the first command after the password was accepted, then the rest of the announcement
		String first = server.awaitFirstAfterLogin(10000);
		// The order of the announcement is not fixed, so the first command may be either of the
		// two listed or the icon height.
		assertTrue("first after PASSWORD_OK: " + first, Arrays.asList("SV.PC", "SV.CO=127.0.0.1").contains(first)
				|| first.startsWith("SY.IconHeight="));
		assertEquals("SV.CO=127.0.0.1", sent("SV.CO"));
		// Waits until the icon height command has arrived as well.
		sent("SY.IconHeight=");
		server.broadcast("WP.RN=1"); // Winamp runs on the PC
		await("Winamp running in the main menu", () -> menu.findButton("WPRunning") != null
				&& menu.findButton("WPRunning").isVisible() && !menu.findButton("WPClosed").isVisible(), 10000);
		// The VP tile, which the PC never reported as running, stays in its closed state.
		assertTrue(menu.findButton("VPClosed").isVisible());
		assertEquals(menu, RemoteMidlet.mainScreen.getCurrentScreen());
	}
}
