package pt.opensoft.dbaccess;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p> Instanciada as classes das views para reunir a interface como os registos
 * da base de dados. Usando o metodo {@link #getRecord(DBConnect, String)
 * getRecord} obtemos um osbjecto do tipo {@link Record}.
 *  
 * <p> Os metodos das sublclasses {@link #makeRecordFromResultSet
 * makeRecordFromResultSet} e {@link #makeRecordsFromResultSet
 * makeRecordsFromResultSet}, adaptados aos registos, funcionam da mesma forma.
 *  
 * <p> Numa classe de views a versao de Record e' pre criada a partir da variavel
 * de instancia _fields contida nesta classe, usando o metodo {@link
 * #newRecord()}.
 *
 */
public class View {
	protected static Map _views = new HashMap();
	protected String _viewName = null;
	protected String _className = null;

	public View() {}

	public View(String viewName) {
		_viewName = viewName;
	}

	public View(String className, String viewName) {
		_viewName = viewName;
		_className = className;
		addView(className, this);
	}

	public static void addView(String viewName, View view) {
		_views.put(viewName, view);
	}

	/**
	 * Retorna a view de nome <b>name</b>. Se esta tiver sido previamente
	 * definido retorna a view em questao, caso contrario tenta criar uma
	 * instancia da classe View correspondente ao nome.
	 *  
	 * @param className Nome da view.
	 * @return View de nome <b>name</b>.
	 */
	public static View getView(String className) {
		View view = (View) _views.get(className);
		if (view != null)
			return view;
		try {
			view = newInstance(className);
		}
		catch(IOException e) {
			System.out.println(e);
			e.printStackTrace();
			return null;
		}
		return view;
	}

	public String getViewName() {
		return _viewName;
	}

	/* **** CRIACAO DE VIEWS **** */
	/**
	 * Retorna a view cuja classe e' <b>className</b>.
	 *  
	 * @param className Nome da classe da view a retornar.
	 * @return View da classe <b>className</b>.
	 */
	public static View newInstance(String className) throws IOException {
		if (className == null)
			throw new IOException("View.newInstance::Erro na leitura da classe-" + className);
		View newView = (View) _views.get(className);
		if (newView != null)
			return newView;
		try {
			Class newClass = Class.forName(className);
			newView = (View)newClass.newInstance();
			addView(className, newView);
			return newView;
		} catch (ClassNotFoundException e) {
			throw new IOException("View.newInstance::Erro na leitura da classe-" + className + " " + e);
		} catch (InstantiationException e) {
			throw new IOException("View.newInstance::Erro na instanciação da classe-" + className + " " + e);
		} catch (IllegalAccessException e) {
			throw new IOException("View.newInstance::Erro no acesso à classe-" + className + " " + e);
		}
	}

	public static Iterator getViewNames() {
		return _views.keySet().iterator();
	}

	public static Iterator getViews() {
		return _views.values().iterator();
	}
	
	
	/* **** INTERFACE COM A BASE DE DADOS **** */

	/**
	 * Cria um Record vazio com o nome da view.
	 * @return Objecto Record novo.
	 */
	public Record newRecord() {
		return new Record(_viewName);
	}

	/**
	 * Vai a base de dados buscar o primeiro registo que obedeca ao where
	 * <b>where</b>
	 * @param dbc Connection de ligacao a base de dados
	 * @param select Clausula select com os criterios de pesquisa.
	 * @return Objectos Record com o registo encontrado.
	 */
	public Record getRecord(DBConnect dbc, String select) throws SQLException {
		ResultSet results = dbc.executeQueryString(select);
		try {
			return makeRecordFromResultSet(results);
		} finally {
			results.close();
		}
	}

	protected Record makeRecordFromResultSet(ResultSet results) throws SQLException {
		if (!results.next())
			return new Record();
		return makeRecord(results);
	}
	
	/**
	 * Retorna uma lista de objectos TableField criada a partir do resultset
	 * <b>results</b> resultante de uma query a uma base de dados.
	 */
	public static List getFields(ResultSet results) throws SQLException {
		ResultSetMetaData metaData = results.getMetaData();
		List fields = new ArrayList();
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			String fieldName = metaData.getColumnName(i + 1);
			int fieldType = metaData.getColumnType(i + 1);
			
			fields.add(new TableField(fieldName, fieldType));
		}
		return fields;
	}
	/**
	 * Cria uma versao de Record contendo os valores recolhidos de um
	 * resultset de uma query.
	 */
	public static Record makeRecord(ResultSet results, List fields) throws SQLException {
		Record record = new Record();
		int i = 0;
		for (Iterator iter = fields.iterator(); iter.hasNext();) {
			TableField field = (TableField)iter.next();
			int fieldType = field.getType();
			Object fieldValue = null;
			switch (fieldType) {
				case Types.LONGVARCHAR:
					fieldValue = results.getAsciiStream(i + 1);
					break;
				case Types.LONGVARBINARY:
					fieldValue = results.getBinaryStream(i + 1);
					break;
				case Types.CLOB:
					fieldValue = results.getClob(i + 1);
					break;
				default:
					fieldValue = results.getObject(i + 1);
			}
			Field ffield = new Field(field);
			ffield.setValue(fieldValue);
			record.addField(ffield);
			i++;
		}
		record.setModified(false);
		return record;
	}

	/**
	 * Cria uma versao de Record contendo os valores recolhidos de um
	 * resultset de uma query.
	 */
	public static Record makeRecord(ResultSet results) throws SQLException {
		ResultSetMetaData metaData = results.getMetaData();
		Record record = new Record();
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			String fieldName = metaData.getColumnName(i + 1);
			int fieldType = metaData.getColumnType(i + 1);
			Object fieldValue = null;
			switch (fieldType) {
				case Types.LONGVARCHAR:
					fieldValue = results.getAsciiStream(i + 1);
					break;
				case Types.LONGVARBINARY:
					fieldValue = results.getBinaryStream(i + 1);
					break;
				case Types.CLOB:
					fieldValue = results.getClob(i + 1);
					break;
				default:
					fieldValue = results.getObject(i + 1);
			}
			TableField field = new TableField(fieldName, fieldType);
			Field ffield = new Field(field);
			ffield.setValue(fieldValue);
			record.addField(ffield);
		}
		record.setModified(false);
		return record;
	}
	
	/**
	 * <p> Vai a base de dados buscar os registos devolvidos pela
	 * query <b>select</b>.
	 * 
	 * <p> Usa a {@link Record} como container de uma linha a uma tabela.
	 *  
	 * @param dbc Connection a base de dados
	 * @param select Query com os criterios de pesquisa.
	 * @return List de objectos Record cada um contendo um registo.
	 */
	public List getRecords(DBConnect dbc, String select)
						throws SQLException {
		return getRecords(dbc, select, 0, -1);
	}

	/**
	 * <p> Vai a base de dados buscar os registos devolvidos pela
	 * query <b>select</b>.
	 * 
	 * <p> Usa a {@link Record} como container de uma linha a uma tabela.
	 *  
	 * @param dbc Connection a base de dados
	 * @param select Query com os criterios de pesquisa.
	 * @param max Numero maximo de registos a devolver. Se nao for
	 * positivo traz todos os registos.
	 * @return List de objectos Record cada um
	 * contendo um registo.
	 */
	public List getRecords(DBConnect dbc, String select, int max)
						throws SQLException {
		return getRecords(dbc, select, 0, max);
	}


	public List getRecords(DBConnect dbc, String select, int offset, int max)
						throws SQLException {

		List list;
		if (offset > 0 && dbc.supportsResultSetConcurrency(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            ResultSet results = dbc.executeQueryString(select, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            try {
                list = makeRecordsFromScrollableResultSet(results, offset, max);
            } finally {
    		    results.close();
            }		    
		} else {
            ResultSet results = dbc.executeQueryString(select);
            try {
                list = makeRecordsFromResultSet(results, offset, max);
            } finally {
    		    results.close();
            }		    
	    }

		return list;
	}

	public List makeRecordsFromResultSet(ResultSet results) throws SQLException {
		return makeRecordsFromResultSet(results, 0, -1);
	}

	/**
	 * Cria uma lista de Records contendo os valores retornados de um resultset.
	 */
	public List makeRecordsFromResultSet(ResultSet results, int max) throws SQLException {
		return makeRecordsFromResultSet(results, 0, max);
	}

	/**
	 * Cria uma lista de Records contendo os valores retornados de um
	 * resultset e avancado <b>offset</b> linhas.
	 * @param results
	 * @param offset Numero de registos a saltar.
	 * @param max Numero maximo de registos a devolver.
	 * @return List de Records contendo os valores de cada linha do resultset.
	 * @throws SQLException
	 */
	public List makeRecordsFromResultSet(ResultSet results, int offset, int max) throws SQLException {
	    List list = new ArrayList();
		List fields = null;
	    if (max < 0) max = 0;
		int counter = 0;
		while (results.next()) {
			if (counter++ < offset)
				continue;
			if (max > 0 && (counter - offset) > max)
				break;
			if (fields == null)
				fields = getFields(results);
			Record record = makeRecord(results, fields);
			list.add(record);
        }
        return list;
	}

	public List makeRecordsFromScrollableResultSet(ResultSet results, int offset, int max) throws SQLException {
	    List list = new ArrayList(max <= 0 ? 10 : max);
		List fields = null;
	    if (max < 0) max = 0;
	    if (offset > 0)
	        results.absolute(offset);
		for (int counter = 0; results.next() && (max <= 0 || counter < max); counter++) {
			if (fields == null)
				fields = getFields(results);
			Record record = makeRecord(results, fields);
			list.add(record);
        }
        return list;
	}

	public RecordEnumeration getRecordsEnumeration(DBConnect dbc, String select) throws SQLException {
		return getRecordsEnumeration(dbc, select, -1);
	}

	public RecordEnumeration getRecordsEnumeration(DBConnect dbc, String select, int max) throws SQLException {
		ResultSet results = dbc.executeQueryString(select);
		return new ViewRecordEnumeration(results, 0, max);
	}
}
