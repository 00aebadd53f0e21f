package pt.opensoft.resource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

/**
 * The Resource Manager is a static class that holds all the
 * ResourceDispenser's needed for the application.
 * <p>
 * Each Resource Dispenser will give a Resource against a Resource Dispenser identifier.
 * <p>
 * The ResourceManager configuration file is called <code>"ResourceManager.properties"</code>
 * and must be in the configuration folder, as specified by the input parameter.
 * Configuration files for each Resource Dispenser are called by
 * <code>resourceDispenserId + ".properties"</code>
 * resourceDispenserId is the identifier of the Resource Dispenser.
 *
 */
public class ResourceManager {
  /**
   * A single static table per class loader. Each init replaces it.
   */
  private static Hashtable _resourceDispensers;
  private static Logger _logger = Logger.getDefault();

  private static String _configPath;
  /**
   * Set only after the whole dispenser loop finishes. Until then, getResourceDispenser throws
   * RuntimeException.
   */
  private static boolean _initialized = false;

  private ResourceManager() {
  }

  /**
   * Reads the ResourceManager.properties file with the list of ResourceDispenser's to use in the environment.
   * For each ResourceDispenser identifier it will then call the corresponding init method
   * with the configuration file present in the <code>configPath</code>
   */
  public static void init(Logger log, String configPath) throws IOException {
    _logger = log;
    _configPath = configPath;
    init();
  }

  public static void init(Logger logger) throws IOException {
    init(logger, ".");
  }

  /**
   * Properties enumeration order is unspecified, so dispensers are not initialized in file order.
   */
  private static void init() throws IOException {
    Properties prop;
    String resourceId;
    Record resourceParameters;
    String resourceClass = null;

    prop = new Properties();
    // Dispensers from an earlier init are dropped, not stopped. Call stop first when
    // re-initializing.
    _resourceDispensers = new Hashtable();

    File f = null;
    try {
      f = new File(_configPath, "ResourceManager.properties");
      BufferedInputStream buff = new BufferedInputStream(new FileInputStream(f));
      try {
        prop.load(buff);
      } finally {
        buff.close();
      }
    } catch (IOException e) {
      if (f != null) {
        _logger.error("[ResourceManager] Error opening config file:" + f.getAbsolutePath());
      }
      // Only the original exception's text is kept.
      throw new IOException(e.toString());
    }

    ResourceDispenser resourceDispenser;
    Class newClass;
    Enumeration e = prop.propertyNames();

    while (e.hasMoreElements()) {
      resourceId = (String) e.nextElement();
      resourceParameters = ResourceConfig.fromNameValueString(
              resourceId,
              prop.getProperty(resourceId));
      try {
        resourceClass = (String) resourceParameters.getValue("type");
        newClass = Class.forName(resourceClass);
        resourceDispenser = (ResourceDispenser) newClass.newInstance();
        resourceDispenser.setId(resourceId);
        resourceDispenser.setLogger(_logger);
        // Absent maxWaiters means -1, unlimited.
        resourceDispenser.setMaxWaiters(resourceParameters.getIntValue("maxWaiters", -1));
        _logger.info("[ResourceManager] initializing " + resourceId + "...");
        // An IOException here is not caught. Remaining dispensers are skipped and _initialized
        // stays false.
        resourceDispenser.init(_configPath);
        _resourceDispensers.put(resourceId, resourceDispenser);
      } catch (ClassNotFoundException e1) {
        _logger.error("[ResourceManager] Error reading class " + resourceClass + " " + e1);
      } catch (InstantiationException e2) {
        _logger.error("[ResourceManager] Error instantiating class " + resourceClass + " " + e2);
      } catch (IllegalAccessException e3) {
        _logger.error("[ResourceManager] Error accessing class " + resourceClass + " " + e3);
      }
    }
    _initialized = true;
    _logger.debug("[ResourceManager] initialized " + _resourceDispensers);
  }

