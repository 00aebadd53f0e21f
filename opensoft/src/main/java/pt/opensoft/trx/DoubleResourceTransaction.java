/*
 * Extends ResourceTransaction with a second named resource that execute acquires before the
 * inherited execute runs and releases after it. The acquired resource is kept in the r2 field, and
 * the one-resource hooks forward to the abstract two-resource hooks with that field. So the
 * forwarding hooks depend on execute having set r2 first.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Timer;

public abstract class DoubleResourceTransaction extends ResourceTransaction
{
  /**
   * Measures only the time spent acquiring the second resource.
   */
  protected Timer r2Timer = new Timer();
  protected String r2Name = null;
  protected long    r2Timeout = 60000L;
  protected Resource r2 = null;

  public DoubleResourceTransaction(
    String    name, 
    String    r1Name,
    String    r2Name
  )
  {
    // Goes through the five-argument constructor, so app ends up null and both timeouts are 60000.
    this(name, r1Name, 60000L, r2Name, 60000L);
  }

  public DoubleResourceTransaction(
    String    app,
    String    name, 
    String    r1Name,
    String    r2Name
  )
  {
    this(app, name, r1Name, 60000L, r2Name, 60000L);
  }

  public DoubleResourceTransaction(
    String    name, 
    String    r1Name,
    long      r1Timeout,
    String    r2Name,
    long      r2Timeout
  )
  {
    this(null, name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  public DoubleResourceTransaction(
    String    app, 
    String    name, 
    String    r1Name,
    long      r1Timeout,
    String    r2Name,
    long      r2Timeout
  )
  {
    super(app, name, r1Name, r1Timeout);
    this.setR2Name(r2Name);
    this.setR2Timeout(r2Timeout);
  }

  public String  getR2Name() { return this.r2Name; }
  public long    getR2Timeout() { return this.r2Timeout; }

  public void setR2Name(String name) { this.r2Name = name; }
  public void setR2Timeout(long timeout) { this.r2Timeout = timeout; }

  protected Response process(Resource r1, Request request)
    throws Exception
  {
    return process(r1, r2, request);
  }

  @Override
  public Response execute(Request request)
    throws Exception
  {

    // Starts the overall timer unless it is already running, so the total includes acquiring the
    // second resource.
    if (!this.processTimer.isStarted() || this.processTimer.isStopped())
      this.processTimer.start();

    this.r2Timer.start();

    try
    {
      // The second resource is acquired before super.execute runs and released in finally once it
      // returns or throws.
      r2 = getResource(r2Name, r2Timeout);
      this.r2Timer.stop();
      try
      {
          return super.execute(request);
      }
      finally
      {
        releaseResource(r2Name, r2);
      }
    }
    catch (ResourceException e)
    {
      // A ResourceException from super.execute also lands here, after the second resource has been
      // released.
      if (this.sessionManager != null)
      {
        this.sessionManager.error(logger, this.application, this.getName(), request);
      }
      // garantir que fica parado
      if (!this.processTimer.isStopped())
      {
        this.processTimer.stop();
      }
      String message = e.getMessage();
      // Logs the elapsed time with the upper-cased message, or an empty text when the exception
      // has none.
      this.logger.warning(this.processTimer.ellapsed(), (message != null ? message.toUpperCase() : ""));
      if (this.errorHandler != null)
      {
        // An error handler turns the failure into a response; without one the exception
        // propagates.
        return errorHandler.getErrorMsg(this.application, e);
      }
      throw e;
    }
  }

  abstract protected Response process(Resource r1, Resource r2, Request request)
    throws Exception;

  protected InvalidRequest validate(Resource r1, Request request)
    throws Exception
  {
    return validate(r1, r2, request);
  }

  abstract protected InvalidRequest validate(Resource r1, Resource r2, Request request)
    throws Exception;

  protected Response render(Resource r1, Request request, InvalidRequest invalid)
    throws Exception
  {
    return render(r1, r2, request, invalid);
  }

  abstract protected Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid)
    throws Exception;
}
