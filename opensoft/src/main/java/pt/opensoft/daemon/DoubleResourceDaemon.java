/*
 * Adds a second named resource to the single-resource daemon. When execute receives the first
 * resource, it acquires the second by name and timeout, runs the two-resource execute, and then
 * releases the second.
 */
package pt.opensoft.daemon;

import pt.opensoft.resource.Resource;

public abstract class DoubleResourceDaemon extends ResourceDaemon
{
  protected String r2Name = null;
  protected long r2Timeout = 0;

  public DoubleResourceDaemon(String daemonName, String r1Name, String r2Name)
  {
    // Both timeouts default to 60000.
    this(daemonName, r1Name, 60000, r2Name, 60000);
  }

  public DoubleResourceDaemon(String daemonName, String r1Name, long r1Timeout, String r2Name, long r2Timeout)
  {
    super(daemonName, r1Name, r1Timeout);
    this.r2Name = r2Name;
    this.r2Timeout = r2Timeout;
  }

  protected void execute(Resource r1) throws Exception
  {
    Resource r2 = getResource(r2Name, r2Timeout);
    try
    {
      execute(r1, r2);
    }
    finally
    {
      // In finally, so the second resource is released even when execute throws.
      releaseResource(r2Name, r2);
    }
  }

  protected abstract void execute(Resource r1, Resource r2) throws Exception;
}
