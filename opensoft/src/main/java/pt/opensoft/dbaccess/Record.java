/*
 * Keeps a row's fields in insertion order alongside a map keyed by upper-cased name, so lookups
 * ignore case and re-adding a name replaces that field in place. Values enter through
 * setFieldValue, which appends a bare field for an unknown name. Key flags drive the where clause
 * and modified flags choose the columns written by insert and update, with every value rendered by
 * Field.getSQLValue.
 */
package pt.opensoft.dbaccess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uma linha de uma tabela: a lista ordenada dos seus campos ({@link Field}), procurados pelo
 * nome em maiusculas, e o nome da tabela. Constroi o SQL de insert, update e delete.
 */
public class Record implements Serializable {

	protected String _tableName = null;

	/**
	 * This order fixes the column order in the generated SQL, toString, equals and hashCode.
	 */
	protected List _fields = new ArrayList();

	/**
	 * Kept in step with _fields by addField, and both hold the same Field objects.
	 */
	protected Map _fieldsHash = new HashMap();

	public Record() {
	}

	public Record(String tableName) {
		_tableName = tableName;
	}

	public Record(String tableName, List fields) {
		this(tableName);
		for (Iterator iter = fields.iterator(); iter.hasNext();) {
			// Each field starts at its default value and unmodified, as the Field constructor
			// leaves it.
			addField(new Field((TableField) iter.next()));
		}
	}

	public String getTableName() {
		return _tableName;
	}

	public void setTableName(String name) {
		_tableName = name;
	}

	public void addField(Field field) {
		String name = field.getName().toUpperCase();
		// A name already present, in any letter case, keeps its list position, e.g. adding id
		// after ID puts the new field where ID stood.
		Field old = (Field) _fieldsHash.put(name, field);
		if (old == null) _fields.add(field);
		else _fields.set(_fields.indexOf(old), field);
	}

	public void addField(TableField field) {
		addField(new Field(field));
	}

	/**
	 * Returns null for an unknown name; getLongValue, getSQLValue and setModified(name) then throw
	 * NullPointerException, while getObject, getString and getDate return null.
	 */
	public Field getField(String name) {
		return (Field) _fieldsHash.get(name.toUpperCase());
	}

	/**
	 * Returns the backing list, not a copy, and adding to it does not update the name map.
	 */
	public List getFields() {
		return _fields;
	}

