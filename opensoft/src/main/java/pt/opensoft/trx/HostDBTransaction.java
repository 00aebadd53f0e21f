/*
 * Adapts a two-resource transaction to a host proxy plus a database connection. Each
 * resource-typed hook unwraps r1 as a HostProxyResource and r2 as a JDBCResource, attaches this
 * transaction's logger to a non-null proxy, and forwards to an abstract typed hook that subclasses
 * implement. process(Request) also rethrows any ResourceException from the superclass as
 * HostUnavailableSystemException, carrying the original message.
 */
package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;

public abstract class HostDBTransaction extends DoubleResourceTransaction
{
  public HostDBTransaction (String name, String r1Name, String r2Name)
  {
    super(name, r1Name, r2Name);
  }

  public HostDBTransaction (String app, String name, String r1Name, String r2Name)
  {
    super(app, name, r1Name, r2Name);
  }

  public HostDBTransaction (
    String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout
  )
  {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  public HostDBTransaction (
    String app, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout
  )
  {
    super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  protected InvalidRequest validate(
    Resource r1, Resource r2, Request req
  ) throws Exception
  {
    // r1 and r2 must be non-null and of the host and JDBC resource types here. Both are cast and
    // dereferenced with no null check, so a missing resource throws before the typed validate
    // runs.
    HostProxy hostProxy = ((HostProxyResource)r1).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    DBConnect dbConnect = ((JDBCResource)r2).getDBConnect();
    return validate(hostProxy, dbConnect, req);
  }

  protected abstract InvalidRequest validate(
    HostProxy hostProxy, DBConnect dbConnect, Request req
  ) throws Exception;

  protected Response process(Request req) throws ResourceException, Exception
  {
    try
    {
      // Any ResourceException raised while the superclass runs the transaction is rethrown as
      // HostUnavailableSystemException with the same message; other exceptions pass through
      // unchanged.
      return super.process(req);
    }
    catch(ResourceException re)
    {
      throw new HostUnavailableSystemException(re.getMessage());
    }
  }

  protected Response process(
    Resource r1, Resource r2, Request req
  ) throws Exception
  {
    HostProxy hostProxy = null;
    // Null resources are allowed here: the typed process then receives a null proxy or connection
    // and must cope with it.
    if (r1 != null)
      hostProxy = ((HostProxyResource)r1).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    DBConnect dbConnect = null;
    if (r2 != null)
      dbConnect = ((JDBCResource)r2).getDBConnect();
    return process(hostProxy, dbConnect, req);
  }

  protected abstract Response process(
    HostProxy hostProxy, DBConnect dbConnect, Request req
  ) throws Exception;

  protected Response render(
    Resource r1, Resource r2, Request req, InvalidRequest errMsgList
  ) throws Exception
  {
    HostProxy hostProxy = null;
    if (r1 != null)
      hostProxy = ((HostProxyResource)r1).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    DBConnect dbConnect = null;
    if (r2 != null)
      dbConnect = ((JDBCResource)r2).getDBConnect();
    return render(hostProxy, dbConnect, req, errMsgList);
  }

  protected abstract Response render(
    HostProxy hostProxy, DBConnect dbConnect, Request req,
    InvalidRequest errMsgList
  ) throws Exception;
}
