package pt.opensoft.resource;

import java.sql.SQLException;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Timer;

/**
 * This is a JDBC resource, with special fields since we can ask for the trace
 * thresshold on the queries, the username and password and also we can ask for
 * debug on the DBConnect point of view. It joins a DBConnect with a Timer to
 * guard the minimal statistics, thats all. It also permits to configure a JDBC
 * driver, so that we don't need to include it on systemsprop of every JVM that
 * make it use.
 *
 * Some features concern the behaviour of usage concerning the Connection
 * resource handling, so that we can have times without usage (maxIdleTime),
 * invalid connections removed quickly (retryTime), etc.
 */

public class JDBCResource extends SimpleResource {

  // /////////////////////////////////////////////////////////////////////////
  // CONSTANTES
  // /////////////////////////////////////////////////////////////////////////

  /** default wait time between connection retries */
  protected static final long DEFAULT_RETRY_TIME = 15000;

  /** default max number of retries */
  protected static final int DEFAULT_RETRIES = 1000;

  /** by default, re-initialize every 100 usages */
  protected static final int DEFAULT_USAGE = 100;

  /** default query timeout */
  protected static final int DEFAULT_QUERY_TIMEOUT = 0;

  /** default max idle time */
  protected static final int DEFAULT_MAX_IDLE_TIME = 0;

  // /////////////////////////////////////////////////////////////////////////
  // FIELDS
  // /////////////////////////////////////////////////////////////////////////

  /** the id of this resource for logging and tracing */
  protected String _id;

  /** java jdbc driver classname */
  protected String _driver = null;

  /** jdbc url to connect to */
  protected String _url = null;

  /** db username */
  protected String _username = null;

  /** db password */
  protected String _password = null;

  /** jdbc debug flag */
  protected boolean _debug = false;

  /** trace thresshold on queries */
  protected long _threshold = 0;

  /** max number of usages before reopening the connection */
  protected int _maxUsage = DEFAULT_USAGE;

  /** max number of retries in case of errors */
  protected int _maxRetries = DEFAULT_RETRIES;

  /** wait time before next retry */
  protected long _retryTime = DEFAULT_RETRY_TIME;

  /** query timeout */
  protected int _queryTimeout = DEFAULT_QUERY_TIMEOUT;

  /** idle time before reopening connection */
  protected int _maxIdleTime = DEFAULT_MAX_IDLE_TIME;

  /** optimize rollback calls flag */
  protected boolean _optimizeRollbackCalls = false;

  /** initialization query */
  protected String _initSql = null;

  // last time(millis) this connection was used
  protected long _lastUsageTime = 0;

  /* The 'real' DBConnect */
  protected DBConnect _dbc;

  /* usage timer */
  protected Timer _timer = new Timer();

  /* number of usages of this DBConnect */
  protected int _usageCount = 0;

  /* logger */
  protected Logger _logger = Logger.getDefault();

  // /////////////////////////////////////////////////////////////////////////
  // SETTERS
  // /////////////////////////////////////////////////////////////////////////

  public void setUser(String username) {
    // A null argument keeps the current value, so absent config keys leave the defaults in place.
    // The other string setters follow the same rule.
    if (username == null)
      return;
    _username = username;
  }

  public void setPassword(String password) {
    if (password == null)
      return;
    _password = password;
  }

  public void setUrl(String url) {
    if (url == null)
      return;
    _url = url;
  }

  public void setDriver(String driver) {
    if (driver == null)
      return;
    _driver = driver;
  }

  public void setDebug(String debug) {
    if (debug == null)
      return;
    this.setDebug(Boolean.valueOf(debug).booleanValue());
  }

  public void setDebug(boolean debug) {
    _debug = debug;
  }

  public void setThreshold(String threshold) {
    if (threshold == null)
      return;
    // Non-numeric text throws NumberFormatException before any range check.
    this.setThreshold(Long.parseLong(threshold));
  }

  public void setThreshold(long threshold) {
    if (threshold < 0)
      throw new IllegalArgumentException("invalid threshold < 0: " + threshold);
    _threshold = threshold;
  }

  public void setQueryTimeout(String seconds) {
    if (seconds == null)
      return;
    setQueryTimeout(Integer.parseInt(seconds));
  }

  public void setQueryTimeout(int seconds) {
    if (seconds < 0)
      throw new IllegalArgumentException("invalid query timeout < 0: " + seconds);
    _queryTimeout = seconds;
  }

