package pt.opensoft.dbaccess;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.CumulativeTimer;
import pt.opensoft.util.StringUtil;

/**
 * This class is a wrapper for JDBC providing connections to database hidding details.
 * All queries also goes this way making it possible to get query performance.
 */
public class DBConnect {

  private String _name = "DBConnect";

  private String driver;
  private String url;
  private String user;
  private String password;
  private Connection _con;
  private Statement _stmt;
  private boolean _debug = false;
  private long _threshold = -1;
  private int _queryTimeout = 0; // 0 = no timeout
  private int _maxRows = 0; // 0 = no limit
  private boolean dbChanged = false;
  private boolean optimizeRollbackCalls = false;
  private Logger _logger = Logger.getDefault().getWrapper();
  private CumulativeTimer _cumulativeTimer = new CumulativeTimer();

  public DBConnect(String url, String user, String passwd)
      throws Exception {

    _con = DriverManager.getConnection(url, user, passwd);
    _con.setAutoCommit(false);

    driver = null;
    this.url = url;
    this.user = user;
    password = passwd;
  }

  public DBConnect(String driver, String url, String user, String passwd)
      throws Exception {

    // trying to get driver manager to recognize JDBC
    Class.forName(driver).newInstance();

    _con = DriverManager.getConnection(url, user, passwd);
    _con.setAutoCommit(false);

    this.driver = driver;
    this.url = url;
    this.user = user;
    password = passwd;
  }

  public DBConnect(String driver, String url)
      throws Exception {

    DriverManager.registerDriver((Driver) Class.forName(driver).
                                 newInstance());
    _con = DriverManager.getConnection(url);
    _con.setAutoCommit(false);

    this.driver = driver;
    this.url = url;
    this.user = _con.getMetaData().getUserName();
  }

