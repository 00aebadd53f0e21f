/*
 * SQLException that carries an optional data object alongside its message; the object is null with
 * the message-only constructor.
 */
package pt.opensoft.dbaccess;

import java.sql.SQLException;

public class TableDataException extends SQLException {

	Object _data = null;

	public TableDataException(String msg) {
		super(msg);
	}

	public TableDataException(String msg, Object data) {
		super(msg);
		_data = data;
	}

	public Object getData() {
		return _data;
	}

}
