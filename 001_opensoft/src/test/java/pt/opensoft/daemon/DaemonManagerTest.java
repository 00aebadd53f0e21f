package pt.opensoft.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

import pt.opensoft.util.Parameters;

public class DaemonManagerTest {

  public static class Counter extends Daemon {
    static int runs = 0;

    public Counter() {
      super("Counter");
    }

    public void execute() {
      runs++;
    }
  }

  public static class Failing extends Daemon {
    public Failing() {
      super("Failing");
    }

    public void execute() throws Exception {
      throw new IllegalStateException("tabela em falta");
    }
  }

  /** Daemons loaded and started from Parameters, polled, stopped; a failing one is aborted. */
  @Test
  public void schedulesStartsAndStopsDaemonsFromParameters() throws Exception {
    Properties props = new Properties();
    props.setProperty("daemon.count.class", Counter.class.getName());
    props.setProperty("daemon.count.delay", "00:00:00");
    props.setProperty("daemon.count.polling", "00:00:01");
    props.setProperty("daemon.fail.class", Failing.class.getName());
    props.setProperty("daemon.fail.delay", "00:00:00");
    props.setProperty("daemons.startup", "count,fail");
    DaemonManager manager = new DaemonManager();
    manager.schedule(new Parameters("daemons", props));

    Thread.sleep(1500);
    Daemon counter = manager.getDaemon("Counter");
    assertEquals(2, Counter.runs);
    assertTrue(counter.isScheduled());
    assertEquals(1000, counter.getNextRunTime().getTime() - counter.getLastRunTime().getTime(), 100);
    Daemon failing = manager.getDaemon("Failing");
    assertTrue(failing.isAborted());
    assertEquals("tabela em falta", failing.getErrorMessage());

    manager.stopDaemon("Counter");
    manager.stopDaemon("NoSuchDaemon");
    manager.startDaemon("NoSuchDaemon");
    assertTrue(counter.isCanceled());
    assertNull(counter.getNextRunTime());
    Thread.sleep(1100);
    assertEquals(2, Counter.runs);
    manager.stopDaemons();
  }
}
