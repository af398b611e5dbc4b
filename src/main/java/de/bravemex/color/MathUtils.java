/*
 * Stateless helpers: round takes a float to the nearest int, and readInt and writeInt are exact
 * inverses over four bytes of a caller's array at the given offset.
 */
package de.bravemex.color;

/**
 * Small arithmetic helpers.
 */
public final class MathUtils {

	private MathUtils() {
	}


	/**
	 * Rounds to the nearest int, halves up: 2.5f gives 3, -2.5f gives -2.
	 */
	public static int round(float value) {
		return (int)Math.floor(value + 0.5f);
	}


	/**
	 * Reads four bytes, high byte first (the order of DatagramPacketBuffer.readInt):
	 * 0x00 0x00 0x01 0x02 gives 258.
	 */
	public static int readInt(byte[] buffer, int offset) {
		// Masking with 0xFF stops sign extension, which would otherwise fill the upper bits with
		// ones for any byte of 0x80 or more; with it, 0xFF 0xFF 0xFF 0xFE gives -2.
		return (buffer[offset] & 0xFF) << 24 | (buffer[offset + 1] & 0xFF) << 16
				| (buffer[offset + 2] & 0xFF) << 8 | (buffer[offset + 3] & 0xFF);
	}


	/**
	 * Writes four bytes, high byte first, the counterpart of {@link #readInt(byte[], int)}.
	 */
	public static void writeInt(int value, byte[] buffer, int offset) {
		// The unsigned shift and the byte cast keep only the eight bits wanted for each position,
		// so negative values round-trip through readInt.
		buffer[offset] = (byte)(value >>> 24);
		buffer[offset + 1] = (byte)(value >>> 16);
		buffer[offset + 2] = (byte)(value >>> 8);
		buffer[offset + 3] = (byte)value;
	}
}
