package app.ui;

public final class ByteXorCodec {

	/**
	 * xor with the mask of 0x05
	 */
	public static byte[] xor(byte[] bytes) {
		// Writes to a new array and leaves the input as it is. Applying xor twice with the same
		// mask restores the input.
		byte[] result = new byte[bytes.length];
		for (int index = 0; index < bytes.length; index++) {
			result[index] = (byte) (bytes[index] ^ 0x05);
		}
		return result;
	}

}
