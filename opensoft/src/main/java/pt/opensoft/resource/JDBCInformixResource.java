package pt.opensoft.resource;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.field.Record;

/**
 * This is a JDBC Informix resource. It extends almost every functionnalities
 * from JDBCResource adding only a little bit for Informix system. The only
 * thing this class does is to address it's transaction lock mode to a more
 * relaxed lock way that is wait for 30 seconds before doing anything.
 */
public class JDBCInformixResource extends JDBCResource {
  // /////////////////////////////////////////////////////////////////////////
  // FIELDS
  // /////////////////////////////////////////////////////////////////////////

  /** wait this long before timeout */
  protected int _dbWaitSeconds = 30;

  // /////////////////////////////////////////////////////////////////////////
  // METHODS
  // /////////////////////////////////////////////////////////////////////////

  /**
   * configures class using the given vars found on configFile
   */
  public void config(Object config) {
    // super.config() runs first. dbWaitSeconds then overrides the 30 second default.
    super.config(config);
    Record record = (Record) config;
    _dbWaitSeconds = record.getInt("dbWaitSeconds", _dbWaitSeconds);
  }

  /**
   * creates a DBConnect.
   */
  public DBConnect createDBConnect() throws Exception {
    DBConnect dbc = super.createDBConnect();
    // Every new connection, including reopens, waits up to this many seconds for a lock instead of
    // failing at once.
    dbc.executeUpdateString("SET LOCK MODE TO WAIT " + _dbWaitSeconds);
    return dbc;
  }

}
