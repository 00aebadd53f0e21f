/*
 * Serves resources from a web application's ServletContext, with an optional prefix added to each
 * path. It supplies streams and path listings for ResourceLoader but cannot report modification
 * times. Two instances count as equal when their hash codes match, and those are built from the
 * text of the context and of the prefix.
 */
package pt.opensoft.io;

import java.io.File;
import java.io.InputStream;
import java.util.Set;

import javax.servlet.ServletContext;

public class WarResourceFactory implements ResourceFactory {

	protected ServletContext j2eeLoader;
	protected String prefix;

	public WarResourceFactory(ServletContext j2eeLoader,String prefix) {
		this.j2eeLoader = j2eeLoader;
		this.prefix = prefix;
	}


	public InputStream getResourceStream(String source) throws ResourceNotFoundException {

		// A leading "./" is stripped before the prefix is added, so "./a.xml" with prefix
		// "/WEB-INF/" becomes "/WEB-INF/a.xml".
		if (source.startsWith("./")) source=source.substring(2);

		InputStream resourceStream = null;

		try {
			if (prefix != null) {
				source = prefix + source;
			}

			resourceStream = j2eeLoader.getResourceAsStream(source);
		} catch (Exception e) {
			throw new ResourceNotFoundException("[ResourceLoader] Resource " + source + " not found in war: " + e.getMessage());
		}

		// A null stream means the resource is missing, and throwing here makes ResourceLoader try
		// the next factory.
		if (resourceStream == null)
			throw new ResourceNotFoundException("[ResourceLoader] Resource " + source + " not found in war");
		else
			return resourceStream;
	}

	public Set getResourcePaths(String path) throws ResourceNotFoundException {
		return j2eeLoader.getResourcePaths(path);
	}

	/**
	 * Returning 0 makes ResourceLoader.lastModified move on to the next factory.
	 */
	public long lastModified(File file) {
		//ServletContext não tem uma forma de obter o last modified
		return 0;
	}

	public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("WarResourceFactory");
		sb.append(" prefix=[").append(prefix).append("]");
		return sb.toString();
	}

	public boolean equals(Object obj) {
		if(obj instanceof WarResourceFactory){
			return this.hashCode() == obj.hashCode();
		}
		return super.equals(obj);
	}

	public int hashCode() {
		return (j2eeLoader.toString() + this.toString()).hashCode();
	}
}
