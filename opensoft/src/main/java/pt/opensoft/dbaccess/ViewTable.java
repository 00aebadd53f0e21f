package pt.opensoft.dbaccess;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p> Classe que permite <i>juntar</i> varios registos de tabelas
 * no mesmo Record.
 * 
 * <p> Uma ViewTable e' instanciado atraves da especificacao dos campos
 * usando o metodo {@link #addField(ViewTableField) addField}.
 * Cada campo tem um nome e e' associado a um campo de uma tabela
 * definida no objecto {@link ViewTableField} usado no metodo
 * <code>addField</code>.
 * <p> Os Records retornados pelos metodos nesta classe sao criados
 * atraves do metodo {@link #makeRecordFromResultSet(ResultSet)}
 * usando o nome dos campos na query.
 *
 */

public class ViewTable extends View {
	protected static MessageFormat _select = new MessageFormat("select * from {0} {1} {2}");

	protected List _fields = new ArrayList();
	protected Map _fieldsHash = new HashMap();
	protected Map _tables = new HashMap();
	protected Table _table = null;
	protected String _tableName = null;

	public ViewTable(String viewName, String className, String tableClassName) {
		super(className, viewName);
		addTable(tableClassName);
		_table = getTable(tableClassName);
		_tableName = _table.getTableName();
	}
	
	//---- Definicao das tabelas
	public void addTable(String tableClassName) {
		Table table = Table.getTable(tableClassName);
		_tables.put(tableClassName, table);
	}

	public Table getTable() {
		return _table;
	}
	
	public Table getTable(String tableClassName) {
		return (Table)_tables.get(tableClassName);
	}

	public static ViewTable getViewTable(String className) {
		return (ViewTable)getView(className);
	}

	//---- Definicao dos campos
	public void addField(String fieldName, String tableClassName, String tableFieldName) {
		Table table = (Table)_tables.get(tableClassName);
		addField(new ViewTableField(fieldName, table, tableFieldName));
	}
	
	public void addField(ViewTableField field) {
		_fields.add(field);
		_fieldsHash.put(field.getName().toUpperCase(), field);
	}

	public ViewTableField getViewTableField(String name) {
		return (ViewTableField)_fieldsHash.get(name.toUpperCase());
	}
	
	public Iterator getViewTableFields() {
		return _fields.iterator();
	}

	public Record newRecord() {
		Record record = new Record();
		for (Iterator iter = _fields.iterator(); iter.hasNext(); ) {
			ViewTableField field = (ViewTableField)iter.next();
			record.addField(field.getTableField());
		}
		record.setTableName(_viewName);
		return record;
	}

	public String getKeyNames(String separator) {
		return _table.getKeyNames(separator);
	}
	
	public Record toTableRecord(Record other) {
		Record record = _table.newRecord();
		for (Iterator iter = _fields.iterator(); iter.hasNext(); ) {
			ViewTableField field = (ViewTableField)iter.next();
			Table fieldTable = field.getTable();
			if (fieldTable == _table) {
				String tableFieldName = field.getTableFieldName();
				record.setFieldValue(tableFieldName, other.getString(tableFieldName));
			}
		}
		return record;
	}
	
	/**
	 * Constroi um Record a partir de uma query as tabelas definidas e que corresponda aos
	 * criterios de pesquisa definidos em <b>where</b> e <b>rest</b>.
	 * @param dbc Connection a base de dados
	 * @param where Clausula where com os criterios de pesquisa.
	 * @param rest Clausula SQL que termina a query. Ex: order by, group by
	 * @return Objectos Record com o registo encontrado.
	 */
	public Record getRecord(DBConnect dbc, String where, String rest) throws SQLException {
		if (where == null) where = "";
		if (!where.equals("")) where = "where " + where;
		if (rest == null) rest = "";
		Object[] parms = { _viewName, where, rest };
		return super.getRecord(dbc, _select.format(parms));
	}

	/**
	 * Constroi um Record a partir da primeira linha do resultset <b>results</b>,
	 * preenchendo os campos pelo nome das colunas da query.
	 * @param results Resultset da query.
	 * @return Objectos Record com o registo encontrado.
	 */
	public Record makeRecordFromResultSet(ResultSet results) throws SQLException {
		ResultSetMetaData metaData = results.getMetaData();
		Record record = newRecord();
		int counter = 0;
		while (counter < 1 && results.next()) {
			counter++;
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				String fieldName = metaData.getColumnName(i + 1);
				record.setFieldValue(fieldName, results.getString(i + 1));
			}
			record.setModified(false);
		}
		record.setTableName(_tableName);
		return record;
	}
	

	public List getRecords(DBConnect dbc, String where, String rest, int max) throws SQLException {
		if (where == null) where = "";
		if (!where.equals("")) where = "where " + where;
		if (rest == null) rest = "";
		Object[] parms = { _viewName, where, rest };
		return super.getRecords(dbc, _select.format(parms), max);
	}
	
	/**
	 * Constroi uma lista de Records a partir de uma query as tabelas definidas e que corresponda aos
	 * criterios de pesquisa definidos em <b>where</b> e <b>rest</b>.
	 * @param dbc Connection a base de dados
	 * @param where Clausula where com os criterios de pesquisa.
	 * @param rest Clausula SQL que termina a query. Ex: order by, group by
	 * @return Objectos Record com o registo encontrado.
	 */
	public List getRecords(DBConnect dbc, String where, String rest) throws SQLException {
		return this.getRecords(dbc, where, rest, -1);
	}

	/**
	 * Constroi uma lista de Records a partir de uma query as tabelas definidas e que corresponda aos
	 * criterios de pesquisa definidos em <b>where</b>.
	 * @param dbc Connection a base de dados
	 * @param where Clausula where com os criterios de pesquisa.
	 * @return Objectos Record com o registo encontrado.
	 */
	public List getRecords(DBConnect dbc, String where) throws SQLException {
		return this.getRecords(dbc, where, null, -1);
	}

	/**
	 * Constroi uma lista de Records a partir de uma query a todos os registos
	 * da view.
	 * @param dbc Connection a base de dados
	 * @return Objectos Record com o registo encontrado.
	 */
	public List getRecords(DBConnect dbc) throws SQLException {
		return this.getRecords(dbc, null, null, -1);
	}

	/**
	 * Constroi uma lista de Records com todas as linhas do resultset <b>results</b>.
	 * @param results Resultset da query.
	 * @return Objectos List de Records com os registos encontrados.
	 */
	public List makeRecordsFromResultSet(ResultSet results) throws SQLException {
		return makeRecordsFromResultSet(results, -1);
	}

	/**
	 * Constroi uma lista de Records com as linhas do resultset <b>results</b>.
	 * @param results Resultset da query.
	 * @param max Numero maximo de registos a devolver. Se for negativo traz todos.
	 * @return List de Records.
	 */
	public List makeRecordsFromResultSet(ResultSet results, int max) throws SQLException {
		List list = new ArrayList();
		ResultSetMetaData metaData = results.getMetaData();
		for (    int counter = 0;
				results.next() && (max < 0 || counter < max);
				counter++) {
			Record record = newRecord();
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				String fieldName = metaData.getColumnName(i + 1);
				record.setFieldValue(fieldName, results.getString(i + 1));
			}
			record.setModified(false);
			record.setTableName(_tableName);
			list.add(record);
		}
		return list;
	}

	public int updateRecord(DBConnect dbc, Record record) throws SQLException {
		return _table.updateRecord(dbc, toTableRecord(record));
	}

	public int updateRecords(DBConnect dbc, List records) throws SQLException {
		int count = 0;
		for (Iterator iter = records.iterator(); iter.hasNext(); ) {
			Record record = (Record)iter.next();
			try {
				count += this.updateRecord(dbc, record);
			} catch (SQLException e) {
				throw new SQLException("SQLException when trying to update record: " + e.getMessage());
			}
		}
		return count;
	}

	public int insertRecord(DBConnect dbc, Record record) throws SQLException {
		return _table.insertRecord(dbc, toTableRecord(record));
	}

	public int insertRecords(DBConnect dbc, List records) throws SQLException {
		int count = 0;
		for (Iterator iter = records.iterator(); iter.hasNext(); ) {
			Record record = (Record)iter.next();
			try {
				count += this.insertRecord(dbc, record);
			} catch (SQLException e) {
				throw new SQLException("SQLException when trying to insert record: " + e.getMessage());
			}
		}
		return count;
	}

	public int deleteRecord(DBConnect dbc, Record record) throws SQLException {
		return _table.deleteRecord(dbc, toTableRecord(record));
	}

	public int deleteRecords(DBConnect dbc, List records) throws SQLException {
		int count = 0;
		for (Iterator iter = records.iterator(); iter.hasNext(); ) {
			Record record = (Record)iter.next();
			try {
				count += this.deleteRecord(dbc, record);
			} catch (SQLException e) {
				throw new SQLException("SQLException when trying to delete record: " + e);
			}
		}
		return count;
	}
}
