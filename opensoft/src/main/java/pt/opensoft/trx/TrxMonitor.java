/*
 * Keeps a process-wide table of running monitored transactions so stuck ones can be reported.
 * getInstance lazily builds a single monitor, whose constructor starts a TrxMonitorThread that
 * shares the same map. startTrx registers an entry under a new sequential id and endTrx removes
 * it, both while holding the monitor's lock. The period and threshold are read only when the
 * instance is built, so setPeriod and setThreshold must be called before the first getInstance to
 * take effect.
 */
package pt.opensoft.trx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pt.opensoft.logging.Logger;

public class TrxMonitor {

  /**
   * The scan period is 5000 ms and the stuck threshold 180000 ms, i.e. 3 minutes.
   */
  private static long _period = 5 * 1000;
  private static long _threshold = 3 * 60 * 1000;
  private static TrxMonitor instance;

  private Map runningTrxs;
  private TrxMonitorThread trxMonitorThread;
  private Logger logger = Logger.getDefault().getWrapper();
  private long currentTrxId;

  public static void setPeriod(long period) {
    _period = period;
  }

  public static void setThreshold(long threshold) {
    _threshold = threshold;
  }

  /**
   * Synchronized on the class, so concurrent first calls build only one monitor and one scanning
   * thread.
   */
  public synchronized static TrxMonitor getInstance() {
    if (instance == null)
      instance = new TrxMonitor();
    return instance;
  }

  private TrxMonitor() {
    logger.push("TrxMonitor");
    currentTrxId = 1;
    runningTrxs = new HashMap();
    // The thread receives the map itself, not a copy, so it sees entries added and removed by
    // startTrx and endTrx.
    trxMonitorThread = new TrxMonitorThread(runningTrxs, _period, _threshold);
    trxMonitorThread.start();
  }

  /**
   * 
   * @param app String representing the application performing the transaction
   * @param name String representing the name of the transaction
   * @param userid String representing the id of the user running the transaction
   * @param thread Thread representing the thread being used for the transaction
   * @return Transaction id
   */
  public synchronized String startTrx(String app, String name, String userid, Thread thread) throws
      TrxMonitorException {
    // Ids are decimal strings counting up from "1" for each call, whatever the app, name or user.
    String trxId = String.valueOf(currentTrxId);
    currentTrxId++;
    if (runningTrxs.get(trxId) != null) {
      throw new TrxMonitorException("User " + userid + " is running concurrent trx: [" + app + "," + name + "," +
                                    thread.getName() + "]");
    }
    runningTrxs.put(trxId, new TrxInfo(System.currentTimeMillis(), app, name, userid, thread));

    return trxId;
  }

  /**
   * Returns false when the id is unknown or was already removed; Transaction logs a warning in
   * that case.
   */
  public synchronized boolean endTrx(String trxId) throws TrxMonitorException {
    boolean result = (runningTrxs.remove(trxId) != null);
    return result;
  }

  /**
   * One line per running transaction in TrxInfo.toString format; an empty string when nothing is
   * running.
   */
  public synchronized String printTrxTable() {
    StringBuffer trxTable = new StringBuffer();
    Iterator iterator = runningTrxs.values().iterator();
    while (iterator.hasNext()) {
      TrxInfo trx = (TrxInfo) iterator.next();
      trxTable.append(trx + "\n");
    }
    return trxTable.toString();
  }

  /**
   * Only sets the thread's stop flag; the thread ends after its current sleep and the instance
   * stays in place.
   */
  public void destroy() {
    trxMonitorThread.stopMonitoring();
  }

  class TrxInfo {
    public long started;
    public String app;
    public String name;
    public String userid;
    public Thread thread;

    public TrxInfo(long started, String app, String name, String userid, Thread thread) {
      this.started = started;
      this.app = app;
      this.name = name;
      this.userid = userid;
      this.thread = thread;
    }

    public String toString() {
      return "TrxInfo { " +
          "started=" + started +
          ", app='" + app + '\'' +
          ", name='" + name + '\'' +
          ", userid='" + userid + '\'' +
          ", thread=" + thread +
          " }";
    }
  }

  /**
   * Registers 20000 entries from one thread, printing progress every 1000, then ends ids "10000"
   * to "14999" and prints how many milliseconds the removals took.
   */
  public static void main(String[] args) throws TrxMonitorException {
    Thread t = Thread.currentThread();
    for (int i = 0; i < 20000; i++ ) {
      String s = String.valueOf(i);
      TrxMonitor.getInstance().startTrx(s, s, s, t);
      if (i % 1000 == 0) {
        System.out.println("i = " + i);

      }
    }

    long now = System.currentTimeMillis();
    for (int i = 10000; i < 15000; i++ ) {
      String s = String.valueOf(i);
      TrxMonitor.getInstance().endTrx(s);
    }

    System.out.println("Took " + (System.currentTimeMillis() - now));
  }
}
