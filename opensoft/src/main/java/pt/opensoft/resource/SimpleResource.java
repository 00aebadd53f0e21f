package pt.opensoft.resource;

/**
 * optional calls to start/stop methods
 * it is not a traditional ResourcePool, objects that implements
 * this interface do not have a create/destroy method, it is just a pool of
 * objects, the underlying creation of the resource is responsability of the
 * class.
 * If the object has some information that must be added on the create, use
 * the config method. The method setId can be used for id.
 * The release method returns the resource to the ResourceManager.
 */
public class SimpleResource implements Resource {

  protected static final int DEFAULT_THRESHOLD = 3000;
  protected static final int DEFAULT_TIMEOUT = 5000;
  protected String _id;
  protected String dispenserName;
  protected long threshold;
  protected long timeout;
  protected boolean debug;

  /**
   * set the dispenser name for this resource, used to return the resource to
   * the manager in the release method
   */
  public void setDispenserName(String dispenserName) {
    this.dispenserName = dispenserName;
  }

  /**
   * Lifecycle hooks are no-ops here. Subclasses override the ones they need.
   */
  public void checkIdleTime() throws ResourceException {
    // has a noop
  }

  public void setId(String id) {
    _id = id;
  }

  public String getId() {
    return _id;
  }

  /**
   * Protected, unlike setThreshold, so only subclasses and this package can change the timeout.
   */
  protected void setTimeout(long timeout_) {
    timeout = timeout_;
  }

  public long getThreshold() {
    return threshold;
  }

  public void setThreshold(long threshold_) {
    threshold = threshold_;
  }

  public long getTimeout() {
    return timeout;
  }

  public void start() throws ResourceException {
    // has a noop
  }

  public void stop() throws ResourceException {
    // has a noop
  }

  public void config(Object ob) {
    // has a noop
  }

  public void recycle() throws ResourceException {
    // has a noop
  }

  /**
   * Returns this resource to the ResourceManager under dispenserName, so setDispenserName must be
   * called before release.
   */
  public void release() throws ResourceException {
    ResourceManager.release(dispenserName, this);
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

}
