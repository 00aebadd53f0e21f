package pt.opensoft.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class SetUtil {

	/**
	 * Converter uma lista de elementos separados por virgula numa lista
	 * 
	 * @param string
	 *            nomes a ser convertidos em set
	 * @return set com os nomes, null se string==null ou vazio se string vazia
	 */
	public static Set toSet(String string) {
		return toSet(string, ",");
	}
	/**
	 * Converter uma lista de elementos para uma hashset
	 * 
	 * @param string
	 *            nomes a ser convertidos em set
	 * @param tokens como dividir a string
	 * @return set com os nomes, null se string==null ou vazio se string vazia
	 */
	public static Set toSet(String string, String tokens) {
		if(string == null)
			return null;
		if(string.trim().equals(""))
			return new HashSet();
		// Adjacent delimiters give no token and duplicates collapse, so "a,,b, a" gives {a, b}; a
		// blank token, as in "a, ,b", becomes an empty string element.
		StringTokenizer stringTokenizer = new StringTokenizer(string, tokens);
		Set set = new HashSet(stringTokenizer.countTokens());
		while(stringTokenizer.hasMoreElements()) {
			String value = (String) stringTokenizer.nextElement();
			set.add(value.trim());
		}
		return set;
	}
	/**
	 * Verifica se os 2 Sets tem algum objecto em comum.
	 * 
	 * @param setA hashSet 1
	 * @param setB hashSet 2
	 * @return true se houver algum objecto em comum, false caso contrario ou se algum for null
	 */
	public static boolean intersects(Collection<?> setA, Collection<?> setB) {
		// Either collection null or empty gives false; each element of setB costs one contains
		// lookup on setA.
		if((setA == null) || (setB == null))
			return false;
		
		Iterator it = setB.iterator();
		while(it.hasNext()) {
			Object o = it.next();
			if(setA.contains(o))
				return true;
		}
		return false;
	}
	
	public static String toString(Set set) {
		return toString(set, null);
	}
	
	public static String toString(Set set, String delimiter) {
		if(set == null) {
			return null;
		}
		if(delimiter == null) {
			delimiter = ";";
		} 
		StringBuffer result = new StringBuffer();

		// Elements appear in the set's iteration order, null elements as "null"; an empty set
		// gives an empty string.
		Iterator iter = set.iterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			if(result.length() > 0) {
				result.append(delimiter);
			}
			result.append((o != null) ? o.toString() : "null");
		}
		return result.toString();
	}
	
	// a classe so tem metodos static por isso define um construtor privado.
	private SetUtil() {
	}
}
