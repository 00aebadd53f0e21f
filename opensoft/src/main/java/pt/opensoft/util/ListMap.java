/*
 * A Map that also exposes its keys and values as lists readable by index.
 */
package pt.opensoft.util;

import java.util.List;
import java.util.Map;

public interface ListMap extends Map {

	Object getElement(int i);

	Object getKey(int i);

	List elements();

	List keys();
	
	boolean addAll(ListMap source);
	
	Object replace(Object key, Object value);

}
