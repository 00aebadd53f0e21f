/*
 * Holds one column value of a row together with its TableField descriptor, which supplies the
 * name, java.sql.Types code, size, date format, default and empty values and key flag. String
 * input is trimmed by default and parsed into a Java class chosen by the type code, and CLOBs and
 * streams are first read into text. Other objects are kept as given, and every setter marks the
 * field modified. Typed getters convert the stored object on demand and throw ClassCastException
 * when no rule applies, while getSQLValue renders it as an SQL literal.
 */
package pt.opensoft.dbaccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timestamp;

public class Field implements Serializable {
	protected TableField _field = null;
	protected Object _value = null;
	protected boolean _modified;
	protected DateFormat _dateFormat = null;
	
	public Field(TableField field) {
		_field = field;
		// The default value goes through setValue(Object), so a String default is parsed by column
		// type.
		setValue(_field.getDefaultValue());
		// setValue always marks the field modified, and clearing the flag here makes a freshly
		// built field look unchanged.
		_modified = false;
		// Only getSQLValue uses this formatter, for DATE and TIME columns, so setting it after the
		// value does not affect setValue.
		_dateFormat = DateTime.getFormater(_field.getDateFormat(), true);
	}

	public Field(TableField field, String value) {
		_field = field;
		setValue(value);
		_modified = false;
		_dateFormat = DateTime.getFormater(_field.getDateFormat(), true);
	}

	public Field(TableField field, int value) {
		_field = field;
		setValue(value);
		_modified = false;
		_dateFormat = DateTime.getFormater(_field.getDateFormat(), true);
	}
	
	public Field(TableField field, Date value) {
		_field = field;
		setValue(value);
		_modified = false;
		_dateFormat = DateTime.getFormater(_field.getDateFormat(), true);
	}

	public String getName() {
		return _field.getName();
	}

	public TableField getTableField(){
		return _field;
	}

	public int getType() {
		return _field.getType();
	}

	public int getSize() {
		return _field.getSize();
	}

	public Object getObject() {
		return _value;
	}

	public String getValue() {
		if(_value == null) return null;
		return _value.toString();
	}

	public String getString() {
		if(_value == null) return null;
		return _value.toString();
	}

	public int getInt() {
		return getIntValue();
	}

	/**
	 * Unboxes getInteger, so a null value throws NullPointerException here, as do the other
	 * primitive getters below.
	 */
	public int getIntValue() {
		return getInteger().intValue();
	}

	public long getLongValue() {
		return getLong().longValue();
	}

	public byte getByteValue() {
		return getByte().byteValue();
	}

	public short getShortValue() {
		return getShort().shortValue();
	}

	public float getFloatValue() {
		return getFloat().floatValue();
	}

	public double getDoubleValue() {
		return getDouble().doubleValue();
	}

	/**
	 * A Number is converted through its text, so a Double holding 3.0 gives "3.0", which
	 * BigInteger rejects with NumberFormatException; a String must hold a whole number.
	 */
	public BigInteger getBigInteger() {
		if(_value == null) return null;
		if(_value instanceof BigInteger) return (BigInteger) _value;
		if(_value instanceof Number) return new BigInteger(_value.toString());
		if(_value instanceof String) return new BigInteger((String) _value);
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to BigInteger").toString());
	}

	public BigDecimal getBigDecimal() {
		if(_value == null) return null;
		if(_value instanceof BigDecimal) return (BigDecimal) _value;
		// Going through toString keeps the decimal text, so a Double 0.1 becomes BigDecimal 0.1
		// rather than the exact binary expansion of the double.
		if(_value instanceof Number) return new BigDecimal(_value.toString());
		if(_value instanceof String) return new BigDecimal((String) _value);
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to BigDecimal").toString());
	}

	public Float getFloat() {
		if(_value == null) return null;
		if(_value instanceof Float) return (Float) _value;
		if(_value instanceof Number) return new Float(((Number) _value).floatValue());
		if(_value instanceof String) return new Float((String) _value);		
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to Float").toString());
	}

	public Double getDouble() {
		if(_value == null) return null;
		if(_value instanceof Double) return (Double) _value;
		if(_value instanceof Number) return new Double(((Number) _value).doubleValue());
		if(_value instanceof String) return new Double((String) _value);		
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to Double").toString());
	}

	public Integer getInteger() {
		if(_value == null) return null;
		if(_value instanceof Integer) return (Integer) _value;
		// Narrowing drops the fraction, e.g. a BigDecimal 7.9 gives 7; a String that does not
		// parse as an int throws NumberFormatException.
		if(_value instanceof Number) return new Integer(((Number) _value).intValue());
		if(_value instanceof String) return new Integer((String) _value);		
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to Integer").toString());
	}
	
	public Long getLong() {
		if(_value == null) return null;
		if(_value instanceof Long) return (Long) _value;
		if(_value instanceof Number) return new Long(((Number) _value).longValue());
		if(_value instanceof String) return new Long((String) _value);		
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to Long").toString());
	}

