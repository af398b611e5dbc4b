/*
 * Builds frames with DiscoveryPacket, plain and encrypted, and parses them back. It then pushes
 * frames through the TCP writer and the Bluetooth writer and reads them off the far end with
 * readFrame, which splits header and body as the stream readers do.
 */
package de.valleria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import connection.transport.ConnectionOpener;
import connection.transport.StreamConnection;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * Frames written by the client's writers parse back to the same text and data, plain and RSA-encrypted.
 */
public class FrameTest {

    /** Stands for the transport thread that readBody touches. */
    static final class Idle extends ActivityThread {
        boolean isActive() { return true; }
        boolean transmit(String s, byte[] b, int n, boolean udp, boolean enc) { return false; }
        String getDescription() { return null; }
        long getIdleMillis() { return 0; }
    }

    /** Reads one frame the way the stream readers do: 9-byte header, then the body. */
    static DiscoveryPacket readFrame(InputStream in) throws Exception {
        byte[] header = new byte[9];
        // readFully blocks until all 9 bytes arrive, so a frame split across TCP segments still
        // yields a whole header.
        new DataInputStream(in).readFully(header);
        DiscoveryPacket p = new DiscoveryPacket();
        p.parseHeader(header);
        // readBody reads as many body bytes as the header announced; the two asserts fail on a
        // body that is short or not finished.
        assertTrue(p.readBody(in, new Idle()));
        assertTrue(p.isComplete());
        return p;
    }

    static String text(int len) {
        char[] c = new char[len];
        // The letters repeat every 26, so text(28) is the alphabet followed by "ab".
        for (int i = 0; i < len; i++)
            c[i] = (char) ('a' + i % 26);
        return new String(c);
    }

    static byte[] bytes(int len) {
        byte[] b = new byte[len];
        // The values wrap as bytes: index 36 gives 255, stored as -1, so both signs occur.
        for (int i = 0; i < len; i++)
            b[i] = (byte) (i * 7 + 3);
        return b;
    }

    @Test
    public void plainFrameHasHeaderAndParsesBack() {
        DiscoveryPacket p = new DiscoveryPacket("HB", new byte[] { 1, 2, 3 }, 3, false);
        // Flag 0 marks a plain frame; text length 2 and data length 3 follow as big-endian ints,
        // then the text and data bytes.
        byte[] expected = { 0, 0, 0, 0, 2, 0, 0, 0, 3, 'H', 'B', 1, 2, 3 };
        assertArrayEquals(expected, p.buffer);

        DiscoveryPacket back = new DiscoveryPacket(p.buffer);
        assertEquals("HB", back.message);
        assertArrayEquals(new byte[] { 1, 2, 3 }, back.data);
    }

    @Test
    public void encryptedFramesParseBackAroundBlockBoundaries() {
        // the client's own public key, so its private key can decrypt what it encrypted
        DiscoveryPacket.setPublicKey(DiscoveryPacket.getPublicKey());
        int[] lengths = { 1, 125, 126, 127, 128, 253, 254, 255, 300 };
        for (int i = 0; i < lengths.length; i++) {
            int n = lengths[i];
            String msg = text(n);
            // The data is one byte longer than the text, so each frame tests two neighbouring
            // lengths at once.
            byte[] data = bytes(n + 1);
            // The clone keeps data unchanged for the comparison, whatever the constructor does
            // with the array it is given.
            DiscoveryPacket p = new DiscoveryPacket(msg, data.clone(), data.length, true);
            assertEquals(1, p.buffer[0]);
            // A text shorter than 8 could turn up by chance among the cipher bytes, so only longer
            // texts are required to be absent.
            assertTrue("not encrypted at length " + n, n < 8 || !new String(p.buffer).contains(msg));

            DiscoveryPacket back = new DiscoveryPacket(p.buffer);
            assertEquals("text of length " + n, msg, back.message);
            assertArrayEquals("data of length " + (n + 1), data, back.data);
        }
    }

    @Test
    public void emptyTextGivesNullMessage() {
        // An empty text yields a null message rather than an empty string, and no data yields null
        // data.
        DiscoveryPacket back = new DiscoveryPacket(new DiscoveryPacket("", null, 0, false).buffer);
        assertNull(back.message);
        assertNull(back.data);
    }

    @Test(timeout = 10000)
    public void tcpWriterSendsWholeFrames() throws Exception {
        // The key is static state, so this test sets it itself instead of relying on the test
        // above having run.
        DiscoveryPacket.setPublicKey(DiscoveryPacket.getPublicKey());
        // Backlog 1 on loopback at a free port; the client connects before accept() is called,
        // which the queued handshake allows.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            TcpConnection tcp = new TcpConnection(null);
            tcp.setEnabled(true);
            tcp.attachSocket((StreamConnection) ConnectionOpener.openConnection("socket://127.0.0.1:" + server.getLocalPort()));
            Socket peer = server.accept();
            StreamWriter writer = new StreamWriter(tcp);
            writer.setDaemon(true);
            writer.start();

            writer.enqueue(new DiscoveryPacket("SY.key=a", null, 0, false));
            // The 9 prefix characters plus 118 letters make a 127-byte text, which is encrypted
            // along with 5 data bytes.
            writer.enqueue(new DiscoveryPacket("PASSWORD:" + text(127 - 9), bytes(5), 5, true));

            InputStream in = peer.getInputStream();
            DiscoveryPacket first = readFrame(in);
            assertEquals("SY.key=a", first.message);
            assertNull(first.data);
            DiscoveryPacket second = readFrame(in);
            assertEquals("PASSWORD:" + text(127 - 9), second.message);
            assertArrayEquals(bytes(5), second.data);
            peer.close();
        } finally {
            server.close();
        }
    }

    @Test(timeout = 10000)
    public void bluetoothWriterSendsWholeFrames() throws Exception {
        PipedInputStream in = new PipedInputStream(4096);
        BluetoothConnection bt = new BluetoothConnection(null);
        // The connection's stream is set directly to a pipe, so no Bluetooth socket is needed. Its
        // 4096-byte buffer easily holds the 14-byte frame (9 header, 2 text, 3 data).
        bt.outputStream = new PipedOutputStream(in);
        ConnectionWriter writer = new ConnectionWriter(bt);
        writer.setDaemon(true);
        writer.start();

        writer.enqueue(new DiscoveryPacket("HB", bytes(3), 3, false));
        DiscoveryPacket back = readFrame(in);
        assertEquals("HB", back.message);
        assertArrayEquals(bytes(3), back.data);
    }
}