	public List getFieldNames() {
		List names = new ArrayList(_fields.size());
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			names.add(((Field) iter.next()).getName());
		}
		return names;
	}

	public List getOrderedFieldNames() {
		return getFieldNames();
	}

	public Object getObject(String name) {
		Field field = getField(name);
		return field == null ? null : field.getObject();
	}

	public String getString(String name) {
		Field field = getField(name);
		return field == null ? null : field.getString();
	}

	public long getLongValue(String name) {
		return getField(name).getLongValue();
	}

	public java.util.Date getDate(String name) {
		Field field = getField(name);
		return field == null ? null : field.getDate();
	}

	public String getSQLValue(String name) {
		return getField(name).getSQLValue();
	}

	public void setFieldValue(String name, Object value, boolean trim) {
		Field field = getField(name);
		if (field == null) {
			// The new field is built from the name alone and appended after the existing fields.
			field = new Field(new TableField(name));
			addField(field);
		}
		field.setValue(value, trim);
	}

	public void setFieldValue(String name, Object value) {
		setFieldValue(name, value, true);
	}

	/**
	 * Defaults go through setValue, so afterwards every field counts as modified and is written by
	 * insert.
	 */
	public void setFieldValuesDefaults() {
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			((Field) iter.next()).setDefaultValue();
		}
	}

	public void setModified(boolean modified) {
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			((Field) iter.next()).setModified(modified);
		}
	}

	public void setModified(String name, boolean modified) {
		getField(name).setModified(modified);
	}

	public boolean isModified() {
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			if (((Field) iter.next()).isModified()) return true;
		}
		return false;
	}

	/**
	 * True only when every field is empty, so a record with no fields is empty.
	 */
	public boolean isEmpty() {
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			if (!((Field) iter.next()).isEmpty()) return false;
		}
		return true;
	}

	/**
	 * Os valores das chaves, pela ordem dos campos, ou todos os valores se nao houver chaves.
	 */
	public String getHashString() {
		// Each value is followed by |, and a null value appends the text null; e.g. key ID=5 with
		// non-key NAME=x gives 5|, while with no key at all it gives 5|x|.
		StringBuffer keys = new StringBuffer();
		StringBuffer all = new StringBuffer();
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			Field field = (Field) iter.next();
			all.append(field.getValue()).append('|');
			if (field.isKey()) keys.append(field.getValue()).append('|');
		}
		return keys.length() > 0 ? keys.toString() : all.toString();
	}

	/**
	 * KEY1 = v1 and KEY2 = v2, sem a palavra where.
	 */
	public String makeWhereClause() {
		// With no key fields this returns an empty string, so update and delete statements then
		// end right after where.
		StringBuffer where = new StringBuffer();
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			Field field = (Field) iter.next();
			if (!field.isKey()) continue;
			if (where.length() > 0) where.append(" and ");
			where.append(field.getName()).append(" = ").append(field.getSQLValue());
		}
		return where.toString();
	}

	public String makeInsertClause() {
		StringBuffer names = new StringBuffer();
		StringBuffer values = new StringBuffer();
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			Field field = (Field) iter.next();
			// Only modified fields are listed, e.g. with A=1 modified and B untouched on table T
			// the result is insert into T (A) values (1).
			if (!field.isModified()) continue;
			if (names.length() > 0) {
				names.append(", ");
				values.append(", ");
			}
			names.append(field.getName());
			values.append(field.getSQLValue());
		}
		return new StringBuffer("insert into ").append(_tableName).append(" (").append(names)
				.append(") values (").append(values).append(")").toString();
	}

	public String makeUpdateClause() {
		return makeUpdateClause(_tableName);
	}

	/**
	 * The table name parameter lets the same row update another table with the same columns.
	 */
	public String makeUpdateClause(String tableName) {
		StringBuffer sql = new StringBuffer("update ").append(tableName).append(" set ");
		boolean first = true;
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			Field field = (Field) iter.next();
			// Key columns go only in the where clause even when modified, and unmodified non-keys
			// are left out of the set list.
			if (field.isKey() || !field.isModified()) continue;
			if (!first) sql.append(", ");
			sql.append(field.getName()).append(" = ").append(field.getSQLValue());
			first = false;
		}
		return sql.append(" where ").append(makeWhereClause()).toString();
	}

	public String makeDeleteClause() {
		return new StringBuffer("delete from ").append(_tableName).append(" where ")
				.append(makeWhereClause()).toString();
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(_tableName).append(" {");
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			Field field = (Field) iter.next();
			buffer.append(field.getName()).append('=').append(field.getValue());
			if (iter.hasNext()) buffer.append(", ");
		}
		return buffer.append('}').toString();
	}

	/**
	 * Requires the same field names in the same order and equal stored values; table name and
	 * modified flags are ignored.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Record)) return false;
		Record other = (Record) o;
		if (!getFieldNames().equals(other.getFieldNames())) return false;
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			Field field = (Field) iter.next();
			Object value = field.getObject();
			Object otherValue = other.getObject(field.getName());
			if (value == null ? otherValue != null : !value.equals(otherValue)) return false;
		}
		return true;
	}

	public int hashCode() {
		int hash = 0;
		for (Iterator iter = _fields.iterator(); iter.hasNext();) {
			Object value = ((Field) iter.next()).getObject();
			// Uses values only, in field order, so records equal under equals get the same hash.
			hash = 31 * hash + (value == null ? 0 : value.hashCode());
		}
		return hash;
	}
}
