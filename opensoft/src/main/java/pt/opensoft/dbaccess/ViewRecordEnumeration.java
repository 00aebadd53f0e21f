package pt.opensoft.dbaccess;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p> Usa os campos (e o nome da tabela) de Records para criar um enumeration
 * de objectos Record. 
 *  
 * <p> Ao nivel das tabelas tem que ser definido a classe das views que contem a
 * definicao dos campos da tabela. A pre definicao dos campos da tabela dos
 * diversos Records nao e' obrigatorio. No caso de nao haverem os campos serao
 * criados automaticamente pela classe View.
 * 
 * @see pt.opensoft.dbaccess.Record
 *  
 */
public class ViewRecordEnumeration extends RecordEnumeration {
	public ViewRecordEnumeration(ResultSet results, int offset, int max) {
		super(null, results, offset, max);
	}

	protected Record makeRecordFromResultSet(ResultSet results) throws SQLException {
		return View.makeRecord(results);
	}
}
