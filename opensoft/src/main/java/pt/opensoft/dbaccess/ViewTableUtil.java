package pt.opensoft.dbaccess;

import java.sql.SQLException;
import java.util.List;

public class ViewTableUtil {
	
	/**
	 * Cria uma lista de records pelo numero de pagina desejada.
	 * 
	 * @param dbc Connection a base de dados.
	 * @param table Tabela a consultar.
	 * @param pageNo Numero da pagina desejada.
	 * @param maxRows Numero maximo de registos por pagina.
	 * @return List de objectos Record.
	 * @throws SQLException
	 */

	public static List getTableRecordsPerPage(DBConnect dbc, Table table, int pageNo, int maxRows) throws SQLException {
		int offset = (pageNo - 1) * maxRows;
		return table.getRecords(dbc, null, null, offset, maxRows);
	}
	
	public static List getTableRecordsPerPage(DBConnect dbc, Table table, String where, int pageNo, int maxRows) throws SQLException {
		int offset = (pageNo - 1) * maxRows;
		return table.getRecords(dbc, where, null, offset, maxRows);
	}
	
	public static List getTableRecordsPerPage(DBConnect dbc, Table table, String where, String rest, int pageNo, int maxRows) throws SQLException {
		int offset = (pageNo - 1) * maxRows;
		return table.getRecords(dbc, where, rest, offset, maxRows);
	}

	public static List getViewRecordsPerPage(DBConnect dbc, String select, int pageNo, int maxRows) throws SQLException {
		int offset = (pageNo - 1) * maxRows;
		return (new View()).getRecords(dbc, select, offset, maxRows);
	}

	public static List getViewRecordsPerPage(DBConnect dbc, View view, String select, int pageNo, int maxRows) throws SQLException {
		int offset = (pageNo - 1) * maxRows;
		return view.getRecords(dbc, select, offset, maxRows);
	}

}
