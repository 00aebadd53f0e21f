/*
 * Handles a single resource: it is a HostProxyResource whose HostProxy, with the transaction's
 * logger attached, is handed to abstract typed validate, process and render hooks.
 * process(Request) rethrows any ResourceException from the superclass as
 * HostUnavailableSystemException with the same message.
 */
package pt.opensoft.trx;

import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;

public abstract class HostTransaction extends ResourceTransaction
{
  public HostTransaction (String name, String resourceName)
  {
    super(name, resourceName);
  }

  public HostTransaction (String app, String name, String resourceName)
  {
    super(app, name, resourceName);
  }

  public HostTransaction (String name, String resourceName, long resourceTimeout)
  {
    super(name, resourceName, resourceTimeout);
  }

  public HostTransaction (String app, String name, String resourceName, long resourceTimeout)
  {
    super(app, name, resourceName, resourceTimeout);
  }

  protected InvalidRequest validate(
    Resource resource, Request req
  ) throws Exception
  {
    // The resource must be non-null and a HostProxyResource here, since it is cast and
    // dereferenced without a check.
    HostProxy hostProxy = ((HostProxyResource)resource).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    return validate(hostProxy, req);
  }

  protected abstract InvalidRequest validate(
    HostProxy hostProxy, Request req
  ) throws Exception;

  protected Response process(Request req) throws ResourceException, Exception
  {
    try
    {
      // Any ResourceException, whichever step throws it, becomes HostUnavailableSystemException;
      // other exceptions propagate as thrown.
      return super.process(req);
    }
    catch(ResourceException re)
    {
      throw new HostUnavailableSystemException(re.getMessage());
    }
  }

  protected Response process(Resource resource, Request req) throws Exception
  {
    HostProxy hostProxy = null;
    // A null resource is tolerated: the typed process then receives a null proxy, and no logger is
    // set.
    if (resource != null)
      hostProxy = ((HostProxyResource)resource).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    return process(hostProxy, req);
  }

  protected abstract Response process(
    HostProxy hostProxy, Request req
  ) throws Exception;

  protected Response render(
    Resource resource, Request req, InvalidRequest errMsgList
  ) throws Exception
  {
    HostProxy hostProxy = null;
    // Same null-tolerant unwrapping as process, so render can run even with a null resource.
    if (resource != null)
      hostProxy = ((HostProxyResource)resource).getHostProxy();
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    return render(hostProxy, req, errMsgList);
  }

  protected abstract Response render(
    HostProxy hostProxy, Request req, InvalidRequest errMsgList
  ) throws Exception;
}
