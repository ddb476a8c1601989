package clientFunction;

/**
 * Keys and tokens are stored in the database as lowercase hex text
 */
public class Conversion {

	public static String toStr(byte[] bytes) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			text.append(String.format("%02x", bytes[i]));
		return text.toString();
	}

	public static byte[] toBytes(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		return bytes;
	}
}
