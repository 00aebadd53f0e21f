/*
 * Provides a dummy resource whose exec sleeps for a configurable time and then returns the
 * resource id with a call counter, for exercising the resource manager.
 */
package pt.opensoft.resource;

import pt.opensoft.field.Record;

/**
 * Test resource
 */
public class TestResource extends SimpleResource {
  private long _sleep = 1000;
  private int _called = 0;

  public void start() throws ResourceException {
    // nop
  }

  public void stop() throws ResourceException {
    // nop
  }

  /**
   * The sleep is read from the Record's "sleep" value, and the current value is the fallback when
   * it is absent.
   */
  public void config(Object ob) {
    Record nv = (Record)ob;

    _sleep = nv.getLongValue("sleep", _sleep);
  }

  public String exec() {
    try {
      // An interrupt only cuts the sleep short and is otherwise ignored.
      Thread.sleep(_sleep);
    } catch (InterruptedException e) {}

    // The counter is post-incremented, so the first call returns the id followed by ":0".
    return _id + ":" + _called++;
  }

  public void recycle() throws ResourceException {
  }
}
