/*
 * Binds the two JSF resources to a host proxy (r1) and a database connection (r2). A process call
 * travels from process(bb, req) through the parent's process(resource, ...) and the two-resource
 * forwarding to the override here. That override unwraps both resources, attaches the logger to
 * the proxy and calls the abstract typed process. A ResourceException on that path becomes
 * HostUnavailableSystemException.
 */
package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;

public abstract class JSFHostDBTransaction extends JSFDoubleResourceTransaction
{

  public JSFHostDBTransaction(
		String app, String name, String r1Name, long r1Timeout, String r2Name,
		long r2Timeout) {
	super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
}

public JSFHostDBTransaction(String app, String name, String r1Name, String r2Name) {
	super(app, name, r1Name, r2Name);
}

public JSFHostDBTransaction(String name, String r1Name, String r2Name) {
	super(name, r1Name, r2Name);
}

public JSFHostDBTransaction(String name, String r1Name, long r1Timeout,
		String r2Name, long r2Timeout) {
	super(name, r1Name, r1Timeout, r2Name, r2Timeout);
}

protected String process(Object bb, FacesRequest req) throws ResourceException,
      Exception
  {
    try
    {
      // Only ResourceException is converted, and only its message is carried over.
      return super.process(bb, req);
    }
    catch(ResourceException re)
    {
      throw new HostUnavailableSystemException(re.getMessage());
    }
  }

 protected String process(Resource r1, Resource r2, Object bb, FacesRequest req
  ) throws Exception
  {
    HostProxy hostProxy = null;
    // Either resource may be null; the typed process then receives null for it.
    if (r1 != null)
      hostProxy = ((HostProxyResource) r1).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    DBConnect dbConnect = null;
    if (r2 != null)
      dbConnect = ((JDBCResource) r2).getDBConnect();

    return process(hostProxy, dbConnect, bb, req);
  }

  protected abstract String process(HostProxy hostProxy, DBConnect dbConnect,
      Object bb, FacesRequest req) throws Exception;

  protected String validate(Resource r1, Resource r2, Object bb, FacesRequest req) throws Exception
  {
    // validate casts and dereferences r1 and r2 without checks, so both must be present and of the
    // host and JDBC types.
    HostProxy hostProxy = ((HostProxyResource) r1).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    DBConnect dbConnect = ((JDBCResource) r2).getDBConnect();
    return validate(hostProxy, dbConnect, bb, req);
  }

  protected abstract String validate(HostProxy hostProxy, DBConnect dbConnect,
      Object bb, FacesRequest req) throws Exception;
}
