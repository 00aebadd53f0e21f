package pt.opensoft.text;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.anakia.OutputWrapper;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.EventCartridge;

import pt.opensoft.io.FileUtil;
import pt.opensoft.msg.Session;
import pt.opensoft.util.VelocityUtil;

/**
 * Renders one template, from a file or a string, against a per-instance context; the engine and
 * its settings are static and shared.
 */
public class VelocityRenderer {

  private static VelocityEngine _engine;

  private static VelocityLogger _velocityLogger = new VelocityLogger();

  private static String _globalLibrary = "";

  private static int _parserPoolSize = -1;

  // Ferramentas genéricas para Velocity
  private static VelocityUtil _util = new VelocityUtil();

  private static OutputWrapper _ow = new OutputWrapper();

  // O template carregado do ficheiro
  private Template _templateFile;

  // Template passed directly as a string
  private String _templateString;

  protected VelocityContext _context;

  private static boolean _escapeRequestReferences = true;

  // Creates a more apropriate environment for development
  private static boolean developmentMode = false;

  /**
   * Constructor for loading the template from a file. Uses only the file name
   * @param templateFilename - template filename. Needs to be inside the path given to initVelocityEngine
   */
  public VelocityRenderer(String templateFilename) throws Exception {
    this(templateFilename, true);
  }

  public VelocityRenderer(String templateFileEntry, boolean isVelocityFile) throws Exception {

    // Every renderer requires initVelocityEngine to have run first.
    if (_engine == null) {
      throw new RuntimeException("Engine not initialized. Call initVelocityEngine first!");
    }

    if (isVelocityFile) {
      // A name not found as given is retried under the file loader path, e.g. path "tpl" and
      // "a.vm" give "tpl/a.vm"; with no path, or ".", the name is passed unchanged for other
      // loaders.
      if (!_engine.templateExists(templateFileEntry)) {
        String resourceLoaderPath = ((String) _engine.getProperty("file.resource.loader.path"));

        if ((resourceLoaderPath == null) || (resourceLoaderPath.equals("."))) {
          // It hasn't been set, so obviously it isn't a file. We need to check other resource loaders
        } else {
          templateFileEntry = resourceLoaderPath + "/" + templateFileEntry;
        }
      }
      _templateFile = _engine.getTemplate(templateFileEntry);

    } else {
      // A non-file entry is kept as template source and evaluated again on every render.
      _templateString = templateFileEntry;
    }
    // Builds the context; addToContext would fail on a null context without it.
    reset();

  }

  /**
   * Adds a new value to the context. Null values are ignored.
   */
  public void addToContext(String key, Object value) {
    if (value != null) {
      _context.put(key, value);
    }
  }

  /**
   * Removes a key from the context
   */
  public void removeFromContext(String key) {
    _context.remove(key);
  }

  /**
   * Saves the VelocityContext to the given session.
   */
  public void saveToSession(Session session) {
    // Stored under "velocityContext", the same key used by loadFromSession and clearSession.
    session.setValue("velocityContext", _context);
  }

  /**
   * Loads the session context with the VelocityContext it finds stored.
   */
  public void loadFromSession(Session session) {
    VelocityContext sessionVelocityContext = (VelocityContext) session.getValue("velocityContext");
    // With nothing stored, the current context is kept.
    if (sessionVelocityContext != null) {
      _context = sessionVelocityContext;
    }
  }

  /**
   * Removes the session context from the session.
   */
  public void clearSession(Session session) {
    session.remove("velocityContext");
  }

  /**
   * Executes the template.
   * @return A String representing the page
   */
  public String render() throws Exception {
    StringWriter sWriter = new StringWriter();
    renderToWriter(sWriter);
    return sWriter.getBuffer().toString();
  }

  /**
   * Executes the template.
   * @param writer - Writer used to print the results
   */
  public void renderToWriter(Writer writer) throws Exception {
    // A file template wins; with neither set, nothing is written and render returns an empty
    // string.
    if (_templateFile != null) {
      _templateFile.merge(_context, writer);
    } else if (_templateString != null) {
      _engine.evaluate(_context, writer, "VELOCITY", _templateString);
    }
  }

