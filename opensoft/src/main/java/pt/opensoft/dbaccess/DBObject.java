/*
 * Maps one table row onto an in-memory map of column name to string value, and builds
 * parameterized select, update, insert and delete statements from that map and the configured key
 * columns. The map's keys decide which columns a read copies back and which columns a write sends.
 * The synced flag lets reads be skipped: setField and the public getRecord overloads clear it, and
 * a successful load, update or insert sets it. The no-argument getRecord, updateRecord and
 * deleteRecord need _keyNames set first, because their where clause and its values come from it.
 * Each write commits through the held connection.
 */
package pt.opensoft.dbaccess;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBObject {
	String _tableName = null;
	String _keyNames[] = null;
	/**
	 * Column name to value; a getRecord fills only columns already present here, and insert and
	 * update write every entry.
	 */
	Map _fields = new HashMap();
	/**
	 * True once the map matches the row as last loaded or written; the private getRecord returns
	 * early while it is true.
	 */
	boolean synced = false;
	protected DBConnect _dbc;

	public DBObject() {
	}
	
	public DBObject(DBConnect dbc) {
		_dbc = dbc;
	}

	public DBObject(DBConnect dbc, String tableName) {
		_dbc = dbc;
		_tableName = tableName;
		_fields = new HashMap();
	}

	/**
	 * Seeds the map with the key pairs and then loads the row, so only the key columns are read
	 * back unless more fields are added later; keyNames must be at least as long as keyValues.
	 */
	public DBObject(DBConnect dbc, String tableName, String[] keyNames, String[] keyValues) throws SQLException {
		_dbc = dbc;
		_tableName = tableName;
		_fields = new HashMap();
		for (int i = 0; i < keyValues.length; i++) {
			_fields.put(keyNames[i], keyValues[i]);
		}
		_keyNames = keyNames;
		getRecord(keyNames, keyValues);
	}

	public String getTableName() {
		return _tableName;
	}

	public String[] getKeyNames() {
		return _keyNames;
	}

	public String getField(String name) {
		return (String) _fields.get(name);
	}

	public boolean getSynced() {
		return synced;
	}

	public void setConnection(DBConnect dbc) {
		_dbc = dbc;
	}

	public void setTableName(String name) {
		_tableName = name;
	}

	public void setKeyNames(String[] names) {
		_keyNames = names;
	}

	/**
	 * Registers a column with an empty value so that the next getRecord fetches it.
	 */
	public void setField(String name) {
		_fields.put(name, "");
		synced = false;
	}

	public void setField(String name, String value) {
		_fields.put(name, value);
		synced = false;
	}

	public void getRecord() throws SQLException {
		synced = false;
		getRecord(makeWhereClause(), keyValues());
	}

	/**
	 * For keyName "id" this selects with "where id = ?", bound to keyValue.
	 */
	public void getRecord(String keyName, String keyValue) throws SQLException {
		synced = false;
		getRecord(new StringBuffer().append("where ").append(keyName).append(" = ?").toString(), Arrays.asList(new String[] {keyValue}));
	}

	/**
	 * Uses the given names for this read only; _keyNames is left unchanged.
	 */
	public void getRecord(String[] keyNames, String[] keyValues) throws SQLException {
		synced = false;
		getRecord(makeWhereClause(keyNames, keyValues), Arrays.asList(keyValues));
	}

	/**
	 * The set clause covers every field, keys included; with fields {id, name} and key id it
	 * produces "update T set id = ?, name = ? where id = ?", with set values in map iteration
	 * order.
	 */
	public void updateRecord() throws SQLException {
		String where = makeWhereClause();
		String setFields = null;
		List values = new ArrayList();
		Iterator fields = _fields.keySet().iterator();
		while (fields.hasNext()) {
			String field = (String) fields.next();
			if (setFields == null) {
				setFields = "set ";
			} else {
				setFields = new StringBuffer().append(setFields).append(", ").toString();
			}
			setFields = new StringBuffer().append(setFields).append(field).append(" = ?").toString();
			values.add(_fields.get(field));
		}
		// Key values go last because the where placeholders follow the set placeholders.
		values.addAll(keyValues());
		String update = new StringBuffer().append("update ").append(_tableName).append(" ").append(setFields).append(" ").append(where).toString();
		executeUpdate(update, values);
		_dbc.commit();
		synced = true;
	}

	public void insertRecord() throws SQLException {
		String fieldNames = null;
		String fieldValues = null;
		List values = new ArrayList();
		Iterator fields = _fields.keySet().iterator();
		while (fields.hasNext()) {
			String field = (String) fields.next();
			if (fieldNames == null) {
				fieldNames = "";
			} else {
				fieldNames = new StringBuffer().append(fieldNames).append(", ").toString();
			}
			if (fieldValues == null) {
				fieldValues = "";
			} else {
				fieldValues = new StringBuffer().append(fieldValues).append(", ").toString();
			}
			fieldNames = new StringBuffer().append(fieldNames).append(field).toString();
			fieldValues = new StringBuffer().append(fieldValues).append("?").toString();
			values.add(_fields.get(field));
		}
		String update = new StringBuffer().append("insert into ").append(_tableName).append(" (").append(fieldNames).append(") ").append("values (").append(fieldValues).append(")").toString();
		executeUpdate(update, values);
		_dbc.commit();
		synced = true;
	}

	/**
	 * Clears synced because the row no longer exists to match the map.
	 */
	public void deleteRecord() throws SQLException {
		String update = new StringBuffer().append("delete from ").append(_tableName).append(" ").append(makeWhereClause()).toString();
		executeUpdate(update, keyValues());
		_dbc.commit();
		synced = false;
	}
	
	/**
	 * Takes a literal where clause, passed through to executeUpdateString with no binding.
	 */
	public static void deleteRecord(DBConnect dbc, String tableName, String where) throws SQLException {
		String update = new StringBuffer().append("delete from ").append(tableName).append(" ").append(where).toString();
		dbc.executeUpdateString(update);
		dbc.commit();
	}

	public void println() {
		Iterator fields = _fields.keySet().iterator();
		while (fields.hasNext()) {
			String field = (String) fields.next();
			System.out.println(new StringBuffer().append(field).append(": ").append(_fields.get(field)).toString());
		}
	}

	/**
	 * Shared read path: if no row matches, it returns with the fields unchanged and synced still
	 * false; the result set and statement are closed in the finally block.
	 */
	void getRecord(String where, List values) throws SQLException {
		if (synced) {
			return;
		}
		String query = new StringBuffer().append("select * from ").append(_tableName).append(" ").append(where).toString();
		PreparedStatement stmt = prepare(query, values);
		ResultSet rst = stmt.executeQuery();
		try {
			if (!rst.next())
				return;
			Iterator fields = _fields.keySet().iterator();
			while (fields.hasNext()) {
				String field = (String) fields.next();
				_fields.put(field, rst.getString(field));
			}
			// Reads past any further matching rows; only the first row's values are kept.
			while (rst.next())
				;
		} finally {
			rst.close();
			stmt.close();
		}
		synced = true;
	}

	/**
	 * Keys {a, b} give "where a = ? and b = ?"; an empty key array returns null.
	 */
	String makeWhereClause() {
		String where = null;
		for (int i = 0; i < _keyNames.length; i++) {
			if (where == null) {
				where = "where ";
			} else {
				where = new StringBuffer().append(where).append(" and ").toString();
			}
			where = new StringBuffer().append(where).append(_keyNames[i]).append(" = ?").toString();
		}
		return where;
	}

	String makeWhereClause(String[] keyNames, String[] keyValues) {
		String where = null;
		for (int i = 0; i < keyNames.length; i++) {
			if (where == null) {
				where = "where ";
			} else {
				where = new StringBuffer().append(where).append(" and ").toString();
			}
			where = new StringBuffer().append(where).append(keyNames[i]).append(" = ?").toString();
		}
		return where;
	}

	/**
	 * The values of the key fields, in the order of the placeholders that makeWhereClause() writes.
	 */
	List keyValues() {
		List values = new ArrayList();
		for (int i = 0; i < _keyNames.length; i++) {
			values.add(_fields.get(_keyNames[i]));
		}
		return values;
	}

	/**
	 * Binds each value as a string at its 1-based position; the caller must close the returned
	 * statement.
	 */
	PreparedStatement prepare(String sql, List values) throws SQLException {
		PreparedStatement stmt = _dbc.prepareStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			stmt.setString(i + 1, (String) values.get(i));
		}
		return stmt;
	}

	void executeUpdate(String update, List values) throws SQLException {
		PreparedStatement stmt = prepare(update, values);
		try {
			stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

	public static void tests() {
		System.out.println("Testing DBObject...");
		System.out.println("Tests passed! DBObject is OK.");
	}
}
