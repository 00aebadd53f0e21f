/*
 * Adapts a JSF resource transaction to a database connection. The resource is treated as a
 * JDBCResource, and its DBConnect is passed with the backing bean and request to abstract typed
 * process and validate hooks, whose string result is returned unchanged.
 */
package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class JSFDBTransaction extends JSFResourceTransaction
{
  public JSFDBTransaction(String name, String resourceName)
  {
    super(name, resourceName);
  }

  public JSFDBTransaction(String app, String name, String resourceName)
  {
    super(app, name, resourceName);
  }

  public JSFDBTransaction(String name, String resourceName, long resourceTimeout)
  {
    super(name, resourceName, resourceTimeout);
  }

  public JSFDBTransaction(String app, String name, String resourceName, long resourceTimeout)
  {
    super(app, name, resourceName, resourceTimeout);
  }
  
  protected String process(
    Resource resource, Object bb, FacesRequest req
  ) throws Exception
  {
    // No null check here: a null or non-JDBC resource makes process throw before the subclass
    // runs.
    DBConnect dbConnect = ((JDBCResource)resource).getDBConnect();
    
    return process(dbConnect, bb, req);
  }
  
  protected abstract String process(
    DBConnect dbConnect, Object bb, FacesRequest req
  ) throws Exception;

  protected String validate(
    Resource resource, Object bb, FacesRequest req
  ) throws Exception
  {
    DBConnect dbConnect = null;
    // validate tolerates a null resource and passes a null connection on.
    if (resource != null)
      dbConnect = ((JDBCResource)resource).getDBConnect();
    
    return validate(dbConnect, bb, req);
  }

  protected abstract String validate(
    DBConnect dbConnect, Object bb, FacesRequest req
  ) throws Exception;
}
