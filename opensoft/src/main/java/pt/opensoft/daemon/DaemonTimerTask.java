package pt.opensoft.daemon;

import java.util.TimerTask;

/** 
 * The <code>DaemonTimerTask</code> class is the base to use
 * with <code>DaemonTimerImpl</code>. It is associated with a
 * single <code>daemon</code> and "knows" only if to call:
 * <pre>
 *   daemon.run()
 * </pre>
 */
public class DaemonTimerTask extends TimerTask
{
  protected Daemon daemon = null;

  public DaemonTimerTask(Daemon daemon)
  {
    this.daemon = daemon;
  }

  /**
   * Runs on the Timer's thread, which Daemon.run records so that stop can interrupt it.
   */
  public void run()
  {
    daemon.run();
  }
}