  public DBConnect(Connection con) throws SQLException {
    _con = con;
    _con.setAutoCommit(false);
    this.url = con.getMetaData().getURL();
    this.user = _con.getMetaData().getUserName();
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public Logger getLogger() {
    Logger wrapper = _logger.getWrapper();
    if (_debug == true && wrapper.getLevel().getLevel() < Level.DEBUG.getLevel()) {
      wrapper.setLevel(Level.DEBUG);
    }
    else if (_debug == false && wrapper.getLevel().getLevel() > Level.INFO.getLevel()) {
      wrapper.setLevel(Level.INFO);
    }
    return wrapper;
  }

  public void setLogger(Logger logger) {
    _logger = logger.getWrapper();
    if (_debug && _logger.getLevel().getLevel() < Level.DEBUG.getLevel()) {
      _logger.setLevel(Level.DEBUG);
    }
    else if (_debug == false && _logger.getLevel().getLevel() > Level.INFO.getLevel()) {
      _logger.setLevel(Level.INFO);
    }
    _logger.clear();
    if (_name != null) {
      _logger.push(_name);
    }
  }

  // get debug mode
  public boolean isOnDebug() {
    return _debug;
  }

  // get database info
  public String getInfo() throws SQLException {

    DatabaseMetaData dma = _con.getMetaData();

    return "\nConnected to " + dma.getURL() + "\n" +
        "Driver       " + dma.getDriverName() + "\n" +
        "Version      " + dma.getDriverVersion() + " ";

  }

  public void setDebug(boolean debug) {
    _debug = debug;
  }

  public long getThreshold() {
    return _threshold;
  }

  public void setThreshold(long threshold) {
    _threshold = threshold;
  }

  public void setAutoCommit(boolean b)
      throws SQLException {
    _con.setAutoCommit(b);
  }

  /**
   * Set the number of seconds the driver will wait for a a query to execute.
   * For all statements obtained after this method call a timer will start when the execute
   * method is invoked.
   * If this timer expires before the DBMS returns then an SQLException will be thrown
   * @param seconds 0 = no timeout
   */
  public void setQueryTimeout(int seconds) {

    if (seconds < 0) {
      throw new IllegalArgumentException("query timeout cannot be < 0: " + seconds);
    }

    _queryTimeout = seconds;
  }

  private void open() throws Exception {

    if (driver != null) {
      Class.forName(driver).newInstance();
    }

    _con = DriverManager.getConnection(url, user, password);
    _con.setAutoCommit(false);
  }

  //
  // rollback all changes then close
  //

  public void close() throws SQLException {
    try {
      rollback();
    }
    finally {
      _con.close();
    }
  }

  //
  // rollback all changes, close, then try to reopen
  //

  public void reopen()
      throws Exception {

    try {
      close();
    }
    finally {
      open();
    }
  }

  public void rollback() throws SQLException {

    if (optimizeRollbackCalls) {

      if (isDbChanged()) {
        _con.rollback();
        setDbChanged(false);
        getLogger().debug("[CONTRL] rollback()");
      }
      else {
        getLogger().debug("[CONTRL] no changes required");
      }
    }
    else {

      _con.rollback();
      getLogger().debug("[CONTRL] rollback()");
    }
  }

  public void commit() throws SQLException {

    if (optimizeRollbackCalls && !isDbChanged()) {
      _con.commit();
      setDbChanged(false);
      getLogger().debug("[CONTRL] commit with no changes required");
    }
    else {

      _con.commit();
      getLogger().debug("[CONTRL] commit()");
    }
  }

  public void setMaxRows(int max) throws SQLException {

    if (max < 0) {
      max = 0;
    }

    _maxRows = max;

    if (_stmt != null) {
      _stmt.setMaxRows(max);
    }
  }

  public boolean supportsResultSetConcurrency(int scrollType, int updateType)
      throws SQLException {

    DatabaseMetaData dma = _con.getMetaData();

    try {
      return dma.supportsResultSetConcurrency(scrollType, updateType);
    }
    catch (SQLException e) {
      return false;
    }
    catch (AbstractMethodError e) {
      return false;
    }
  }

  public Statement getStatement(int scrollType, int updateType)
      throws SQLException {

    if (_stmt != null) {
      _stmt.close();
    }

    _stmt = createStatement(scrollType, updateType);
    _stmt.setMaxRows(_maxRows);
    return _stmt;
  }

  public Statement getStatement() throws SQLException {

    if (_stmt != null) {
      _stmt.close();
    }

    _stmt = createStatement();
    _stmt.setMaxRows(_maxRows);
    return _stmt;
  }

  /**
   * Creates a new Statement.
   *
   * @param int resultSetType should be resultSet.TYPE_FORWARD_ONLY,
   * TYPE_SCROLL_INSENSITIVE or TYPE_SCROLL_SENSITIVE
   * @param int resultSetConcurrency should be ResultSet.CONCUR_READ_ONLY or CONCUR_UPDATABLE
   *
   * @return Statement object with valid timeout
   */
  public Statement createStatement(int scrollType, int updateType)
      throws SQLException {

    Statement stmt = new StatementWrapper(this, _con.createStatement(scrollType, updateType));
    stmt.setQueryTimeout(_queryTimeout);
    return stmt;
  }

  /**
   * Creates a new Statement.
   *
   * @return Statement object with valid timeout
   */
  public Statement createStatement()
      throws SQLException {

    Statement stmt = new StatementWrapper(this, _con.createStatement());
    stmt.setQueryTimeout(_queryTimeout);
    return stmt;
  }

  /**
   * Creates a new PreparedStatement.
   *
   * @param String SQL query to execute
   * @return PreparedStatement object with valid timeout
   */
  public PreparedStatement prepareStatement(String query) throws SQLException {
    PreparedStatement pstmt = new PreparedStatementWrapper(this, _con.prepareStatement(query), query);
    pstmt.setQueryTimeout(_queryTimeout);
    return pstmt;
  }

  /**
   * Creates a new CallableStatement.
   *
   * @param String SQL query to execute
   * @return CallableStatement object with valid timeout
   */
  public CallableStatement prepareCall(String query) throws SQLException {
    CallableStatement cstmt = new CallableStatementWrapper(this, _con.prepareCall(query), query);
    cstmt.setQueryTimeout(_queryTimeout);
    return cstmt;
  }

  /**
   * Sets a list of parameters (once) in a SQL query. used for Callable and PreparedStatements
   * @param String SQL query to execute
   * @param String[] array with list of parameters
   */
  public String setParams(String query, String[] params) {
    return setParams(query, params, 1);
  }

  /**
   * Sets a list of parameters (n times) in a SQL query. used for Callable and PreparedStatements
   * @param String SQL query to execute
   * @param String[] array with list of parameters
   * @param int number of times to execute the same list
   */
  public String setParams(String query, String[] params, int count) {

    for (int j = 0; j < count; j++) {
      for (int i = 0; i < params.length; i++) {
        query = StringUtil.replaceFirst(query, "?", params[i]);
      }
    }

    if (_debug) {
      System.out.println();
      System.out.println(query);
      System.out.println();
    }

    return query;
  }

  /**
   * read a query from a file. multiple lines are concatenated.
   *
   * @param    filename of the file to read
   * @return   string with query read from file
   * @exception  FileNotFoundException
   */
  public static String readQueryFile(String filename)
      throws java.io.FileNotFoundException {

    BufferedReader file = new BufferedReader(new FileReader(filename));
    StringBuffer buffer = new StringBuffer();
    String line;

    try {

      while ((line = file.readLine()) != null) {
        buffer.append(" ").append(line);
      }

      file.close();
    }
    catch (IOException e) {
      throw new java.io.FileNotFoundException(e.getMessage());
    }
    finally {
      try {
        file.close();
      }
      catch (IOException e) {
        // already closed or not closable
      }
    }

    return buffer.toString();
  }

  /**
   * execute query string.
   *
   * @param    string with query
   * @return  result set from query execution
   * @exception  SQLException
   */
  public ResultSet executeQueryString(String query) throws SQLException {

    Statement statement = getStatement();
    ResultSet resultSet = statement.executeQuery(query);

    if (statement instanceof StatementWrapper) {
      _cumulativeTimer.add(((StatementWrapper) statement).ellapsed());
    }

    return resultSet;
  }

  public ResultSet executeQueryString(String query, int scrollType, int updateType)
      throws SQLException {

    Statement statement = getStatement(scrollType, updateType);
    ResultSet resultSet = statement.executeQuery(query);

    if (statement instanceof StatementWrapper) {
      _cumulativeTimer.add(((StatementWrapper) statement).ellapsed());
    }

    return resultSet;
  }

  /**
   * execute update string.
   *
   * @param    string with update
   * @return  number of updated rows or 0 if no rows are affected
   * @exception  SQLException
   */
  public int executeUpdateString(String update)
      throws SQLException {

    return getStatement().executeUpdate(update);
  }

  /**
   * read query from file and executes it with executeQueryString
   *
   * @param  filename of the file to read
   * @return  result set from query execution
   * @exception FileNotFoundException
   * @exception  SQLException
   */
  public ResultSet executeQueryFile(String filename)
      throws java.io.FileNotFoundException, SQLException {

    return executeQueryString(readQueryFile(filename));
  }

  /**
   * read query from file and executes it with executeUpdateString
   *
   * @param  filename of the file to read
   * @return  number of updated rows or 0 if no rows are affected
   * @exception FileNotFoundException
   * @exception  SQLException
   */
  public int executeUpdateFile(String filename)
      throws java.io.FileNotFoundException, SQLException {

    return executeUpdateString(readQueryFile(filename));
  }

  //
  // format SQLException information
  //

  public static String DbcSqlException(
      SQLException e) {

    String result = "\n*** SQLException caught ***\n";

    while (e != null) {
      result += "SQLState: " + e.getSQLState() + "\n";
      result += "Message:  " + e.getMessage() + "\n";
      result += "Vendor:   " + e.getErrorCode() + "\n";
      e = e.getNextException();
      result += "\n";
    }

    return result;
  }

  //
  // print SQLWarning information
  //

  public static boolean DbcSqlWarning(
      SQLWarning warn) {
    boolean rc = false;

    if (warn != null) {
      System.out.println("\n *** Warning ***\n");
      rc = true;

      while (warn != null) {
        System.out.println("SQLState: " + warn.getSQLState());
        System.out.println("Message:  " + warn.getMessage());
        System.out.println("Vendor:   " + warn.getErrorCode());
        System.out.println("");
        warn = warn.getNextWarning();
      }
    }

    return rc;
  }

  public void setTransactionIsolation(int level)
      throws SQLException {

    _con.setTransactionIsolation(level);
  }

  public int getTransactionIsolation()
      throws SQLException {

    return _con.getTransactionIsolation();
  }

  public DatabaseMetaData getMetaData()
      throws SQLException {

    return _con.getMetaData();
  }

  public boolean isClosed()
      throws SQLException {

    return _con.isClosed();
  }

  public Connection getConnection() {
    return _con;
  }

  public String getURL() {
    return url;
  }

  public String getUsername() {
    return user;
  }

  public String getUsernameAndURL() {

    if (url.indexOf("oracle") != -1) {
      return StringUtil.replace(url, "@", user + "@");
    }

    if (url.indexOf("db2") != -1) {
      return StringUtil.replace(url, "//", user + "@//");
    }

    return url;
  }

  private boolean isDbChanged() {
    return dbChanged;
  }

  protected void setDbChanged(boolean dbChanged) {
    this.dbChanged = dbChanged;
  }

  public void setOptimizeRollbackCalls(boolean optimizeRollbackCalls) {
    this.optimizeRollbackCalls = optimizeRollbackCalls;
  }

  public void setCumulativeTimer(CumulativeTimer cumulativeTimer) {
    _cumulativeTimer = cumulativeTimer;
  }

}
