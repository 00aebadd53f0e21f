package pt.opensoft.dbaccess;

import java.sql.SQLException;

import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;

/**
 * This class implements connection resource management using Resource Manager
 */
public class DBAccess {

/* Defined Timeouts [millisecs] */
protected static final int SHORT_WAIT_TIMEOUT = 30000;
protected static final int DEFAULT_TIMEOUT = 60000;
protected static final int LONG_WAIT_TIMEOUT = 300000;

private static String _dsn,_usr,_pass,_driver;

//Attributes
protected DBConnect _dbc = null;
protected JDBCResource _res = null;
protected String _resourceName = null;

//  /**
//   * Creates new DBAccess object without DB connection
//   */
public DBAccess() {	 }

//  /**
//   * Creates new DBAccess object with DB connection
//   * @param param ResourceName
//   */
public DBAccess(String resName) {
  _resourceName = resName;
}

//  /**
//   * Creates new DBAccess object with ODBC connection data
//   */
public DBAccess(String driver, String dsn, String usr, String pass) {
  _dsn = dsn ;_usr = usr ;_pass = pass; _driver = driver;
}

//  /**
//   * Get New connection
//   */
public static DBConnect getNewConnection() throws Exception {
  DBConnect dbConnect = new DBConnect(_driver,"jdbc:odbc:"+_dsn,_usr,_pass);
  dbConnect.setAutoCommit(false);
  return dbConnect;}

//  /**
//   * Sets resource name on DBAccess object
//   * @param param ResourceName
//   */
public void setResourceName(String resName) {
  _resourceName = resName;
}

//  /**
//   * Commit
//   */
public void commit() throws SQLException {
  _dbc.commit();
}

//  /**
//   * Gets database connection using DBAccess object defined resource name and defined timeout
//   * @return Database Connection
//   */
public DBConnect getDBConnection() throws SQLException {
  return getDBConnection(_resourceName, DEFAULT_TIMEOUT);
}

//  /**
//   * Gets database connection using a given ResourceName and defined timeout
//   * @param param ResourceName
//   * @return Database Connection
//   */
public DBConnect getDBConnection(String resName) throws SQLException {
  return getDBConnection(resName, DEFAULT_TIMEOUT);
}

//  /**
//   * Gets database connection using DBAccess object defined resource name and given timeout
//   * @param param TimeOut for connection death
//   * @return Database Connection
//   */
public DBConnect getDBConnection(int timeout) throws SQLException {
  return getDBConnection(_resourceName, timeout);
}

//  /**
//   * Gets database connection using a given ResourceName and a given timeout
//   * @param param ResourceName
//   * @param param TimeOut for connection death
//   * @return Database Connection
//   */
public DBConnect getDBConnection(String resName, int timeout) throws SQLException {
  if (resName == null) {
    throw new SQLException("Undefined Resource Name 'null'");
  }
  try {
    _res = (JDBCResource) ResourceManager.get(resName, timeout);
    _dbc = _res.getDBConnect();
  }
  catch (ResourceException e) {
    throw new SQLException("getDBConnection::Unable to alocate JDBCConnection::" + e);
  }

  return _dbc;
}

//  /**
//   * Release allocated database connection using object defined resource name
//   */
public void releaseDBConnection() {

  if (_resourceName == null) {
    return;
  }
  if (_res == null) {
    return;
  }
  if (_dbc == null) {
    return;
  }
  ResourceManager.release(_resourceName, _res);
  _dbc = null;
}

//  /**
//   * Release allocated database connection using a given resource name
//   * @param param ResourceName
//   */
public void releaseDBConnection(String resName) {
  if (resName == null) {
    return;
  }
  if (_res == null) {
    return;
  }
  if (_dbc == null) {
    return;
  }
  ResourceManager.release(resName, _res);
  _dbc = null;
}

//  /**
//   * gets Database Connection
//   * @return  DBConnect
//   */
public DBConnect getDBConnect() {
  return _dbc;
}

}