  public void setMaxIdleTime(String seconds) {
    if (seconds == null)
      return;
    setMaxIdleTime(Integer.parseInt(seconds));
  }

  public void setMaxIdleTime(int seconds) {
    if (seconds < 0)
      throw new IllegalArgumentException("invalid max idle time < 0: " + seconds);
    _maxIdleTime = seconds;
  }

  public void setOptimizeRollbackCalls(String optimize) {
    if (optimize == null)
      return;
    setOptimizeRollbackCalls(Boolean.valueOf(optimize).booleanValue());
  }

  public void setOptimizeRollbackCalls(boolean optimize) {
    _optimizeRollbackCalls = optimize;
  }

  public void setMaxUsage(String maxUsage) {
    if (maxUsage == null)
      return;
    this.setMaxUsage(Integer.parseInt(maxUsage));
  }

  public void setMaxUsage(int maxUsage) {
    if (maxUsage < 0)
      throw new IllegalArgumentException("invalid maxUsage < 0: " + maxUsage);
    _maxUsage = maxUsage;
  }

  public void setMaxRetries(String maxRetries) {
    if (maxRetries == null)
      return;
    this.setMaxRetries(Integer.parseInt(maxRetries));
  }

  public void setMaxRetries(int maxRetries) {
    // Must be at least 1, since start() makes exactly maxRetries attempts.
    if (maxRetries <= 0)
      throw new IllegalArgumentException("invalid maxRetries <= 0: " + maxRetries);
    _maxRetries = maxRetries;
  }

  public void setRetryTime(String retryTime) {
    if (retryTime == null)
      return;
    this.setRetryTime(Long.parseLong(retryTime));
  }

  public void setRetryTime(long retryTime) {
    if (retryTime < 0)
      throw new IllegalArgumentException("invalid retryTime < 0: " + retryTime);
    _retryTime = retryTime;
  }

  // /////////////////////////////////////////////////////////////////////////
  // GETTERS
  // /////////////////////////////////////////////////////////////////////////

  public DBConnect getDBConnect() {
    // Starts the usage timer on each call. recycle() stops it.
    _timer.start();
    return _dbc;
  }

  public boolean isDebug() {
    return _debug;
  }

  // /////////////////////////////////////////////////////////////////////////
  // META-METHODS
  // /////////////////////////////////////////////////////////////////////////

  protected DBConnect createDBConnect() throws Exception {
    // A configured driver selects the four-argument DBConnect constructor. Otherwise only url,
    // user and password are used.
    if (_driver != null) {
      return createDBConnect(_driver, _url, _username, _password);
    }

    return createDBConnect(_url, _username, _password);
  }

  protected DBConnect createDBConnect(String url, String username, String password) throws Exception {
    DBConnect dbc = new DBConnect(_url, _username, _password);

    return configDBConnect(dbc);
  }

  protected DBConnect createDBConnect(String driver, String url, String username, String password) throws Exception {
    DBConnect dbc = new DBConnect(_driver, _url, _username, _password);

    return configDBConnect(dbc);
  }

  protected DBConnect configDBConnect(DBConnect dbc) throws SQLException {
    dbc.setName(_id);
    // Auto-commit is off, so the rollback in recycle() can discard a borrower's uncommitted work.
    dbc.setAutoCommit(false);
    dbc.setDebug(_debug);
    dbc.setThreshold(_threshold);
    dbc.setLogger(_logger);
    dbc.setQueryTimeout(_queryTimeout);
    dbc.setOptimizeRollbackCalls(_optimizeRollbackCalls);

    if (_optimizeRollbackCalls)
      _logger.debug("Rollback calls optimization active!!!");

    return dbc;
  }

  // /////////////////////////////////////////////////////////////////////////
  // METHODS
  // /////////////////////////////////////////////////////////////////////////

  /**
   * sets the unique id to this resource
   */
  public void setId(String id) {
    _id = id;
  }

  /**
   * gets the id that is unique to this resource
   */
  public String getId() {
    return _id;
  }

