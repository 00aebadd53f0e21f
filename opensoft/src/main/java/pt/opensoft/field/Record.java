/*
 * Stores named values in a ListHashMap that is created on the first non-null setValue. Until then
 * every reader answers null or false. Setting null removes the name, and addField keys a Field by
 * its own name.
 */
package pt.opensoft.field;

import java.io.Serializable;
import java.util.List;

import pt.opensoft.util.ListHashMap;

public class Record extends NamedSetter implements Serializable 
{
	protected ListHashMap values;

	public Record() {
		// The default name is the runtime class name, so a subclass is named after itself.
		setName(getClass().getName());	
	}

	/** Creates new Record */
	public Record(String name) {
		super(name, true);
	}

	public Field addField(Field field) {
		// Returns the Field that was stored under that name before, or null; the cast throws
		// ClassCastException if another type was there.
		return (Field) setValue(field.getName(),field);
	}

	public boolean containsName(String name) {
		if (values == null)
			return false;

		return values.containsKey(name);
	}

	public boolean containsValue(Object value) {
		if (values == null)
			return false;

		return values.containsValue(value);
	}

	public Field getField(String name) {
		return (Field)getValue(name);
	}

	public List getFields() {
		return getValues();
	}

	public List getNames() {
		if (values == null)
			return null;

		return values.keys();
	}

	public Object getValue(String name) {
		if (values == null)
			return null;

		return values.get(name);
	}

	public List getValues() {
		if (values == null)
			return null;

		return values.elements();
	}

	/** Removes the key (and its corresponding value).
	  */
	public Object remove(String key) {
		if (values == null)
			return null;

		return values.remove(key);
	}

	public Object setValue(String name,Object value) {
		
		if (value == null && values == null)
			return null;
			
		if (values == null)
			values = new ListHashMap();

		if (value == null)
			return remove(name);
			
		return values.put(name,value);
	}
}
