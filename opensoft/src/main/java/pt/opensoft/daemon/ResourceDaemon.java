package pt.opensoft.daemon;

import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.Timer;

/**
 * ResourceDaemon is a template class for daemons that require a resource
 * component such as a database connection. Daemons that extend ResourceDaemon
 * have their execute method invoked with the necessary resource initialized.
 */

public abstract class ResourceDaemon extends Daemon {

  protected static final long DEFAULT_THRESHOLD = 5000; // 5 secs
  protected static final long DEFAULT_TIMEOUT = 60000; //  1 min
  protected Timer resourceTimer = null;
  protected String resourceName = null;
  protected long resourceTimeout = DEFAULT_TIMEOUT;
  protected long resourceThreshold = DEFAULT_THRESHOLD;

  public ResourceDaemon(String name, String resource) {
    this(name, resource, DEFAULT_TIMEOUT);
  }

  public ResourceDaemon(String name, String resource, long timeout) {
    super(name);
    resourceName = resource;
    resourceTimeout = timeout;
    resourceTimer = new Timer();
  }

  protected Resource getResource(String pool, long timeout) throws Exception {
    resourceTimer.start();
    Resource result = ResourceManager.get(pool, timeout);
    resourceTimer.stop();
    logger.push(result.getId());

    // warn if we wait a long time for the resource
    if (resourceTimer.ellapsed() > resourceThreshold) {
      logger.warning("resource wait too long: " + pool + " " +
                     resourceTimer.ellapsed() + " ms");
    }
    return result;
  }

  protected void releaseResource(String pool, Resource res) throws Exception {
    logger.pop();
    ResourceManager.release(pool, res);
  }

  public void execute() throws Exception {
    Resource res = getResource(resourceName, resourceTimeout);
    try {
      execute(res);
    }
    finally {
      releaseResource(resourceName, res);
    }
  }

  protected abstract void execute(Resource res) throws Exception;
}