	public Byte getByte() {
		if(_value == null) return null;
		if(_value instanceof Byte) return (Byte) _value;
		// byteValue keeps only the low eight bits, so an Integer 300 becomes 44.
		if(_value instanceof Number) return new Byte(((Number) _value).byteValue());
		if(_value instanceof String) return new Byte((String) _value);		
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to Byte").toString());
	}

	public Short getShort() {
		if(_value == null) return null;
		if(_value instanceof Short) return (Short) _value;
		if(_value instanceof Number) return new Short(((Number) _value).shortValue());
		if(_value instanceof String) return new Short((String) _value);		
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to Short").toString());
	}

	public Date getDate() {
		if(_value == null) return null;
		if(_value instanceof Date) return (Date) _value;
		try{
			// Strings are parsed with this fixed pattern, not the descriptor's date format; a
			// ParseException is swallowed and the ClassCastException below is thrown instead.
			if(_value instanceof String) return DateTime.getFormater("yyyy-MM-dd HH:mm:ss", true).parse((String) _value);
		} catch(ParseException pe){ /* Do nothing here */ };
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to Date").toString());
	}


	public InputStream getInputStream() {
		if(_value == null) return null;
		if(_value instanceof InputStream) return (InputStream)_value;
		throw new ClassCastException(new StringBuffer().append(getName()).append(" not convertible to InputStream").toString());
	}

	/**
	 * Builds the literal used in the statements Record generates: null becomes the unquoted word
	 * null, text types and dates are quoted, and other types use their unquoted text.
	 */
	public String getSQLValue() {
		if(_value == null) return "null";
		switch(getType()) {
			case java.sql.Types.CHAR :
			case java.sql.Types.VARCHAR :
			case java.sql.Types.LONGVARCHAR :
			case java.sql.Types.BINARY :
			case java.sql.Types.VARBINARY :
			case java.sql.Types.LONGVARBINARY :
				{
				String value = _value.toString();
				// A text value that reads null in any letter case returns a Java null instead of a
				// quoted literal.
				if(value.equalsIgnoreCase("null")) return null;
					// Single quotes are doubled for the SQL string, e.g. it's gives 'it''s'; an
					// acute accent is also replaced by two single quotes.
					if(value.indexOf("'") != -1) value = StringUtil.replace(value,"'","''");
					if(value.indexOf("´") != -1) value = StringUtil.replace(value,"´","''");
				return new StringBuffer().append("'").append(value).append("'").toString();
				}
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
				// The stored object is cast to java.util.Date, so any other class throws
				// ClassCastException here.
				return new StringBuffer().append("'").append(_dateFormat.format((Date)_value)).append("'").toString();
			case java.sql.Types.TIMESTAMP:
				// The project Timestamp and DateTime format themselves; any other Date is wrapped
				// as a java.sql.Timestamp inside a DateTime using the descriptor's date format.
				if(_value instanceof Timestamp) return new StringBuffer().append("'").append(((Timestamp)_value).formatTimestamp()).append("'").toString();
				else if(_value instanceof DateTime) return new StringBuffer().append("'").append(((DateTime)_value).format()).append("'").toString();
				else return new StringBuffer().append("'").append(new DateTime(new java.sql.Timestamp(((Date)_value).getTime()), _field.getDateFormat(), false).format()).append("'").toString();
			default :
				return _value.toString();
		}
	}

	public void clear() {
		_value = null;
		setModified(true);
	}


	/**
	 * The descriptor's empty value passes through setValue(Object), so a String is parsed by
	 * column type and the field becomes modified.
	 */
	public void setEmptyValue() {
		setValue(_field.getEmptyValue());
	}

	public void setDefaultValue() {
		setValue(_field.getDefaultValue());
	}

	public void setValue(Object value) {
		setValue(value, true);
	}

