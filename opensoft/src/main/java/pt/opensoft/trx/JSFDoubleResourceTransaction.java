/*
 * Adds a second named resource to the JSF resource transaction. execute acquires r2, then the
 * parent execute acquires r1 and runs the transaction, and r2 is released in a finally block. The
 * one-resource process and validate hooks forward to abstract two-resource versions that read r2
 * from the instance field set by execute.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Timer;

public abstract class JSFDoubleResourceTransaction extends JSFResourceTransaction
{
  /**
   * Measures only the wait for r2: it is started before getResource and stopped right after it
   * returns.
   */
  protected Timer r2Timer = new Timer();
  protected String r2Name = null;
  protected long r2Timeout = DEFAULT_TIMEOUT;
  protected Resource r2 = null;


  public JSFDoubleResourceTransaction(
    String name, String r1Name, String r2Name
  )
  {
    this(name, r1Name, DEFAULT_TIMEOUT, r2Name, DEFAULT_TIMEOUT);
  }

  public JSFDoubleResourceTransaction(
    String app, String name, String r1Name, String r2Name
  )
  {
    this(app, name, r1Name, DEFAULT_TIMEOUT, r2Name, DEFAULT_TIMEOUT);
  }

  public JSFDoubleResourceTransaction(
    String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout
  )
  {
    this(null, name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  public JSFDoubleResourceTransaction(
    String app, String name, String r1Name, long r1Timeout,
    String r2Name, long r2Timeout
  )
  {
    super(app, name, r1Name, r1Timeout);
    
    this.r2Name = r2Name;
    this.r2Timeout = r2Timeout;
  }
  
  protected String process(
    Resource r1, Object bb, FacesRequest req
  ) throws Exception
  {
    return process(r1, r2, bb, req);
  }
  
  protected abstract String process(
    Resource r1, Resource r2, Object bb, FacesRequest req
  ) throws Exception;
  
  protected String validate(
    Resource r1, Object bb, FacesRequest req
  ) throws Exception
  {
    return validate(r1, r2, bb, req);
  }
  
  protected abstract String validate(
    Resource r1, Resource r2, Object bb, FacesRequest req
  ) throws Exception;

  public String execute(Object bb, FacesRequest req) throws Exception
  {
    // Starting the shared process timer here means the parent's identical check sees it running
    // and leaves it alone, so elapsed time includes acquiring r2.
    if (!processTimer.isStarted() || processTimer.isStopped())
      processTimer.start();
    r2Timer.start();
    
    try
    {
      // getResource pushes r2's id onto the logger before the parent pushes r1's. The finally
      // releases and pops r2 after r1, which keeps the logger stack nested.
      r2 = getResource(r2Name, r2Timeout);
      r2Timer.stop();
      try
      {
        return super.execute(bb, req);
      }
      finally
      {
        releaseResource(r2Name, r2);
      }
    }
    catch(ResourceException re)
    {
      // Reached on a ResourceException thrown anywhere inside the try, including one the parent
      // rethrows. The message is logged uppercased, or empty when null.
      if (sessionManager != null)
      {
        sessionManager.error(logger, application, getName(), bb, req);
      }
      if (processTimer.isStopped() == false)
        processTimer.stop();
      String errorMsg = re.getMessage();
      logger.warning(
        processTimer.ellapsed(), (errorMsg != null) ? errorMsg.toUpperCase() : ""
      );
      if (errorHandler != null)
        return errorHandler.getErrorMsg(application, re);
      else
        throw re;
    }
  }

  public Resource getR2()
  {
    return r2;
  }

  public void setR2(Resource resource)
  {
    r2 = resource;
  }

  public String getR2Name()
  {
    return r2Name;
  }

  public void setR2Name(String resourceName)
  {
    r2Name = resourceName;
  }

  public long getR2Timeout()
  {
    return r2Timeout;
  }

  public void setR2Timeout(long resourceTimeout)
  {
    r2Timeout = resourceTimeout;
  }

  public Timer getR2Timer()
  {
    return r2Timer;
  }

  public void setR2Timer(Timer resourceTimer)
  {
    r2Timer = resourceTimer;
  }

  protected String renderNotLoggedIn(
    Object bb, FacesRequest req, String application, String name
  )
  {
    return null;
  }
}
