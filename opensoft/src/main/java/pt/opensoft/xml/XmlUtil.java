package pt.opensoft.xml;

/**
 * XML text helpers.
 */
public class XmlUtil {

	/**
	 * Escapes the characters that cannot stand as they are in element text: '&amp;', '&lt;' and '&gt;'.
	 */
	public static String escapeElementEntities(String text) {
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
