/*
 * Base for a named task run by a timer. run calls the abstract execute, times it, logs the start
 * and end, and records the outcome: a status string, the last and next run times and, on failure,
 * the exception, which can also be mailed. The timing settings (start time of day, delay, polling
 * period, fixed rate) are set first, as DaemonManager does. start then stamps startedAt, and
 * schedule hands the daemon to a DaemonTimerImpl, which picks the timing. stop cancels that timer,
 * marks the daemon CANCELED and interrupts the thread that last ran it.
 */
package pt.opensoft.daemon;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import pt.opensoft.logging.Logger;
import pt.opensoft.mail.SimpleEmail;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Time;
import pt.opensoft.util.Timer;

/** 
 * The <code>Daemon</code> class is the base for all Daemon classes.
 * It can be scheduled for "an execution" at "x" time, or can be
 * scheduled to run "periodically" at "x" time with a polling frequency
 * "y".
 */
public abstract class Daemon extends NamedObject implements Runnable
{
  /**
   * Reference point for turning a time-valued DateTime into a length in milliseconds by
   * subtraction; see setDelay and setPolling.
   */
  protected static final DateTime ZERO_TIME = Time.ZERO_TIME;
  public static final String SCHEDULED = "SCHEDULED";
  public static final String CANCELED = "CANCELED";
  public static final String NOT_SCHEDULED = "NOT SCHEDULED";
  public static final String RUNNING = "RUNNING";
  public static final String ABORTED = "ABORTED";
  public static final String FINISHED = "FINISHED";

  protected Timer timer = null;
  protected Logger logger = null;

  protected DateTime startAt = null;
  protected DateTime delay = null;
  protected DateTime polling = null;
  /**
   * Fixed rate is the default; DaemonTimerImpl uses fixed-delay scheduling only when this is
   * false.
   */
  protected boolean atFixedRate = true;
  protected DateTime retryPolling = null;
  protected boolean mail = false;
  protected String mailSmtp = null, mailFrom = null;
  protected Vector mailsTo = null;
  protected long delayMillis = 0;
  protected long period = 0;
  protected long retryMillis = 0;

  protected DaemonTimer daemonTimer = null;
  protected Parameters parameters = null;
  protected boolean log = true;

  /**
   * Holds one of the constants above; the is and can methods compare it ignoring case.
   */
  protected String status = NOT_SCHEDULED;
  protected DateTime startedAt = null, lastRunTime = null, nextRunTime = null;
  protected String errorMessage = null;
  protected Exception exception = null;
  protected Thread thread = null;

  protected Daemon(String name)
  {
    super(name);
    timer = new Timer();
    // Each daemon logs through its own wrapper, with DAEMON and its name pushed onto it.
    logger = Logger.getDefault().getWrapper();
    logger.push("DAEMON");
    logger.push(name);
  }

  public boolean canSchedule()
  {
    return hasStartAt() || hasDelay() || hasPolling();
  }

  public abstract void execute() throws Exception;

  public DateTime getStartAt()
  {
    return startAt;
  }

  public DateTime getDelay()
  {
    return delay;
  }

  public long getDelayMillis()
  {
    return delayMillis;
  }

  public DateTime getPolling()
  {
    return polling;
  }

  public long getPeriod()
  {
    return period;
  }

  public String getStatus()
  {
    return status;
  }

  public DateTime getStartedAt()
  {
    return startedAt;
  }

  public DateTime getLastRunTime()
  {
    return lastRunTime;
  }

  public DateTime getNextRunTime()
  {
    return nextRunTime;
  }

  public String getErrorMessage()
  {
    return (exception == null) ? "" : errorMessage;
  }

  public Exception getException()
  {
    return exception;
  }

  public String getExceptionStackTrace()
  {
    return (exception == null) ? "" : StringUtil.toString(exception);
  }

  public Logger getLogger()
  {
    return logger;
  }

  public boolean hasStartAt()
  {
    return startAt != null;
  }

  public boolean hasDelay()
  {
    return delay != null;
  }