  /**
   * Resets the context.
   */
  public void reset() {
    _context = null;
    _context = createVelocityContext();
    // Every new context gets util, xmlout and Q, which holds a double-quote character; reset drops
    // everything else.
    _context.put("util", _util);
    _context.put("xmlout", _ow);
    _context.put("Q", "\"");

    // The flag is read on each reset, so changing it affects only contexts created afterwards.
    if (_escapeRequestReferences) {
      EventCartridge ec = new EventCartridge();
      ec.addEventHandler(new EscapeReferencesHandler());
      ec.attachToContext(_context);
    }
  }

  /**
   * Creates a new velocity context. Useful for always putting in them a set of objects
   */
  protected VelocityContext createVelocityContext() {
    return new VelocityContext();
  }

  /**
   * Sets the mode of debug
   */
  public static void setDebug(boolean isDebug) {
    _velocityLogger.setDebug(isDebug);
  }

  /**
   * Sets the development mode. make sure it's called before initVelocityEngine If developmentMode is on different things will
   * behave differently: - The resource loader will not cache resources
   */
  public static void setDevelopmentMode(boolean developmentMode) {
    // Caching options are set only during initVelocityEngine, so later changes would have no
    // effect.
    if (_engine != null) {
      throw new RuntimeException("Engine has already been initialized. Call this method before initVelocityEngine()");
    }
    VelocityRenderer.developmentMode = developmentMode;
  }

  /**
   * Enables/disables the automatic escaping of references to request objects for html safety
   */
  public static void setEscapeRequestReferences(boolean escapeRequestReferences) {
    _escapeRequestReferences = escapeRequestReferences;
  }

  /**
   * Defines automatic loaded templates directory
   * @param lib - Path e.g. "inc" or "werk/library"
   */
  public static void setGlobalLibrary(String lib) {
    // The library is read only during initVelocityEngine.
    if (_engine != null) {
      throw new RuntimeException("Este método deve ser invocado ANTES do initVelocityEngine!");
    } else {
      _globalLibrary = lib;
    }
  }

  public static void setHasLogger(boolean loggerEnabled) {
    if (!loggerEnabled) {
      // Nothing here creates the logger again, so disabling it is permanent.
      _velocityLogger = null;
    }
  }

  /**
   * -1 leaves Velocity's own pool size; the value is read only at initialization.
   */
  public static void setParserPoolSize(int parserPoolSize) {
    _parserPoolSize = parserPoolSize;
  }

  /**
   * Incializa a engine de velocity. Usar apenas UMA VEZ.
   */
  public static synchronized void initVelocityEngine(File resourceLoaderPath, String resourcePaths) throws Exception {

    if (_engine != null) {
      throw new RuntimeException("Engine has already been initialized!");
    }

    _engine = new CachingVelocityEngine();

    // resourcePaths names the active loaders; each name needs a matching
    // "<name>.resource.loader.class" property, as set below.
    _engine.setProperty("resource.loader", resourcePaths);
    
    _engine.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
    if (resourceLoaderPath != null) {
      _engine.setProperty("file.resource.loader.path", FileUtil.getNormalizedPath(resourceLoaderPath.getPath()));
    }

    _engine.setProperty("classpath.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
    
    _engine.setProperty("war.resource.loader.class", "pt.opensoft.text.WarVelocityResourceLoader");
    // Production caches file templates and, with interval 0, never checks them for changes;
    // development turns caching off so edits are seen.
    if (developmentMode) {
      _engine.setProperty("file.resource.loader.cache", "false");
    } else {
      _engine.setProperty("file.resource.loader.cache", "true");
      _engine.setProperty("file.resource.loader.modificationCheckInterval", "0");
    }
    _engine.setProperty("runtime.log.invalid.references", "true");
    _engine.setProperty("velocimacro.library", _globalLibrary);
    _engine.setProperty("velocimacro.permissions.allow.inline.local.scope", "true");

    // Velocity's messages go to the VelocityLogger, or nowhere when it has been disabled.
    if (_velocityLogger != null) {
      _engine.setProperty("runtime.log.logsystem", _velocityLogger);
    } else {
      _engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
    }
    if (_parserPoolSize != -1) {
      _engine.setProperty("parser.pool.size", String.valueOf(_parserPoolSize));
    }

    // One OutputWrapper is shared by every context as "xmlout".
    _ow.setEncoding("ISO-8859-1");

    _engine.init();
  }

  /**
   * Resets the Velocity Engine. USE WITH CARE.
   */
  public static synchronized void resetVelocityEngine() {
    // Only drops the engine; static settings keep their values and are reused by the next
    // initVelocityEngine.
    _engine = null;
  }
}
