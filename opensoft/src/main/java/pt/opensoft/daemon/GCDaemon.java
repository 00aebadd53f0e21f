package pt.opensoft.daemon;

import pt.opensoft.util.Time;

/** 
 * The <code>GCDaemon</code> class is simple daemon to call "garbage collector"
 * every so often (fixed rate).
 */
public class GCDaemon extends Daemon
{
  public GCDaemon()
  {
    super("GCDaemon");
    // reset property.
    super.setLog(false);
  }

  /**
   * The daemon runs at a fixed rate after the delay. If polling is null it runs only once.
   */
  public GCDaemon(Time delay, Time polling)
  {
    this();
    setDelay(delay);
    setPolling(polling);
    setAtFixedRate(true);
  }

  /**
   * freed is free memory after gc minus before, so it can be negative. free2 reads free memory
   * again.
   */
  public void execute() throws Exception
  {
    Runtime runtime = Runtime.getRuntime();
    long free1 = runtime.freeMemory();
    runtime.gc();
    long freed = runtime.freeMemory() - free1;
    long free2 = runtime.freeMemory();
    long totalMemory = runtime.totalMemory();
    logger.info("Freed: " + freed + " Free: " + free2 + " Total: " + totalMemory);
  }
}