  public boolean hasPolling()
  {
    return polling != null;
  }

  public boolean hasFixedRate()
  {
    return atFixedRate;
  }

  public boolean hasRetry()
  {
    return retryPolling != null;
  }

  public void run()
  {
    thread = Thread.currentThread();

    timer.start();
    setStatus(RUNNING);

    if (log)
      logger.info("STARTED");

    // Any Exception from execute is caught here, so it never reaches the timer thread, and a
    // repeating schedule keeps firing.
    try
    {
      execute();
    }
    catch (Exception e)
    {
      timer.stop();
      logger.error(timer.ellapsed(), ABORTED, e);
      setAborted(e);
      if (mail)
        warnExceptionByEmail(e);
      // Returns early because setAborted has already set lastRunTime and advanced nextRunTime, so
      // the success steps below must not run again.
      return;
    }
    timer.stop();
    if (log)
      logger.info(timer.ellapsed(), FINISHED);

    // A polling daemon goes back to SCHEDULED for its next run; a one-shot daemon ends as
    // FINISHED.
    if (hasPolling())
      setStatus(SCHEDULED);
    else
      setStatus(FINISHED);

    lastRunTime = new DateTime();
    setNextRunTime();
  }

  public void setParameters(Parameters parameters)
  {
    this.parameters = parameters;
  }

  public void setStartAt(DateTime startAt)
  {
    this.startAt = startAt;
    // The DateTime passed in is stored and then changed in place, so the caller's object changes
    // too.
    if (startAt == null)
      return;

    // for the time of first run, assume the current date
    DateTime now = new DateTime();
    startAt.setYear(now.getYear());
    startAt.setMonth(now.getMonth());
    startAt.setDay(now.getDay());

    // if time has already elapsed, prepare to schedule
    if (startAt.before(now))
    {
      // Example without polling: a startAt of 08:00 set at 10:00 becomes 08:00 tomorrow. With
      // polling it moves forward by one period, taken from whatever setPolling has already set, so
      // setPolling must come first for this branch.
      if (hasPolling())
        startAt.addMillis((int) getPeriod());
      else
        startAt.addDays(1);
    }
  }

  public void setDelay(DateTime delay)
  {
    this.delay = delay;
    // Length in milliseconds of the delay, measured from ZERO_TIME; null resets it to 0.
    delayMillis = (delay == null) ? 0 : (delay.getMillis() - ZERO_TIME.getMillis());
  }

  public void setPolling(DateTime polling)
  {
    this.polling = polling;
    // Same conversion for the polling period that the timer and setStartAt use; null means a
    // single run.
    period = (polling == null) ? 0 : (polling.getMillis() - ZERO_TIME.getMillis());
  }

  public void setAtFixedRate(boolean atFixedRate)
  {
    this.atFixedRate = atFixedRate;
  }

  public void setRetryPolling(DateTime time)
  {
    this.retryPolling = time;
    retryMillis = (time == null) ? 0 : (time.getMillis() - ZERO_TIME.getMillis());
  }

