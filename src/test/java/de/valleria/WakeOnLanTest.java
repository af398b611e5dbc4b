package de.valleria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Selecting a connection with a MAC sends the 102-byte magic packet; the broadcast address and port
 * are pointed at loopback through remote.broadcast and remote.wol.port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WakeOnLanTest {

    @Test
    public void magicPacketForMacHas102Bytes() throws Exception {
        DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        receiver.setSoTimeout(5000);
        System.setProperty("remote.broadcast", "127.0.0.1");
        System.setProperty("remote.wol.port", String.valueOf(receiver.getLocalPort()));
        try {
            ConnectionEntry selected = new ConnectionEntry(new PcEntry(null));
            selected.setField(0, "LAN other");
            ConnectionManager.currentDetails = selected;
            ConnectionEntry connection = new ConnectionEntry(new PcEntry(null));
            connection.setField(0, "LAN pc");
            connection.setField(1, "LAN");
            connection.setField(5, "00-1A:2b:3C:4d:5E");

            WakeOnLan.instance.onItemSelected(connection);

            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            receiver.receive(packet);
            assertEquals(102, packet.getLength());
            byte[] expected = new byte[102];
            byte[] mac = { 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E };
            for (int i = 0; i < 6; i++)
                expected[i] = (byte) 0xFF;
            for (int i = 6; i < 102; i += 6)
                System.arraycopy(mac, 0, expected, i, 6);
            byte[] got = new byte[102];
            System.arraycopy(packet.getData(), 0, got, 0, 102);
            assertArrayEquals(expected, got);
        } finally {
            ConnectionManager.currentDetails = null;
            System.clearProperty("remote.broadcast");
            System.clearProperty("remote.wol.port");
            receiver.close();
        }
    }
}
