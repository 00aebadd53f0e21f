/*
 * Writes XML text by chaining tag calls onto the append and text methods inherited from
 * DefaultRenderer. A start tag, its text and its end tag are written in sequence, and boolean
 * flags decide where line breaks go. Getters are rendered as elements named after them, and empty
 * getters are skipped. A JDOM Document can also be formatted and added as text.
 */
package pt.opensoft.xml;

import java.io.IOException;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

import pt.opensoft.field.Getter118;
import pt.opensoft.field.NamedGetter118;
import pt.opensoft.text.Appender;
import pt.opensoft.text.DefaultRenderer;

public class XmlRenderer extends DefaultRenderer {
	
	/**
	 * Encoding matches the ISO-8859-1 set for JDOM output in text(Document).
	 */
	public static final String XML_VERSION = "<?xml version='1.0' encoding='ISO-8859-1'?>";

	public static String cdata(String str) {
		// 12 is the 9 characters of "<![CDATA[" plus the 3 of "]]>", so the buffer needs no
		// growth.
		StringBuffer out = new StringBuffer(str.length() + 12);
		out.append("<![CDATA[");
		out.append(str);
		out.append("]]>");
		return out.toString();
	}
	
	public XmlRenderer() {
		super();
	}
	
	protected XmlRenderer(Appender appender) {
		super(appender);
	}
	
	public XmlRenderer(String text) {
		super(text);
	}
	
	public XmlRenderer(int size) {
		super(size);
	}

	public void init() {
		// Writes the declaration followed by one blank line; call this before any tag.
		append(XML_VERSION).newLine().newLine();
	}

	public XmlRenderer startTag(String name) {
		return startTag(name, null, true);
	}

	public XmlRenderer startTag(String name, boolean newLine) {
		return startTag(name, null, newLine);
	}

	public XmlRenderer startTag(String name, String attribs) {
		return startTag(name, attribs, true);
	}

	/**
	 * attribs is written raw after a single space, so quoting is up to the caller: ("a", "id='1'",
	 * true) gives "<a id='1'>" and a line break.
	 */
	public XmlRenderer startTag(String name, String attribs, boolean newLine) {
		append('<').append(name);

		if (attribs != null) {
			append(' ').append(attribs);
		}

		append('>');
		
		if (newLine) {
			newLine();
		}
		return this;
	}

	public XmlRenderer endTag(String name) {
		return endTag(name, true);
	}

	public XmlRenderer endTag(String name, boolean newLine) {
		append("</").append(name).append('>');
		if (newLine) {
			newLine();
		}
		return this;
	}

	public XmlRenderer tag(String name) {
		// Writes a self-closing element such as "<a/>", always followed by a line break.
		append('<').append(name).append("/>").newLine();
		return this;
	}

	public XmlRenderer tag(String name, boolean value) {
		return tag(name, String.valueOf(value));
	}

	public XmlRenderer tag(String name, byte value) {
		return tag(name, String.valueOf(value));
	}

	public XmlRenderer tag(String name, char value) {
		return tag(name, String.valueOf(value));
	}

	public XmlRenderer tag(String name, short value) {
		return tag(name, String.valueOf(value));
	}

	public XmlRenderer tag(String name, int value) {
		return tag(name, String.valueOf(value));
	}

	public XmlRenderer tag(String name, long value) {
		return tag(name, String.valueOf(value));
	}

	public XmlRenderer tag(String name, float value) {
		return tag(name, String.valueOf(value));
	}

	public XmlRenderer tag(String name, double value) {
		return tag(name, String.valueOf(value));
	}

	public XmlRenderer tag(String name, Object value) {
		// value must not be null, because toString is called on it directly; the same holds for
		// the attribute form below.
		return tag(name, value.toString());
	}

	/**
	 * Keeps the element on one line: tag("n", "x") writes "<n>x</n>" and then a line break.
	 */
	public XmlRenderer tag(String name, String text) {
		startTag(name, false);
		text(text, false);
		endTag(name);
		return this;
	}
	
	public XmlRenderer tag(String name, String attribs, boolean value) {
		return tag(name, attribs, String.valueOf(value), false);
	}

	public XmlRenderer tag(String name, String attribs, byte value) {
		return tag(name, attribs, String.valueOf(value));
	}

	public XmlRenderer tag(String name, String attribs, char value) {
		return tag(name, attribs, String.valueOf(value));
	}

	public XmlRenderer tag(String name, String attribs, short value) {
		return tag(name, attribs, String.valueOf(value));
	}

	public XmlRenderer tag(String name, String attribs, int value) {
		return tag(name, attribs, String.valueOf(value));
	}

	public XmlRenderer tag(String name, String attribs, long value) {
		return tag(name, attribs, String.valueOf(value));
	}

	public XmlRenderer tag(String name, String attribs, float value) {
		return tag(name, attribs, String.valueOf(value));
	}

	public XmlRenderer tag(String name, String attribs, double value) {
		return tag(name, attribs, String.valueOf(value));
	}

	public XmlRenderer tag(String name, String attribs, Object value) {
		return tag(name, attribs, value.toString());
	}

	public XmlRenderer tag(String name, String attribs, String text) {
		return tag(name, attribs, text, false);
	}

	/**
	 * With endNewLine true, ("n", null, "x", true) writes "<n>", a break, "x", a break, then
	 * "</n>" and a break. With false the element stays on one line. A trailing break is always
	 * written.
	 */
	public XmlRenderer tag(String name, String attribs, String text, boolean endNewLine) {
		startTag(name, attribs, endNewLine);
		text(text, endNewLine);
		return endTag(name, true);
	}

	public Appender append(Getter118 getter) {
		// Let's not render empty getters
		if (getter.isEmpty()) {
			return this;
		}
		startTag(getter.getName(), false);
		super.append(getter);
		endTag(getter.getName(), true);
		return this;
	}

	public Appender append(NamedGetter118 namedGetter) {
		// Let's not render empty getters
		if (namedGetter.isEmpty()) {
			return this;
		}
		// The start tag ends the line so that the named getter's content is written between the
		// tags on lines of its own.
		startTag(namedGetter.getName(), true);
		super.append(namedGetter);
		endTag(namedGetter.getName(), true);
		
		return this;
	}

	
	public XmlRenderer text(Document doc) throws IOException {
		// Two-space indentation with line breaks, in the same encoding as XML_VERSION.
		XMLOutputter output = new XMLOutputter("  ", true);
		output.setEncoding("ISO-8859-1");
		StringWriter writer = new StringWriter();
		output.output(doc, writer);
		text(writer.getBuffer().toString());
		return this;
	}
}
