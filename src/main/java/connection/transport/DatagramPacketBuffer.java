package connection.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * An implementation to handle datagrams using UDP socket.
 *
 */
public final class DatagramPacketBuffer implements DatagramBuffer {
    /**
     * The packet holds the backing array that every read and write goes through, and it is also
     * the lock for this buffer's state.
     */
    private final DatagramPacket packet;
    /**
     * Packet length after clamping to the array size.
     */
    private int length;
    private byte[] data;
    /**
     * Next byte to read or write. Readers and writers share this one position, so switching from
     * writing to reading needs rewind() in between.
     */
    private int position = 0;

    /**
     * Creates new DatagramBufer
     *
     * @param address address of the peer to send datagram to.
     * @param port    port of the peer to send datagram to.
     */
    public DatagramPacketBuffer(InetAddress address, int port) {
        // The 32-byte array only lets the final packet exist before configure() installs the real
        // one. With no array given, configure allocates 128 bytes.
        packet = new DatagramPacket(new byte[32], 32);
        configure(null, 128, address, port);
    }

    /**
     * Creates new DatagramBuffer with specified <code>url</code>.
     *
     * @param array       internal datagram buffer.
     * @param capacity    datagram packet's limitation.
     * @param address     destination address.
     *
     * @throws IOException if url is not in valid format.
     */
    public DatagramPacketBuffer(byte[] array, int capacity, String address)
            throws IOException {
        // Placeholder array that configure() replaces.
        packet = new DatagramPacket(new byte[32], 32);

        if (address.startsWith("datagram://"))
            address = address.substring(11);

        final InetSocketAddress socketAddress = parseSocketAddress(address);

        // Raised when there is no colon or the text after the last colon is not a number.
        if (socketAddress == null)
            throw new IOException("Cannot create Datagram for " + address);

        configure(array, capacity, socketAddress.getAddress(), socketAddress.getPort());
    }

    /**
     * Creates new DatagramBuffer with specified <code>address</code> and <code>port</code>.
     *
     * @param array       internal datagram buffer.
     * @param capacity    datagram packet's limitation.
     * @param address     destination address.
     * @param port        destination port.
     */
    public DatagramPacketBuffer(byte[] array, int capacity, InetAddress address, int port) {
        packet = new DatagramPacket(new byte[32], 32);
        configure(array, capacity, address, port);
    }

    /**
     * Configures DatagramPacket with utility methods.
     *
     * @param array       internal datagram buffer.
     * @param capacity    datagram packet's limitation.
     * @param address     destination address.
     * @param port        destination port.
     */
    private void configure(byte[] array, int capacity, InetAddress address, int port) {
        // A null array means a new one of the requested capacity is allocated. A capacity larger
        // than a given array is cut to its length, e.g. a 64-byte array with capacity 128 gives a
        // packet length of 64.
        data = array;
        length = capacity;

        if (data == null)
            data = new byte[length];

        if (length > data.length)
            length = data.length;

        // Data, address and port are set together under the lock, so no other thread sees a
        // half-configured packet.
        synchronized (packet) {
            packet.setData(data, 0, length);
            packet.setAddress(address);
            packet.setPort(port);
        }
    }

    /**
     * This method parses <code>url</code> and returns separated <code>InetSocketAddress</code>.
     *
     * @param url   a host name and port number separated by colon <code>:</code>.
     *
     * @return <code>InetSocketAddress</code> created from <code>url</code>, or null if no valid port is found.
     */
    private static InetSocketAddress parseSocketAddress(String url) {
        InetSocketAddress socketAddress = null;
        // The last colon separates the port, so everything before it, colons included, is taken as
        // the host.
        int portIndex = url.lastIndexOf(":");

        if (portIndex != -1) {
            int port = -1;

            try {
                // Any parse failure leaves the port at -1; a literal "-1" port is therefore
                // treated the same as no port.
                port = Integer.parseInt(url.substring(portIndex + 1));
            } catch (Exception ignored) {
            }

            if (port != -1)
                socketAddress = new InetSocketAddress(url.substring(0, portIndex), port);
        }

        return socketAddress;
    }

