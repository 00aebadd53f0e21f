/*
 * Background scanner for TrxMonitor's table of running transactions. Every period it walks the
 * shared map and logs a warning for each entry older than the threshold, and it warns as well when
 * a scan takes over a second. A ConcurrentModificationException during a scan is logged and the
 * scan is tried again after the next sleep. stopMonitoring ends the loop.
 */
package pt.opensoft.trx;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

import pt.opensoft.logging.Logger;

class TrxMonitorThread extends Thread {
    private Map trxMap;
    private long period;
    private long threshold;
    /**
     * Volatile so a stopMonitoring call from another thread is seen by the loop; the loop checks
     * it only after each sleep and scan.
     */
    private volatile boolean interrupted = false;
    private Logger logger;

    public TrxMonitorThread(Map trxMap, long period, long threshold) {
        this.trxMap = trxMap;
        this.period = period;
        this.threshold = threshold;
        this.logger = Logger.getDefault().getWrapper();
        this.logger.push("TrxMonitor");
    }

    public void run() {
        logger.info("TrxMonitor started with [period=" + period + "ms] and [threshold=" + threshold + "ms]");
        while (!interrupted) {
            try {
                // An interrupt only cuts the sleep short; the loop keeps going unless the flag is
                // set.
                Thread.sleep(period);
            } catch (InterruptedException e) {
                //do nothing
            }
            try {
                long curTime = System.currentTimeMillis();
                for (Iterator iterator = trxMap.values().iterator(); iterator.hasNext(); ) {
                    TrxMonitor.TrxInfo trxInfo = (TrxMonitor.TrxInfo) iterator.next();
                    // E.g. with a 180000 ms threshold, an entry started 200000 ms ago is reported
                    // as running for 200 sec; integer division drops the remaining milliseconds.
                    if (curTime > trxInfo.started + threshold) {
                        //alert
                        logger.warn("Stuck trx: " + trxInfo.app + ":" + trxInfo.name + " (" + trxInfo.userid + ")" +
                                    " running for " + ((curTime - trxInfo.started) / 1000 ) +" sec.");
                    }
                }
                long totalTime = System.currentTimeMillis() - curTime;
                if(totalTime > 1000) {
                    logger.warn("Scanning for stuck threads took " + totalTime + " ms.");
                }
            } catch (ConcurrentModificationException e) {
                // The map can change while it is being walked; the scan is dropped and repeated
                // after the next period.
                logger.warn("Houve acessos concorrentes durante o cálculo das stuck threads. Tento novamente mais tarde...");
            }
        }
    }

    /**
     * The thread stops after it finishes its current sleep and scan, so this can take up to one
     * period.
     */
    public void stopMonitoring() {
        interrupted = true;
    }
}
