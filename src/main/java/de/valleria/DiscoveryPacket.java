/*
 * Frames a message string and an optional byte payload as a 9-byte header followed by the string
 * bytes and the payload, optionally RSA-encrypting both, and parses such frames back. Outgoing
 * packets are built whole by the four-argument constructor. Incoming ones either arrive whole
 * through the byte-array constructor, or come from a stream in two steps: parseHeader on an object
 * from the no-argument constructor sizes the buffer, then readBody fills and decodes it.
 * Encryption uses a peer key installed by setPublicKey; decryption uses a key pair generated once
 * per class load, whose public half getPublicKey exports.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.text.Text;
import de.bravemex.color.MathUtils;
import java.math.BigInteger;
import crypto.random.CryptoRandom;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.paddings.ISO10126d2Padding;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class DiscoveryPacket {
    private static Logger log = LoggerFactory.getLogger(DiscoveryPacket.class);

    /**
     * Header layout: byte 0 is 1 when encrypted and 0 otherwise, bytes 1 to 4 hold the string byte
     * count and bytes 5 to 8 the payload byte count, both written and read with MathUtils.
     */
    protected static int headerSize = 9; // encryption byte + two int-values
    protected static int stringLengthOffset = 1; // 1 'encryption' byte
	protected static int dataLengthOffset = 5; // 1 + 4 = 5 bytes

    /**
     * Bytes of buffer filled so far; isComplete compares it with headerSize plus both lengths, and
     * it stays -1 after the byte-array constructor only if parsing throws before its end.
     */
    int position = -1;
    int stringLength = -1;
    int dataLength = -1;
    private boolean encrypted = false;
    /**
     * Only the no-argument constructor allocates this; parseHeader clears it, and toString prints
     * it only while the packet is incomplete.
     */
    byte[] header;
    String message;
    byte[] data;
    byte[] buffer;

    private static RSAEngine encryptCipher;
    private static ISO10126d2Padding padder;
    private static AsymmetricCipherKeyPair keyGenerator;
    private static RSAEngine decryptCipher;

    public DiscoveryPacket() {
        header = new byte[headerSize];
        position = 0;
    }

    /**
     * dataLen bytes of msgData are sent, and the string is UTF-8 encoded with a fallback to the
     * platform charset. With encrypt set, string and payload are encrypted separately, so each is
     * padded to whole cipher blocks and the header stores the encrypted lengths; setPublicKey must
     * have run first, because the encryption cipher only gets its key there.
     */
    public DiscoveryPacket(String msgString, byte[] msgData, int dataLen, boolean encrypt) {
        message = msgString;
        data = msgData;
        dataLength = dataLen;
        encrypted = encrypt;

        byte[] msgBytes = null;
        stringLength = 0;

        if (message != null) {
            if (encrypted) {
                try {
                    byte[] buf = message.getBytes("UTF-8");
                    msgBytes = crypt(encryptCipher, buf, buf.length);
                }
                catch (UnsupportedEncodingException e1) {
                    byte[] buf = message.getBytes();
                    msgBytes = crypt(encryptCipher, buf, buf.length);
                }
            }
            else {
                try {
                    msgBytes = message.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e1) {
                    msgBytes = message.getBytes();
                }
            }

            // A null message leaves the length at 0, and no string bytes are written.
            stringLength = msgBytes.length;
        }

        if(data != null) {
            if (encrypted) {
                data = crypt(encryptCipher, data, dataLength);
                // Encryption changes the length, e.g. 10 bytes become one 128-byte block under a
                // 1024-bit key, so the header must carry the new length.
                dataLength = data.length;
            }
        }

        // init the buffer with the header and msg-contents
        buffer = new byte[headerSize + stringLength + dataLength];

        if (encrypted) {
            buffer[0] = 1;
        }
        else {
            buffer[0] = 0;
        }

        MathUtils.writeInt(stringLength, buffer, stringLengthOffset);
        MathUtils.writeInt(dataLength, buffer, dataLengthOffset);

        if (msgBytes != null)
            System.arraycopy(msgBytes, 0, buffer, headerSize, msgBytes.length);

        if (data != null)
            System.arraycopy(data, 0, buffer, headerSize + stringLength, dataLength);

        // A built packet is complete at once, because position equals the full buffer length.
        position = buffer.length;
    }

    /**
     * Decodes a packet received whole, such as one datagram; string and payload stay null when
     * their lengths are 0 or the buffer is shorter than the header claims.
     */
    public DiscoveryPacket(byte[] p_buffer) {
        buffer = p_buffer;
        parsePacket();
    }

    /**
     * Expects the form getPublicKey produces: a decimal modulus and exponent separated by ';'. Any
     * other number of parts leaves the encryption key unchanged.
     */
    public static void setPublicKey(String key) {
        Text remoteKey = new Text(key);
        Text[] parts = remoteKey.split(';');

        if (parts.length == 2) {
            RSAKeyParameters keyParams = new RSAKeyParameters(false/*public encryption*/, new BigInteger(parts[0].toString()), new BigInteger(parts[1].toString()));
            encryptCipher.init(true, keyParams);
        }
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Chooses encryption or decryption by comparing cipher with the two static engines. For
     * encryption the input is first padded to a multiple of the input block size, adding at least
     * one byte: random bytes, with the last byte giving the pad count. With a 1024-bit key, 10
     * bytes plus 117 pad bytes make one 127-byte block, and 127 bytes get a whole extra block of
     * 127. Each block is processed separately, and decryption then strips the pad count read from
     * the last byte.
     */
    private static byte[] crypt(RSAEngine cipher, byte[] data, int dataLen) {
        byte[] result;
        String dump;
        int blockSize = cipher.getInputBlockSize();
        int resultSize = cipher.getOutputBlockSize();

        if (log.isDebugEnabled()) {
            dump = "";

            for (int j = 0; j < dataLen; ++j) {
                dump += (data[j] & 0xFF) + " ";
            }
        }

        if (cipher == encryptCipher) {
            // This holds the remainder, so the padding adds blockSize minus the remainder, which
            // is a full block when the remainder is 0.
            int blocks = dataLen % blockSize;
            result = new byte[dataLen + (blockSize - blocks)];
            System.arraycopy(data, 0, result, 0, dataLen);
            padder.addPadding(result, dataLen);
            data = result;

            if (log.isDebugEnabled()) {
                dump = "";

                for (int j = 0; j < dataLen; ++j) {
                    dump += (data[j] & 0xFF) + " ";
                }
            }
        }

        // try to en/decrypt
        byte[][] cipherBlocks = null;
        // Rounds up; after the padding above, encrypted input is always a whole number of blocks.
        int blocks = data.length / blockSize;

        if (data.length % blockSize > 0) {
            ++blocks;
        }

        cipherBlocks = new byte[blocks][];

        // iterate through blocks (last block might not be blockSize long)
        int actualLength = 0;

        for (int i = 0; i < blocks; ++i) {
            cipherBlocks[i] = cipher.processBlock(data, i * blockSize, blockSize);

            // The engine can return fewer bytes when the result has leading zeros; left-filling
            // with zeros keeps the numeric value and gives every block the full output size, so
            // the receiver can split the ciphertext at fixed boundaries.
            if (cipherBlocks[i].length < resultSize) {
                byte[] newBuf = new byte[resultSize];
                System.arraycopy(cipherBlocks[i], 0, newBuf, newBuf.length - cipherBlocks[i].length, cipherBlocks[i].length);
                cipherBlocks[i] = newBuf;
            }

            actualLength += cipherBlocks[i].length;
        }

        result = new byte[actualLength];
        int startIndex = 0;

        for (int i = 0; i < cipherBlocks.length; ++i) {
            if (log.isDebugEnabled()) {
                dump = "";

                for (int j = 0; j < cipherBlocks[i].length; ++j) {
                    dump += (cipherBlocks[i][j] & 0xFF) + " ";
                }
            }

            System.arraycopy(cipherBlocks[i], 0, result, startIndex, cipherBlocks[i].length);
            startIndex += cipherBlocks[i].length;
        }

        if (cipher == decryptCipher) {
            try {
                // the last byte holds the padding length
                int padLen = result[result.length - 1] & 0xFF;

                // A count larger than the data is logged by the catch below, and the decrypted
                // bytes are then returned with the padding still attached.
                if (padLen > result.length) {
                    throw new InvalidCipherTextException("pad block corrupted");
                }

                byte[] buf = new byte[result.length - padLen];
                System.arraycopy(result, 0, buf, 0, buf.length);
                result = buf;
            }
            catch (Exception e) {
                log.error("crypt(..): ", e);
            }
        }

        if (log.isDebugEnabled()) {
            dump = "";

            for (int j = 0; j < result.length; ++j) {
                dump += (result[j] & 0xFF) + " ";
            }
        }

        return result;
    }

    /**
     * Exports the local public key as the decimal modulus, ';', and the decimal exponent, which is
     * the form setPublicKey parses on the other side.
     */
    public static String getPublicKey() {
        return ((RSAKeyParameters)keyGenerator.getPublic()).getModulus() + ";" + ((RSAKeyParameters)keyGenerator.getPublic()).getExponent();
    }

    static {
        // Runs once at class load and generates a 1024-bit key pair with public exponent 65537 for
        // decryption; the encryption engine has no key until setPublicKey. A failure is only
        // logged, leaving the remaining fields null.
        try {
            encryptCipher = new RSAEngine();
            padder = new ISO10126d2Padding();

            padder.init(new CryptoRandom());

            RSAKeyGenerationParameters keyGenParams = new RSAKeyGenerationParameters(BigInteger.valueOf(65537L)/*pub exp*/,
                    new CryptoRandom() /*RNG*/, 1024 /*key size: the frame's pad count is one byte*/, 80 /*prime certainty*/);

            RSAKeyPairGenerator keyBuilder = new RSAKeyPairGenerator();
            keyBuilder.init(keyGenParams);
            keyGenerator = keyBuilder.generateKeyPair();

            // decoder
            decryptCipher = new RSAEngine();
            // The private key decrypts what peers encrypted with the output of getPublicKey.
            decryptCipher.init(false/*decrypt*/, keyGenerator.getPrivate());
        } catch (Throwable e) {
            log.error("<static init>: ", e);
        }
    }

    /**
     * Decodes the string that follows the header, decrypting first when the flag is set; a zero
     * length, a short buffer or any failure leaves message null.
     */
    private void parseString () {
        message = null;

        try {
            if (stringLength > 0 && buffer.length >= headerSize + stringLength) {
                byte[] rawData = new byte[stringLength];
                System.arraycopy(buffer, headerSize, rawData, 0, stringLength);

                if (encrypted) {
                    rawData = crypt(decryptCipher, rawData, rawData.length);
                }

                try {
                    message = new String(rawData, "UTF-8");
                }
                catch (UnsupportedEncodingException e1) {
                    message = new String(rawData);
                }
            }
        } catch(Exception e) {
            log.error("parseString()", e);
        }
    }

    private void parseData() {
        data = null;

        try {
            // The payload starts after the string, so this check needs both lengths to fit in the
            // buffer.
            if (dataLength > 0 && buffer.length >= headerSize + stringLength + dataLength) {
                byte[] rawData = new byte[dataLength];
                System.arraycopy(buffer, headerSize + stringLength, rawData, 0, dataLength);

                if (encrypted)
                    data = crypt(decryptCipher, rawData, rawData.length);
                else
                    data = rawData;
            }
        } catch(Exception e) {
            log.error("parseData()", e);
        }
    }

    /**
     * Reads the flag and both lengths from the header, decodes string and payload, and sets
     * position to the header size plus both lengths.
     */
    private void parsePacket () {
        try {
            if (buffer[0] == 1)
                encrypted = true;
            else
                encrypted = false;

            stringLength = MathUtils.readInt(buffer, stringLengthOffset);
            dataLength = MathUtils.readInt(buffer, dataLengthOffset);

            if (log.isDebugEnabled()) {
                String msg = "parsePacket(..): got header: ";

                for (int i = 0; i < headerSize; ++i) {
                    msg += buffer[i] + " ";
                }

                msg += " -> encrypted = " + encrypted + ", lenString = " + stringLength + ", lenData = " + dataLength;
            }

            parseString();
            parseData();
            position = headerSize + stringLength + dataLength;
        } catch (Exception e) {
            log.error("parsePacket()", e);
        }
    }

    /**
     * Requires exactly 9 bytes. Rejects headers whose combined lengths exceed 4 MiB (4,194,304
     * bytes) or are negative, then allocates the full packet buffer with the header copied in and
     * position 9, and returns the body byte count that readBody must supply.
     */
    public final int parseHeader(byte[] pHeader) {
        if (pHeader.length != 9) {
            throw new IllegalArgumentException("Header length is wrong (must be 9, is " + pHeader.length + ")");
        }

        header = null;

        if (pHeader[0] == 1) {
            encrypted = true;
        }
        else {
            encrypted = false;
        }

        stringLength = MathUtils.readInt(pHeader, stringLengthOffset);
        dataLength = MathUtils.readInt(pHeader, dataLengthOffset);

        if (stringLength + dataLength > 4 * 1024 * 1024)
            throw new IllegalArgumentException("Packet Header invalid: content size too large");

        if (stringLength + dataLength < 0)
            throw new IllegalArgumentException("Packet Header invalid: content size < 0");

        buffer = new byte[headerSize + stringLength + dataLength];
        System.arraycopy(pHeader, 0, buffer, 0, 9);
        position = 9;

        return stringLength + dataLength;
    }

    /**
     * Reads stringLength plus dataLength bytes into the buffer after the header, calling
     * activity.touch() after each read; a read may return fewer bytes than asked, hence the loop.
     * Returns false and leaves the packet incomplete if the stream ends first; a zero-length body
     * succeeds without reading.
     */
    public final boolean readBody(InputStream inStream, ActivityThread activity) throws IOException {
        int expSize = stringLength + dataLength;
        int count = 0, read = 0;
        boolean success = false;

        while(read >= 0 && count < expSize) {
            read = inStream.read(buffer, count + headerSize, expSize - count);
            count += read;
            activity.touch();
        }

        if (read != -1) {
            position += stringLength + dataLength;
            parseString();
            parseData();
            success = true;
        }

        return success;
    }

    /**
     * True for built packets, after a successful readBody, and after a whole buffer has been
     * parsed.
     */
    public final boolean isComplete() {
        return (buffer != null && position == headerSize + stringLength + dataLength);
    }

    /**
     * Prints bytes as unsigned decimal values; the full buffer is printed in both branches, and
     * the header array only when present.
     */
    @Override
    public String toString () {
        String result = "";

        if (isComplete()) {
            result += "Packet: msgString = '" + message + "', msgData = ";

            if (data != null)
                result += "byte[" + data.length + "]\n";
            else
                result += "null\n";

            for (int i = 0; i < buffer.length; ++i) {
                result += (buffer[i] & 0xFF) + " ";
            }
        }
        else {
            result += "Packet: not complete";

            if (header != null) {
                result += "\nheader: ";

                for (int i = 0; i < header.length; ++i) {
                    result += (header[i] & 0xFF) + " ";
                }
            }

            if (buffer != null) {
                result += "\n";

                for (int i = 0; i < buffer.length; ++i) {
                    result += (buffer[i] & 0xFF) + " ";
                }
            }
        }

        return result;
    }
}