  public void setExceptionMail(String smtpServer, String from, Vector mailsTo)
  {
    this.mailSmtp = smtpServer;
    this.mailFrom = from;
    this.mailsTo = mailsTo;
    mail = true;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public void setException(Exception e)
  {
    this.errorMessage = e.getMessage();
    this.exception = e;
  }

  public void setStartedAt(DateTime startedAt)
  {
    this.startedAt = startedAt;
  }

  /**
   * Puts the nextRunTime field in a good state.
   */
  private void setNextRunTime()
  {
    if (!hasPolling())
    {
      nextRunTime = null;
    }
    else if (nextRunTime == null)
    {
      // On the first call the next run starts from the configured start time. When a delay is set,
      // it comes instead from startedAt plus the delay's hour, minute, second and millisecond
      // fields, which overrides startAt. Example: startedAt 10:00:00 with a delay of 00:05:30
      // gives 10:05:30.
      if (hasStartAt())
        nextRunTime = new DateTime(getStartAt());

      if (hasDelay())
      {
        // The startedAt field has (must have) the date
        // and time precision. See start.
        nextRunTime = new DateTime(startedAt);
        nextRunTime.addHours(getDelay().get(Calendar.HOUR_OF_DAY));
        nextRunTime.addMinutes(getDelay().get(Calendar.MINUTE));
        nextRunTime.addSeconds(getDelay().get(Calendar.SECOND));
        nextRunTime.addMillis(getDelay().get(Calendar.MILLISECOND));
      }
    }
    else
    {
      // Each later call adds one polling step, whatever the actual time: with a polling of
      // 00:10:00, 10:05:30 becomes 10:15:30.
      nextRunTime.addHours(getPolling().get(Calendar.HOUR_OF_DAY));
      nextRunTime.addMinutes(getPolling().get(Calendar.MINUTE));
      nextRunTime.addSeconds(getPolling().get(Calendar.SECOND));
      nextRunTime.addMillis(getPolling().get(Calendar.MILLISECOND));
    }
  }

  /**
   * schedule does not set startedAt, so a daemon with a delay should go through start. The
   * DaemonTimerImpl is created once and then reused. The status and next run are set before the
   * timer gets the daemon, since a run with no delay may end before schedule returns.
   */
  public void schedule()
  {
    if (daemonTimer == null)
      daemonTimer = new DaemonTimerImpl();
    setStatus(SCHEDULED);
    setNextRunTime();
    daemonTimer.schedule(this);
  }

  public void start()
  {
    setStartedAt(new DateTime());
    schedule();
  }

  public void stop()
  {
    if (daemonTimer == null)
      return;

    daemonTimer.stop();
    setCanceled();

    // Interrupts the thread of the last run, which may still be inside execute; execute notices
    // this only if it checks for interruption or blocks interruptibly.
    if (thread != null)
      thread.interrupt();
  }

  public void setLog(boolean log)
  {
    this.log = log;
  }

  public boolean canStart()
  {
    // Only CANCELED or NOT SCHEDULED allow a start, so FINISHED, ABORTED, SCHEDULED and RUNNING
    // all count as stoppable.
    return status.equalsIgnoreCase(CANCELED) || status.equalsIgnoreCase(NOT_SCHEDULED);
  }

  public boolean canStop()
  {
    return !canStart();
  }

  public boolean isAborted()
  {
    return status.equalsIgnoreCase(ABORTED);
  }

  public boolean isCanceled()
  {
    return status.equalsIgnoreCase(CANCELED);
  }

  public boolean isScheduled()
  {
    return status.equalsIgnoreCase(SCHEDULED);
  }

  public boolean isRunning()
  {
    return status.equalsIgnoreCase(RUNNING);
  }

  protected void setAborted(Exception e)
  {
    setStatus(ABORTED);
    lastRunTime = new DateTime();
    setNextRunTime();
    setException(e);
  }

  protected void setCanceled()
  {
    setStatus(CANCELED);
    nextRunTime = null;
  }

  private void warnExceptionByEmail(Exception e)
  {
    SimpleEmail email = new SimpleEmail(mailSmtp);
    try
    {
      email.setFrom(mailFrom, getName());
      for (int i = 0; i < mailsTo.size(); i++)
        email.addTo((String) mailsTo.get(i));
      email.setSubject(this.getName() + " Exception: " + e.getMessage());
      StringBuffer message = new StringBuffer();
      // The body, in Portuguese, reports that the daemon threw an exception that ended its run,
      // with the current date, followed by the stack trace.
      message.append("Foi lan\u00e7ada uma excep\u00e7\u00e3o pelo Daemon " + getName() + " causando o fim da sua execu\u00e7\u00e3o \u00e0 seguinte data: " + new DateTime(new Date()));
      message.append("\n\nStack Trace:\n");
      message.append("\t" + StringUtil.toString(e));
      email.setMsg(message.toString());
      email.send();
    }
    catch (Exception ex)
    {
      // Send failures are only logged as a warning, so a mail problem never replaces the original
      // abort.
      logger.warning("Error sending exception mail: " + ex);
    }
  }
}
