/*
 * Parses text of name/value pairs into a new HashMap of Strings; null data gives an empty map.
 */
package pt.opensoft.util;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class MapUtil {

	private MapUtil() {
	}

	/**
	 * Le "nome=valor&lt;sep&gt;nome=valor" para um mapa de Strings.
	 */
	public static Map toMap(String data, String pairSeparator, String nameValueSeparator) {
		Map map = new HashMap();
		if (data == null) return map;
		// Each char of pairSeparator is a delimiter, and empty pairs are skipped.
		StringTokenizer pairs = new StringTokenizer(data, pairSeparator);
		while (pairs.hasMoreTokens()) {
			String pair = pairs.nextToken();
			int index = pair.indexOf(nameValueSeparator);
			// A pair with no separator maps to "".
			if (index == -1) {
				map.put(pair, "");
			} else {
				// Splits at the first separator: "a=b=c" gives a -> "b=c"; a repeated name keeps
				// the last value.
				map.put(pair.substring(0, index), pair.substring(index + nameValueSeparator.length()));
			}
		}
		return map;
	}
}
