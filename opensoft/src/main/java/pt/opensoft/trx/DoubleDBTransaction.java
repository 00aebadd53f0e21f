/*
 * Adapts the two-resource hooks of DoubleResourceTransaction to hooks that take two DBConnect
 * objects, each read from a JDBCResource. The four constructors only pass their arguments up.
 * Subclasses implement the three DBConnect versions of validate, process and render.
 */
package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class DoubleDBTransaction extends DoubleResourceTransaction
{
  public DoubleDBTransaction(
    String    name, 
    String    r1Name,
    String    r2Name
  )
  {
    super(name, r1Name, r2Name);
  }

  public DoubleDBTransaction(
    String    app,
    String    name, 
    String    r1Name,
    String    r2Name
  )
  {
    super(app, name, r1Name, r2Name);
  }

  public DoubleDBTransaction(
    String    name, 
    String    r1Name,
    long      r1Timeout,
    String    r2Name,
    long      r2Timeout
  )
  {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  public DoubleDBTransaction(
    String    app,
    String    name, 
    String    r1Name,
    long      r1Timeout,
    String    r2Name,
    long      r2Timeout
  )
  {
    super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  abstract protected Response process(DBConnect db1, DBConnect db2, Request request)
    throws Exception;

  protected Response process(Resource r1, Resource r2, Request request)
    throws Exception
  {
    // Each side is converted on its own: a null resource gives a null connection, and a non-null
    // one that is not a JDBCResource makes the cast fail.
    DBConnect db1 = (r1 != null)
                        ? ((JDBCResource)r1).getDBConnect()
                        : null;
    DBConnect db2 = (r2 != null)
                        ? ((JDBCResource)r2).getDBConnect()
                        : null;
    // Either connection may be null here, so the DBConnect version must check both.
    return process(db1, db2, request);
  }

  abstract protected InvalidRequest validate(DBConnect db1, DBConnect db2, Request request)
    throws Exception;

  protected InvalidRequest validate(Resource r1, Resource r2, Request request)
    throws Exception
  {
    // Validate uses the same per-side conversion, so it sees the same pair of connections that
    // process will.
    DBConnect db1 = (r1 != null)
                        ? ((JDBCResource)r1).getDBConnect()
                        : null;
    DBConnect db2 = (r2 != null)
                        ? ((JDBCResource)r2).getDBConnect()
                        : null;
    return validate(db1, db2, request);
  }

  abstract protected Response render(DBConnect db1, DBConnect db2, Request request, InvalidRequest invalid)
    throws Exception;

  protected Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid)
    throws Exception
  {
    // Render also tolerates null on either side, so it can run even when a resource was not handed
    // in.
    DBConnect db1 = (r1 != null)
                        ? ((JDBCResource)r1).getDBConnect()
                        : null;
    DBConnect db2 = (r2 != null)
                        ? ((JDBCResource)r2).getDBConnect()
                        : null;
    return render(db1, db2, request, invalid);
  }
}
