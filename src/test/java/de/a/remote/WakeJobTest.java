/*
 * Lets the program learn the PC's MAC over a connection and then stops the server. It then chooses
 * the PC from the Wake list and checks the magic packet that reaches a socket listening in place
 * of the network card.
 */
package de.a.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.a.a.screens.BaseComponent;
import de.a.a.screens.MainScreen;
import de.valleria.ConnectionManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

/**
 * The menu item Wake lists the PCs whose MAC the program learned; choosing the one that is
 * off sends the magic packet for its MAC.
 */
public class WakeJobTest extends PcJobBase {

	@Test
	public void wakesThePcByItsMac() throws Exception {
		startConnected(); // SV.CO tells the PC's MAC
		await("MAC stored", () -> "00:11:22:33:44:55".equals(RemoteMidlet.preferences.getCurrentPc().getSelected().getField(5)), 10000);
		server.stop(); // the PC is shut down; its network card listens for the magic packet
		DatagramSocket card = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// The property sends the packet to the listening socket, so it must be set before Wake is
		// chosen.
		System.setProperty("remote.wol.port", String.valueOf(card.getLocalPort()));
		awaitDialog("ConnectionLost");
		// Waits until the program has given up reconnecting and closed its dialog, so that the
		// menu key reaches the main screen.
		await("given up", () -> !ConnectionManager.isConnected() && dialog("ConnectionLost") == null, 10000);

		step("key MENU");
		press(field(RemoteMidlet.mainScreen, "softKeys"), "Wake");
		await("the list of PCs to wake", () -> MainScreen.wakeDialog.isVisible(), 5000);
		BaseComponent list = field(field(MainScreen.wakeDialog, "listPanel"), "listPanel");
		step("tap " + (list.getX() + list.getWidth() / 2) + " " + (list.getY() + 15)); // the one PC listed
		DatagramPacket packet = new DatagramPacket(new byte[200], 200);
		card.setSoTimeout(5000);
		card.receive(packet);
		card.close();
		// The 102 bytes are six 0xFF bytes followed by sixteen copies of the six-byte MAC, so the
		// last copy sits at bytes 96 to 101.
		assertEquals(102, packet.getLength());
		byte[] mac = { 0x00, 0x11, 0x22, 0x33, 0x44, 0x55 };
		assertArrayEquals(mac, Arrays.copyOfRange(packet.getData(), 96, 102));
		awaitDialog("MagicPacketSent");
	}
}
