/*
 * Parses "name, style, size" font specs, such as "Dialog, bold, 14", into a Font.
 */
package pt.opensoft.applet;

import java.awt.Font;
import java.util.StringTokenizer;

public class FontUtil {

	public static Font getFont(String spec) {
		return getFont(spec, null);
	}

	/**
	 * @throws NumberFormatException
	 */
	public static Font getFont(String spec, Font defaultValue) {

		if (spec == null) {
			return defaultValue;
		}

		StringTokenizer st = new StringTokenizer(spec, ",");

		// A string made only of commas has no tokens and returns the default.
		if (!st.hasMoreTokens()) {
			return defaultValue;
		}

		String name = st.nextToken().trim();
		// Missing fields default to plain style and size 12. An unknown style name also gives
		// plain, and style names match in any case.
		int style = Font.PLAIN;
		int size = 12;

		if (st.hasMoreTokens()) {
			String styleName = st.nextToken().trim();
			style = (styleName.equalsIgnoreCase("BOLD")) 
				? Font.BOLD
				: ((styleName.equalsIgnoreCase("ITALIC")) ? Font.ITALIC 
					: ((styleName.equalsIgnoreCase("BOLD_ITALIC")) ? Font.BOLD | Font.ITALIC 
						: Font.PLAIN));
		}

		if (st.hasMoreTokens()) {
			size = Integer.parseInt(st.nextToken().trim());
		}

		return new Font(name, style, size);
	}

	private FontUtil() {
	}
}
