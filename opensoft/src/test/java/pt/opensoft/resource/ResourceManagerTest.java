/*
 * Tests ResourceManager's dispensers with TestResource and ThreadResource pools: plain and limited
 * first-come-first-served pools, waits with and without a timeout, waiter limits and interrupted
 * waiters. It also covers configuration taken from Parameters, from hand-written properties files
 * and from files that ResourceConfig generates. Waiting is tested with helper threads that call
 * ResourceManager.get and add to a shared Vector either exec's result or the ResourceException
 * message. The main thread sleeps so the waiters are queued before it releases, then joins them
 * and checks the Vector. Each test that uses the static manager initialises it and calls stop at
 * the end.
 */
package pt.opensoft.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.logging.StringBufferLogger;
import pt.opensoft.util.Parameters;

public class ResourceManagerTest {

  /**
   * Holds the properties files that the manager reads by path.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private void write(String name, String text) throws Exception {
    FileWriter writer = new FileWriter(new File(tmp.getRoot(), name));
    writer.write(text);
    writer.close();
  }

  /**
   * Asserts that get fails with a ResourceException whose message starts with the given prefix,
   * such as POOL NO WAIT. If get succeeds, fail throws an AssertionError carrying that prefix,
   * which the catch does not take.
   */
  private static void expect(String message, String dispenser, long timeout) {
    try {
      ResourceManager.get(dispenser, timeout);
      fail(message);
    } catch (ResourceException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith(message));
    }
  }

  /**
   * Starts a thread that borrows from the dispenser and records exec's result or the exception
   * message in got. Vector is synchronized, so several such threads can add to it; the borrowed
   * resource is never released.
   */
  private static Thread waiter(final String dispenser, final long timeout, final Vector got) {
    Thread waiter = new Thread() {
      public void run() {
        try {
          got.add(((TestResource) ResourceManager.get(dispenser, timeout)).exec());
        } catch (ResourceException e) {
          got.add(e.getMessage());
        }
      }
    };
    waiter.start();
    return waiter;
  }

  /**
   * Initialises a single dispenser holding size TestResources with sleep=0, using the dispenser
   * name as the id prefix, so size 2 gives lim0 and lim1. exec returns the id, a colon and a count
   * that starts at 0.
   */
  private static void pool(String dispenser, String dispenserClass, int size) throws Exception {
    Properties props = new Properties();
    props.load(new StringReader("resource.manager.use=" + dispenser + "\n"
        + "resource." + dispenser + ".dispenser=pt.opensoft.resource." + dispenserClass + "\n"
        + "resource." + dispenser + ".type=pt.opensoft.resource.TestResource\n"
        + "resource." + dispenser + ".size=" + size + "\n"
        + "resource." + dispenser + ".id=" + dispenser + "\n"
        + "resource." + dispenser + ".properties=sleep\n"
        + "resource." + dispenser + ".sleep=0\n"));
    ResourceManager.init(Logger.getDefault(), new Parameters("test", props));
  }

  /** An interrupted first-come-first-served waiter leaves the queue: the next release serves the one behind it. */
  @Test
  public void interruptedWaiterLeavesTheQueue() throws Exception {
    // A pool of one, so while held is out any other get has to wait.
    pool("fcfs", "FCFSResourceDispenser", 1);
    Resource held = ResourceManager.get("fcfs");
    Vector got = new Vector();
    Thread interrupted = waiter("fcfs", 5000, got);
    // The sleep gives the waiter time to join the dispenser's queue before it is interrupted.
    Thread.sleep(200);
    // The interrupted get ends with a message starting FCFS INTERRUPTED, which becomes the first
    // entry of got.
    interrupted.interrupt();
    interrupted.join(2000);
    Thread next = waiter("fcfs", 1000, got);
    Thread.sleep(200);
    // The one release goes to the live waiter, so the second entry is fcfs0:0.
    ResourceManager.release("fcfs", held);
    next.join(2000);
    assertTrue(got.toString(), ((String) got.get(0)).startsWith("FCFS INTERRUPTED"));
    assertEquals("fcfs0:0", got.get(1));
    ResourceManager.stop();
  }

  /** Two resources released one after the other serve both waiters at once, not just the first. */
  @Test
  public void twoReleasesServeTwoWaiters() throws Exception {
    // Size 2, and both resources are taken at once, so both waiters queue.
    pool("lim", "LimitedFCFSResourceDispenser", 2);
    Resource first = ResourceManager.get("lim");
    Resource second = ResourceManager.get("lim");
    Vector got = new Vector();
    Thread one = waiter("lim", 3000, got);
    Thread.sleep(200);
    Thread two = waiter("lim", 3000, got);
    Thread.sleep(200);
    // The two releases come with no pause between them; each waiter must get its own resource
    // before the one-second joins end.
    ResourceManager.release("lim", first);
    ResourceManager.release("lim", second);
    one.join(1000);
    two.join(1000);
    // Two entries holding both ids means neither waiter timed out or got an error.
    assertEquals(2, got.size());
    assertTrue(got.toString(), got.contains("lim0:0") && got.contains("lim1:0"));
    ResourceManager.stop();
  }

  /**
   * Adds its data to a static Vector when run, so the main thread can see that the job ran on the
   * other thread.
   */
  public static class Mark implements Worker {
    static Vector marks = new Vector();
    private Object data;

    public void setData(Object data) {
      this.data = data;
    }

    public void run() {
      marks.add(data);
    }
  }

  /** A job handed to a thread resource right after it starts is run, not lost. */
  @Test
  public void threadResourceRunsAJobGivenRightAfterStart() throws Exception {
    ThreadResource thread = new ThreadResource();
    thread.setId("t");
    thread.config(new Record());
    // Held so that the job arrives before the new thread first reaches its wait.
    synchronized (thread) {
      thread.start();
      // The job and its data reach Mark through setData and run. The monitor held here keeps the
      // new thread from reaching its wait before the job is set.
      thread.work(Mark.class, "feito", "none", Logger.getDefault());
    }
    // Polls for up to about two seconds (20 × 100 ms) for the job to run.
    for (int i = 0; i < 20 && Mark.marks.isEmpty(); i++) {
      Thread.sleep(100);
    }
    assertEquals("[feito]", Mark.marks.toString());
    thread.stop();
  }

  /** A limited pool from config files: get, NO WAIT, TIMEOUT, one waiter served on release, NO MORE WAITERS. */
  @Test
  public void poolFromConfigFiles() throws Exception {
    // maxWaiters=1 allows one get to wait while both resources are out; a second concurrent waiter
    // is refused with NO MORE WAITERS.
    write("ResourceManager.properties", "pool=type=pt.opensoft.resource.LimitedFCFSResourceDispenser&maxWaiters=1\n");
    // Two resources, t0 and t1, handed out in that order.
    write("pool.properties", "t0=type=pt.opensoft.resource.TestResource&sleep=0\n"
        + "t1=type=pt.opensoft.resource.TestResource&sleep=0\n");
    ResourceManager.init(Logger.getDefault(), tmp.getRoot().getPath());
    assertTrue(ResourceManager.isResourceDispenserInitialized("pool"));

    final TestResource first = (TestResource) ResourceManager.get("pool");
    TestResource second = (TestResource) ResourceManager.get("pool", 100);
    assertEquals("t0:0", first.exec());
    assertEquals("t1:0", second.exec());
    // NO_WAIT fails at once when no resource is free.
    expect("POOL NO WAIT", "pool", ResourceDispenser.NO_WAIT);
    long start = System.currentTimeMillis();
    // A 200 ms timeout must wait the full time before failing; the elapsed-time check on the next
    // line holds it to that.
    expect("POOL TIMEOUT", "pool", 200);
    assertTrue(System.currentTimeMillis() - start >= 200);

    final Vector got = new Vector();
    Thread waiter = new Thread() {
      public void run() {
        try {
          got.add(((TestResource) ResourceManager.get("pool", 5000)).exec());
        } catch (ResourceException e) {
          got.add(e.getMessage());
        }
      }
    };
    waiter.start();
    // The sleep lets the waiter take the single waiter slot before the next get tries.
    Thread.sleep(200);
    expect("POOL NO MORE WAITERS", "pool", 5000);
    // Releasing through the resource itself returns t0 to the pool. The queued waiter gets it, and
    // this second exec on t0 gives t0:1.
    first.release();
    waiter.join(5000);
    assertEquals("t0:1", got.get(0));
    try {
      // An unknown dispenser name throws with a fixed message.
      ResourceManager.get("nopool");
      fail();
    } catch (ResourceException e) {
      assertEquals("resourceDispenser nopool not found", e.getMessage());
    }
    ResourceManager.stop();
  }

  /**
   * Sleeps 200 ms, then records its data with the running thread's name. The sleep keeps both
   * threads busy during the NO WAIT check; an interrupt only cuts the sleep short.
   */
  public static class Job implements Worker {
    static Vector done = new Vector();
    private Object data;

    public void setData(Object data) {
      this.data = data;
    }

    public void run() {
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
      }
      done.add(data + " on " + Thread.currentThread().getName());
    }
  }

  /** First-come-first-served threads from Parameters, each running a Worker and going back to the pool. */
  @Test
  public void threadPoolFromParameters() throws Exception {
    Properties props = new Properties();
    // Two ThreadResources with the id prefix th, so th0 and th1. debug=true is passed to each
    // resource, and the log is checked at the end.
    props.load(new StringReader("resource.manager.use=threads\n"
        + "resource.threads.dispenser=pt.opensoft.resource.FCFSResourceDispenser\n"
        + "resource.threads.type=pt.opensoft.resource.ThreadResource\n"
        + "resource.threads.size=2\n"
        + "resource.threads.id=th\n"
        + "resource.threads.properties=debug\n"
        + "resource.threads.debug=true\n"));
    StringBuffer log = new StringBuffer();
    ResourceManager.init(new StringBufferLogger(log), new Parameters("test", props));
    Thread.sleep(100);

    ThreadResource thread = (ThreadResource) ResourceManager.get("threads");
    assertEquals("th0", thread.getId());
    ((ThreadResource) ResourceManager.get("threads")).work(Job.class, "b", "threads", new StringBufferLogger(log));
    // Both threads are now borrowed, with th1 already running job b, so a NO_WAIT get fails.
    expect("THREADS NO WAIT", "threads", ResourceDispenser.NO_WAIT);
    // Job a runs on th0. The two gets below each wait up to 2 s for a thread to come back to the
    // pool once its 200 ms job ends.
    thread.work(Job.class, "a", "threads", new StringBufferLogger(log));
    String ids = ResourceManager.get("threads", 2000).getId() + ResourceManager.get("threads", 2000).getId();
    // Which thread comes back first depends on which job ends first, so either order passes.
    assertTrue(ids, ids.equals("th0th1") || ids.equals("th1th0"));
    assertEquals(2, Job.done.size());
    // The debug log must carry the resource id th0 and never print null in its place.
    assertTrue(log.toString(), log.indexOf("ThreadResource th0 ") != -1);
    assertFalse(log.toString(), log.indexOf("ThreadResource null") != -1);
    ResourceManager.stop();
  }

  /** Config files written from Parameters by ResourceConfig, then read back by the manager. */
  @Test
  public void configFilesGeneratedFromParameters() throws Exception {
    Properties props = new Properties();
    // maxWaiters=0 means no get may wait, so once g0 and g1 are out, even a get with a 100 ms
    // timeout fails with NO MORE WAITERS.
    props.load(new StringReader("resource.manager.use=gen\nresource.gen.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"
        + "resource.gen.maxWaiters=0\nresource.gen.type=pt.opensoft.resource.TestResource\nresource.gen.size=2\n"
        + "resource.gen.id=g\nresource.gen.properties=sleep\nresource.gen.sleep=0\n"));
    // Writes the properties files into the folder that init reads next, the same layout
    // poolFromConfigFiles writes by hand.
    ResourceConfig.generate(tmp.getRoot().getPath(), new Parameters("gen", props));
    ResourceManager.init(Logger.getDefault(), tmp.getRoot().getPath());
    // The ids come from resource.gen.id=g, not from the dispenser name gen.
    assertEquals("g0:0", ((TestResource) ResourceManager.get("gen")).exec());
    assertEquals("g1:0", ((TestResource) ResourceManager.get("gen")).exec());
    expect("GEN NO MORE WAITERS", "gen", 100);
    ResourceManager.stop();
  }
}
