package pt.opensoft.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>HashMap whose entries can be listed sorted according to a provided {@link java.util.Comparator Comparator}. </p>
 */
public class SortedValuesHashMap extends HashMap {


	public Set       entries;
	public Comparator comparator;
	public List      values = new ArrayList();


	public SortedValuesHashMap()
	{
		entries = super.entrySet();
	}


	public SortedValuesHashMap(Comparator c)
	{

		comparator = c;
		// A live view, so entries added or removed later are seen by getSorted and
		// getSortedValues.
		entries = super.entrySet();

	}


	/**
	 * Retorna o underlying Set com as entradas do mapa. 
	 * @return underlying set com entradas no mapa
	 */
	public Set getSorted()
	{

		return entries;

	}


	/**
	 * Retorna uma lista com as entradas ordenadas pelo comparator especificado no constructor.
	 * @return List com as entradas ordenadas.
	 */
	public synchronized List getSortedValues()
	{

		// The same list is returned on every call, cleared and refilled here, so a list a caller
		// kept changes on the next call.
		values.clear();

		for(Iterator iter = entries.iterator(); iter.hasNext();)
		{
			values.add((Map.Entry) iter.next());
		}

		// The comparator receives Map.Entry objects, not bare values.
		if (comparator != null)
			Collections.sort(values, comparator);

		return values;

	}


}
