/*
 * Describes a database table as an ordered list of field definitions with a subset of key fields,
 * and runs SELECT, UPDATE, INSERT and DELETE statements for it through DBConnect, with Record
 * holding row values and building the modifying SQL. Each constructor registers the instance in a
 * static map, and loadTable consults that map before creating a table class by reflection. Reads
 * fill the MessageFormat template with the table name, an optional where clause and extra text,
 * then copy each row's columns into a Record by column name, trimming when _trim is set. The
 * navigation methods build where and order-by clauses over the key fields to fetch rows before or
 * after a given record. The batch write methods run one statement per record and add up the update
 * counts.
 */
package pt.opensoft.dbaccess;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.opensoft.util.ByteUtil;

public class Table implements Serializable {

	/**
	 * The placeholders are table name, where clause (already prefixed with "where " or empty) and
	 * extra text. For example, table "T", clause "A = 1" and no extra give "SELECT * FROM T where
	 * A = 1 " with a trailing space.
	 */
	protected static String _select = "SELECT * FROM {0} {1} {2}";

	/**
	 * Registry shared by all instances. Constructors put entries under the table name and the
	 * class name, and loadTable adds entries under full class names.
	 */
	protected static Map _tables = new HashMap();

	protected String _tableName = null;

	protected String _className = null;

	protected boolean _trim = true;

	protected List _fields;

	protected Map _fieldsHash;

	protected List _keys;

	/**
	 * Counts the fields added with end=true. Other fields are inserted before that many tail
	 * entries, so "end" fields stay last. With fields [A], adding B with end gives [A,B] and
	 * offset 1; then adding C inserts at index 2-1=1, giving [A,C,B].
	 */
	protected int _end_off = 0;

	public Table(String tableName) {
		_tableName = tableName;
		_fields = new ArrayList();
		_fieldsHash = new HashMap();
		_keys = new ArrayList();

		_className = tableName;
		// Registered first under the table name. The two-argument constructor then also registers
		// under its class name, so one instance can appear under both keys.
		_tables.put(_className, this);

	}

	public Table(String className, String tableName) {
		this(tableName);
		_className = className;
		_tables.put(_className, this);
	}

    public String getTableName() {
        return _tableName;
    }

    public void setTableName(String aName) {
        _tableName=aName;
    }
    
	public void setTrim(boolean trim) {
		_trim = trim;
	}

	public boolean hasTrim() {
		return _trim;
	}

	public String getClassName() {
		// Returns the runtime class name, not the _className value set by the constructors.
		return this.getClass().getName();
	}

	public void addField(TableField field) {
		addField(field, false);
	}

	public void addField(TableField field, boolean end) {
		_fields.add(_fields.size() - _end_off, field);
		if (end)
			_end_off++;
		// The key is the name as stored by TableField.setName, which upper-cases it, and the
		// lookups upper-case their argument, so lookup ignores case. A second field with the same
		// name replaces the map entry while the list keeps both.
		_fieldsHash.put(field.getName(), field);
	}

	public void addKey(TableField field) {
		// A key is placed in the field list, in the key list and flagged as key, so the iterations
		// over _fields and over _keys both see it.
		addField(field);
		_keys.add(field);
		field.setKey(true);
	}

	public TableField getTableField(String name) {
		return (TableField) _fieldsHash.get(name.toUpperCase());
	}

