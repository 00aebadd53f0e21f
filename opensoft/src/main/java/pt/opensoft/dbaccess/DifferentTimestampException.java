/*
 * Signals a differing timestamp, carrying an optional data object.
 */
package pt.opensoft.dbaccess;

public class DifferentTimestampException extends TableDataException {
	public DifferentTimestampException(String message){
		super(message);
	}

	public DifferentTimestampException(String message, Object data){
		super(message,data);
	}
}
