package pt.opensoft.util;

/**
 * Conversao de bytes em caracteres, um para um e sem sinal (ISO-8859-1).
 */
public class ByteUtil {

	private ByteUtil() {
	}

	public static char toChar(byte b) {
		return (char) (b & 0xFF);
	}

	public static char[] toCharArray(byte[] data) {
		return toCharArray(data, 0, data.length);
	}

	public static char[] toCharArray(byte[] data, int offset, int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = toChar(data[offset + i]);
		}
		return chars;
	}

	public static String toString(byte[] data) {
		return new String(toCharArray(data));
	}
}
