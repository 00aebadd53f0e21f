package pt.opensoft.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utilitarios de listas. As listas devolvidas sao ArrayLists novas.
 */
public class ListUtil {

	public static final String DEFAULT_SEPARATOR = ",";

	private ListUtil() {
	}

	public static List toList(String s) {
		return toList(s, DEFAULT_SEPARATOR);
	}

	/**
	 * Divide o texto pelo separador, sem espacos a volta de cada parte.
	 */
	public static List toList(String s, String separator) {
		List list = new ArrayList();
		if (s == null) return list;
		StringTokenizer tokens = new StringTokenizer(s, separator);
		while (tokens.hasMoreTokens()) {
			list.add(tokens.nextToken().trim());
		}
		return list;
	}

	public static List toList(Object[] array) {
		return toList(array, 0);
	}

	/**
	 * Os elementos a partir de from, ou null se nao houver nenhum.
	 */
	public static List toList(Object[] array, int from) {
		if (array == null || from >= array.length) return null;
		List list = new ArrayList(array.length - from);
		for (int i = from; i < array.length; i++) list.add(array[i]);
		return list;
	}

	public static List toList(Enumeration e) {
		List list = new ArrayList();
		while (e != null && e.hasMoreElements()) list.add(e.nextElement());
		return list;
	}

	/**
	 * Os elementos de a seguidos dos de b que nao estao em a.
	 */
	public static List union(List a, List b) {
		List list = (a == null) ? new ArrayList() : new ArrayList(a);
		if (b == null) return list;
		for (Iterator it = b.iterator(); it.hasNext();) {
			Object o = it.next();
			if (!list.contains(o)) list.add(o);
		}
		return list;
	}

	public static boolean contains(List list, Object key, Comparator c) {
		if (list == null) return false;
		for (Iterator it = list.iterator(); it.hasNext();) {
			if (c.compare(it.next(), key) == 0) return true;
		}
		return false;
	}

	public static boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}

	public static String toString(List list, String separator) {
		if (list == null) return null;
		StringBuffer buffer = new StringBuffer();
		for (Iterator it = list.iterator(); it.hasNext();) {
			buffer.append(it.next());
			if (it.hasNext()) buffer.append(separator);
		}
		return buffer.toString();
	}
}
