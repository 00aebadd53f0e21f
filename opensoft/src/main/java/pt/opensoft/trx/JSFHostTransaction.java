/*
 * Binds the single JSF resource to a host proxy. The resource is cast to HostProxyResource, and
 * its HostProxy is passed with the backing bean and request to abstract typed process and validate
 * hooks.
 */
package pt.opensoft.trx;

import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.Resource;

public abstract class JSFHostTransaction extends JSFResourceTransaction
{
  public JSFHostTransaction(String name, String resourceName)
  {
    super(name, resourceName);
  }

  public JSFHostTransaction(String app, String name, String resourceName)
  {
    super(app, name, resourceName);
  }

  public JSFHostTransaction(String name, String resourceName, long resourceTimeout)
  {
    super(name, resourceName, resourceTimeout);
  }

  public JSFHostTransaction(String app, String name, String resourceName, long resourceTimeout)
  {
    super(app, name, resourceName, resourceTimeout);
  }
  
  protected String process(
    Resource resource, Object bb, FacesRequest req
  ) throws Exception
  {
    // The proxy is forwarded without attaching the transaction logger, and a null resource throws
    // before the subclass runs.
    HostProxy hostProxy = ((HostProxyResource)resource).getHostProxy();
    
    return process(hostProxy, bb, req);
  }
  
  protected abstract String process(
    HostProxy hostProxy, Object bb, FacesRequest req
  ) throws Exception;

  protected String validate(
    Resource resource, Object bb, FacesRequest req
  ) throws Exception
  {
    HostProxy hostProxy = ((HostProxyResource)resource).getHostProxy();
    // validate attaches the logger when a proxy exists. It still needs a non-null resource,
    // because getHostProxy is called on it directly.
    if (hostProxy != null)
      hostProxy.setLogger(logger);
    
    return validate(hostProxy, bb, req);
  }

  protected abstract String validate(
    HostProxy hostProxy, Object bb, FacesRequest req
  ) throws Exception;
}
