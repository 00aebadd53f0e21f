/*
 * Applies the same adapter pattern as the two-resource host transaction to three resources. r1 is
 * unwrapped to a host proxy, and r2 and r3 to two separate database connections, passed on in that
 * order as dbConnect1 and dbConnect2. Every hook attaches the transaction's logger to a non-null
 * proxy before forwarding to the abstract typed hook. process(Request) rethrows any
 * ResourceException from the superclass as HostUnavailableSystemException, keeping the message.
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

public abstract class HostDoubleDBTransaction extends TripleResourceTransaction
{
  public HostDoubleDBTransaction (String name, String r1Name, String r2Name, String r3Name)
  {
    super(name, r1Name, r2Name, r3Name);
  }

  public HostDoubleDBTransaction (
    String app, String name, String r1Name, String r2Name, String r3Name
  )
  {
    super(app, name, r1Name, r2Name, r3Name);
  }

  public HostDoubleDBTransaction (
    String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout,
    String r3Name, long r3Timeout
  )
  {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
  }

  public HostDoubleDBTransaction (
    String app, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout,
    String r3Name, long r3Timeout
  )
  {
    super(app, name, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
  }

  protected Response process(Request req) throws ResourceException, Exception
  {
    try
    {
      // Only ResourceException is translated, and the new exception is built from the message
      // alone.
      return super.process(req);
    }
    catch(ResourceException re)
    {
      throw new HostUnavailableSystemException(re.getMessage());
    }
  }

  protected Response process(
    Resource r1, Resource r2, Resource r3, Request req
  ) throws Exception
  {
    HostProxy hostProxy = null;
    // Each resource is null-checked separately, so any of the three may be absent and the typed
    // process gets null for it. For example, with only r3 missing it receives a proxy, one
    // connection and null for dbConnect2.
    if (r1 != null)
      hostProxy = ((HostProxyResource)r1).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    DBConnect dbConnect1 = null;
    if (r2 != null)
      dbConnect1 = ((JDBCResource)r2).getDBConnect();
    DBConnect dbConnect2 = null;
    if (r3 != null)
      dbConnect2 = ((JDBCResource)r3).getDBConnect();
   return process(hostProxy, dbConnect1, dbConnect2, req);
  }

  protected abstract Response process(
    HostProxy hostProxy, DBConnect dbConnect1, DBConnect dbConnect2, Request req
  ) throws Exception;

  protected InvalidRequest validate(
    Resource r1, Resource r2, Resource r3, Request req
  ) throws Exception
  {
    // Unlike process and render, validate dereferences r1, r2 and r3 directly. All three must be
    // present and of the expected types, or the call throws before the typed validate is reached.
    HostProxy hostProxy = ((HostProxyResource)r1).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    DBConnect dbConnect1 = ((JDBCResource)r2).getDBConnect();
    DBConnect dbConnect2 = ((JDBCResource)r3).getDBConnect();
    return validate(hostProxy, dbConnect1, dbConnect2, req);
  }

  protected abstract InvalidRequest validate(
    HostProxy hostProxy, DBConnect dbConnect1, DBConnect dbConnect2, Request req
  ) throws Exception;

  protected Response render(
    Resource r1, Resource r2, Resource r3, Request req,
    InvalidRequest errMsgList
  ) throws Exception
  {
    HostProxy hostProxy = null;
    // Uses the same null-tolerant unwrapping as process, so rendering still reaches the subclass
    // with whatever resources are non-null.
    if (r1 != null)
      hostProxy = ((HostProxyResource)r1).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    DBConnect dbConnect1 = null;
    if (r2 != null)
      dbConnect1 = ((JDBCResource)r2).getDBConnect();
    DBConnect dbConnect2 = null;
    if (r3 != null)
      dbConnect2 = ((JDBCResource)r3).getDBConnect();
    return render(hostProxy, dbConnect1, dbConnect2, req, errMsgList);
  }

  protected abstract Response render(
    HostProxy hostProxy, DBConnect dbConnect1, DBConnect dbConnect2, Request req,
    InvalidRequest errMsgList
  ) throws Exception;
}
