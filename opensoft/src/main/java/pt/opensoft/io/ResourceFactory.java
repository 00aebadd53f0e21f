/*
 * Contract that ResourceLoader tries factory by factory: open a resource stream, list paths under
 * a path, or report a file's modification time.
 */
package pt.opensoft.io;

import java.io.File;
import java.io.InputStream;
import java.util.Set;

public interface ResourceFactory {

	public InputStream getResourceStream(String source) throws ResourceNotFoundException;

	public Set getResourcePaths(String path) throws ResourceNotFoundException;

	public long lastModified(File path);
}
