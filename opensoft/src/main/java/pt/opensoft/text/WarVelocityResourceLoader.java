package pt.opensoft.text;

import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

/**
 * Velocity loader, registered as "war", that reads templates through
 * pt.opensoft.io.ResourceLoader.
 */
public class WarVelocityResourceLoader extends ResourceLoader {

  /**
   * This is abstract in the base class, so we need it
   */
  public void init(ExtendedProperties configuration) {
    rsvc.info("WarResourceLoader : initialization starting.");
    rsvc.info("WarResourceLoader : initialization complete.");
  }

  public InputStream getResourceStream(String name) throws ResourceNotFoundException {
    try {
      return pt.opensoft.io.ResourceLoader.getResourceStream(name);
    } catch (pt.opensoft.io.ResourceNotFoundException e) {
      // Converted so Velocity can handle a missing template; only the message is kept.
      throw new ResourceNotFoundException(e.getMessage());
    }
  }
  
  /**
   * Always false, so a cached template is never reloaded.
   */
  public boolean isSourceModified(Resource resource) {
    // This is necessary, because of the Apache API
    return false;
  }

  public long getLastModified(Resource resource) {
    // This is necessary, because of the Apache API
    return 0;
  }

  public boolean isCachingOn() {
    // Follows the file loader's cache setting rather than a war-specific key; off when unset.
    return rsvc.getBoolean("file.resource.loader.cache", false);
  }
}
