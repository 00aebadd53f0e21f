/*
 * Adapts the single-resource daemon to one database connection. The resource given to execute is
 * cast to JDBCResource, and its DBConnect goes to the abstract execute that subclasses implement.
 */
package pt.opensoft.daemon;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class DBDaemon extends ResourceDaemon
{
  public DBDaemon(String daemonName, String resourceName)
  {
    super(daemonName, resourceName);
  }

  public DBDaemon(String daemonName, String resourceName, long resourceTimeout)
  {
    super(daemonName, resourceName, resourceTimeout);
  }

  protected void execute(Resource resource) throws Exception
  {
    execute(((JDBCResource) resource).getDBConnect());
  }

  protected abstract void execute(DBConnect dbc) throws Exception;
}
