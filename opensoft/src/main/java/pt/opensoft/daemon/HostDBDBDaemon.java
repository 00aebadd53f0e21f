/*
 * Maps three resources to a host proxy and two database connections. The first resource is cast to
 * HostProxyResource and the other two to JDBCResource. The proxy and both DBConnect objects go to
 * the abstract execute that subclasses implement.
 */
package pt.opensoft.daemon;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class HostDBDBDaemon extends TripleResourceDaemon
{
  public HostDBDBDaemon(String daemonName, String r1Name, String r2Name, String r3Name)
  {
    super(daemonName, r1Name, r2Name, r3Name);
  }

  public HostDBDBDaemon(String daemonName, String r1Name, long r1Timeout, String r2Name, long r2Timeout, String r3Name, long r3Timeout)
  {
    super(daemonName, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
  }

  protected void execute(Resource r1, Resource r2, Resource r3) throws Exception
  {
    HostProxy proxy = ((HostProxyResource) r1).getHostProxy();
    // The proxy gets this daemon's logger, so its output goes where the daemon's does.
    proxy.setLogger(logger);

    DBConnect dbc1 = ((JDBCResource) r2).getDBConnect();
    DBConnect dbc2 = ((JDBCResource) r3).getDBConnect();

    execute(proxy, dbc1, dbc2);
  }

  protected abstract void execute(HostProxy proxy, DBConnect dbc1, DBConnect dbc2) throws Exception;
}
