package pt.opensoft.resource;

/**
 * Interface that all ResourceDispenser Resource classes must implement.
 *
 */
public interface Resource {

  /**
   * Set the dispenser name.
   * @param dispenserName the name of the Dispenser
   */
  public void setDispenserName(String dispenserName);

  /**
   * Set the resource ID.
   * @param resourceId the ID of the Resource
   */
  public void setId(String resourceId);

  /**
   * Check if the resource was idle for too long.
   *
   * @exception ResourceException if the idle resource has not passed
   * the alive test when it was last used.
   */
  public void checkIdleTime() throws ResourceException;

  /**
   * Get the configured identifier.
   *
   * @return the resource identifier.
   */
  public String getId();

  /**
   * Configure the resource.
   * The resource identifier is configured separately.
   * The additional configuration of the resource depends on
   * the Resource implementation.
   * The config method is called before the start method.
   *
   * @param argument the configuration to resource
   * @see Resource#start
   */
  public void config(Object argument);

  /**
   *  Start a resource - create all necessary internal structures
   *  for its atomic functioning.
   *  Method start may be called again when a resource is restarted.
   *
   *  @exception ResourceException if errors occured while starting the resource
   */
  public void start() throws ResourceException;

  /**
   *  Stop a resource - free all internal structures present in the resource.
   *
   *  @exception ResourceException when the stop operation does not execute properly
   */
  public void stop() throws ResourceException;

  /**
   *  Recycle the resource. By calling this method an internal cleanup of
   *  the resource is done. A forced cleanup may be enforced without returning
   *  to the pool, in order to run an internal test of the resource.
   *
   *  Method "recycle" does a cleanup and then makes sure the resource can
   * still execute properly.
   *  Alive test MUST ensure that resource is up.
   *
   *  @exception ResourceException  if resource is invalid after performing
   *  recycle
   */
  public void recycle() throws ResourceException;

  /**
   * Method to release the Resource.
   * The Resource is recycled and then returned to the pool.  Forced cleanups
   * must perform the release cleanup without stopping and starting, if
   * possible.
   *
   * @exception ResourceException  if any exception occured while performing
   *  any of the release operations.
   */
  public void release() throws ResourceException;

}
