/*
 * Finds resources by asking a static set of ResourceFactory objects, shared by all callers, in the
 * set's iteration order; a FileResourceFactory is added when the class loads. Stream lookup
 * normalizes the path, treats a factory's ResourceNotFoundException as a miss and returns the
 * first stream found. Path listing returns the first non-null set, and modification time returns
 * the first non-zero value. Debug logging needs a logger, set through setDebug.
 */
package pt.opensoft.io;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.FIFOSet;

public class ResourceLoader {

	/**
	 * Factories added through addResourceFactory join this set and are consulted by every lookup
	 * method.
	 */
	private static Set resourceFactories = new FIFOSet();
	private static boolean debug = false;
	private static Logger logger;

	static {
		//Instantiate a FileResourceFactory
		addResourceFactory(new FileResourceFactory());
	}

	public static void addResourceFactory(ResourceFactory resourceFactory) {
		resourceFactories.add(resourceFactory);
	}

	/**
	 * Takes the default logger whether debug is turned on or off, so turning debug on here always
	 * leaves a logger to log with.
	 */
	public static void setDebug(boolean debug) {
		ResourceLoader.debug = debug;
		logger = Logger.getDefault();
	}

	/**
	 * A null logger is rejected only when debug is on; with debug off a null logger is accepted.
	 */
	public static void setDebug(boolean debug, Logger log) {
		ResourceLoader.debug = debug;
		if (debug && log == null)
			throw new IllegalArgumentException("logger can't be null");
		logger = log;
	}

	private ResourceLoader() {
	}

	public static InputStream getResourceStream(File source) throws ResourceNotFoundException {
		return getResourceStream(source.getPath());
	}

	public static InputStream getResourceStream(String source) throws ResourceNotFoundException {
		// The request is logged before the null check, so with debug on a null source is logged as
		// "null" before the exception is thrown.
		if (debug) logger.info("[ResourceLoader] Request resource: " + source);
		if (source == null || source.length() == 0)
			throw new ResourceNotFoundException("[ResourceLoader] Need to specify a file!");

		//We need to normalize the path
		source = FileUtil.getNormalizedPath(source);

		InputStream resourceStream = null;

		// The loop stops at the first factory that returns without throwing. If that factory
		// returned null, the search still ends, and the null stream is reported as not found
		// below.
		for (Iterator iterator = resourceFactories.iterator(); iterator.hasNext();) {
			ResourceFactory resourceFactory = (ResourceFactory) iterator.next();
			try {
				resourceStream = resourceFactory.getResourceStream(source);
				if (debug) logger.info("[ResourceLoader] Found resource (breaking): " + source + " using " + resourceFactory);
				break;
			}catch (ResourceNotFoundException e) {
				if (debug) logger.info("[ResourceLoader] Tried and failed to find resource: " + source + " using " + resourceFactory);
				continue;
			}
		}

		if (resourceStream == null) {
			throw new ResourceNotFoundException("[ResourceLoader] Resource not found in any Resource Factory: " + source);
		} else {
			return resourceStream;
		}
	}

	public static Set getResourcePaths(String path) throws ResourceNotFoundException {
		// Any exception from a factory, including its ResourceNotFoundException, ends the search
		// at once and is rethrown with its message, so later factories are not tried.
		for (Iterator iterator = resourceFactories.iterator(); iterator.hasNext();) {
			try {
				ResourceFactory resourceFactory = (ResourceFactory) iterator.next();
				Set result = resourceFactory.getResourcePaths(path);
				if (result != null) {
					return result;
				}
			}catch (Exception ex) {
				throw new ResourceNotFoundException("[ResourceLoader] Can't get resource paths for " + path
						+ " not found in any resource factory: " + ex.getMessage());
			}
		}
		throw new ResourceNotFoundException("[ResourceLoader] Can't get resource paths for " + path
				+ " not found in any resource factory");
	}

	public static long lastModified(File source) {

		// Zero means unknown here: WarResourceFactory always answers 0, so the first factory
		// giving a non-zero time wins, and 0 comes back when none does.
		for (Iterator iterator = resourceFactories.iterator(); iterator.hasNext();) {
			ResourceFactory resourceFactory = (ResourceFactory) iterator.next();
			long lastModified = resourceFactory.lastModified(source);
			if (lastModified != 0) {
				return lastModified;
			}
		}
		return 0;
	}

}
