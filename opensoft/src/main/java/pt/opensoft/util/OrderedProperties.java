/*
 * Properties that also keep a list of keys in the order they were first put, updated by put and
 * remove and read by getKeysIterator().
 */
package pt.opensoft.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Properties que guardam a ordem pela qual as chaves foram postas.
 */
public class OrderedProperties extends Properties {

	private List _keys = new ArrayList();

	public static OrderedProperties load(String path) throws IOException {
		OrderedProperties properties = new OrderedProperties();
		InputStream in = new FileInputStream(path);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}

	public synchronized Object put(Object key, Object value) {
		// Checked before super.put, so putting an existing key again keeps its first position.
		if (!containsKey(key)) _keys.add(key);
		return super.put(key, value);
	}

	public synchronized Object remove(Object key) {
		_keys.remove(key);
		return super.remove(key);
	}

	/**
	 * As chaves pela ordem do ficheiro.
	 */
	public Iterator getKeysIterator() {
		// Iterates a copy, so later put or remove calls do not disturb an ongoing iteration.
		return new ArrayList(_keys).iterator();
	}
}
