package pt.opensoft.trx;

import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.Timer;

/**
 * Resource transaction.
 */
public abstract class JSFResourceTransaction extends JSFTransaction
{
  /**
   * Used by every constructor that omits a timeout, and by the double-resource subclass for r2.
   */
  protected static final long DEFAULT_TIMEOUT = 60000;
  
  private Timer resourceTimer = new Timer();
  private String resourceName = null;
  private long resourceTimeout = DEFAULT_TIMEOUT;
  /**
   * Assigned on each execute call and read by process and validate, so subclasses see the resource
   * obtained for the current call.
   */
  protected Resource resource = null;


  /**
   * Creates a new resource transaction using the default timeout.
   * 
   * @param name request transaction name/command code.
   * @param resourceName name of the resource to get.
   */
  public JSFResourceTransaction(String name, String resourceName)
  {
    this(null, name, resourceName, DEFAULT_TIMEOUT);
  }

  /**
   * Creates a new resource transaction using the default timeout.
   * 
   * @param app application name.
   * @param name request transaction name/command code.
   * @param resourceName name of the resource to get.
   */
  public JSFResourceTransaction(String app, String name, String resourceName)
  {
    this(app, name, resourceName, DEFAULT_TIMEOUT);
  }

  /**
   * Creates a new resource transaction.
   * 
   * @param name request transaction name/command code
   * @param resourceName name of the resource to get.
   * @param resourceTimeout timeout used when obtaining a resource.
   */
  public JSFResourceTransaction(String name, String resourceName, long resourceTimeout)
  {
    this(null, name, resourceName, resourceTimeout);
  }


  /**
   * Creates a new resource transaction.
   * 
   * @param app application name.
   * @param name request transaction name/command code
   * @param resourceName name of the resource to get.
   * @param resourceTimeout timeout used when obtaining a resource.
   */
  public JSFResourceTransaction(String app, String name, String resourceName, long resourceTimeout)
  {
    super(app, name);
    
    setResourceName(resourceName);
    setResourceTimeout(resourceTimeout);
  }
  
  /**
   * Gets the resource with a certain timeout.
   *
   * @param name name of the resource to get
   * @param timeout
   * @return Resource
   * @exception Exception
   */
  protected Resource getResource(String name, long timeout) throws Exception
  {
	   // The resource id is pushed onto the logger so later entries carry it. releaseResource pops
	   // it again.
	   pt.opensoft.resource.Resource r = ResourceManager.get(name, timeout);
    logger.push(r.getId());
    
    return r;
  }

  /**
   * Releases the specified resource.
   *
   * @param name resource name
   * @param r resource to release
   * @exception Exception
   */
  protected void releaseResource(String name, Resource r) throws Exception
  {
    // The resource is released before the pop. If release throws, the pop is skipped. A failing
    // pop is ignored so it cannot replace the transaction's outcome.
    ResourceManager.release(name, r);
    try     {
      logger.pop();
    }
    catch(Exception e)
    {
    }
  }

  /**
   * Get the resource name.
   *
   * @return the resource name
   */
  public String getResourceName()
  {
    return resourceName;
  }
  
  /**
   * Get the resource timeout
   *
   * @return the resource timeout
   */
  public long getResourceTimeout()
  {
    return resourceTimeout;
  }

  /**
   * Set the the resource name.
   *
   * @param resourceName resource name
   */
  public void setResourceName(String resourceName)
  {
    this.resourceName = resourceName;
  }
  
  /**
   * Set the resource timeout.
   *
   * @param resourceTimeout resource timeout
   */
  public void setResourceTimeout(long resourceTimeout)
  {
    this.resourceTimeout = resourceTimeout;
  }
  
  /**
   * Obtains the resource, executes the transaction and releases the
   * resource afterwards. If the resource cannot be obtained, the
   * error handler's message is returned when one is set.
   * 
   * @param bb backing bean.
   * @param req request object.
   * @return the transaction outcome.
   * @throws Exception
   */
  public String execute(Object bb, FacesRequest req) throws Exception
  {
    // processTimer starts before acquisition, so the elapsed time in the warning includes the wait
    // for the resource.
    if (!processTimer.isStarted() || processTimer.isStopped())
      processTimer.start();
    resourceTimer.start();
    
    try
    {
      // If acquisition fails, nothing has been obtained. The finally block is not entered and the
      // catch below handles the failure.
      resource = getResource(resourceName, resourceTimeout);
      resourceTimer.stop();
      try
      {
        return super.execute(bb, req);
      }
      finally
      {
        // Runs whether super.execute returns or throws, so the resource is returned once obtained.
        releaseResource(resourceName, resource);
      }
    }
    catch(ResourceException re)
    {
      if (sessionManager != null)
      {
        sessionManager.error(logger, application, getName(), bb, req);
      }
      // Stopped only if it is still running, so a timer already stopped keeps its reading.
      if (processTimer.isStopped() == false)
        processTimer.stop();
      String errorMsg = re.getMessage();
      logger.warning(
        processTimer.ellapsed(), (errorMsg != null) ? errorMsg.toUpperCase() : ""
      );
      // With an error handler, the failure becomes a returned outcome instead of an exception.
      // Without one, the original exception propagates.
      if (errorHandler != null)
        return errorHandler.getErrorMsg(application, re);
      else
        throw re;
    }
  }

  /**
   * Process the actions that the transaction needs to perform as part of
   * the execution of a message.
   *
   * @param req the request to process
   * @return the processed response
   * @exception Exception
   */
  protected String process(Object bb, FacesRequest req) throws Exception
  {
    // Passes the resource assigned in execute. Called outside execute, it passes whatever was last
    // assigned, which may be null.
    return process(resource, bb, req);
  }

  /**
   * Process the actions that the transaction needs to perform as part of
   * the execution of a message.
   *
   * @param resource the resource needed for the process method
   * @param req the request to process
   * @return the processed response
   * @exception Exception
   */
  protected abstract String process(Resource resource, Object bb, FacesRequest req) throws Exception;

  /**
   * Validate the actions that the transaction needs to perform as part of
   * the execution of a message.
   *
   * @param req the request to process
   * @return the validation result
   * @exception Exception
   */
  protected String validate(Object bb, FacesRequest req) throws Exception
  {
    // Uses the same per-call resource as process.
    return validate(resource, bb, req);
  }

  /**
   * Validate the actions that the transaction needs to perform as part of
   * the execution of a message.
   *
   * @param resource the resource needed for the validate method
   * @param req the request to process
   * @return the validation result
   * @exception Exception
   */
  protected abstract String validate(Resource resource, Object bb, FacesRequest req) throws Exception;

}
