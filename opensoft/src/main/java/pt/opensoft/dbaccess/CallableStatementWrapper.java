/*
 * Exposes the output side of a stored-procedure call. Every method shown casts the inherited _stmt
 * to CallableStatement and forwards its arguments unchanged, so results, nulls and SQLExceptions
 * are exactly the driver's. The methods form three groups used in order: the named setters bind IN
 * parameters, registerOutParameter declares each OUT parameter's SQL type before the inherited
 * execute runs, and the getters read the OUT values after it. Index-based methods count parameters
 * from 1, in the order of the placeholders in the call text; String-based ones use the procedure's
 * parameter names.
 */
package pt.opensoft.dbaccess;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * A {@link CallableStatement CallableStatement} wrapper: executes are logged and timed by
 * {@link PreparedStatementWrapper}; the output parameters are read straight from the driver.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements CallableStatement {

	/**
	 * The casts in the methods below succeed only while _stmt holds a CallableStatement; stmt is
	 * typed as one here and handed to the superclass together with the SQL text.
	 */
	public CallableStatementWrapper(DBConnect dbc, CallableStatement stmt, String sql) {
		super(dbc, stmt, sql);
	}

	/**
	 * Returns false when the OUT value is SQL NULL; call wasNull right after this to tell NULL
	 * apart from a real false.
	 */
	public boolean getBoolean(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getBoolean(parameter);
	}

	public boolean getBoolean(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getBoolean(parameter);
	}

	/**
	 * A NULL OUT value reads as 0, as it does for the other primitive getters below; only wasNull
	 * tells the two apart.
	 */
	public byte getByte(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getByte(parameter);
	}

	public byte getByte(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getByte(parameter);
	}

	/**
	 * No range check is made here; any conversion from the registered SQL type is done by the
	 * driver.
	 */
	public short getShort(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getShort(parameter);
	}

	public short getShort(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getShort(parameter);
	}

	/**
	 * By-index form: parameter is the 1-based position of the placeholder in the call text,
	 * counting IN and OUT placeholders alike.
	 */
	public int getInt(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getInt(parameter);
	}

	/**
	 * By-name form: the driver matches the name against the procedure's declared parameter names.
	 */
	public int getInt(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getInt(parameter);
	}

	public long getLong(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getLong(parameter);
	}

	public long getLong(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getLong(parameter);
	}

	/**
	 * Floating-point values pass through exactly as the driver returns them, with no rounding
	 * here.
	 */
	public float getFloat(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getFloat(parameter);
	}

	public float getFloat(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getFloat(parameter);
	}

	public double getDouble(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getDouble(parameter);
	}

	public double getDouble(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getDouble(parameter);
	}

	/**
	 * Returns null, not an empty array, when the value is SQL NULL.
	 */
	public byte[] getBytes(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getBytes(parameter);
	}

	public byte[] getBytes(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getBytes(parameter);
	}

	/**
	 * Like the named setters after it, this method touches only the driver statement and no state
	 * of the wrapper.
	 */
	public void setBoolean(String parameter, boolean x) throws SQLException {
		((CallableStatement) _stmt).setBoolean(parameter, x);
	}

	public void setByte(String parameter, byte x) throws SQLException {
		((CallableStatement) _stmt).setByte(parameter, x);
	}

	public void setShort(String parameter, short x) throws SQLException {
		((CallableStatement) _stmt).setShort(parameter, x);
	}

	public void setInt(String parameter, int x) throws SQLException {
		((CallableStatement) _stmt).setInt(parameter, x);
	}

	public void setLong(String parameter, long x) throws SQLException {
		((CallableStatement) _stmt).setLong(parameter, x);
	}

	public void setFloat(String parameter, float x) throws SQLException {
		((CallableStatement) _stmt).setFloat(parameter, x);
	}

	public void setDouble(String parameter, double x) throws SQLException {
		((CallableStatement) _stmt).setDouble(parameter, x);
	}

	/**
	 * The map sends SQL user-defined types to Java classes for this one read, in place of the
	 * connection's type map.
	 */
	public Object getObject(int parameter, java.util.Map<String,Class<?>> x) throws SQLException {
		return ((CallableStatement) _stmt).getObject(parameter, x);
	}

	/**
	 * The driver converts the value to the given class, or throws SQLException if it cannot.
	 */
	public <T> T getObject(int parameter, Class<T> x) throws SQLException {
		return ((CallableStatement) _stmt).getObject(parameter, x);
	}

	public <T> T getObject(String parameter, Class<T> x) throws SQLException {
		return ((CallableStatement) _stmt).getObject(parameter, x);
	}

	/**
	 * The Java type follows the SQL type given to registerOutParameter, and SQL NULL comes back as
	 * null.
	 */
	public Object getObject(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getObject(parameter);
	}

	public Object getObject(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getObject(parameter);
	}

	public Object getObject(String parameter, java.util.Map<String,Class<?>> x) throws SQLException {
		return ((CallableStatement) _stmt).getObject(parameter, x);
	}

	public java.sql.Ref getRef(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getRef(parameter);
	}

	public java.sql.Ref getRef(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getRef(parameter);
	}

	/**
	 * Returns the driver's Array object; its elements are read through that object, not through
	 * this wrapper.
	 */
	public java.sql.Array getArray(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getArray(parameter);
	}

	public java.sql.Array getArray(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getArray(parameter);
	}

	public void setURL(String parameter, java.net.URL x) throws SQLException {
		((CallableStatement) _stmt).setURL(parameter, x);
	}

	/**
	 * Without a Calendar the driver builds the value in the JVM's default time zone.
	 */
	public java.sql.Timestamp getTimestamp(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getTimestamp(parameter);
	}

	public java.sql.Timestamp getTimestamp(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getTimestamp(parameter);
	}

	/**
	 * The Calendar supplies the time zone that is used when the stored value carries none of its
	 * own.
	 */
	public java.sql.Timestamp getTimestamp(String parameter, java.util.Calendar x) throws SQLException {
		return ((CallableStatement) _stmt).getTimestamp(parameter, x);
	}

	public java.sql.Timestamp getTimestamp(int parameter, java.util.Calendar x) throws SQLException {
		return ((CallableStatement) _stmt).getTimestamp(parameter, x);
	}

	/**
	 * Returns null for SQL NULL.
	 */
	public String getString(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getString(parameter);
	}

	public String getString(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getString(parameter);
	}

	public java.math.BigDecimal getBigDecimal(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getBigDecimal(parameter);
	}

	/**
	 * x is the number of digits kept after the decimal point; this form has no by-name counterpart
	 * in the interface.
	 */
	public java.math.BigDecimal getBigDecimal(int parameter, int x) throws SQLException {
		return ((CallableStatement) _stmt).getBigDecimal(parameter, x);
	}

	public java.math.BigDecimal getBigDecimal(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getBigDecimal(parameter);
	}

	public java.sql.Time getTime(String parameter, java.util.Calendar x) throws SQLException {
		return ((CallableStatement) _stmt).getTime(parameter, x);
	}

	public java.sql.Time getTime(int parameter, java.util.Calendar x) throws SQLException {
		return ((CallableStatement) _stmt).getTime(parameter, x);
	}

	public java.sql.Time getTime(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getTime(parameter);
	}

	public java.sql.Time getTime(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getTime(parameter);
	}

	public void setTime(String parameter, java.sql.Time x, java.util.Calendar y) throws SQLException {
		((CallableStatement) _stmt).setTime(parameter, x, y);
	}

	public void setTime(String parameter, java.sql.Time x) throws SQLException {
		((CallableStatement) _stmt).setTime(parameter, x);
	}

	public void setDate(String parameter, java.sql.Date x) throws SQLException {
		((CallableStatement) _stmt).setDate(parameter, x);
	}

	public void setDate(String parameter, java.sql.Date x, java.util.Calendar y) throws SQLException {
		((CallableStatement) _stmt).setDate(parameter, x, y);
	}

	/**
	 * Returns java.sql.Date, written out in full because only CallableStatement and SQLException
	 * are imported from java.sql.
	 */
	public java.sql.Date getDate(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getDate(parameter);
	}

	public java.sql.Date getDate(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getDate(parameter);
	}

	public java.sql.Date getDate(String parameter, java.util.Calendar x) throws SQLException {
		return ((CallableStatement) _stmt).getDate(parameter, x);
	}

	public java.sql.Date getDate(int parameter, java.util.Calendar x) throws SQLException {
		return ((CallableStatement) _stmt).getDate(parameter, x);
	}

	/**
	 * The driver throws SQLException if the stored value is not a well-formed URL.
	 */
	public java.net.URL getURL(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getURL(parameter);
	}

	public java.net.URL getURL(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getURL(parameter);
	}

	/**
	 * x is a java.sql.Types code and y the scale, the digits after the decimal point, meant for
	 * NUMERIC and DECIMAL.
	 */
	public void registerOutParameter(int parameter, int x, int y) throws SQLException {
		((CallableStatement) _stmt).registerOutParameter(parameter, x, y);
	}

	/**
	 * y is the fully qualified SQL type name, used for user-defined and REF types.
	 */
	public void registerOutParameter(String parameter, int x, String y) throws SQLException {
		((CallableStatement) _stmt).registerOutParameter(parameter, x, y);
	}

	public void registerOutParameter(String parameter, int x, int y) throws SQLException {
		((CallableStatement) _stmt).registerOutParameter(parameter, x, y);
	}

	/**
	 * Each OUT or INOUT parameter must be registered before the statement executes, or the getters
	 * above cannot read it.
	 */
	public void registerOutParameter(String parameter, int x) throws SQLException {
		((CallableStatement) _stmt).registerOutParameter(parameter, x);
	}

	public void registerOutParameter(int parameter, int x, String y) throws SQLException {
		((CallableStatement) _stmt).registerOutParameter(parameter, x, y);
	}

	public void registerOutParameter(int parameter, int x) throws SQLException {
		((CallableStatement) _stmt).registerOutParameter(parameter, x);
	}

	/**
	 * Reports on the last getter called on this statement, so it must come right after that getter
	 * and before the next one.
	 */
	public boolean wasNull() throws SQLException {
		return ((CallableStatement) _stmt).wasNull();
	}

	/**
	 * Returns the driver's Blob handle; the data is read through it and not copied by this
	 * wrapper.
	 */
	public java.sql.Blob getBlob(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getBlob(parameter);
	}

	public java.sql.Blob getBlob(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getBlob(parameter);
	}

	public java.sql.Clob getClob(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getClob(parameter);
	}

	public java.sql.Clob getClob(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getClob(parameter);
	}

	/**
	 * x is the java.sql.Types code, and y names the SQL type for user-defined and REF parameters.
	 */
	public void setNull(String parameter, int x, String y) throws SQLException {
		((CallableStatement) _stmt).setNull(parameter, x, y);
	}

	public void setNull(String parameter, int x) throws SQLException {
		((CallableStatement) _stmt).setNull(parameter, x);
	}

	public void setBigDecimal(String parameter, java.math.BigDecimal x) throws SQLException {
		((CallableStatement) _stmt).setBigDecimal(parameter, x);
	}

	/**
	 * The driver chooses between VARCHAR and LONGVARCHAR by the length of x.
	 */
	public void setString(String parameter, String x) throws SQLException {
		((CallableStatement) _stmt).setString(parameter, x);
	}

	public void setBytes(String parameter, byte[] x) throws SQLException {
		((CallableStatement) _stmt).setBytes(parameter, x);
	}

	/**
	 * The Calendar sets the time zone the driver uses to write the timestamp.
	 */
	public void setTimestamp(String parameter, java.sql.Timestamp x, java.util.Calendar y) throws SQLException {
		((CallableStatement) _stmt).setTimestamp(parameter, x, y);
	}

	public void setTimestamp(String parameter, java.sql.Timestamp x) throws SQLException {
		((CallableStatement) _stmt).setTimestamp(parameter, x);
	}

	/**
	 * y is the stream length in bytes; the long and int forms differ only in the width of that
	 * count, and the form without a count lets the driver read to the end of the stream.
	 */
	public void setAsciiStream(String parameter, java.io.InputStream x, long y) throws SQLException {
		((CallableStatement) _stmt).setAsciiStream(parameter, x, y);
	}

	public void setAsciiStream(String parameter, java.io.InputStream x) throws SQLException {
		((CallableStatement) _stmt).setAsciiStream(parameter, x);
	}

	public void setAsciiStream(String parameter, java.io.InputStream x, int y) throws SQLException {
		((CallableStatement) _stmt).setAsciiStream(parameter, x, y);
	}

	public void setBinaryStream(String parameter, java.io.InputStream x, int y) throws SQLException {
		((CallableStatement) _stmt).setBinaryStream(parameter, x, y);
	}

	public void setBinaryStream(String parameter, java.io.InputStream x) throws SQLException {
		((CallableStatement) _stmt).setBinaryStream(parameter, x);
	}

	public void setBinaryStream(String parameter, java.io.InputStream x, long y) throws SQLException {
		((CallableStatement) _stmt).setBinaryStream(parameter, x, y);
	}

	/**
	 * The SQL type is derived from the Java class of x by the standard JDBC mapping.
	 */
	public void setObject(String parameter, Object x) throws SQLException {
		((CallableStatement) _stmt).setObject(parameter, x);
	}

	/**
	 * y is the java.sql.Types code that x is converted to before it is sent.
	 */
	public void setObject(String parameter, Object x, int y) throws SQLException {
		((CallableStatement) _stmt).setObject(parameter, x, y);
	}

	/**
	 * p4 is the scale for DECIMAL and NUMERIC values, or the length for stream and reader values.
	 */
	public void setObject(String parameter, Object x, int y, int p4) throws SQLException {
		((CallableStatement) _stmt).setObject(parameter, x, y, p4);
	}

	/**
	 * The driver reads the Reader up to its end, since no length is given.
	 */
	public void setCharacterStream(String parameter, java.io.Reader x) throws SQLException {
		((CallableStatement) _stmt).setCharacterStream(parameter, x);
	}

	public void setCharacterStream(String parameter, java.io.Reader x, long y) throws SQLException {
		((CallableStatement) _stmt).setCharacterStream(parameter, x, y);
	}

	public void setCharacterStream(String parameter, java.io.Reader x, int y) throws SQLException {
		((CallableStatement) _stmt).setCharacterStream(parameter, x, y);
	}

	public java.sql.RowId getRowId(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getRowId(parameter);
	}

	public java.sql.RowId getRowId(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getRowId(parameter);
	}

	public void setRowId(String parameter, java.sql.RowId x) throws SQLException {
		((CallableStatement) _stmt).setRowId(parameter, x);
	}

	/**
	 * Binds the value using the national character set type.
	 */
	public void setNString(String parameter, String x) throws SQLException {
		((CallableStatement) _stmt).setNString(parameter, x);
	}

	public void setNCharacterStream(String parameter, java.io.Reader x) throws SQLException {
		((CallableStatement) _stmt).setNCharacterStream(parameter, x);
	}

	public void setNCharacterStream(String parameter, java.io.Reader x, long y) throws SQLException {
		((CallableStatement) _stmt).setNCharacterStream(parameter, x, y);
	}

	public void setNClob(String parameter, java.io.Reader x) throws SQLException {
		((CallableStatement) _stmt).setNClob(parameter, x);
	}

	public void setNClob(String parameter, java.sql.NClob x) throws SQLException {
		((CallableStatement) _stmt).setNClob(parameter, x);
	}

	public void setNClob(String parameter, java.io.Reader x, long y) throws SQLException {
		((CallableStatement) _stmt).setNClob(parameter, x, y);
	}

	/**
	 * With a Reader and no length the driver reads to the end; the Clob form passes an existing
	 * Clob object.
	 */
	public void setClob(String parameter, java.io.Reader x) throws SQLException {
		((CallableStatement) _stmt).setClob(parameter, x);
	}

	public void setClob(String parameter, java.io.Reader x, long y) throws SQLException {
		((CallableStatement) _stmt).setClob(parameter, x, y);
	}

	public void setClob(String parameter, java.sql.Clob x) throws SQLException {
		((CallableStatement) _stmt).setClob(parameter, x);
	}

	/**
	 * With an InputStream the driver reads bytes up to the end of the stream.
	 */
	public void setBlob(String parameter, java.io.InputStream x) throws SQLException {
		((CallableStatement) _stmt).setBlob(parameter, x);
	}

	public void setBlob(String parameter, java.io.InputStream x, long y) throws SQLException {
		((CallableStatement) _stmt).setBlob(parameter, x, y);
	}

	public void setBlob(String parameter, java.sql.Blob x) throws SQLException {
		((CallableStatement) _stmt).setBlob(parameter, x);
	}

	public java.sql.NClob getNClob(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getNClob(parameter);
	}

	public java.sql.NClob getNClob(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getNClob(parameter);
	}

	/**
	 * Binds an XML value through the driver's SQLXML object.
	 */
	public void setSQLXML(String parameter, java.sql.SQLXML x) throws SQLException {
		((CallableStatement) _stmt).setSQLXML(parameter, x);
	}

	public java.sql.SQLXML getSQLXML(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getSQLXML(parameter);
	}

	public java.sql.SQLXML getSQLXML(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getSQLXML(parameter);
	}

	/**
	 * Reads an NCHAR, NVARCHAR or LONGNVARCHAR OUT value; returns null for SQL NULL.
	 */
	public String getNString(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getNString(parameter);
	}

	public String getNString(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getNString(parameter);
	}

	public java.io.Reader getNCharacterStream(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getNCharacterStream(parameter);
	}

	public java.io.Reader getNCharacterStream(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getNCharacterStream(parameter);
	}

	/**
	 * Returns a Reader over the value, or null when it is SQL NULL.
	 */
	public java.io.Reader getCharacterStream(String parameter) throws SQLException {
		return ((CallableStatement) _stmt).getCharacterStream(parameter);
	}

	public java.io.Reader getCharacterStream(int parameter) throws SQLException {
		return ((CallableStatement) _stmt).getCharacterStream(parameter);
	}

}