    /**
     * This method returns the address of the datagram packet.
     *
     * @return host address and port separated by colon: <host-address>:<port>.
     */
    @Override
    public final String getAddress() {
        synchronized (packet) {
            return packet.getAddress().getHostAddress() + ":"
                    + packet.getPort();
        }
    }

    /**
     * This method sets address of the destination device for <code>packet</code>.
     *
     * @param url   a host name and port number separated by colon <code>:</code>.
     */
    @Override
    public final void setAddress(String url) {
        // A null url leaves the current destination unchanged.
        if (url != null) {
            if (url.startsWith("datagram://"))
                url = url.substring(11);

            InetSocketAddress socketAddress = parseSocketAddress(url);

            synchronized (packet) {
                // If the url had no valid port the address is null, and
                // DatagramPacket.setSocketAddress rejects null with IllegalArgumentException.
                packet.setSocketAddress(socketAddress);
            }
        }
    }

    /**
     * This method returns internal array of bytes.
     *
     * @return an array of bytes representing data of the datagram.
     */
    @Override
    public final byte[] getData() {
        synchronized (packet) {
            // Returns the packet's own array, not a copy, so changes through it show up in later
            // reads and sends.
            return packet.getData();
        }
    }

    /**
     * Reset the size of the buffer, ready to receive a packet. Readable
     * and writable content is lost.
     */
    @Override
    public final void reset() {
        synchronized (packet) {
            // Restores the configured packet length for the next receive and moves the position
            // back to the first byte.
            packet.setLength(length);
            position = 0;
        }
    }

    /**
     * Reset the position to the beginning of the datagram, ready to read or
     * write from the beginning of the buffer.
     */
    @Override
    public final void rewind() {
        // Keeps the same array but sets the packet length to zero, then moves the position back to
        // the first byte.
        packet.setData(packet.getData(), 0, 0);
        position = 0;
    }

    /**
     * @return an equivalent <code>DatagramPacket</code> object.
     */
    @Override
    public final DatagramPacket getPacket() {
        // The packet is returned as is, so the connection sends from and receives into this
        // buffer's array.
        return packet;
    }

