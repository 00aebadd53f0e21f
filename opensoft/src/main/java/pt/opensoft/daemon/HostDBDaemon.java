/*
 * Maps two resources to a host proxy and one database connection. The first resource is cast to
 * HostProxyResource and the second to JDBCResource, and both objects go to the abstract execute
 * that subclasses implement.
 */
package pt.opensoft.daemon;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class HostDBDaemon extends DoubleResourceDaemon
{
  public HostDBDaemon(String daemonName, String r1Name, String r2Name)
  {
    super(daemonName, r1Name, r2Name);
  }

  public HostDBDaemon(String daemonName, String r1Name, long r1Timeout, String r2Name, long r2Timeout)
  {
    super(daemonName, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  protected void execute(Resource r1, Resource r2) throws Exception
  {
    HostProxy proxy = ((HostProxyResource) r1).getHostProxy();
    // The proxy is given this daemon's logger before it is used.
    proxy.setLogger(logger);
    DBConnect dbc = ((JDBCResource) r2).getDBConnect();
    execute(proxy, dbc);
  }

  protected abstract void execute(HostProxy proxy, DBConnect dbc) throws Exception;
}
