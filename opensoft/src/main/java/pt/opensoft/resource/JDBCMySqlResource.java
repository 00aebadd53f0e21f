package pt.opensoft.resource;

import java.sql.SQLException;

/**
 * This is a JDBC MySql resource. It extends almost every functionnalities
 * from JDBCResource adding only a little bit for MySql system. The only
 * thing this class does is to change the default AUTOCOMMIT=1 to
 * AUTOCOMMIT=0. This is important since we want the DBConnect to control the
 * transactions.
 */
public class JDBCMySqlResource extends JDBCResource implements Resource {

  /**
   * Start.
   */
  public void start() throws ResourceException {
    super.start();
    // we need the autocommit=0
    try {
      // Runs once super.start() has opened _dbc. A failure leaves that connection open and is
      // rethrown as ResourceException.
      _dbc.executeUpdateString("SET AUTOCOMMIT = 0");
    } catch (SQLException e) {
      throw new ResourceException(e.getMessage());
    }
  }

}
