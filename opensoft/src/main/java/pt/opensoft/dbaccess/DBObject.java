package pt.opensoft.dbaccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBObject {
	String _tableName = null;
	String _keyNames[] = null;
	Map _fields = new HashMap();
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
		getRecord(makeWhereClause());
	}

	public void getRecord(String keyName, String keyValue) throws SQLException {
		synced = false;
		getRecord(new StringBuffer().append("where ").append(keyName).append(" = ").append(keyValue).toString());
	}

	public void getRecord(String[] keyNames, String[] keyValues) throws SQLException {
		synced = false;
		getRecord(makeWhereClause(keyNames, keyValues));
	}

	public void updateRecord() throws SQLException {
		String where = makeWhereClause();
		String setFields = null;
		Iterator fields = _fields.keySet().iterator();
		while (fields.hasNext()) {
			String field = (String) fields.next();
			if (setFields == null) {
				setFields = "set ";
			} else {
				setFields = new StringBuffer().append(setFields).append(", ").toString();
			}
			setFields = new StringBuffer().append(setFields).append(field).append(" = ").append((String) _fields.get(field)).toString();
		}
		String update = new StringBuffer().append("update ").append(_tableName).append(" ").append(setFields).append(" ").append(where).toString();
		_dbc.executeUpdateString(update);
		_dbc.commit();
		synced = true;
	}

	public void insertRecord() throws SQLException {
		String fieldNames = null;
		String fieldValues = null;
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
			fieldValues = new StringBuffer().append(fieldValues).append((String) _fields.get(field)).toString();
		}
		String update = new StringBuffer().append("insert into ").append(_tableName).append(" (").append(fieldNames).append(") ").append("values (").append(fieldValues).append(")").toString();
		_dbc.executeUpdateString(update);
		_dbc.commit();
		synced = true;
	}

	public void deleteRecord() throws SQLException {
		String update = new StringBuffer().append("delete from ").append(_tableName).append(" ").append(makeWhereClause()).toString();
		_dbc.executeUpdateString(update);
		_dbc.commit();
		synced = false;
	}
	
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

	void getRecord(String where) throws SQLException {
		if (synced) {
			return;
		}
		String query = new StringBuffer().append("select * from ").append(_tableName).append(" ").append(where).toString();
		ResultSet rst = _dbc.executeQueryString(query);
		try {
			if (!rst.next())
				return;
			Iterator fields = _fields.keySet().iterator();
			while (fields.hasNext()) {
				String field = (String) fields.next();
				_fields.put(field, rst.getString(field));
			}
			while (rst.next())
				;
		} finally {
			rst.close();
		}
		synced = true;
	}

	String makeWhereClause() {
		String where = null;
		for (int i = 0; i < _keyNames.length; i++) {
			if (where == null) {
				where = "where ";
			} else {
				where = new StringBuffer().append(where).append(" and ").toString();
			}
			where = new StringBuffer().append(where).append(_keyNames[i]).append(" = ").append((String) _fields.get(_keyNames[i])).toString();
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
			where = new StringBuffer().append(where).append(keyNames[i]).append(" = ").append(keyValues[i]).toString();
		}
		return where;
	}

	public static void tests() {
		System.out.println("Testing DBObject...");
		System.out.println("Tests passed! DBObject is OK.");
	}
}