  /**
   * configures class using the given vars found on configFile
   */
  public void config(Object config) {
    Record record = (Record) config;

    // driver, url and passwords
    _driver = record.getString("driver");
    // Without url, the url is built from dsn. For example, dsn "sales" gives jdbc:odbc:sales.
    setUrl(record.getString("url", "jdbc:odbc:" + record.getValue("dsn")));
    // The lookup order is username, then user, then usr. The password likewise tries password,
    // psw, then pwd.
    setUser(record.getString("username", record.getString("user", record.getString("usr"))));
    setPassword(record.getString("password", record.getString("psw", record.getString("pwd"))));

    // setup the other stuff
    setDebug(record.getString("debug"));
    setThreshold(record.getString("threshold"));
    setMaxUsage(record.getString("maxUsage"));
    setMaxRetries(record.getString("maxRetries"));
    setRetryTime(record.getString("retryTime"));
    setQueryTimeout(record.getString("queryTimeout"));
    setMaxIdleTime(record.getString("maxIdleTime"));
    setOptimizeRollbackCalls(record.getString("optimizeRollbackCalls"));
    _initSql = record.getString("initSql");

    // setup the logger
    _logger = (Logger) record.getValue("loggerInstance", Logger.getDefault());
  }

  // /////////////////////////////////////////////////////////////////////////
  // LIFECYCLE METHODS
  // /////////////////////////////////////////////////////////////////////////

  /**
   * Start.
   */
  public void start() throws ResourceException {
    start(_maxRetries, _retryTime);
  }

  private void start(int maxRetries, long retryTime) throws ResourceException {
    // Makes up to maxRetries attempts, sleeping retryTime after each failure, including the last.
    // The defaults give 1000 × 15000 ms, about 250 minutes, before giving up.
    for (int i = 0; i < maxRetries; i++) {
      // tries to open the DBConnect
      try {
        _dbc = createDBConnect();
        // Idle time is measured from the moment of connecting.
        _lastUsageTime = System.currentTimeMillis();
        return;
      } catch (Exception e) {
        _logger.error("[" + _id + "] " + e.getMessage() + ": retry in (" + retryTime + " ms)");
        _logger.finest(e);
        try {
          // An interrupt ends the retries and falls through to the exception.
          Thread.sleep(retryTime);
        } catch (InterruptedException ignored) {
          // stop retrying when interrupted
          break;
        }
      }
    }

    throw new ResourceException("[" + _id + "]: unable to open connection");
  }

  /**
   * Stop this Resource
   */
  public void stop() throws ResourceException {
    // Requires a previous successful start(), since _dbc is used directly.
    if (_debug) {
      _dbc.getLogger().debug("close()");
    }

    // close the connection
    try {
      _dbc.close();
    } catch (SQLException sqlie) {
      throw new ResourceException("[" + _id + "] unable to close connection: " + sqlie);
    }
  }

  /**
   * Put this resource in its initial state
   */
  public void recycle() throws ResourceException {
    // rollback if something is dirty
    try {
      // Roll back first so the next borrower starts clean. A failure here skips the usage count
      // and lets release() restart the resource.
      _dbc.rollback();
    } catch (SQLException sqlie) {
      throw new ResourceException("[" + _id + "] unable to rollback: " + sqlie);
    }

    // stop the usage timer
    if (_timer.hasStarted()) {
      _timer.stop();
    }

    // 0 disables usage counting. With maxUsage 100, the 100th recycle closes and reopens the
    // connection.
    if (_maxUsage != 0) { // if not zero, then it is used
      _usageCount++;
      if (_usageCount >= _maxUsage) { // reopen the connection after maxUsage usages
        _usageCount = 0;
        stop();
        // start() is overridable, so subclass session setup runs again on the new connection.
        start();
      }
    }

    // remember the last usage time for the idle check
    _lastUsageTime = System.currentTimeMillis();

  }

  public void checkIdleTime() throws ResourceException {

    // 0 disables the idle check.
    if (_maxIdleTime == 0) {
      return;
    }

    // reopen the connection if it has been idle too long
    long ellapsed = System.currentTimeMillis() - _lastUsageTime;
    // maxIdleTime is in seconds and ellapsed in milliseconds, so 300 reopens after more than
    // 300000 ms unused. The reopen makes 10 attempts 1 s apart, not the configured retry settings.
    if (ellapsed > _maxIdleTime * 1000) {

      try {
        this.stop();
      } catch (ResourceException e) {
        _logger.debug(e);
        // do nothing it permits to try to start the connection again
      }

      // try to open the DBConnect
      int maxRetries = _maxRetries;
      long retryTime = _retryTime;
      _maxRetries = 10;
      _retryTime = 1000;
      try {
        this.start();
      } finally {
        _maxRetries = maxRetries;
        _retryTime = retryTime;
      }

    }

  }

}
