/*
 * Tests single chars: isNumeric accepts only ASCII '0'-'9', isText any Unicode letter or digit.
 */
package pt.opensoft.util;

public class CharUtil {

	private CharUtil() {
	}

	public static boolean isNumeric(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * Alfanumerico: letra ou digito.
	 */
	public static boolean isText(char c) {
		return Character.isLetterOrDigit(c);
	}
}
