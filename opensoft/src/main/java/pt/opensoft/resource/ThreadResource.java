/*
 * Runs submitted Worker jobs on one dedicated thread per resource. start launches the thread, work
 * hands it a job and wakes it, and after each job the thread returns itself to the
 * ResourceManager. stop ends the loop.
 */
package pt.opensoft.resource;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;

public class ThreadResource extends SimpleResource implements Runnable {

  protected String id;
  /**
   * This field is separate from SimpleResource's debug, so setDebug and isDebug do not affect it;
   * only config sets it.
   */
  private boolean debug;
  private Thread thread;
  private Class workerClass;
  private Object data;
  private String resourceName;
  private boolean run;
  private boolean pending;
  private Logger log;

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void start() throws ResourceException {
    thread = new Thread(this);
    run = true;
    thread.start();
  }

  public void stop() throws ResourceException {
    synchronized (this) {
      run = false;
      notify();
    }
  }

  /**
   * run() holds this monitor except while it waits, so a call made while a job is running blocks
   * until that job ends.
   */
  public synchronized void work(Class workerClass, Object data, String resourceName, Logger log) throws Exception {
    this.workerClass = workerClass;
    this.data = data;
    this.resourceName = resourceName;
    this.log = log;
    pending = true;
    notify();
  }

  /**
   * After a break on stop, the finally block still runs, but the run check skips the release.
   */
  public synchronized void run() {
    long start = 0;
    long end = 0;
    while (run) {
      try {
        while (run && !pending) {
          wait();
        }
        if (!run) {
          break;
        }
        pending = false;
        if (debug) {
          start = System.currentTimeMillis();
        }
        // A fresh Worker is built for every job through the class's no-argument constructor, and
        // setData always precedes run.
        Worker worker = (Worker) workerClass.newInstance();
        worker.setData(data);
        worker.run();
      } catch (Throwable t) {
        log.error(t);
      } finally {
        if (run) {
          if (debug) {
            end = System.currentTimeMillis();
            log.info("ThreadResource " + id + " " + (end - start));
          }
          ResourceManager.release(resourceName, this);
        }
      }
    }
  }

  public void recycle() throws ResourceException {
  }

  public void config(Object ob) {
    Record nv = (Record) ob;

    String debug;
    // Only "true", in any letter case, turns debug on.
    if ((debug = (String)nv.getValue("debug")) != null) {
      if (debug.equalsIgnoreCase("true")) {
        this.debug = true;
      }
    }
  }

}
