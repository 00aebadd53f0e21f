/*
 * Holds one parsed element for XmlReader: its name, its attributes, its collected text, and the
 * line and column where its start tag was reported. The attribute map is created only on the first
 * write, so reads on an element without attributes return null rather than failing.
 */
package pt.opensoft.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import pt.opensoft.field.NamedSetter118;

public class XmlElement extends NamedSetter118 {
	/**
	 * Null until the first setValue or setAttribute. Both write to this one map, so attributes and
	 * values are the same entries.
	 */
	protected Map attributes;

	protected int column = 0;

	protected int line = 0;

	protected String text;

	protected XmlElement(String name, int line, int column) {
		super(name, true);
		this.line = line;
		this.column = column;
	}

	public String getAttribute(String name) {
		return getAttribute(name, false);
	}

	public String getAttribute(String name, boolean trim) {
		if (this.attributes == null) {
			return null;
		}

		String attr = (String) attributes.get(name);
		return (trim && attr != null) ? attr.trim() : attr;
	}

	public int getColumn() {
		return this.column;
	}

	public int getLine() {
		return this.line;
	}

	/**
	 * Returns null, not an empty vector, when no attribute was ever set; order follows the
	 * HashMap, not the document.
	 */
	public Vector getNamesVector() {
		if (attributes == null) {
			return null;
		}

		Set keys = attributes.keySet();
		Vector out = new Vector(keys.size());
		out.addAll(keys);
		return out;
	}

	public String getText() {
		// Gives "" when no text was set, and trims otherwise, so "  x \n" reads back as "x".
		return (text != null) ? text.trim() : "";
	}

	public Object getValue(String key) {
		if (this.attributes == null) {
			return null;
		}

		return attributes.get(key);
	}

	public Object remove(String key) {
		if (this.attributes == null) {
			return null;
		}

		return attributes.remove(key);
	}

	public void setAttribute(String name, String value) {
		setValue(name, value);
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object setValue(String key, Object obj) {
		if (this.attributes == null) {
			this.attributes = new HashMap();
		}

		return attributes.put(key, obj);
	}
}
