/*
 * Holds one column's metadata as string attributes in the Attributes base class, and its typed
 * getters parse those strings back into ints, booleans or null. The no-argument constructor seeds
 * every attribute except the name, and the other constructors chain to it before setting name,
 * type, size, date format or nullability. Names are upper-cased when set, which makes Table's
 * field lookups ignore case. The text "null" is used as a sentinel that getDefaultValue and
 * getEmptyValue turn into a Java null.
 */
package pt.opensoft.dbaccess;

import java.io.Serializable;

public class TableField extends Attributes implements Serializable {

	public static final String NAME = "name";

	public static final String TYPE = "type";

	public static final String SIZE = "size";

	public static final String KEY = "key";

	public static final String NULLABLE = "nullable";

	public static final String DEFAULT_VALUE = "defaultValue";

	public static final String EMPTY_VALUE = "emptyValue";

	public static final String DATE_FORMAT = "dateFormat";

	public TableField() {
		// Type defaults to Types.NULL. Size starts as "null", so getSize throws
		// NumberFormatException until a size is set.
		setAttribute(TYPE, Integer.toString(java.sql.Types.NULL));
		setAttribute(SIZE, "null");
		setAttribute(KEY, "false");
		setAttribute(NULLABLE, "false");
		setAttribute(DEFAULT_VALUE, "null");
		setAttribute(EMPTY_VALUE, "null");
		setAttribute(DATE_FORMAT, "yyyy-MM-dd HH:mm:ss");
	}

	public TableField(String name) {
		this();
		setName(name);
	}
	
	public TableField(String name, int type) {
		this(name);
		setType(type);
	}
	
	public TableField(String name, int type, String format) {
		this(name);
		setType(type);
		setDateFormat(format);
	}
	
	public TableField(String name, int type, String format, boolean fill) {
		this(name);
		setType(type);
		setDateFormat(format);
		// With fill, the size becomes the pattern length; for example, "yyyy-MM-dd" gives 10.
		if (fill)
			setSize(format.length());
	}
	
	public TableField(String name, int type, int size) {
		this(name, type);
		setSize(size);
	}

	public TableField(String name, int type, boolean nullable) {
		this(name, type);
		setNullable(nullable);
	}
	
	public TableField(String name, int type, int size, boolean nullable) {
		this(name, type, size);
		setNullable(nullable);
	}

	public String getDefaultValue() {
		String value = getAttribute(DEFAULT_VALUE);
		// The text "null" in any case is returned as Java null; any other text is returned as
		// stored.
		if (value.equalsIgnoreCase("null"))
			return null;
		else
			return value;
	}

	public String getEmptyValue() {
		String value = getAttribute(EMPTY_VALUE);
		if (value.equalsIgnoreCase("null"))
			return null;
		else
			return value;
	}

	public boolean getKey() {
		return (getAttribute(KEY).equalsIgnoreCase("true"));
	}

	public String getName() {
		return getAttribute(NAME);
	}

	public boolean getNullable() {
		return (getAttribute(NULLABLE).equalsIgnoreCase("true"));
	}

	public int getType() {
		return Integer.parseInt(getAttribute(TYPE));
	}

	/**
	 * DATE maps to "DateTime", NUMERIC to "long", INTEGER to "int" and DECIMAL to "Number"; every
	 * other type falls back to "String".
	 */
	public String getJavaType() {
		String type = "String";
		switch (getType()) {
		case java.sql.Types.DATE:
			type = "DateTime";
			break;
		case java.sql.Types.NUMERIC:
			type = "long";
			break;
		case java.sql.Types.INTEGER:
			type = "int";
			break;

		case java.sql.Types.DECIMAL:
			type = "Number";
			break;
		}

		return type;
	}

	public int getSize() {
		return Integer.parseInt(getAttribute(SIZE));
	}
	   
	   public String getDateFormat(){
			return getAttribute(DATE_FORMAT);
		}
	
	public void setDefaultValue(String value) {
		setAttribute(DEFAULT_VALUE, value);
	}

	public void setEmptyValue(String value) {
		setAttribute(EMPTY_VALUE, value);
	}

	public void setKey(boolean key) {
		// The flag is stored as "true" or "false", and getKey compares it ignoring case.
		setAttribute(KEY, "" + key);
	}

	public void setName(String name) {
		// Upper-cased so Table's map keys match its upper-cased lookups. A null name throws
		// NullPointerException.
		setAttribute(NAME, name.toUpperCase());
	}

	public void setNullable(boolean nullable) {
		setAttribute(NULLABLE, "" + nullable);
	}

	public void setType(int type) {
		setAttribute(TYPE, "" + type);
	}

	public void setSize(int size) {
		setAttribute(SIZE, "" + size);
	}

	public void setDateFormat(String format) {
		setAttribute(DATE_FORMAT, format);
	}
	
}
