/*
 * Abstract scheduler for a Daemon: schedule takes a daemon to run, and stop cancels it.
 */
package pt.opensoft.daemon;

import pt.opensoft.util.NamedObject;

public abstract class DaemonTimer extends NamedObject
{
  protected DaemonTimer(String name)
  {
    super(name);
  }

  public abstract void schedule(Daemon daemon);

  public abstract boolean stop();
}