	/**
	 * When a clob is used, the String extracted from the database is trimmed by default
	 * In order to keep it as is, use  setValue(Object value, false);
	 */
	public void setValue(Object value, boolean trim) {
		// java.sql.Timestamp is tested before Date because it is a Date subclass; in the reverse
		// order it would be stored raw instead of wrapped.
		if (value instanceof String) {
			setValue((String) value, trim);
		} else if (value instanceof java.sql.Timestamp) {
			setValue((java.sql.Timestamp) value);
		} else if (value instanceof Date) {
			setValue((Date) value);
		} else if (value instanceof Clob) {
			Clob clob = (Clob) value;
			if (clob == null) setValue((String) null); else {
				try {
	            	// The whole CLOB is read as one string from position 1, the first character in
	            	// JDBC, then handled like any other String, including trimming.
	            	setValue(clob.getSubString(1, (int) clob.length()), trim);
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
		} else if (value instanceof InputStream) {
			// The stream is read one byte at a time and each byte becomes one char with code 0 to
			// 255, so multi-byte encoded text is not decoded; the result is then parsed like a
			// String.
			int chunk = 0;
			InputStream is = (InputStream)value;
			StringBuffer buffer = new StringBuffer();
			try {
	            while ((chunk = is.read()) != -1) {
	                buffer.append((char) chunk);
	            }
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			setValue(buffer.toString(), trim);
		} else {
			// Numbers, null and any other object are stored unchanged, with no conversion to the
			// column type; an Integer put into a DECIMAL field stays an Integer.
			_value = value;
			setModified(true);
		}
	}

	public void setValue(String value) {
		setValue(value, true);
	}
	
	/**
	 * When a String is used, the String set is trimmed by default
	 * In order to keep it as is, use  setValue(String value, false);
	 */
	public void setValue(String value, boolean trim) {
		// Null skips trimming and parsing and simply clears the value.
		if (value == null) {
			_value = null;
			_modified = true;
			return;
		}
		if (trim) value = value.trim();
		// The java.sql.Types code picks the stored class; text that does not parse as a numeric
		// class throws NumberFormatException.
		switch(_field.getType()) {
			case java.sql.Types.CHAR :
			case java.sql.Types.VARCHAR :
			case java.sql.Types.LONGVARCHAR :
			case java.sql.Types.BINARY :
			case java.sql.Types.VARBINARY :
			case java.sql.Types.LONGVARBINARY :
			case java.sql.Types.NULL :
			case java.sql.Types.OTHER :
			case java.sql.Types.CLOB :
				{
					_value = value;
				}
				break;
			
			case java.sql.Types.BIT :
			case java.sql.Types.TINYINT :
				// Out-of-range text such as "300" throws NumberFormatException because Byte only
				// holds -128 to 127.
				_value = new Byte(value);
				break;
			case java.sql.Types.SMALLINT :
				_value = new Short(value);
				break;
			case java.sql.Types.BIGINT :
				// BIGINT is held as BigInteger, so getLong reaches it through the Number branch.
				_value = new BigInteger(value);
				break;
			
			case java.sql.Types.NUMERIC :
			case java.sql.Types.DECIMAL :
				_value = new BigDecimal(value);
				break;
			
			case java.sql.Types.INTEGER :
				_value = new Integer(value);
				break;
			
			case java.sql.Types.REAL :
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				_value = new Double(value);
				break;

			// JAVA_OBJECT, and the types listed further down, leave the previous value in place,
			// yet the field is still marked modified below.
			case java.sql.Types.JAVA_OBJECT :
				break;

			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
				// A ten-character date such as yyyy-MM-dd gets a midnight time appended before
				// DateTime parses it with the descriptor's format.
				if(value.length() == 10) {
					value = new StringBuffer().append(value).append(" 00:00:00").toString();
				}
				_value = new DateTime(value, _field.getDateFormat(), true);
				break;

			case java.sql.Types.TIMESTAMP:
				_value = new Timestamp(value, _field.getDateFormat(), true);
				break;

			case java.sql.Types.BOOLEAN :
			case java.sql.Types.DISTINCT :
			case java.sql.Types.STRUCT :
			case java.sql.Types.ARRAY :
			case java.sql.Types.BLOB :
			case java.sql.Types.REF : break;
		}
		setModified(true);
	}

	public void setValue(java.sql.Timestamp value) {
		if(_field.getType() == java.sql.Types.TIMESTAMP) {
			// TIMESTAMP columns get the project Timestamp class, so getSQLValue formats them with
			// formatTimestamp; other columns get a DateTime.
			_value = new Timestamp(value, _field.getDateFormat(), false);
		} else {
			_value = new DateTime(value, _field.getDateFormat(), false);
		}
		setModified(true);
	}

	public void setValue(Date value) {
		// A Date is stored as given whatever the column type, with no conversion.
		_value = value;
		setModified(true);
	}
	
	public void setValue(byte value) {
		// Boxed primitives reach setValue(Object) and keep their boxed class, e.g. a long stays a
		// Long even on an INTEGER field.
		setValue(new Byte(value));
	}
	
	public void setValue(short value) {
		setValue(new Short(value));
	}

	public void setValue(char value) {
		// Overload resolution sends this String to setValue(String), so it is parsed by column
		// type, e.g. '7' on an INTEGER field becomes Integer 7.
		setValue(String.valueOf(value));
	}

	public void setValue(int value) {
		setValue(new Integer(value));
	}

	public void setValue(long value) {
		setValue(new Long(value));
	}

	public void setValue(float value) {
		setValue(new Float(value));
	}

	public void setValue(double value) {
		setValue(new Double(value));
	}

	public void setModified(boolean modified) {
		_modified = modified;
	}

	/**
	 * Compares descriptor and value and ignores the modified flag; because it takes a Field, calls
	 * with an Object argument use Object.equals instead.
	 */
	public boolean equals(Field f){
		return (_field.equals(f._field) && (_value == null ? f._value == null : _value.equals(f._value)));
	}

	public boolean isModified() {
		return _modified;
	}
	
	public boolean isKey() {
		return _field.getKey();
	}
	
	/**
	 * Null counts as empty; otherwise the value's text is compared, ignoring case, with the
	 * descriptor's empty value, e.g. an empty value of 0 makes Integer 0 empty. With no empty
	 * value defined, only null is empty.
	 */
	public boolean isEmpty() {
		if(_value == null) return true;
		String emptyValue = this._field.getEmptyValue();
		if(emptyValue == null) return false;
		if(_value.toString().equalsIgnoreCase(emptyValue)) return true;
		return false;
	}
}
