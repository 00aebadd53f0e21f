/*
 * Keeps a HashMap's lookups while remembering insertion order in two parallel lists, keys and
 * elements, where index i in one matches index i in the other. Each mutator (put, replace, remove,
 * clear) updates the HashMap and the lists together, so lookups by key and by position agree.
 * getKey and getElement read by position. keysSorted and keys(pattern) return new lists built from
 * the ordered keys.
 */
package pt.opensoft.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.text.Regex;

public class ListHashMap extends HashMap implements ListMap, Serializable {

	/**
	 * Position i of keys and elements describes the same entry. A new key is appended at the end,
	 * and a replaced key keeps its place.
	 */
	protected List keys, elements;

	public ListHashMap() {
		super();
		keys = new ArrayList();
		elements = new ArrayList();
	}

	public ListHashMap(int initialCapacity) {
		super(initialCapacity);
		keys = new ArrayList(initialCapacity);
		elements = new ArrayList(initialCapacity);
	}

	public ListHashMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
		keys = new ArrayList(initialCapacity);
		elements = new ArrayList(initialCapacity);
	}

	public void clear() {
		super.clear();
		keys.clear();
		elements.clear();
	}

	/**
	 * Returns the internal list itself, not a copy, so adding to or removing from it changes this
	 * map's order without touching the HashMap.
	 */
	public List elements() {
		return elements;
	}

	/**
	 * Returns the internal list itself, so changes made through it bypass the HashMap side.
	 */
	public List keys() {
		return keys;
	}

	/**
	 * Keeps, in insertion order, the keys whose toString() the Regex built from patternString
	 * reports as contained; the result is a new list, so editing it leaves the map alone.
	 */
	public List keys(String patternString) {
		Regex pattern = new Regex(patternString);
		List names = keys();

		List result = new ArrayList(names.size());
		for (int i = 0; i < names.size(); i++) {
			Object key = names.get(i);
			String name = key.toString();

			if (pattern.contains(name)) {
				result.add(key);
			}
		}

		return result;
	}

	public List keysSorted() {
		return keysSorted(true);
	}

	public List keysSorted(boolean ascending) {
		// Sorts a copy, so getKey(i) and getElement(i) still describe the same entry. The keys must
		// be mutually comparable.
		List keys = new ArrayList(keys());
		Collections.sort(keys);
		if (!ascending) {
			Collections.reverse(keys);
		}

		return keys;
	}

	public Object put(NamedObject namedObject) {
		return put(namedObject.getName(), namedObject);
	}

	public Object put(Object key, Object value) {
		// Necessario para evitar NullPointer Exceptions.
		if (keys == null) {
			keys = new ArrayList();
		}
		if (elements == null) {
			elements = new ArrayList();
		}

		// A key already present goes to replace, which overwrites the value at its existing index,
		// so putting "b" again into keys [a, b, c] keeps the order [a, b, c] and returns b's
		// previous value.
		int idx = keys.indexOf(key);
		if (idx != -1) {
			return replace(key, value);
		}

		// New keys go to the end of both lists before the HashMap insert, so for a new key
		// super.put returns null.
		keys.add(key);
		elements.add(value);

		return super.put(key, value);
	}

	public Object remove(NamedObject namedObject) {
		return remove(namedObject.getName());
	}

	public Object remove(Object key) {
		// The HashMap result decides everything: when it returns null, the lists are left as they
		// are.
		Object value = super.remove(key);
		if (value == null) {
			return null;
		}

		// Both lists lose the entry at the key's position.
		int idx = (keys == null) ? -1 : keys.indexOf(key);
		if (idx != -1) {
			keys.remove(idx);
			elements.remove(idx);
		}

		return value;
	}

	public Object getElement(int index) {
		return elements.get(index);
	}

	public Object getKey(int index) {
		return keys.get(index);
	}

	/**
	 *
	 * @param source map a copiar.
	 * @return true se copiado, false se source == null.
	 */
	public boolean addAll(ListMap source) {
		if (source == null) {
			return false;
		}

		// Entries are copied in the source's key order through put, so keys already here keep
		// their position and take the source's value, while new ones are appended.
		List keys = source.keys();
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			Object key = iterator.next();
			put(key, source.get(key));
		}

		return true;
	}

	/**
	 * When the key is absent, nothing is stored and the given value itself is returned; otherwise
	 * the value is overwritten at the key's index and the HashMap's previous value is returned.
	 */
	public Object replace(Object key, Object valor) {
		int idx = keys.indexOf(key);
		if (idx == -1) {
			return valor;
		}

		elements.set(idx, valor);

		return super.put(key, valor);
	}

	public String toString() {
		return toString(",", "=");
	}

	public String toString(String keySeparator) {
		return toString(keySeparator, "=");
	}

	/**
	 * Walks keys in insertion order and looks up each value, giving for example "a=1,b=2" with the
	 * default separators. The separator goes before every pair but the first, and the capacity
	 * keys.size()*8 is only an initial guess.
	 */
	public String toString(String keySeparator, String nameValueSeparator) {
		if (keys == null) {
			return null;
		}

		StringBuffer buffer = new StringBuffer(keys.size() * 2 * 4);
		for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
			Object key = iterator.next();
			Object value = get(key);

			if (buffer.length() != 0) {
				buffer.append(keySeparator);
			}

			buffer.append(key);
			buffer.append(nameValueSeparator);
			buffer.append(value);
		}

		return buffer.toString();
	}

}
