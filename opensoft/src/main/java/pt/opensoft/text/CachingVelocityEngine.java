package pt.opensoft.text;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.app.VelocityEngine;

/**
 * Sub class of VelocityEngine that caches the template existence checks.
 * 
 * Every existence result is stored in a pool that is never cleared.
 */
class CachingVelocityEngine extends VelocityEngine {
    /**
     * Static, so shared by all instances. Answers are never refreshed, so a template added or
     * removed after its first check keeps the first result.
     */
    private static Map templatesCache = Collections.synchronizedMap(new HashMap());

    public boolean templateExists(String resourceName) {
        Boolean exists = (Boolean) templatesCache.get(resourceName);
        if (exists != null) {
            return exists.booleanValue();
        } else {
            boolean existsTemplate = super.templateExists(resourceName);
            templatesCache.put(resourceName, new Boolean(existsTemplate));
            return existsTemplate;
        }
    }
}
