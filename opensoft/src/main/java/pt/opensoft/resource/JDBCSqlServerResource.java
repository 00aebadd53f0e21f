package pt.opensoft.resource;

import java.sql.SQLException;

import pt.opensoft.field.Record;

/**
 * This is a JDBC SqlServer resource. It extends almost every functionnalities
 * from JDBCResource adding only a little bit for SqlServer system. The only
 * thing this class does is to secure the date format used.
 */
public class JDBCSqlServerResource extends JDBCResource implements Resource {
  // /////////////////////////////////////////////////////////////////////////
  // FIELDS
  // /////////////////////////////////////////////////////////////////////////

  /** SqlServer date format */
  protected String _dateFormat = null;

  // /////////////////////////////////////////////////////////////////////////
  // METHODS
  // /////////////////////////////////////////////////////////////////////////

  /**
   * configures class using the given vars found on configFile
   */
  public void config(Object config) {
    super.config(config);
    // A missing dateFormat falls back to ymd below.
    _dateFormat = (String) ((Record) config).getValue("dateFormat");

    if (_dateFormat == null) {
      // defaults to the format YMD
      _dateFormat = "ymd";
    }
  }

  /**
   * Start.
   */
  public void start() throws ResourceException {
    super.start();
    // we need to secure the date format used
    try {
      // Runs after super.start() has opened _dbc, so each connection from start() reads date
      // strings in year, month, day order by default. The format is added to the statement
      // unquoted.
      _dbc.executeUpdateString("SET DATEFORMAT " + _dateFormat);
    } catch (SQLException e) {
      throw new ResourceException(e.getMessage());
    }
  }

}
