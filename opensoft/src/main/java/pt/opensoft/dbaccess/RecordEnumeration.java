/*
 * Reads the cursor lazily: hasMoreRecords moves to a row only when none is waiting, and nextRecord
 * consumes that row, so repeated hasMoreRecords calls never skip rows.
 */
package pt.opensoft.dbaccess;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.NoSuchElementException;

import pt.opensoft.util.ByteUtil;

/**
 * Percorre um ResultSet aberto, uma linha de cada vez, devolvendo cada linha como um Record.
 * Salta as primeiras <code>offset</code> linhas e devolve no maximo <code>max</code> (sem limite
 * se max &lt;= 0). Fecha o ResultSet quando nao ha mais registos.
 */
public class RecordEnumeration {

	protected Table _table;

	protected ResultSet _results;

	protected int _offset;

	protected int _max;

	protected int _count = 0;

	protected boolean _started = false;

	/**
	 * True while the cursor sits on a row that nextRecord has not yet returned.
	 */
	protected boolean _current = false;

	protected boolean _closed = false;

	public RecordEnumeration(Table table, ResultSet results, int offset, int max) {
		_table = table;
		_results = results;
		_offset = offset;
		_max = max;
	}

	public boolean hasMoreRecords() throws SQLException {
		if (_closed) return false;
		if (!_current) {
			if (!_started) {
				_started = true;
				// The offset rows are skipped once, on the first call; a result shorter than the
				// offset closes at once.
				for (int i = 0; i < _offset; i++) {
					if (!_results.next()) return close();
				}
			}
			// The max check comes before next, so once max records have been returned the cursor
			// is not moved further.
			if ((_max > 0 && _count >= _max) || !_results.next()) return close();
			_current = true;
		}
		return true;
	}

	public Record nextRecord() throws SQLException {
		if (!hasMoreRecords()) throw new NoSuchElementException();
		_current = false;
		_count++;
		return makeRecordFromResultSet(_results);
	}

	/**
	 * Returns false so callers can end hasMoreRecords with return close().
	 */
	private boolean close() throws SQLException {
		_closed = true;
		_results.close();
		return false;
	}

	protected Record makeRecordFromResultSet(ResultSet results) throws SQLException {
		ResultSetMetaData md = results.getMetaData();
		Record rec = _table.newRecord();
		for (int col = 1; col <= md.getColumnCount(); col++) {
			Object value;
			// Long binary columns become text through ByteUtil, CLOBs are passed on for Field to
			// read into a string, and the table decides whether text is trimmed.
			switch (md.getColumnType(col)) {
			case Types.LONGVARBINARY:
				byte[] bvalue = results.getBytes(col);
				value = bvalue == null ? null : ByteUtil.toString(bvalue);
				break;
			case Types.CLOB:
				value = results.getClob(col);
				break;
			case Types.LONGVARCHAR:
				value = results.getString(col);
				break;
			default:
				value = results.getObject(col);
				break;
			}
			rec.setFieldValue(md.getColumnName(col), value, _table.hasTrim());
		}
		// Fetched rows start unmodified, so a later insert or update writes only the fields
		// changed afterwards.
		rec.setModified(false);
		return rec;
	}
}
