/*
 * Wraps a JDBC PreparedStatement so each executed statement can be logged with its parameter
 * values written into the SQL text. The constructor counts the '?' placeholders and sizes _params
 * to match. The typed setters forward to the wrapped statement held in _stmt, store a printable
 * literal for their slot, and clear the cached _sqlWithParams. getSQLString then rebuilds the text
 * on demand. executeQuery, executeUpdate and execute time the driver call, push tags on the
 * connection's logger, and log the rebuilt SQL at error, warning or debug level. Stream, LOB,
 * Calendar and newer setters only forward, leaving their slots as they were.
 */
package pt.opensoft.dbaccess;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Calendar;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Timer;

/**
 * A {@link PreparedStatement PreparedStatement}
 * wrapper for instrumenting a database and 
 * keep all SQL Queries/Inserts/Updates/Deletes
 */
public class PreparedStatementWrapper extends StatementWrapper 
implements PreparedStatement
{
    /**
     * SQL text given to the constructor; it is scanned for '?' placeholders both when counting and
     * when rebuilding.
     */
    protected String _sql = null;
    /**
     * One printable literal per placeholder, indexed by parameterIndex-1. A slot never set stays
     * null, which StringBuffer.append prints as the word null.
     */
    protected String[] _params = null;
    /**
     * Number of '?' characters in _sql; -1 marks a state that getSQLString treats as not yet
     * counted.
     */
    protected int _count = -1;
    /**
     * Cache for getSQLString. Every recording setter and clearParameters reset it to null, so the
     * next log reflects the current values.
     */
    protected String _sqlWithParams = null;

    /**
     * Formatters are created on first use by the matching setter and then reused for later calls
     * on this wrapper.
     */
    protected DateFormat sdfDate = null;
    protected DateFormat sdfTime = null;
    protected DateFormat sdfDateTime = null;

    public PreparedStatementWrapper(
        DBConnect dbc, PreparedStatement stmt, String sql) 
    {
        super(dbc, stmt);
        _sql = sql;    
        _count = countParams();
        _params = new String[_count];
    }
    /**
     * Counts every '?' character with no regard to quotes or comments, so "a=? and b='?'" yields
     * 2.
     */
    protected int countParams() {
        int pos = _sql.indexOf("?");
        int count = 0;
        while(pos != -1) {
            pos = _sql.indexOf("?",pos+1);
            count++;
        }
        return count;
    }
    /**
     * Walks the placeholders left to right, copying the SQL between them and inserting _params[i]
     * in order, then adds a trailing ';'. Example: "select * from t where a=? and b=?" with slots
     * "1" and "'x'" gives "select * from t where a=1 and b='x';".
     */
    protected String getSQLString() 
    {
        if(_sqlWithParams!=null) {
            return _sqlWithParams;
        }
        // Recounts and reallocates when the count or array is not set, so the loop below has a
        // slot for each placeholder.
        if(_count==-1 || _params==null) {
            _count = countParams();
            _params = new String[_count];
        }
        int i=0;
        int off = 0;    
        int pos = _sql.indexOf("?");
        
        StringBuffer buffer = new StringBuffer("");
        while(pos!=-1){
                    
            buffer.append(_sql.substring(off,pos));
            // This scan finds the same '?' positions as countParams, which keeps i below
            // _params.length.
            buffer.append(_params[i]);
            off = pos+1;
            pos = _sql.indexOf("?",off);
            i++;
        }
        // Copies any text after the last placeholder; if the SQL ends with '?', nothing remains to
        // copy.
        if (off<_sql.length())
            buffer.append(_sql.substring(off));
        buffer.append(";");
        _sqlWithParams = buffer.toString();
        return _sqlWithParams;
    }
    /**
     * Runs the query and logs it once in the finally block, whether it succeeds or fails.
     */
    public ResultSet executeQuery() throws SQLException {

        Timer timer = new Timer();
        timer.start();  
        ResultSet results = null;
        Exception ex = null;    
        Logger logger = _dbc.getLogger();
        logger.push("query");
        try {
            results = ((PreparedStatement)_stmt).executeQuery();
        }
        catch(SQLException e) {
            // The exception is kept so the finally block can pick the error branch, then rethrown
            // unchanged to the caller.
            ex = e;
            throw e;        
        } 
        finally {           
            // Slow logging is on only when the threshold is positive. Example: threshold 500 and
            // 800 elapsed make tooLong true; a threshold of 0 never does.
            boolean tooLong = _dbc.getThreshold()>0 &&
                timer.ellapsed() > _dbc.getThreshold();
            if(tooLong) {
                // An extra "too long" tag is pushed before the message is written.
                logger.push("too long");
            }
            // A failure takes priority over slowness: the error line holds the rebuilt SQL
            // followed by " -> " and the driver's message.
            if(ex!=null) {
                logger.error(timer.ellapsed(), 
                    getSQLString() + " -> " + ex.getMessage());
            }
            else if(tooLong) {
                logger.warning(
                    timer.ellapsed(), getSQLString());
            }
            else {
                logger.debug(timer.ellapsed(), getSQLString());
            }
        }
        // Reached only on success; on failure the rethrown SQLException leaves the method first.
        return results;
    }
    public int executeUpdate() throws SQLException 
    {   
        Timer timer = new Timer();
        timer.start();  
        // The query timeout held in _queryTimeout by the base class is applied before each update.
        _stmt.setQueryTimeout(_queryTimeout);
        int count = 0;
        Exception ex = null;
        Logger logger = _dbc.getLogger();

        logger.push("update");
        try {
            count = ((PreparedStatement)_stmt).executeUpdate();
        }
        catch(SQLException e) {
            ex = e;
            throw e;
        }
        finally{
            // Runs in finally, so the connection is flagged as changed even when the update
            // throws.
            _dbc.setDbChanged(true);
            // The row count is pushed as a tag; after a failure count is still 0, giving "0 ROWS".
            logger.push(count + " ROWS");
            boolean tooLong = _dbc.getThreshold()>0 &&
                timer.ellapsed() > _dbc.getThreshold();
            if(ex!=null) {
                logger.error(timer.ellapsed(), 
                    getSQLString() + " -> " + ex.getMessage());
            }
            else if(tooLong) {
                logger.warning(
                    timer.ellapsed(), getSQLString());
            }
            else {
                logger.debug(timer.ellapsed(), getSQLString());
            }
        }
        return count;
    }
    public void setNull(int parameterIndex, int sqlType) 
        throws SQLException 
    {
        ((PreparedStatement)_stmt).setNull(parameterIndex, sqlType);
        // SQL NULL is logged unquoted, unlike the quoted text values below.
        _params[parameterIndex-1] = "null";
        _sqlWithParams = null;
    }   
    public void setBoolean(int parameterIndex, boolean x) 
        throws SQLException 
    {
        ((PreparedStatement)_stmt).setBoolean(parameterIndex, x);
        // Booleans are logged as the quoted words 'true' or 'false'.
        _params[parameterIndex-1] = x? "'true'" : "'false'";
        _sqlWithParams = null;
    }
    public void setByte(int parameterIndex, byte x) 
        throws SQLException 
    {    
        ((PreparedStatement)_stmt).setByte(parameterIndex, x);
        // The byte is rendered through ByteUtil.toChar and placed in quotes.
        _params[parameterIndex-1] = "'" + ByteUtil.toChar(x) + "'";
        _sqlWithParams = null;
    }    
    public void setShort(int parameterIndex, short x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setShort(parameterIndex, x);
        // Numeric values are logged unquoted, in Java's own string form.
        _params[parameterIndex-1] = "" + x;    
        _sqlWithParams = null;
    }
    public void setInt(int parameterIndex, int x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setInt(parameterIndex, x);
        _params[parameterIndex-1] = "" + x;    
        _sqlWithParams = null;
    }
    public void setLong(int parameterIndex, long x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setLong(parameterIndex, x);
        _params[parameterIndex-1] = "" + x;
        _sqlWithParams = null;
    }
    public void setFloat(int parameterIndex, float x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setFloat(parameterIndex, x);
        _params[parameterIndex-1] = "" + x;    
        _sqlWithParams = null;
    }
    public void setDouble(int parameterIndex, double x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setDouble(parameterIndex, x);
        _params[parameterIndex-1] = "" + x;    
        _sqlWithParams = null;
    }
    public void setBigDecimal(int parameterIndex, BigDecimal x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setBigDecimal(parameterIndex, x);
        // String.valueOf turns a null BigDecimal into null without quotes.
        _params[parameterIndex-1] = String.valueOf(x);    
        _sqlWithParams = null;
    }
    public void setString(int parameterIndex, String x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setString(parameterIndex, x);
        // The value is wrapped in single quotes as it stands, with no escaping; a null string logs
        // as 'null'.
        _params[parameterIndex-1] = "'" + x + "'";    
        _sqlWithParams = null;
    }    
    /**
     * Binds the real value but records only '*', so the secret never reaches the log text.
     */
    public void setPassword(int parameterIndex, String x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setString(parameterIndex, x);
        _params[parameterIndex-1] = "'*'";    
        _sqlWithParams = null;
    }    
    public void setBytes(int parameterIndex, byte x[]) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setBytes(parameterIndex, x);
        _params[parameterIndex-1] = "'" + 
            new String(ByteUtil.toCharArray(x)) + "'";      
        _sqlWithParams = null;
    }
    public void setDate(int parameterIndex, Date x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setDate(parameterIndex, x);
        // Lazily creates the date formatter; the true argument is passed unchanged to
        // DateTime.getFormater.
        if(sdfDate == null) {
            sdfDate = DateTime.getFormater("yyyy-MM-dd", true);
        }
        // A null date is logged as an empty quoted string, ''.
        _params[parameterIndex-1] = "'" + ((x != null) ?         
    		  sdfDate.format(x) : "") + "'";
        _sqlWithParams = null;
    }
    public void setTime(int parameterIndex, Time x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setTime(parameterIndex, x);
        if(sdfTime == null) {
            // Times are formatted as hours, minutes and seconds and quoted; a null time logs as
            // ''.
            sdfTime = DateTime.getFormater("HH:mm:ss", true);
        }
        _params[parameterIndex-1] = "'" + ((x != null) ?
              sdfTime.format(x) : "") + "'";
        _sqlWithParams = null;
    }
    public void setTimestamp(int parameterIndex, Timestamp x) 
        throws SQLException 
    {     
        ((PreparedStatement)_stmt).setTimestamp(parameterIndex, x);
        if(sdfDateTime == null) {
            // Timestamps are logged to the second, so any fractional part does not appear in the
            // log.
            sdfDateTime = DateTime.getFormater("yyyy-MM-dd HH:mm:ss", true);
        }
        _params[parameterIndex-1] = "'" + ((x != null) ?
              sdfDateTime.format(x) : "") + "'";
        _sqlWithParams = null;
    }
    public void setAsciiStream(
        int parameterIndex, InputStream x, int length) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setAsciiStream(parameterIndex, x, length);
        // Stream contents are not read; the slot shows a fixed marker instead.
        _params[parameterIndex-1] = "<AsciiStream>";    
        _sqlWithParams = null;
    }
    public void setUnicodeStream(
        int parameterIndex, InputStream x, int length) 
        throws SQLException 
    {
       // Always throws, so nothing is bound and the slot is not recorded.
       throw new SQLException("deprecated");
    }
    /**
     * Forwards only; the slot keeps whatever text it held before, and the cache is not cleared.
     */
    public void setBinaryStream(
        int parameterIndex, InputStream x, int length) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setBinaryStream(parameterIndex, x, length);    
    }    
    public void clearParameters() 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).clearParameters();
        // A new array of _count nulls, so each placeholder logs as null until it is set again.
        _params = new String[_count]; 
        _sqlWithParams = null;
    }    
    public void setObject(
        int parameterIndex, Object x, 
        int targetSqlType, int scale) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setObject(parameterIndex, x, 
            targetSqlType, scale);
        // Character, binary, date, time, other and CLOB targets are quoted; any other type is
        // logged raw. Example: Types.INTEGER with 5 gives 5, Types.VARCHAR with "abc" gives 'abc'.
        switch(targetSqlType) {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.OTHER:
            case Types.CLOB:
                _params[parameterIndex-1] = 
                    "'" + String.valueOf(x) + "'";
            break;
            default:
                _params[parameterIndex-1] = String.valueOf(x);
            break;
        }
        _sqlWithParams = null;
    }
    /**
     * Same type-to-quoting rule as the scaled overload above, without a scale.
     */
    public void setObject(
        int parameterIndex, Object x, int targetSqlType) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setObject(
            parameterIndex, x, targetSqlType);
        switch(targetSqlType) {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.OTHER:
            case Types.CLOB:
                _params[parameterIndex-1] = 
                    "'" + String.valueOf(x) + "'";
            break;
            default:
                _params[parameterIndex-1] = String.valueOf(x);
            break;
        }
        _sqlWithParams = null;
    }    
    public void setObject(int parameterIndex, Object x) 
        throws SQLException 
    {         
        ((PreparedStatement)_stmt).setObject(parameterIndex, x);
        // Without a target type, every value is quoted, so an Integer 5 logs as '5'.
        _params[parameterIndex-1] = 
                    "'" + String.valueOf(x) + "'";    
        _sqlWithParams = null;
    }    
    /**
     * Same timing and logging as executeUpdate, and it also marks the connection changed in
     * finally, even for a query.
     */
    public boolean execute() throws SQLException 
    {    
        Timer timer = new Timer();
        timer.start();  
        boolean result = false;
        Exception ex = null;    
        Logger logger = _dbc.getLogger();
        logger.push("execute");

        try {
            result = ((PreparedStatement)_stmt).execute();
        }
        catch(SQLException e) {
            ex = e;
            throw e;
        }
        finally{
            _dbc.setDbChanged(true);
            // Pushes the driver's boolean result as "true" or "false"; after a failure it stays
            // "false".
            logger.push(String.valueOf(result));
            boolean tooLong = _dbc.getThreshold()>0 &&
                timer.ellapsed() > _dbc.getThreshold();
            if(ex!=null) {
                logger.error(timer.ellapsed(), 
                    getSQLString() + " -> " + ex.getMessage());
            }
            else if(tooLong) {
                logger.warning(
                    timer.ellapsed(), getSQLString());
            }
            else {
                logger.debug(timer.ellapsed(), getSQLString());
            }
        }
        return result;
    }
    /**
     * Forwards only; the recorded slots are kept and appear in the next logged statement.
     */
    public void addBatch() throws SQLException {        
        ((PreparedStatement)_stmt).addBatch();
    }
    /**
     * Reader contents are bound but not recorded, so the slot keeps its earlier text.
     */
    public void setCharacterStream(
        int parameterIndex,java.io.Reader reader,int length) 
        throws SQLException 
    {        
        ((PreparedStatement)_stmt).setCharacterStream(
            parameterIndex, reader, length);
    }
    public void setRef(int parameterIndex, Ref x) throws SQLException {        
        ((PreparedStatement)_stmt).setRef(parameterIndex, x);
    }
    public void setBlob(int parameterIndex, Blob x) throws SQLException {        
        ((PreparedStatement)_stmt).setBlob(parameterIndex, x);
    }
    public void setClob(int parameterIndex, Clob x) throws SQLException {        
        ((PreparedStatement)_stmt).setClob(parameterIndex, x);
    }
    public void setArray(int parameterIndex, Array x) throws SQLException {        
        ((PreparedStatement)_stmt).setArray(parameterIndex, x);
    }
    /**
     * Delegates straight to the driver's result set metadata.
     */
    public ResultSetMetaData getMetaData() throws SQLException {        
        return ((PreparedStatement)_stmt).getMetaData();
    }
    /**
     * Calendar-aware variants forward only and leave the slot and the cache unchanged.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) 
        throws SQLException 
    {
        ((PreparedStatement)_stmt).setDate(parameterIndex,x,cal);        
    }
    public void setTime(int parameterIndex,Time x,Calendar cal) 
        throws SQLException
    {
        ((PreparedStatement)_stmt).setTime(parameterIndex,x,cal);        
    }
    public void setTimestamp(int parameterIndex,Timestamp x,Calendar cal)
        throws SQLException
    {
        ((PreparedStatement)_stmt).setTimestamp(parameterIndex,x,cal);        
    }
    /**
     * Forwards only; unlike the two-argument setNull, the slot is not marked null.
     */
    public void setNull(
        int paramIndex, int sqlType, String typeName) 
        throws SQLException 
    {
        ((PreparedStatement)_stmt).setNull(paramIndex,sqlType,typeName);        
    }    
    /**
     * Returns the count of '?' characters in the SQL, not a value from driver metadata.
     */
    public int getParameterCount() {
        return _count;
    }
    public ParameterMetaData getParameterMetaData()
        throws SQLException
    {
        // Always throws; metadata is not obtained from the wrapped statement.
        throw new SQLException("not implemented");
    }
    public void setURL(int parameterIndex, java.net.URL x)
        throws SQLException
    {
        // Always throws, so no URL is ever bound through this wrapper.
        throw new SQLException("not implemented");
    }
    /**
     * These stream, LOB, RowId, national-character and SQLXML setters forward to the driver
     * without recording a value or clearing the cached SQL.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        ((PreparedStatement) _stmt).setAsciiStream(parameterIndex, x);
    }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        ((PreparedStatement) _stmt).setAsciiStream(parameterIndex, x, length);
    }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        ((PreparedStatement) _stmt).setBinaryStream(parameterIndex, x);
    }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        ((PreparedStatement) _stmt).setBinaryStream(parameterIndex, x, length);
    }
    public void setCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException {
        ((PreparedStatement) _stmt).setCharacterStream(parameterIndex, x);
    }
    public void setCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException {
        ((PreparedStatement) _stmt).setCharacterStream(parameterIndex, x, length);
    }
    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        ((PreparedStatement) _stmt).setBlob(parameterIndex, x);
    }
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        ((PreparedStatement) _stmt).setBlob(parameterIndex, x, length);
    }
    public void setClob(int parameterIndex, java.io.Reader x, long length) throws SQLException {
        ((PreparedStatement) _stmt).setClob(parameterIndex, x, length);
    }
    public void setClob(int parameterIndex, java.io.Reader x) throws SQLException {
        ((PreparedStatement) _stmt).setClob(parameterIndex, x);
    }
    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        ((PreparedStatement) _stmt).setRowId(parameterIndex, x);
    }
    public void setNString(int parameterIndex, String x) throws SQLException {
        ((PreparedStatement) _stmt).setNString(parameterIndex, x);
    }
    public void setNCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException {
        ((PreparedStatement) _stmt).setNCharacterStream(parameterIndex, x);
    }
    public void setNCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException {
        ((PreparedStatement) _stmt).setNCharacterStream(parameterIndex, x, length);
    }
    public void setNClob(int parameterIndex, java.io.Reader x, long length) throws SQLException {
        ((PreparedStatement) _stmt).setNClob(parameterIndex, x, length);
    }
    public void setNClob(int parameterIndex, java.io.Reader x) throws SQLException {
        ((PreparedStatement) _stmt).setNClob(parameterIndex, x);
    }
    public void setNClob(int parameterIndex, java.sql.NClob x) throws SQLException {
        ((PreparedStatement) _stmt).setNClob(parameterIndex, x);
    }
    public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws SQLException {
        ((PreparedStatement) _stmt).setSQLXML(parameterIndex, x);
    }
}