	/**
	 * Wraps loadTable and turns any failure, including a null or unknown class name, into a
	 * printed stack trace and a null return.
	 */
	public static Table getTable(String className) {
		Table t = null;
		try {
			t = Table.loadTable(className);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static Table getTable(Class className) {
		Table t = null;
		try {
			t = Table.loadTable(className);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public TableField getField(String name) {
		return (TableField) _fieldsHash.get(name.toUpperCase());
	}

	public List getFields() {
		return _fields;
	}

	public List getFieldsList() {
		return _fields;
	}

	public Map getFieldsMap() {
		return _fieldsHash;
	}

	public List getKeys() {
		return _keys;
	}

	/**
	 * Scans _fields in field order and picks fields flagged as key, rather than reading _keys. For
	 * example, keys A and B with separator "," give "A,B"; with no keys the result is "".
	 */
	public String getKeyNames(String separator) {
		StringBuffer keysNames = new StringBuffer();
		Iterator iter = _fields.iterator();
		while (iter.hasNext()) {
			TableField field = (TableField) iter.next();
			if (!field.getKey())
				continue;

			if (keysNames.length() != 0) {
				keysNames.append(separator);
			}

			keysNames.append(field.getName());
		}
		return keysNames.toString();
	}

	public Record newRecord() {
		return new Record(_tableName, _fields);
	}

	public Record newRecordWithDefaults() {
		// Same as newRecord, then fills field defaults and sets the record's table name to this
		// table's.
		Record rec = new Record(_tableName, _fields);
		rec.setFieldValuesDefaults();
		rec.setTableName(this._tableName);
		return rec;
	}

	public Record getRecord(DBConnect dbc, String clause, String extra)
			throws SQLException {
		// A null or empty clause means no where clause at all. Otherwise the keyword is prepended,
		// so callers pass only the condition.
		if (clause == null)
			clause = "";

		if (!clause.equals(""))
			clause = "where " + clause;

		if (extra == null)
			extra = "";

		String param[] = { _tableName, clause, extra };
		String sql = MessageFormat.format(_select, param);

		ResultSet rs = dbc.executeQueryString(sql);

		try {
			// Only the first row (offset 0) is used. The finally block closes the result set even
			// if converting the row throws.
			return makeRecordFromResultSet(rs, 0);
		} finally {
			rs.close();
		}

	}

	public Record getRecord(DBConnect dbc, String clause) throws SQLException {
		return getRecord(dbc, clause, null);
	}

	public Record getRecord(DBConnect dbc, Record rec) throws SQLException {
		return getRecord(dbc, rec.makeWhereClause(), null);
	}

	/**
	 * Counts rows from 0, skips those before off, fills the record from row off and returns as
	 * soon as the following row is reached. With fewer than off+1 rows it returns the empty record
	 * from newRecord, not null.
	 */
	public Record makeRecordFromResultSet(ResultSet rs, int off)
			throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		Record rec = newRecord();

		int col;
		for (int c = 0; rs.next(); c++) { // para cada resultado do select

			if (c < off)
				continue;

			if (c > off)
				return rec;

			for (int col0 = 0; col0 < md.getColumnCount(); col0++) { 
			// para cada
				// campo
				// do
				// resultado
				col = col0 + 1;
				String name = md.getColumnName(col);
				int type = md.getColumnType(col);
				Object value = null;

				// Long binary and long text columns come back as stream objects from the result
				// set rather than as materialised bytes or strings, unlike in the list-building
				// methods.
				switch (type) {
				case Types.LONGVARBINARY:
					value = rs.getBinaryStream(col);
					break;
				case Types.CLOB:
					value = rs.getClob(col);
					break;
				case Types.LONGVARCHAR:
					value = rs.getAsciiStream(col);
					break;
				default:
					value = rs.getObject(col);
					break;
				}


				rec.setFieldValue(name, value, _trim);
			}
			// Clears the modified flag after loading, so values read from the database do not
			// count as pending changes.
			rec.setModified(false);
		}
		return rec;
	}

	public Record makeRecordFromResultSet(ResultSet rs) throws SQLException {
		return makeRecordFromResultSet(rs, 0);
	}

	public RecordEnumeration getRecordsEnumeration(DBConnect dbc,
			String clause, String extra, int max) throws SQLException {
		if (clause == null)
			clause = "";

		if (!clause.equals(""))
			clause = "where " + clause;

		if (extra == null)
			extra = "";

		String param[] = { _tableName, clause, extra };
		String sql = MessageFormat.format(_select, param);
		ResultSet rs = dbc.executeQueryString(sql);

		// The result set stays open here and is handed to RecordEnumeration with offset 0; the
		// overloads pass -1 as max.
		return new RecordEnumeration(this, rs, 0, max);
	}

	public RecordEnumeration getRecordsEnumeration(DBConnect dbc,
			String clause, String extra) throws SQLException {
		return getRecordsEnumeration(dbc, clause, extra, -1);
	}

	public RecordEnumeration getRecordsEnumeration(DBConnect dbc, String clause)
			throws SQLException {
		return getRecordsEnumeration(dbc, clause, null, -1);
	}

	public RecordEnumeration getRecordsEnumeration(DBConnect dbc)
			throws SQLException {
		return getRecordsEnumeration(dbc, null, null, -1);
	}

	public List getRecords(DBConnect dbc, String clause, String extra, int off,
			int max) throws SQLException {
		if (clause == null)
			clause = "";

		if (!clause.equals(""))
			clause = "where " + clause;

		if (extra == null)
			extra = "";

		String param[] = { _tableName, clause, extra };

		ResultSet rs;

		// Row skipping is done by absolute positioning only when an offset is wanted and the
		// driver reports scroll-insensitive read-only support. Otherwise a forward-only query is
		// scanned and the skipped rows are read and discarded.
		if ((off > 0) && dbc.supportsResultSetConcurrency(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
		    rs = dbc.executeQueryString(MessageFormat.format(_select, param), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			try {
			    return makeRecordsFromScrollableResultSet(rs, off, max);
			} finally {
				rs.close();
			}
		} else {
		    rs = dbc.executeQueryString(MessageFormat.format(_select, param));
			try {
			    return makeRecordsFromResultSet(rs, off, max);
			} finally {
				rs.close();
			}
		}
	}

	public List getRecords(DBConnect dbc, String clause, int off, int max)
			throws SQLException {
		return getRecords(dbc, clause, null, off, max);
	}

	public List getRecords(DBConnect dbc, int off, int max) throws SQLException {
		return getRecords(dbc, null, null, off, max);
	}

	public List getRecords(DBConnect dbc, String clause, String extra, int max)
			throws SQLException {
		return getRecords(dbc, clause, extra, 0, max);
	}

	public List getRecords(DBConnect dbc, String clause, String extra)
			throws SQLException {
		return getRecords(dbc, clause, extra, -1);
	}

	public List getRecords(DBConnect dbc, String clause) throws SQLException {
		return getRecords(dbc, clause, null, -1);
	}

	public List getRecords(DBConnect dbc) throws SQLException {
		return getRecords(dbc, null, null, -1);
	}

	public List makeRecordsFromResultSet(ResultSet rs) throws SQLException {
		return makeRecordsFromResultSet(rs, 0, -1);
	}

	/**
	 * A max of zero or less means no limit, since negatives become 0. With off=2 and max=3, rows 0
	 * and 1 are skipped, rows 2 to 4 are kept, and the loop breaks on row 5. The initial list
	 * capacity is max, or 10 when unlimited.
	 */
	public List makeRecordsFromResultSet(ResultSet rs, int off, int max)
			throws SQLException {
		List list = new ArrayList(max > 0 ? max : 10);
		ResultSetMetaData md = rs.getMetaData();

		int col; // column index in resulset

		if (max < 0)
			max = 0;

		for (int c = 0; rs.next(); c++) { // para cada resultado do select

			if (c < off)
				continue; // ignora records anteriores a "off"
			if ((max > 0) && ((c - off) >= max))
				break; // sai apos n registos

			Record rec = newRecord();

			for (int col0 = 0; col0 < md.getColumnCount(); col0++) { 
			// para cada
				// campo do
				// resultado
				col = col0 + 1; // column index in resultset

				String name = md.getColumnName(col);
				int type = md.getColumnType(col);
				Object value = null;

				switch (type) {
				case Types.LONGVARBINARY:
				    // Long binary values are read fully and converted with ByteUtil.toString. The
				    // scrollable variant uses new String(bytes), which decodes with the platform
				    // default charset.
				    byte[] bvalue = rs.getBytes(col);
				    if (bvalue == null) {
						value = null; 
				    } else {
						value = ByteUtil.toString(bvalue); 
				    }
					break;
				case Types.CLOB:
					value = rs.getClob(col);
					break;
				case Types.LONGVARCHAR:
					value = rs.getString(col);
					break;
				default:
					value = rs.getObject(col);
					break;
				}

				rec.setFieldValue(name, value, _trim);
			}
			rec.setModified(false);
			// Each row gets its own Record from newRecord, so the list holds one Record per kept
			// row.
			list.add(rec);
		}

		return list;

	}

	/**
	 * Creates Records from the rows after the given absolute position, up to max.
	 * 
	 * @param rs
	 *            - scrollable result set
	 * @param off
	 *            - offset (absolute position)
	 * @param max
	 *            - max rows
	 * @return record list
	 * @throws SQLException
	 */
	public List makeRecordsFromScrollableResultSet(ResultSet rs, int off, int max) throws SQLException {
		List list = new ArrayList(max > 0 ? max : 10);
		ResultSetMetaData md = rs.getMetaData();

		int col; // column index in resulset

		if (max < 0)
			max = 0;

		// absolute(off) places the cursor on row off (1-based), so the first next() lands on row
		// off+1. With off=2, reading starts at the third row, the same row the forward-only
		// variant keeps first.
		if (off > 0)
			rs.absolute(off);

		// rs.next() is evaluated before the count check, so reaching max stops the loop after one
		// more cursor move.
		for (int c = 0; rs.next() && (max <= 0 || c < max); c++) { // para cada resultado do select

			Record rec = newRecord();

			for (int col0 = 0; col0 < md.getColumnCount(); col0++) { 
			// para cada
				// campo do
				// resultado
				col = col0 + 1; // column index in resultset

				String name = md.getColumnName(col);
				int type = md.getColumnType(col);
				Object value = null;

				switch (type) {
				case Types.LONGVARBINARY:
				    byte[] bvalue = rs.getBytes(col);
				    if (bvalue == null) {
						value = null; 
				    } else {
						value = new String(bvalue); 
				    }
					break;
				case Types.CLOB:
					value = rs.getClob(col);
					break;
				case Types.LONGVARCHAR:
					value = rs.getString(col);
					break;
				default:
					value = rs.getObject(col);
					break;
				}

				rec.setFieldValue(name, value, _trim);
			}
			rec.setModified(false);
			list.add(rec);
		}

		return list;

	}

	/**
	 * The last key keeps the full operator, so the given record itself matches and sorts first;
	 * pos 1 then selects the neighbour. With keys K1,K2 and ">=" this gives "(K1 > v1) or (K1 = v1
	 * and K2 >= v2) order by K1 ASC, K2 ASC". The operator must end with "=", because the last
	 * character is cut for the earlier keys. The key values come from rec.getSQLValue and go
	 * straight into the SQL text, and the table name is the record's, not _tableName.
	 */
	public Record getNeighbourRecord(DBConnect dbc, Record rec, String oper,
			String order, int pos) throws SQLException {
		// builds WHERE (campo1 <op> value1) OR (campo1 = value1 AND campo2 <op> value2) ...
		// where <op> is <oper> without "=" except on the last key, ordered by the keys
		StringBuffer equals = new StringBuffer();

		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(rec.getTableName());

		StringBuffer clause = new StringBuffer();
		StringBuffer orderclause = new StringBuffer();

		Iterator iter = _keys.iterator();
		while (iter.hasNext()) {
			TableField field = (TableField) iter.next();
			String name = field.getName();
			String value = rec.getSQLValue(name);

			if (clause.length() != 0) {
				clause.append(" or ");
			}

			clause.append("(");
			clause.append(equals);
			clause.append(name);
			clause.append(" ");
			// iter.hasNext() is true for every key except the last.
			clause.append(iter.hasNext() ? oper.substring(0, oper.length() - 1) : oper);
			clause.append(" ");
			clause.append(value);
			clause.append(")");
			// Collects equality tests on the keys seen so far, so each later group requires all
			// earlier keys to equal the record's values.
			equals.append(name + " = " + value + " and ");

			if (orderclause.length() != 0) {
				orderclause.append(", ");
			}

			orderclause.append(name);
			orderclause.append(" ");
			orderclause.append(order);
		}

		sql.append(" where ");
		sql.append(clause);
		sql.append(" order by ");
		sql.append(orderclause);

		ResultSet rs = dbc.executeQueryString(sql.toString());

		try {
			return makeRecordFromResultSet(rs, pos);
		} finally {
			rs.close();
		}

	}

	public List getNeighbourRecords(DBConnect dbc, Record rec, String oper,
			String order, int pos, String tiposort, int max)
			throws SQLException {
		// builds WHERE (campo1=value1 AND campo2=value2) OR
		// ((campo1<=value1) AND (campo1<=value1 OR campo2<=value2) AND
		// (campo1<value1 OR campo2<value2)), skipping null key values

		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(rec.getTableName());

		StringBuffer clause = new StringBuffer();
		StringBuffer aux_clause1 = new StringBuffer();
		StringBuffer aux_clause2 = new StringBuffer();
		StringBuffer aux_clause3 = new StringBuffer();
		StringBuffer orderclause = new StringBuffer();

		boolean andflag;
		Iterator iter1, iter2;
		int number;
		// For each prefix length from 1 to the key count, the iterator restarts and the first
		// number keys form one or-group.
		for (number = 1; number < _keys.size() + 1; number++) {
			// number- a quantidade de fields que deve ser verificada
			iter1 = _keys.iterator();
			andflag = false;

			for (int i = 0; i < number; i++) {
				TableField field = (TableField) iter1.next();
				String name = field.getName();
				String value = rec.getSQLValue(name);

				// Keys whose SQL value is the text "null" are left out of this group and of the
				// equality, strict and order-by parts below.
				if (value.equals("null"))
					continue;

				if (!andflag) {
					// o primeiro field abre o grupo, os seguintes são unidos por or
					aux_clause2.append("(");
				} else {
					aux_clause2.append(" or ");
				}

				aux_clause2.append(name);
				aux_clause2.append(" ");
				aux_clause2.append(oper);
				aux_clause2.append(" ");
				aux_clause2.append(value);
				andflag = true;

			}
			// A group is closed with ") and " only if at least one non-null key opened it;
			// otherwise this prefix adds nothing.
			if (andflag != false)
				aux_clause2.append(") and ");

		}

		iter2 = _keys.iterator();
		while (iter2.hasNext()) {
			TableField field = (TableField) iter2.next();
			String name = field.getName();
			String value = rec.getSQLValue(name);

			if (value.equals("null"))
				continue;

			// primeira condição do clause: (campo1=value1 AND campo2=value2 AND
			// campo3=value3)
			if (aux_clause1.length() != 0) {
				aux_clause1.append(" and ");
			}
			aux_clause1.append(name);
			aux_clause1.append(" ");
			aux_clause1.append("=");
			aux_clause1.append(" ");
			aux_clause1.append(value);

			// terceira condição do clause
			if (aux_clause3.length() != 0) {
				aux_clause3.append(" or ");
			}
			aux_clause3.append(name);
			aux_clause3.append(" ");
			// The trailing "=" is cut, turning "<=" into "<" and ">=" into ">".
			aux_clause3.append(oper.substring(0, oper.length() - 1));
			// comando para cortar o caracter "=" fora do comando, oper tem valor
			// "<=" por ex.
			aux_clause3.append(" ");
			aux_clause3.append(value);

			if (orderclause.length() != 0) {
				orderclause.append(", ");
			}

			orderclause.append(name);
			orderclause.append(" ");
			orderclause.append(order);
		}

		// junção de cada conjunto de condições
		clause.append("(" + aux_clause1 + ") or ");
		clause.append("(" + aux_clause2);
		clause.append("(" + aux_clause3 + "))");

		sql.append(" where " + clause);
		sql.append(" order by " + orderclause);

		ResultSet rs = null;
		Statement stmt = dbc.getStatement();
		// The row limit is max+pos, so after skipping pos rows up to max remain. With max 0 or
		// less the value is passed through unchanged, and JDBC treats 0 as no limit.
		stmt.setMaxRows(max > 0 ? max + pos : max);

		try {

			rs = stmt.executeQuery(sql.toString());

			// With "end" the list is reversed. The previous records come back in descending key
			// order, so fetched [r9,r8,r7] is returned as [r7,r8,r9], ending with the row nearest
			// the record.
			if (tiposort.equals("end")) {
				Record rec2;
				List list = makeRecordsFromResultSet(rs, pos, max);
				List list2 = new ArrayList(list.size());

				for (int t = 0; t < list.size(); t++) {
					rec2 = (Record) list.get(list.size() - t - 1);
					list2.add(rec2);

				}
				return list2;

			} else
				return makeRecordsFromResultSet(rs, pos, max);
		} finally {
			if (rs != null)
				rs.close();
			// Resets the limit on the Statement from dbc.getStatement so it does not carry over to
			// later queries on that statement object.
			stmt.setMaxRows(0);
		}
	}

	public Record getPreviousRecord(DBConnect dbc, Record rec)
			throws SQLException {
		// The "<=" on the last key makes the record itself the first row, so pos 1 skips it. The
		// list versions below use pos 0, so their equality part returns the record itself too.
		return getNeighbourRecord(dbc, rec, "<=", "DESC", 1);
	}

	public List getPreviousRecords(DBConnect dbc, Record rec, int max)
			throws SQLException {

		return getNeighbourRecords(dbc, rec, "<=", "DESC", 0, "end", max);
	}

	public List getPreviousRecords(DBConnect dbc, Record rec, int pos, int max)
			throws SQLException {

		return getNeighbourRecords(dbc, rec, "<=", "DESC", pos, "end", max);
	}

	public Record getNextRecord(DBConnect dbc, Record rec) throws SQLException {
		return getNeighbourRecord(dbc, rec, ">=", "ASC", 1);
	}

	public List getNextRecords(DBConnect dbc, Record rec, int max)
			throws SQLException {
		return getNeighbourRecords(dbc, rec, ">=", "ASC", 0, "begin", max);
	}

	public List getNextRecords(DBConnect dbc, Record rec, int pos, int max)
			throws SQLException {
		return getNeighbourRecords(dbc, rec, ">=", "ASC", pos, "begin", max);
	}

	/**
	 * Orders the whole table by the key fields and takes the first row: "ASC" gives the lowest key
	 * and "DESC" the highest.
	 */
	public Record getBoundaryRecord(DBConnect dbc, String order)
			throws SQLException {
		StringBuffer sql = new StringBuffer("select * from ");
		sql.append(_tableName);

		StringBuffer orderclause = new StringBuffer();

		Iterator iter = _keys.iterator();
		while (iter.hasNext()) {
			TableField field = (TableField) iter.next();
			String name = field.getName();

			if (orderclause.length() != 0) {
				orderclause.append(", ");
			}

			orderclause.append(name);
			orderclause.append(" ");
			orderclause.append(order);
		}

		sql.append(" order by ");
		sql.append(orderclause);

		ResultSet rs = dbc.executeQueryString(sql.toString());

		try {
			return makeRecordFromResultSet(rs, 0);
		} finally {
			if (rs != null)
				rs.close();
		}

	}

	public Record getFirstRecord(DBConnect dbc) throws SQLException {
		return getBoundaryRecord(dbc, "ASC");
	}

	public Record getLastRecord(DBConnect dbc) throws SQLException {
		return getBoundaryRecord(dbc, "DESC");
	}

	public static int update(DBConnect dbc, String sql) throws SQLException {
		return dbc.executeUpdateString(sql);
	}

	public int updateRecord(DBConnect dbc, Record rec) throws SQLException {

		if (rec.getTableName() == null) {

			// A record without its own table name is updated against this table's name.
			return update(dbc, rec.makeUpdateClause(getTableName()));

		} else

			return update(dbc, rec.makeUpdateClause());
	}

	/**
	 * No transaction is opened here. Each record runs its own statement, so an exception stops the
	 * loop after the earlier statements have already run.
	 */
	public int updateRecords(DBConnect dbc, List list) throws SQLException {
		int rc = 0;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Record rec = (Record) iter.next();

			rc += updateRecord(dbc, rec);
		}

		return rc;
	}

	public int insertRecord(DBConnect dbc, Record rec) throws SQLException {
		int rc = update(dbc, rec.makeInsertClause());
		return rc;
	}

	public int insertRecords(DBConnect dbc, List list) throws SQLException {
		int rc = 0;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Record rec = (Record) iter.next();
			rc += insertRecord(dbc, rec);
		}

		return rc;

	}

	public int deleteRecord(DBConnect dbc, Record rec) throws SQLException {
		int rc = update(dbc, rec.makeDeleteClause());
		return rc;
	}

	public int deleteRecords(DBConnect dbc, List list) throws SQLException {
		int rc = 0;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Record rec = (Record) iter.next();

			rc += deleteRecord(dbc, rec);
		}

		return rc;
	}

	public static Table loadTable(String className) throws Exception {

		// A null name is rejected with an Exception. Any other name is resolved with
		// Class.forName, which throws for an unknown class.
		if (className == null)
			throw new Exception("Table::Erro na leitura da classe-"
					+ className);

		Class clazz = Class.forName(className);
		return loadTable(clazz);

	}

	/**
	 * Looks up the full class name first, then the part after the last dot, which matches tables
	 * the constructors registered under a plain name. Only then does it create an instance by
	 * reflection, which needs a no-argument constructor. For "pkg.Foo" this tries "pkg.Foo", then
	 * "Foo". The new instance is also stored under its full class name.
	 */
	public static Table loadTable(Class clazz) throws Exception {

		String tname = clazz.getName();

		Table table = (Table) _tables.get(tname);

		if (table != null)
			return table;

		int s = tname.lastIndexOf(".");
		table = (Table) _tables.get(tname.substring(s + 1));
		if (table != null)
			return table;

		table = (Table) clazz.newInstance();
		_tables.put(tname, table);
		return table;
	}

	public void addKeyName(String name) {
		// TableKey is already flagged as key; addKey sets the flag again and adds the field to
		// both lists.
		addKey(new TableKey(name));
	}

	public void addKeyName(String name, int type) {
		addKey(new TableKey(name, type));
	}

	public void addKeyName(String name, int type, int size) {
		addKey(new TableKey(name, type, size));
	}

	public void addFieldName(String name) {
		addField(new TableField(name));
	}

	public void addFieldName(String name, int type) {
		addField(new TableField(name, type));
	}

	public void addFieldName(String name, int type, int size) {
		addField(new TableField(name, type, size));
	}

	/**
	 * Joins all field names in list order with commas and no quoting, e.g. "A,B,C". The buffer is
	 * pre-sized at 8 characters per field.
	 */
	public String toCSV() {
	
	    List fields = getFields();
	    StringBuffer keysNames = new StringBuffer(fields.size() * 8);

	    for (int i = 0; i < fields.size(); i++) {
	        TableField field = (TableField) fields.get(i);
			if (i > 0) {
	            keysNames.append(",");
			}
			keysNames.append(field.getName());
		}
		return keysNames.toString();
	}

}