    /**
     * Reads a <code>boolean</code> from the datagram.
     *
     * @throws EOFException if EOF is read during operation.
     */
    @Override
    public final boolean readBoolean()
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            // Reads are bounded by the backing array's length rather than by the packet length.
            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            // Any non-zero byte reads as true.
            return data[position++] != 0;
        }
    }

    /**
     * Reads one input byte and returns it.
     *
     * @return     the <code>byte</code> value read.
     *
     * @throws    EOFException  if EOF is read during operation.
     */
    @Override
    public final byte readByte()
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            return data[position++];
        }
    }

    /**
     * Reads two input bytes and returns a char value. Let a, b be the first
     * and second of these bytes, respectively. The value returned is:<p>
     * <pre>(char)((a << 8) | (b & 0xff))</pre><p>
     * This method is suitable for reading bytes written by the
     * <code>writeChar</code> method of interface <code>DataOutput</code>.
     *
     * @return     the <code>char</code> value read.
     *
     * @throws     EOFException  if EOF is read during operation.
     */
    @Override
    public final char readChar()
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();
            byte byte1;
            byte byte2;

            // Each byte is checked before it is taken. If the array ends after the first byte,
            // that byte stays consumed when EOFException is thrown.
            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte1 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte2 = data[position++];

            // byte1 sign-extends when shifted, but the char cast keeps only the low 16 bits. Bytes
            // 0x00 0x41 give 'A'.
            return (char) ((byte1 << 8) | (byte2 & 0xFF));
        }
    }

    /**
     * Reads eight input bytes and returns a <code>double</code> value.
     * It does this by first constructing a <code>long</code> value in
     * exactly the manner of the <code>readlong</code> method,
     * then converting this <code>long</code> value to a <code>double</code>
     * in exactly the manner of the method <code>Double.longBitsToDouble</code>.
     * This method is suitable for reading bytes written by the
     * <code>writeDouble</code>
     * method of interface <code>DataOutput</code>.
     *
     * @return     the <code>double</code> value read.
     *
     * @throws        EOFException  if EOF is read during operation.
     */
    @Override
    public final double readDouble()
            throws EOFException {
        // Consumes eight bytes via readLong and reinterprets their bits as a double.
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Reads four input bytes and returns a <code>float</code> value.
     * It does this by first constructing an <code>int</code> value in
     * exactly the manner of the <code>readInt</code>  method, then
     * converting this <code>int</code> value to a <code>float</code> in
     * exactly the manner of the method <code>Float.intBitsToFloat</code>.
     * This method is suitable for reading bytes written by the
     * <code>writeFloat</code>
     * method of interface <code>DataOutput</code>.
     *
     * @return     the <code>float</code> value read.
     *
     * @throws        EOFException  if EOF is read during operation.
     */
    @Override
    public final float readFloat()
            throws EOFException {
        // Consumes four bytes via readInt and reinterprets their bits as a float.
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Reads <code>buffer.length</code> bytes from the datagram
     * into the array <code>buffer</code>, starting at
     * <code>buffer[0]</code>.
     *
     * @param      buffer  the buffer into which the data is read.
     *
     * @throws    EOFException if EOF is read during operation.
     */
    @Override
    public final void readFully(byte[] buffer)
            throws EOFException {
        // A null buffer fails here with NullPointerException before anything is read.
        readFully(buffer, 0, buffer.length);
    }

    /**
     * Reads exactly <code>length</code> bytes of data from the datagram
     * into an array of bytes.
     * If <code>length</code> is zero, then no bytes are read.
     *
     * @param buffer    The buffer into which the data is read.
     * @param start     The start offset in the array.
     * @param length    The number of bytes to read.
     *
     * @throws    EOFException If EOF is read during operation.
     */
    @Override
    public final void readFully(byte[] buffer, int start, int length)
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            // Fills buffer[start] onward, and a length of zero reads nothing. On EOF the bytes
            // already copied stay in buffer and the position stays advanced.
            for (int i = 0; i < length; i++) {
                if (position >= data.length)
                    throw new EOFException("End of Datagram packet reached");

                buffer[i + start] = data[position++];
            }
        }
    }

    /**
     * Reads four input bytes and returns an <code>int</code> value.
     * Let <code>a-d</code> be the first through fourth bytes read. The value
     * returned is:<p>
     *
     * <pre>
     *     (((a &amp; 0xff) &lt;&lt; 24) | ((b &amp; 0xff) &lt;&lt; 16) |
     *      ((c &amp; 0xff) &lt;&lt; 8) | (d &amp; 0xff))
     * </pre>
     *
     * This method is suitable for
     * reading bytes written by the <code>writeInt</code> method of
     * interface <code>DataOutput</code>.
     *
     * @return     the <code>int</code> value read.
     *
     * @throws        EOFException  if EOF is read during operation.
     */
    @Override
    public final int readInt()
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();
            byte byte1;
            byte byte2;
            byte byte3;
            byte byte4;

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte1 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte2 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte3 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte4 = data[position++];

            // Masking with 0xFF stops each signed byte from sign-extending into the higher bytes.
            // Bytes 0x00 0x00 0x01 0x02 give 258.
            return (byte1 & 0xFF) << 24 | (byte2 & 0xFF) << 16 | (byte3 & 0xFF) << 8 | (byte4 & 0xFF);
        }
    }

    /**
     * Reads the next line of text from the datagram.
     * It reads successive chars and returns the next line (excluding the newline).
     * It stops reading if a newline or carriage return character or the end of the datagram is reached.
     *
     * @return     the next line of text from the datagram.
     */
    @Override
    public final String readLine() {
        // Characters are read two bytes at a time with readChar, so this matches text written by
        // writeChars, not single-byte text.
        StringBuilder text = new StringBuilder();

        while (true) {
            char character;

            try {
                // End of data ends the line instead of failing. When no bytes remain, an empty
                // string is returned.
                character = this.readChar();
            } catch (IOException e) {
                break;
            }

            // The terminator is consumed but not included. With "\r\n" only the '\r' is consumed
            // here, so the next call returns an empty line.
            if ((character == '\n') || (character == '\r')) {
                break;
            } else {
                text.append(character);
            }
        }

        return text.toString();
    }

    /**
     * Reads eight input bytes and returns a <code>long</code> value.
     * Let <code>a-h</code> be the first through eighth bytes. The value
     * returned is:
     * <p>
     * <pre>
     *  (((long)(a &amp; 0xff) &lt;&lt; 56) |
     *   ((long)(b &amp; 0xff) &lt;&lt; 48) |
     *   ((long)(c &amp; 0xff) &lt;&lt; 40) |
     *   ((long)(d &amp; 0xff) &lt;&lt; 32) |
     *   ((long)(e &amp; 0xff) &lt;&lt; 24) |
     *   ((long)(f &amp; 0xff) &lt;&lt; 16) |
     *   ((long)(g &amp; 0xff) &lt;&lt; 8) |
     *   ((long)(h &amp; 0xff)))
     * </pre>
     * <p>
     * This method is suitable
     * for reading bytes written by the <code>writeLong</code>
     * method of interface <code>DataOutput</code>.
     *
     * @return     the <code>long</code> value read.
     *
     * @throws        EOFException  if EOF is read during operation.
     */
    @Override
    public final long readLong()
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();
            // Bytes are held as long so that shifts of 32 bits and more keep their place; an int
            // shift count would wrap.
            long byte1;
            long byte2;
            long byte3;
            long byte4;
            long byte5;
            long byte6;
            long byte7;
            long byte8;

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte1 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte2 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte3 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte4 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte5 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte6 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte7 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");
            else
                byte8 = data[position++];

            // The 0xFF mask strips the sign extension from widening each byte to long. Bytes 00 00
            // 00 00 00 00 01 00 give 256.
            return ((byte1 & 0xFF) << 56) | ((byte2 & 0xFF) << 48) | ((byte3 & 0xFF) << 40) | ((byte4 & 0xFF) << 32)
                    | ((byte5 & 0xFF) << 24) | ((byte6 & 0xFF) << 16) | ((byte7 & 0xFF) << 8) | (byte8 & 0xFF);
        }
    }

    /**
     * Reads two input bytes and returns a <code>short</code> value.
     * Let <code>a-b</code>  be the first and second bytes. The value
     * returned is:<p>
     *
     * <pre>
     *        (short)((a &lt;&lt; 8) | (b &amp; 0xff))
     * </pre>
     *
     * This method
     * is suitable for reading the bytes written by the
     * <code>writeShort</code> method of interface <code>DataOutput</code> .
     *
     * @return     the  <code>short</code> value read.
     *
     * @throws    EOFException  if EOF is read during operation.
     */
    @Override
    public final short readShort()
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            byte byte1 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            byte byte2 = data[position++];

            // The short cast keeps the sign: bytes 0xFF 0x01 give -255.
            return (short) ((byte1 << 8) | (byte2 & 0xFF));
        }
    }

    /**
     * Reads in a string from the datagram at the current position,
     * advancing the position past the bytes read.
     *
     * @return     a Unicode string.
     *
     * @throws    IOException  if EOF is read during operation.
     */
    @Override
    public final String readUTF()
            throws IOException {
        synchronized (packet) {
            byte[] data = packet.getData();
            // Everything from the position to the end of the array is offered. DataInputStream
            // reads the two-byte length prefix and then that many bytes.
            int length = data.length - position;
            // The position is advanced past the prefix and the string bytes. A prefix
            // claiming more bytes than remain gives EOFException, and malformed bytes give
            // UTFDataFormatException.
            ByteArrayInputStream in = new ByteArrayInputStream(data, position, length);
            String text = new DataInputStream(in).readUTF();
            position += length - in.available();

            return text;
        }
    }

    /**
     * Reads one input byte, zero-extends
     * it to type <code>int</code>, and returns
     * the result, which is therefore in the range
     * <code>0</code>
     * through <code>255</code>.
     * This method is suitable for reading
     * the byte written by the <code>writeByte</code> method of
     * interface <code>DataOutput</code> if the argument to
     * <code>writeByte</code> was intended to be a value in the range
     * <code>0</code> through <code>255</code>.
     *
     * @return     the unsigned 8-bit value read.
     *
     * @throws      EOFException  if EOF is read during operation.
     */
    @Override
    public final int readUnsignedByte()
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            // The mask turns a stored 0xFF, which is -1 as a byte, into 255.
            return (data[position++] & 0xFF);
        }
    }

    /**
     * Reads two input bytes and returns
     * an <code>int</code> value in the range <code>0</code>
     * through <code>65535</code>. Let <code>a-b</code>
     * be the first and second bytes respectively.
     * The value returned is:
     * <p>
     * <pre>(((a &amp; 0xff) &lt;&lt; 8) | (b &amp; 0xff))</pre><p>
     * This method is suitable for reading the bytes written by
     * the <code>writeShort</code> method of interface
     * <code>DataOutput</code>  if  the argument to
     * <code>writeShort</code> was intended to be a value in the
     * range <code>0</code> through <code>65535</code>.
     *
     * @return     the unsigned 16-bit value read.
     *
     * @throws         EOFException  if EOF is read during operation.
     */
    @Override
    public final int readUnsignedShort()
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            byte byte1 = data[position++];

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            byte byte2 = data[position++];

            // Same bytes as readShort but without the sign: 0xFF 0x01 give 65281.
            return ((byte1 & 0xFF) << 8) | (byte2 & 0xFF);
        }
    }

    /**
     * Makes an attempt to skip over
     * <code>n</code> bytes of data from the
     * datagram. The position never moves past the end of the data.
     * The actual number of bytes skipped is returned.
     *
     * @param n    the number of bytes to be skipped.
     * @return     the actual number of bytes skipped.
     */
    @Override
    public final int skipBytes(int n) {
        synchronized (packet) {
            byte[] data = packet.getData();
            // The position is capped at the end of the data. With a 10-byte array,
            // position 4 and n 10, six bytes are skipped and the position becomes 10.
            int last = data.length;
            int skipped;

            if (position + n <= last) {
                skipped = n;
                position += skipped;
            } else {
                skipped = last - position;
                position = last;
            }

            return skipped;
        }
    }

    /**
     * Writes the low eight bits of <code>b</code> to the datagram,
     * exactly as with the method <code>writeByte</code>.
     *
     * @param b   the data.
     * @throws    EOFException if the end of the datagram is reached.
     */
    @Override
    public final void write(int b)
            throws EOFException {
        writeByte(b);
    }

    /**
     * Writes all bytes of <code>b</code> to the datagram.
     *
     * @param      b     the data.
     * @throws     EOFException if the end of the datagram is reached.
     * @see        DataOutput#write(byte[])
     */
    @Override
    public final void write(byte[] b)
            throws EOFException {
        write(b, 0, b.length);
    }

    /**
     * Writes <code>length</code> bytes of <code>data</code>, starting
     * at <code>start</code>, to the datagram.
     *
     * @param data    the data.
     * @param start   the start offset in the data.
     * @param length  the number of bytes to write.
     * @throws        EOFException if the end of the datagram is reached.
     */
    @Override
    public final void write(byte[] data, int start, int length)
            throws EOFException {
        synchronized (packet) {
            byte[] array = packet.getData();

            for (int i = 0; i < length; i++) {
                // Each byte is checked before it is stored. A write that runs out of room leaves
                // its earlier bytes in the array and the position advanced.
                if (position >= array.length)
                    throw new EOFException("End of Datagram packet reached");

                array[position++] = data[i + start];
            }
        }
    }

    /**
     * Writes a <code>boolean</code>.
     *
     * @throws      EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeBoolean(boolean v)
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            // Stored as 1 or 0, which readBoolean reads back.
            if (v)
                data[position++] = 1;
            else
                data[position++] = 0;
        }
    }

    /**
     * Writes out a <code>byte</code>.  The
     * byte to be written
     * will be in the eight low-order bits of the argument
     * <code>v</code>. The 24 high-order bits of <code>v</code>
     * are ignored. (This means  that <code>writeByte</code>
     * does exactly the same thing as <code>write</code> for an
     * integer argument.)
     *
     * @throws      EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeByte(int v)
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            // Only the low eight bits are kept: 0x1FF is stored as 0xFF.
            data[position++] = (byte) v;
        }
    }

    /**
     * Write an ASCII <code>String</code>.  Each character is simply
     * decomposed into its low eight bits.
     *
     * @throws        EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeBytes(String text)
            throws EOFException {
        // Each char keeps only its low eight bits, so characters above 0xFF lose their high byte.
        for (int i = 0; i < text.length(); i++)
            this.writeByte(text.charAt(i));
    }

    /**
     * Writes a <code>char</code> as two bytes, high byte first.
     *
     * @throws      EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeChar(int v)
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            // High byte first: 'A' (0x41) is written as 0x00 0x41.
            data[position++] = (byte) ((v >> 8) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) (v & 0xFF);
        }
    }

    /**
     * Write a <code>String</code> as a sequence of <code>char</code>s.  Each
     * character is written as two bytes, exactly as with the method
     * <code>writeChar</code>.
     *
     * @throws        EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeChars(String text)
            throws EOFException {
        for (int i = 0; i < text.length(); i++)
            this.writeChar(text.charAt(i));
    }

    /**
     * Writes a <code>double</code>. This method first converts
     * the <code>double</code> argument to a <code>long</code> using the
     * <code>doubleToLongBits</code> method in class <code>Double</code>,
     * and then writes that <code>long</code> value to the datagram
     * exactly as with the method <code>writeLong</code>.
     *
     * @throws      EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeDouble(double v)
            throws EOFException {
        this.writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Writes a <code>float</code>. This method first converts
     * the <code>float</code> argument to an <code>int</code> using the
     * <code>floatToIntBits</code> method in class <code>Float</code>,
     * and then writes that <code>int</code> value to the datagram
     * exactly as with the method <code>writeInt</code>.
     *
     * @throws      EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeFloat(float v)
            throws EOFException {
        this.writeInt(Float.floatToIntBits(v));
    }

    /**
     * Writes an <code>int</code> as four bytes, high byte first.
     *
     * @throws      EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeInt(int v)
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            // High byte first: 258 is written as 0x00 0x00 0x01 0x02, the order readInt expects.
            data[position++] = (byte) ((v >> 24) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) ((v >> 16) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) ((v >> 8) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) (v & 0xFF);
        }
    }

    /**
     * Writes a <code>long</code> as eight bytes, high byte first.
     *
     * @throws      EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeLong(long v)
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            // Eight bytes, high byte first, in the order readLong reads them back.
            data[position++] = (byte) ((v >> 56) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) ((v >> 48) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) ((v >> 40) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) ((v >> 32) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) ((v >> 24) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) ((v >> 16) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) ((v >> 8) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) (v & 0xFF);
        }
    }

    /**
     * Writes a <code>short</code> as two bytes, high byte first.
     *
     * @throws      EOFException  if the end of the datagram is reached.
     */
    @Override
    public final void writeShort(int v)
            throws EOFException {
        synchronized (packet) {
            byte[] data = packet.getData();

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            // Only the low 16 bits of v are written; readShort or readUnsignedShort read them
            // back.
            data[position++] = (byte) ((v >> 8) & 0xFF);

            if (position >= data.length)
                throw new EOFException("End of Datagram packet reached");

            data[position++] = (byte) (v & 0xFF);
        }
    }

    /**
     * Writes a string to the datagram using modified UTF-8
     * encoding in a machine-independent manner.
     * <p>
     * First, two bytes are written to the datagram
     * giving the number of bytes to follow. This value is the number of
     * bytes actually written out, not the length of the string. Following
     * the length, all the bytes representing the characters of the string
     * are written. The values of the bytes are the same codes as in
     * class <code>DataOutputStream</code>.
     *
     * @param text   a Unicode string
     *
     * @throws      IOException  if an I/O error occurs.
     */
    @Override
    public final void writeUTF(String text)
            throws IOException {
        // Encoding into a temporary stream first means a string whose encoding exceeds 65535 bytes
        // fails with UTFDataFormatException before anything reaches the datagram.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        out.writeUTF(text);
        // Copies the two-byte length prefix and then the encoded bytes. Running out of room part
        // way leaves a partial string.
        this.write(byteOut.toByteArray());
    }
}
