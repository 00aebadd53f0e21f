/*
 * Loads named resources through getResourceAsStream on a chosen class, which defaults to this
 * factory's own runtime class. A thrown exception and a null stream are both turned into
 * ResourceNotFoundException. Path listing returns null and lastModified always reports 0. Equality
 * ignores the loader class: two instances of the same runtime class compare equal because hashCode
 * comes from the class name only.
 */
package pt.opensoft.io;

import java.io.File;
import java.io.InputStream;
import java.util.Set;

public class ClasspathResourceFactory implements ResourceFactory {

    private Class _classThatLoadsResources;

    public ClasspathResourceFactory() {
        this(null);
    }

    public ClasspathResourceFactory(Class classThatLoadsResources) {
        if (classThatLoadsResources == null) {
            // With no class given, getClass() is used, so relative names resolve against this
            // class's package, or against a subclass's package when subclassed.
            _classThatLoadsResources = getClass();
        } else {
            _classThatLoadsResources = classThatLoadsResources;
        }
    }

    public InputStream getResourceStream(String source) throws ResourceNotFoundException {
        // a leading "./" is reduced to "/" so the resource is looked up from the classpath root
        if (source.startsWith("./")) {
            // substring(1) drops only the dot, for example "./conf/app.xml" becomes
            // "/conf/app.xml".
            source = source.substring(1);
        }

        InputStream in = null;
        try {
            in = _classThatLoadsResources.getResourceAsStream(source);
        } catch (Exception e) {
            throw new ResourceNotFoundException(
                "[ResourceLoader] Resource " + source + " not found in classpath: " + e.getMessage()
            );
        }
        // getResourceAsStream reports a missing resource by returning null rather than throwing,
        // so this check is what turns that case into an exception.
        if (in == null) {
            throw new ResourceNotFoundException("[ResourceLoader] Resource " + source + " not found in classpath.");
        }
        return in;
    }

    public Set getResourcePaths(String path) throws ResourceNotFoundException {
        return null;
    }

    public long lastModified(File file) {
        return 0;
    }

    public boolean equals(Object obj) {
        if (obj instanceof ClasspathResourceFactory) {
            // The result rests on hashCode, which depends only on the class name, so the loader
            // class passed to the constructor plays no part.
            return hashCode() == obj.hashCode();
        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
