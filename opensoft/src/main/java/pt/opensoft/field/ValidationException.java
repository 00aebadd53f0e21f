package pt.opensoft.field;

/**
 * Represents an exceptional condition should occur in validations.
 * 
 */
public class ValidationException 
 	extends RuntimeException {
 	
	public static final String DEFAULT_ERROR_ID = "X00";
	
	protected int line = -1;
	protected int column = -1;
	
	protected String errorId = null;

	/**
	 * Creates a <tt>ValidationException</tt> with the specified detail message and the default errorId "X00"
	 *
	 * @param msg the detail message
	 */
	public ValidationException(String msg) {
		this(DEFAULT_ERROR_ID, msg);
	}

	/**
	 * Creates a <tt>ValidationException</tt> with the specified errorId and detail message
	 *
	 * @param errorId Describe what cause the exception.
	 * @param msg The detail message that describe the exception
	 */
	public ValidationException(String errorId, String msg) {
		super(msg);
		this.errorId = errorId;
	}

	/**
	 * Creates a <tt>ValidationException</tt> with the specified errorId,
	 * detail message and line
	 *
	 * @param errorId Describe what cause the exception.
	 * @param msg The detail message that describe the exception
	 * @param line The line
	 */
	public ValidationException(String errorId, String msg, int line) {
		super(msg);
		this.errorId = errorId;
		this.line = line;
	}

	/**
	 * Creates a <tt>ValidationException</tt> with the specified errorid,
	 * detail message, line and column
	 *
	 * @param errorId Describe what cause the exception.
	 * @param msg The detail message that describe the exception
	 * @param line The line
	 * @param column The column
	 */
	public ValidationException(String errorId, String msg, int line, int column) {
		super(msg);
		this.errorId = errorId;
		this.line = line;
		this.column = column;
	}
	
	/**
	 * Creates a <tt>ValidationException</tt> with the specified errorid,
	 * detail message, line, column and nested exception
	 *
	 * @param errorId Describe what cause the exception.
	 * @param msg The detail message that describe the exception
	 * @param line The line
	 * @param column The column
	 * @param e The nested exception
	 */
	public ValidationException(String errorId, String msg, int line, int column, Throwable e) {
		super(msg, e);
		this.errorId = errorId;
		this.line = line;
		this.column = column;
	}

	public String getErrorId() {
		return errorId;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (errorId!=null)
			buf.append(errorId).append("-");
		
		buf.append(super.getMessage());
		if (line!=-1)
			buf.append(":").append(line);
		if (column!=-1 && line!=-1)
			buf.append(",").append(column);
		return buf.toString();
	}
}
