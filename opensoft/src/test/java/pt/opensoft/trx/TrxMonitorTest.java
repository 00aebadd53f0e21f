/*
 * Checks the transaction monitor in two ways. The first test looks at its table of running
 * transactions and at the stuck report it prints to System.out once a transaction outruns the
 * threshold. The second runs its load-test main in a separate JVM and reads the output.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.Test;

public class TrxMonitorTest {

  /** A transaction left running past the threshold is reported as stuck until it ends. */
  @Test
  public void reportsStuckTransactions() throws Exception {
    // The settings are static. With a 100 ms period and a 150 ms threshold, the 400 ms sleep spans
    // several checks past the threshold.
    TrxMonitor.setPeriod(100);
    TrxMonitor.setThreshold(150);
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    try {
      TrxMonitor monitor = TrxMonitor.getInstance();
      String id = monitor.startTrx("M37", "Submeter", "123456789", Thread.currentThread());
      assertTrue(monitor.printTrxTable().indexOf("app='M37', name='Submeter', userid='123456789'") != -1);
      Thread.sleep(400);
      // The report is expected to read 0 sec even though about 400 ms have passed.
      assertTrue(log.toString(), log.toString().indexOf("[TrxMonitor] Stuck trx: M37:Submeter (123456789) running for 0 sec.") != -1);
      // Ending the same id a second time returns false. The table is empty once the only
      // transaction has ended.
      assertTrue(monitor.endTrx(id));
      assertFalse(monitor.endTrx(id));
      assertEquals("", monitor.printTrxTable());
    } finally {
      System.setOut(out);
    }
  }

  /** The load test main registers 20000 transactions and times ending 5000 of them. */
  @Test
  public void mainTimesTheEndOfManyTransactions() throws Exception {
    // A child JVM, built from this JVM's java binary and class path, runs TrxMonitor's main, with
    // stderr merged into stdout.
    Process process = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), TrxMonitor.class.getName()}).redirectErrorStream(true).start();
    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    String line;
    String last = null;
    // Keeps the last line before the first Took line. The loop stops there, leaving line on the
    // Took line, and destroy then ends the child.
    while ((line = reader.readLine()) != null && !line.startsWith("Took ")) {
      last = line;
    }
    process.destroy();
    assertEquals("i = 19000", last);
    assertTrue(line, line.matches("Took \\d+"));
  }
}
