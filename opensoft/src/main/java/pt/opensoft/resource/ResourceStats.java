/*
 * Tracks a resource pool's current total, blocked, used and waiting counts, and keeps min, average
 * and max figures for used and waiting over a rolling window. Each updateUsed or updateWaiting
 * call counts one update; updateBlocked does not. When the count reaches the interval, both
 * windows are logged and then cleared.
 */
package pt.opensoft.resource;

import java.text.NumberFormat;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.NumberUtil;

public class ResourceStats {

  /**
   * Holds running min, max, total and count for one series since its last reset. For example,
   * values 2, 5 and 3 give min 2, max 5, total 10 and count 3.
   */
  private class Stats {

    private NumberFormat formater;
    private int min;
    private int max;
    private int total;
    private int count;

    Stats() {
      formater = NumberUtil.getNumberFormat(3, 1);
      // The extreme sentinels make the first value become both min and max.
      min = Integer.MAX_VALUE;
      max = Integer.MIN_VALUE;
      total = 0;
      count = 0;
    }

    void update(int value) {
      if (value < min) {
        min = value;
      }
      if (value > max) {
        max = value;
      }
      total += value;
      count++;
    }

    void reset() {
      min = Integer.MAX_VALUE;
      max = Integer.MIN_VALUE;
      total = 0;
      count = 0;
    }

    public String toString() {
      // An empty window prints "0" and does not divide by zero. Otherwise the output is
      // min:average:max, so the example above gives 2, then 10/3 formatted, then 5.
      if (count == 0) return "0";
      StringBuffer buffer = new StringBuffer();
      buffer.append(min).append(":");
      buffer.append(formater.format((double)total / count)).append(":");
      buffer.append(max);
      return buffer.toString();
    }
  }

  private Logger logger = Logger.getDefault().getWrapper();
  private int updateCount;
  /**
   * This is the number of counted updates per logging window. An interval of zero makes the modulo
   * below throw ArithmeticException.
   */
  private int interval = 10000;
  private int totalResources = 0;
  private int blockedResources = 0;
  private int usedResources = 0;
  private int waitingResources = 0;

  private Stats usedStats = new Stats();
  private Stats waitingStats = new Stats();

  public ResourceStats(String name, int total) {
    // The name is pushed onto this instance's logger wrapper.
    logger.push(name);
    totalResources = total;
  }

  void updateBlocked(int blocked) {
    blockedResources = blocked;
  }

  void updateUsed(int used) {
    usedResources = used;
    usedStats.update(used);
    updateCount();
  }

  void updateWaiting(int waiting) {
    waitingResources = waiting;
    waitingStats.update(waiting);
    updateCount();
  }

  void setInterval(int interval) {
    this.interval = interval;
  }

  private void updateCount() {
    updateCount++;
    // updateCount is reset to 0 after each log, so this test only fires when the count equals the
    // interval.
    if (updateCount % interval == 0) {
      logger.info("CNT = " + updateCount + " U = " + usedStats + " W = " + waitingStats);
      usedStats.reset();
      waitingStats.reset();
      updateCount = 0;
    }
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(64);
    buffer.append("T=").append(totalResources);
    buffer.append(" B=").append(blockedResources);
    buffer.append(" U=").append(usedResources);
    buffer.append(" W=").append(waitingResources);
    return buffer.toString();
  }

}
