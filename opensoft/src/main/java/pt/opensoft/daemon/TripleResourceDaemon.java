/*
 * Extends the two-resource daemon to a third pool: execute(Resource) fetches the second and third
 * resources, runs the abstract three-resource execute, then releases both extras in a finally
 * block, while the two-resource execute refuses to run.
 */
package pt.opensoft.daemon;

import pt.opensoft.resource.Resource;

/**
 * TripleResourceDaemon is a template class for daemons that requires three
 * resources components.
 */
public abstract class TripleResourceDaemon extends DoubleResourceDaemon {

  protected String r3Name = null;
  protected long r3Timeout = 0;

  public TripleResourceDaemon(String name, String r1, String r2, String r3) {
    this(name, r1, DEFAULT_TIMEOUT, r2, DEFAULT_TIMEOUT, r3, DEFAULT_TIMEOUT);
  }

  public TripleResourceDaemon(String name, String r1, long t1,
                              String r2, long t2, String r3, long t3) {
    super(name, r1, t1, r2, t2);
    this.r3Name = r3;
    this.r3Timeout = t3;
  }

  protected void execute(Resource r1, Resource r2) throws Exception {
    throw new UnsupportedOperationException("Invoke execute with triple resource ");
  }

  protected void execute(Resource r1) throws Exception {
    Resource r2 = getResource(r2Name, r2Timeout);
    // r3 starts null so the finally block releases it only if its getResource succeeded; r2 was
    // fetched before the try, so it is always released.
    Resource r3 = null;
    try {
      r3 = getResource(r3Name, r3Timeout);
      execute(r1, r2, r3);
    }
    finally {
      releaseResource(r2Name, r2);
      if (r3 != null) releaseResource(r3Name, r3);
    }
  }

  protected abstract void execute(Resource r1, Resource r2, Resource r3) throws Exception;
}
