/*
 * Adapts the two-resource daemon to two database connections. The resources given to execute are
 * cast to JDBCResource, and their DBConnect objects go to the abstract two-connection execute that
 * subclasses implement.
 */
package pt.opensoft.daemon;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class DBDBDaemon extends DoubleResourceDaemon
{
  public DBDBDaemon(String daemonName, String r1Name, String r2Name)
  {
    super(daemonName, r1Name, r2Name);
  }

  public DBDBDaemon(String daemonName, String r1Name, long r1Timeout, String r2Name, long r2Timeout)
  {
    super(daemonName, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  protected void execute(Resource r1, Resource r2) throws Exception
  {
    // Both resources must be JDBCResource instances, or the cast throws ClassCastException.
    DBConnect dbc1 = ((JDBCResource) r1).getDBConnect();
    DBConnect dbc2 = ((JDBCResource) r2).getDBConnect();
    execute(dbc1, dbc2);
  }

  protected abstract void execute(DBConnect dbc1, DBConnect dbc2) throws Exception;
}
