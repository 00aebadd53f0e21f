/*
 * Adapts the resource-based validate, process and render hooks of ResourceTransaction to hooks
 * that take a DBConnect, read from a JDBCResource. Subclasses implement only the three DBConnect
 * versions, and the four constructors just pass their arguments up.
 */
package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class DBTransaction extends ResourceTransaction {
  public DBTransaction(String name, String resourceName) {
    super(name, resourceName);
  }

  public DBTransaction(String app, String name, String resourceName) {
    super(app, name, resourceName);
  }

  public DBTransaction(String name, String resourceName, long resourceTimeout) {
    super(name, resourceName, resourceTimeout);
  }

  public DBTransaction(String app, String name, String resourceName, long resourceTimeout) {
    super(app, name, resourceName, resourceTimeout);
  }

  protected InvalidRequest validate(Resource resource, Request request) throws Exception {
    // A null resource is passed on as a null connection; any other resource must be a JDBCResource
    // or the cast fails.
    DBConnect dbc = (resource != null) ? ( (JDBCResource) resource).getDBConnect() : null;
    return this.validate(dbc, request);
  }

  abstract protected InvalidRequest validate(DBConnect dbc, Request request) throws Exception;

  protected Response process(Resource resource, Request request) throws Exception {
    // Unlike validate and render there is no null check here, so process needs a non-null
    // JDBCResource.
    DBConnect dbc = ( (JDBCResource) resource).getDBConnect();
    return this.process(dbc, request);
  }

  abstract protected Response process(DBConnect dbc, Request request) throws Exception;

  protected Response render(Resource resource, Request request, InvalidRequest invalid) throws Exception {
    // Render gets the same null-tolerant conversion as validate, so its DBConnect version must
    // handle a null connection.
    DBConnect dbc = (resource != null) ? ( (JDBCResource) resource).getDBConnect() : null;
    return this.render(dbc, request, invalid);
  }

  abstract protected Response render(DBConnect dbc, Request request, InvalidRequest invalid) throws Exception;
}
