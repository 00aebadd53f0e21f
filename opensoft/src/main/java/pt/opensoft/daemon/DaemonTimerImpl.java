/*
 * Schedules a daemon on a java.util.Timer, picking the timing from the daemon's settings. A start
 * time takes precedence over a delay, and a polling period turns a single run into a repeating
 * one, at fixed rate or with fixed delay. Each firing calls Daemon.run through a DaemonTimerTask.
 */
package pt.opensoft.daemon;

import java.util.Timer;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.DateTime;

public class DaemonTimerImpl extends DaemonTimer
{
  protected Timer timer = null;
  protected DaemonTimerTask daemonTask = null;

  public DaemonTimerImpl()
  {
    super("DaemonTimerImpl");
  }

  public void schedule(Daemon daemon)
  {
    // Uses a fresh daemon-thread Timer and task on every call, because a TimerTask can be
    // scheduled only once and a cancelled Timer accepts no more tasks.
    timer = new Timer(true);
    daemonTask = new DaemonTimerTask(daemon);
    Logger logger = daemon.getLogger();

    if (!daemon.canSchedule())
    {
      logger.warning("NOT STARTED!");
      return;
    }

    boolean atFixedRate = daemon.hasFixedRate();
    if (daemon.hasStartAt())
    {
      DateTime startAt = daemon.getStartAt();
      if (daemon.hasPolling())
      {
        DateTime polling = daemon.getPolling();
        // Fixed rate keeps the starts aligned to startAt plus multiples of the period and catches
        // up after late runs; otherwise each start is measured from the previous actual one.
        if (atFixedRate)
        {
          logger.info("startAt(" + startAt + ", " + polling + ")");
          // daemon polling every period of the polling time:
          // p1 ______p2______p3______p4______
          timer.scheduleAtFixedRate(daemonTask, startAt, daemon.getPeriod());
        }
        else
        {
          logger.info("startAt(" + startAt + ", " + polling + ", constantRate)");
          // daemon polling schedule:
          // p1 ________x_____p2_______x_____p3_______x_____p4_______
          timer.schedule(daemonTask, startAt, daemon.getPeriod());
        }
      }
      else
      {
        logger.info("runOnceAt(" + startAt + ")");
        // only run daemon on specified date
        timer.schedule(daemonTask, startAt);
      }
    }
    else if (daemon.hasDelay())
    {
      DateTime delay = daemon.getDelay();
      if (daemon.hasPolling())
      {
        DateTime polling = daemon.getPolling();
        if (atFixedRate)
        {
          logger.info("delay(" + delay + ", " + polling + ")");
          // daemon.getDelayMillis() initial delay from now:
          // ___d~~~~~p1~p2~p3~p4~p5...
          timer.scheduleAtFixedRate(daemonTask, daemon.getDelayMillis(), daemon.getPeriod());
        }
        else
        {
          logger.info("delay(" + delay + ", " + polling + ", constantRate)");
          // daemon.getDelayMillis() initial delay from now:
          // ___d~~~x____p1_____p1____x___p2_____p2______x___p3_____...
          timer.schedule(daemonTask, daemon.getDelayMillis(), daemon.getPeriod());
        }
      }
      else
      {
        logger.info("runOnceOnDelay(" + delay + ")");
        // only run daemon once, after the delay
        timer.schedule(daemonTask, daemon.getDelayMillis());
      }
    }
    else
    {
      // Reached when only a polling period is set: polling alone gives no first run time, so
      // nothing is scheduled.
      logger.warning("NOT SCHEDULED!");
    }
  }

  public boolean stop()
  {
    daemonTask.cancel();
    timer.cancel();
    return true;
  }
}
