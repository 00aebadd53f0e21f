/*
 * Keeps a registry of daemons built from Parameters and controls them by name. schedule first
 * loads every daemon declared by a daemon.<prefix>.class key and configures it from the keys under
 * that prefix. It then starts the daemons whose prefixes appear in daemons.startup. The registry
 * is keyed by each daemon's getName, not by its prefix, and stays null until schedule has loaded
 * it.
 */
package pt.opensoft.daemon;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.Parameters;

/** 
 * The <code>DaemonManager</code> class handles all daemons, it is responsible for
 * the loading of all specified daemons on init, so that they can be scheduled
 * or started. It is also responsible for starting, stopping and monitoring of
 * daemons.
 */
public class DaemonManager extends NamedObject
{
  protected static DaemonManager manager = null;

  /**
   * Creates one shared manager on the first call; setDefault can replace it.
   */
  public static DaemonManager getDefault()
  {
    if (manager != null)
      return manager;
    manager = new DaemonManager();
    return manager;
  }

  public static void setDefault(DaemonManager manager)
  {
    DaemonManager.manager = manager;
  }

  protected ListHashMap daemons = null;
  protected Logger logger = Logger.getDefault().getWrapper();

  public DaemonManager()
  {
    super("DaemonManager");
  }

  public Daemon getDaemon(String name)
  {
    if (daemons == null)
      return null;
    return (Daemon) daemons.get(name);
  }

  public List getDaemons()
  {
    if (daemons == null)
      return null;
    return daemons.elements();
  }

  /**
   * Loading always runs; without a daemons.startup list, the loaded daemons stay unstarted.
   */
  public void schedule(Parameters parameters)
  {
    loadDaemons(parameters);
    Vector startup = parameters.getVector("daemons.startup");
    if (startup == null)
      return;
    for (Enumeration en = startup.elements(); en.hasMoreElements(); )
    {
      String aux = (String) en.nextElement();
      // the daemon name may be different from Daemon.getName
      // since two similar daemons may be used to update different
      // tables or domains
      Daemon daemon = (Daemon) daemons.get(getDaemonName(parameters, aux));
      daemon.start();
    }
  }

  public void startDaemon(String daemonName)
  {
    // Looks up by getName, the registry key; an unknown name is logged and ignored.
    Daemon daemon = (Daemon) daemons.get(daemonName);
    if (daemon == null)
    {
      logger.error("Couldn't start daemon " + daemonName);
      return;
    }
    daemon.start();
  }

  public void stopDaemon(String daemonName)
  {
    Daemon daemon = (Daemon) daemons.get(daemonName);
    if (daemon == null)
    {
      logger.error("Couldn't stop daemon " + daemonName);
      return;
    }
    daemon.stop();
  }

  private void loadDaemons(Parameters parameters)
  {
    if (daemons == null)
      daemons = new ListHashMap();
    Vector v = parameters.getNamesVector("daemon\\..*?\\.class");
    if (v == null)
      return;
    for (Enumeration en = v.elements(); en.hasMoreElements(); )
    {
      String s = (String) en.nextElement();
      // Keeps the text between the first and last dot: daemon.gc.class gives gc, and
      // daemon.a.b.class gives a.b.
      s = s.substring(s.indexOf('.') + 1, s.lastIndexOf('.'));
      Daemon daemon = createDaemon(parameters, s);
      daemons.put(daemon.getName(), daemon);
    }
  }

  private Daemon createDaemon(Parameters parameters, String name)
  {
    Daemon daemon = (Daemon) parameters.getInstance("daemon." + name + ".class");
    // The instance gets the whole Parameters object, not only its own keys.
    daemon.setParameters(parameters);
    daemon.setStartAt(parameters.getTime("daemon." + name + ".startAt", true));
    daemon.setDelay(parameters.getTime("daemon." + name + ".delay", true));
    daemon.setPolling(parameters.getTime("daemon." + name + ".polling", true));
    daemon.setAtFixedRate(parameters.getBooleanValue("daemon." + name + ".fixedRate", true));
    daemon.setRetryPolling(parameters.getTime("daemon." + name + ".retryPolling", true));
    // Recipients come as one value split on semicolons. Exception mail is enabled only when the
    // shared SMTP server, the sender and at least one recipient are all set.
    Vector mailsTo = parameters.getVector("daemon." + name + ".mailsTo", ";");
    if (parameters.getString("daemons.mailSmtp") != null && parameters.getString("daemons.mailFrom") != null &&
        mailsTo != null && !mailsTo.isEmpty())
    {
      daemon.setExceptionMail(parameters.getString("daemons.mailSmtp"), parameters.getString("daemons.mailFrom"), mailsTo);
    }
    return daemon;
  }

  private String getDaemonName(Parameters parameters, String prefix)
  {
    // Builds a separate instance of the configured class only to read its name, which is the
    // registry key.
    Daemon daemon = (Daemon) parameters.getInstance("daemon." + prefix + ".class");
    if (daemon == null)
      throw new IllegalArgumentException("No such daemon: [" + prefix + "]");
    return daemon.getName();
  }

  public void stopDaemons()
  {
    // Stops every registered daemon; stop does nothing for a daemon that was never scheduled.
    List daemonList = daemons.elements();
    Iterator it = daemonList.iterator();

    while (it.hasNext())
    {
      Daemon daemon = (Daemon) it.next();
      daemon.stop();
    }
  }
}
