/*
 * Adapts the two-resource hooks to hooks that take two URLs, each built by a UrlResource from the
 * matching endpoint field. A null resource becomes a null URL, and any non-null resource must be a
 * UrlResource or the cast fails. The first four constructors only pass their arguments up.
 */
package pt.opensoft.trx;

import java.net.URL;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.Resource;

public abstract class DoubleURLTransaction extends DoubleResourceTransaction
{
  /**
   * Only the eight-argument constructor sets the endpoints. The others leave them empty, the
   * resources' URLs themselves.
   */
  protected String endPoint1 = "";
  protected String endPoint2 = "";

  public DoubleURLTransaction(
    String    name,
    String    r1Name,
    String    r2Name
  )
  {
    super(name, r1Name, r2Name);
  }

  public DoubleURLTransaction(
    String    app,
    String    name,
    String    r1Name,
    String    r2Name
  )
  {
    super(app, name, r1Name, r2Name);
  }

  public DoubleURLTransaction(
    String    name,
    String    r1Name,
    long      r1Timeout,
    String    r2Name,
    long      r2Timeout
  )
  {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  /**
   * The only constructor that takes endpoints; each endpoint follows its own resource's timeout in
   * the argument list.
   */
  public DoubleURLTransaction(
    String    app,
    String    name,
    String    r1Name,
    long      r1Timeout,
		String		endPoint1,
    String    r2Name,
    long      r2Timeout,
		String		endPoint2
  )
  {
    super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
		// Endpoints are stored as given, so a null here reaches getUrl unchanged.
		this.endPoint1 = endPoint1;
		this.endPoint2 = endPoint2;
  }

  abstract protected Response process(URL r1, URL r2, Request request)
    throws Exception;

  @Override
  protected Response process(Resource r1, Resource r2, Request request)
    throws Exception
  {
    // Each URL is rebuilt from its resource and endpoint on every hook call, so validate, process
    // and render each call getUrl anew.
    URL r1URL = (r1 != null)
                  ? ((UrlResource)r1).getUrl(endPoint1)
                  : null;
    URL r2URL = (r2 != null)
                  ? ((UrlResource)r2).getUrl(endPoint2)
                  : null;
    return process(r1URL, r2URL, request);
  }

  abstract protected InvalidRequest validate(URL r1, URL r2, Request request)
    throws Exception;

  @Override
  protected InvalidRequest validate(Resource r1, Resource r2, Request request)
    throws Exception
  {
    URL r1URL = (r1 != null)
                  ? ((UrlResource)r1).getUrl(endPoint1)
                  : null;
    URL r2URL = (r2 != null)
                  ? ((UrlResource)r2).getUrl(endPoint2)
                  : null;
    return validate(r1URL, r2URL, request);
  }

  abstract protected Response render(URL r1, URL r2, Request request, InvalidRequest invalid)
    throws Exception;

  @Override
  protected Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid)
    throws Exception
  {
    // Render gets the same conversion, so its URL version must accept null on either side.
    URL r1URL = (r1 != null)
                  ? ((UrlResource)r1).getUrl(endPoint1)
                  : null;
    URL r2URL = (r2 != null)
                  ? ((UrlResource)r2).getUrl(endPoint2)
                  : null;
    return render(r1URL, r2URL, request, invalid);
  }
}
