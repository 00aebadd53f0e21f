package pt.opensoft.resource;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

/**
 * Abstract class to all ResourceDispenser's.
 * Implements internal list of resources and basic methods.
 *
 */
public abstract class ResourceDispenser {

  /**
   * Use this version to get the first available version of the resource.
   */
  public static final int NO_VERSION = 0;

  /**
   * Use this constant to indicate that no waits are desired when asking the Resource Manager to provide
   * a resource for your service.
   * <p>The meaning of using this constant is that a ResourceException will be thrown as soon as it becomes evident
   * that there are not enough available resources to provide the requested resource. In other words, threads will
   * not be queued waiting for the resource to become available.
   *
   * @see ResourceDispenser#get(int, long)
   */
  public static final int NO_WAIT = -1;

  /**
   * Use this constant in property <code>maxWaiters</code> to indicate that there is no limit to the number of threads
   * allowed to simultaneously wait for an available resource.
   */
  public static final int UNLIMITED_WAITERS = -1;

  /** Instance of Logger for Resources logging */
  protected static Logger _logger;

  /** The keys are String objects and the values are implementations of Resource. @see Resource */
  protected Hashtable _resources = new Hashtable();

  /** The dispenser identifier. */
  protected String _resourceDispenserId;

  /**
   * Stays 0 if setMaxWaiters is never called, which in LimitedFCFSResourceDispenser allows no
   * waiters. -1 (UNLIMITED_WAITERS) means no limit.
   */
  protected int maxWaiters;

  /**
   * Number of resources present in the dispenser.
   */
  public int getNumResources() {
    // Counts only resources that were added, such as those that started, and counts each distinct
    // id once.
    return _resources.size();
  }

  /**
   * Method to insert a resource into the dispenser. Each subclass will handle the
   * inserted resource in a different manner.
   */
  public void add(Resource res) {
    // Keyed by id, so a repeated id replaces the earlier entry here. Ids must be unique within a
    // dispenser.
    _resources.put(res.getId(), res);
  }

  /**
   * Abstract method that configuration of resources must implement. Each class
   * implementing this method may expect a different configuration, depending
   * on the dispenser implementation.
   */
  public abstract void init(String configPath) throws IOException;

  /**
   * Method to handle non conventional initializations for resource dispenser.
   * @param parameters a Parameters instance.
   *
   * @exception IOException thrown if configuration cannot be found.
   */
  public abstract void init(Parameters parameters) throws IOException;

  /**
   * Requests a free resource to the dispenser.
   * Calls the method <code>get(int version, long timeout)</code> with
   * <code>version</code> equal to 0 (ResourceDispenser.NO_VERSION) and <code>timeout</code> equal to -1 (ResourceDispenser.NO_WAIT).
   *
   * @return the requested Resource
   * @exception ResourceException when resource was not acquired
   */
  public Resource get() throws ResourceException {
    // Fails immediately rather than queueing when no resource is free.
    return get(NO_VERSION, NO_WAIT);
  }

  /**
   * Requests a free resource to the dispenser.
   * Calls the method <code>get(int version, long timeout)</code> with
   * <code>version</code> equal to 0 (ResourceDispenser.NO_VERSION).
   * @param milis maximum milliseconds to wait for the resource to be available
   *
   * @return the requested Resource
   * @exception ResourceException when resource was not acquired
   */
  public Resource get(long milis) throws ResourceException {
    return get(NO_VERSION, milis);
  }

  /**
  * Requests a given version of a free resource from the dispenser.<br>
  *
  * @param version version of the requested resource
  * @param timeout maximum milliseconds to wait for the resource to be available
  * @return a resource
  */
  public abstract Resource get(int version, long timeout) throws ResourceException;

  /**
   * Releases a resource to the dispenser.
   *
   * @param res the resource to release
   */
  public abstract void release(Resource res);

  /**
   * Release or Shutdown all the resources hold by this dispenser.
   */
  public void stop() {
    // Visits resources in Hashtable order. A failing stop is logged and the rest still stop;
    // entries are not removed from the map.
    Enumeration e = _resources.keys();
    String resourceId;
    while (e.hasMoreElements()) {
      resourceId = (String) e.nextElement();
      try {
        ((Resource) _resources.get(resourceId)).stop();
      } catch (ResourceException ex) {
        log("ResourceDispenser::stop():unable to stop Resource:" + resourceId + " " + ex);
      }
    }
  }

  /**
   * Set the name of the resource dispenser
   * @param resourceDispenserId the name for the resource dispenser.
   */
  public void setId(String resourceDispenserId) {
    _resourceDispenserId = resourceDispenserId;
  }

  /**
   * Set the logger.
   */
  public void setLogger(Logger log) {
    // _logger is static, so this sets the logger for every dispenser, and the last call wins.
    _logger = log;
  }

  /**
   * Falls back to the default logger when none has been set.
   */
  private static void log(String message) {
    if (_logger != null) {
      _logger.info(message);
    } else {
      Logger.getDefault().info(message);
    }
  }

  public void setMaxWaiters(int maxWaiters) {
    this.maxWaiters = maxWaiters;
  }

}