  /**
    * Reads the ResourceManager parameters and for each resourceDispenser id calls the init method
    * with the configuration present in the parameters.
    * @param logger the logger for logging information
    * @param parameters Parameters object for initialization. Uses the entry
    * resource.manager.use which has resources: resource1, resource2 etc. Each of these
    * resources has a parameter called <code>resource.&lt;resourceName&gt;.dispenser</code>
    */
  public static void init(Logger logger, Parameters parameters) throws IOException {
    _logger = logger;
    Vector resources = parameters.getVector("resource.manager.use");
    // Returns before the table or _initialized are touched.
    if ((resources == null) || (resources.isEmpty())) {
      return;
    }

    _resourceDispensers = new Hashtable();
    ResourceDispenser resourceDispenser;
    for (int i = 0; i < resources.size(); i++) {
      String resourceId = (String) resources.get(i);
      Class newClass;
      // Per-resource keys take precedence over the global resource.dispenser and
      // resource.maxWaiters.
      String resourceDispenserClassName = parameters.getString("resource." + resourceId + ".dispenser", parameters.getString("resource.dispenser"));
      int maxWaiters = parameters.getInt("resource." + resourceId + ".maxWaiters", parameters.getInt("resource.maxWaiters", -1));

      try {
        newClass = Class.forName(resourceDispenserClassName);
        resourceDispenser = (ResourceDispenser) newClass.newInstance();
        resourceDispenser.setId(resourceId);
        resourceDispenser.setLogger(_logger);
        resourceDispenser.setMaxWaiters(maxWaiters);
        _logger.info("[ResourceManager] initializing " + resourceId + "...");
        resourceDispenser.init(parameters);
        _resourceDispensers.put(resourceId, resourceDispenser);
      } catch (ClassNotFoundException e1) {
        _logger.error("[ResourceManager] Error reading class " + resourceDispenserClassName + " " + e1);
      } catch (InstantiationException e2) {
        _logger.error("[ResourceManager] Error instantiating class " + resourceDispenserClassName + " " + e2);
      } catch (IllegalAccessException e3) {
        _logger.error("[ResourceManager] Error accessing class " + resourceDispenserClassName + " " + e3);
      }
    }
    _initialized = true;
    _logger.debug("[ResourceManager] initialized " + _resourceDispensers);
  }

  /**
   * Returns true if this resource dispenser is initialized (has resources)
   */
  public static boolean isResourceDispenserInitialized(String resourceDispenser) {
    ResourceDispenser rd = (ResourceDispenser) _resourceDispensers.get(resourceDispenser);
    // Also false when every resource of the dispenser failed to start.
    return ((rd != null) && (rd.getNumResources() != 0));
  }

  /**
   * Gets a Resource from the ResourceDispenser with the given identifier
   */
  public static Resource get(String resourceDispenser) throws ResourceException {
    return getResourceDispenser(resourceDispenser).get();
  }

  /**
   * Gets a Resource from the ResourceDispenser with the given identifier, waiting up to timeout milliseconds
   */
  public static Resource get(String resourceDispenser, long timeout) throws ResourceException {
    return getResourceDispenser(resourceDispenser).get(timeout);
  }

  /**
   * Gets a Resource of the given version from the ResourceDispenser with the given identifier
   */
  public static Resource get(String resourceDispenser, int version, long timeout) throws ResourceException {
    return getResourceDispenser(resourceDispenser).get(version, timeout);
  }

  /**
   * Get the ResourceDispenser with the specified identifier
   */
  private static ResourceDispenser getResourceDispenser(String resourceDispenser) throws ResourceException {
    // Unchecked, unlike the ResourceException thrown for an unknown id.
    if (!_initialized) {
      throw new RuntimeException("ResourceManager not initialized! - call init(LogStream log) before use");
    }

    ResourceDispenser rd = (ResourceDispenser) _resourceDispensers.get(resourceDispenser);

    if (rd == null) {
      throw new ResourceException("resourceDispenser " + resourceDispenser + " not found");
    }

    return rd;
  }

  /**
   * Releases a Resource to its ResourceDispenser
   * @param resourceDispenser name of the resource dispenser
   * @param res the resource to free
   */
  public static void release(String resourceDispenser, Resource res) {
    // A null resource is ignored. An unknown dispenser is only logged, while IllegalStateException
    // from the dispenser propagates.
    if (res != null) {
      try {
        getResourceDispenser(resourceDispenser).release(res);
      } catch (ResourceException e) {
        _logger.warning(e.getMessage());
      }
    }
  }

  /**
   * Stop all ResourceDispenser and its registered services
   */
  public static void stop() {
    // One failing dispenser is logged and the rest are still stopped.
    if (_resourceDispensers == null) {
      return;
    }
    Enumeration e = _resourceDispensers.keys();
    String resourceDispenserId;
    while (e.hasMoreElements()) {
      resourceDispenserId = (String) e.nextElement();
      try {
        getResourceDispenser(resourceDispenserId).stop();
      } catch (ResourceException ex) {
        _logger.error("unable to stop ResourceDispenser " + resourceDispenserId + ": " + ex);
      }
    }
  }
}
