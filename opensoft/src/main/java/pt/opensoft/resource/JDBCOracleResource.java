package pt.opensoft.resource;

import java.sql.SQLException;

import pt.opensoft.field.Record;

/**
 * This is a JDBC Oracle resource. It extends almost every functionnalities
 * from JDBCResource adding only a little bit for oracle system. The only
 * thing this class does is to secure the date format used.
 */
public class JDBCOracleResource extends JDBCResource implements Resource {

  // /////////////////////////////////////////////////////////////////////////
  // FIELDS
  // /////////////////////////////////////////////////////////////////////////

  /** Oracle time format */
  protected String _dateFormat = null;

  // /////////////////////////////////////////////////////////////////////////
  // METHODS
  // /////////////////////////////////////////////////////////////////////////

  /**
   * configures class using the given vars found on configFile
   */
  public void config(Object config) {
    super.config(config);
    // A missing dateFormat falls back to the default below.
    _dateFormat = (String) ((Record) config).getValue("dateFormat");

    if (_dateFormat == null) {
      // default date format
      _dateFormat = "YYYY-MM-DD HH24:MI:SS";
    }
  }

  /**
   * Start.
   */
  public void start() throws ResourceException {
    super.start();
    // we need to secure the date format used
    try {
      // Runs on every connection opened through start(). The format is placed between single
      // quotes in the statement, so it must not contain a quote itself.
      _dbc.executeUpdateString("ALTER SESSION SET NLS_DATE_FORMAT='" + _dateFormat + "'");
    } catch (SQLException e) {
      throw new ResourceException(e.getMessage());
    }
  }
}
