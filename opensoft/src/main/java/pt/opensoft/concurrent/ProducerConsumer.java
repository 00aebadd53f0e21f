package pt.opensoft.concurrent;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Week;

/**
 * Base class for concurrent threads producing and consuming products which are stored in
 * <code>Storage</code> instances.
 *
 */
abstract class ProducerConsumer
    extends Thread {

	/**
	 * 5 minutes in milliseconds: 5*60*1000 = 300000.
	 */
	private static final long DEFAULT_SLEEP_ON_ERROR = 5*60*1000;

	/**
	 * Returns the next date falling on weekDayName, at time 'until'. If that day is today, it
	 * returns today even if the time has passed.
	 */
	protected static DateTime getNextDate(String weekDayName, String until) {

		// 'until' is appended to today's formatted date, so it must be in a time format that
		// DateTime parses.
		DateTime now = new DateTime(new Date().formatDate() + " " + until);
		int whatDay = Week.getWeekDay(weekDayName);
		// -1 means Week did not recognise the day name.
		if(whatDay == -1) {
			throw new IllegalArgumentException("invalid week day name: " + weekDayName);
		}

		// Negative offsets wrap into the next week, e.g. target 2 with today 5 gives -3 + 7 = 4
		// days ahead.
		int timeToWhatDay = whatDay - now.getWeekDay();
		if(timeToWhatDay < 0) {
			timeToWhatDay += 7;
		}
		return now.addDays(timeToWhatDay);
	}

	protected Logger logger = Logger.getDefault().getWrapper();
	protected Storage storage;
	protected DateTime until; // null if forever
	protected long sleepOnError = DEFAULT_SLEEP_ON_ERROR;
	protected ProducerConsumerStats stats;

	/**
	 * @param name is the thread name
	 * @param storage is the Storage object that will hold the products
	 */
	protected ProducerConsumer(String name, Storage storage, ProducerConsumerStats stats, DateTime until) {
		super(name);
		// Each thread logs at INFO by default and tags its lines with its thread name.
		this.logger.setLevel(Level.INFO);
		this.logger.push(name);
		this.storage = storage;
		this.stats = stats;
		setRunUntil(until);
	}

	/**
	 * Sets the time this thread will stop running
	 * @param weekDayName
	 * @param hour
	 */
	public void setRunUntil(String weekDayName, String hour) {
		setRunUntil(getNextDate(weekDayName, hour));
	}

	/**
	 * Sets the time this thread will stop running
	 * @param until
	 */
	public void setRunUntil(DateTime until) {
		this.until = until;
	}

	/**
	 * Sets the interval (in number of processed products) to report current status.
	 * @param interval is the number of processed products
	 */
	public void setStatsInterval(int interval) {
		stats.setInterval(interval);
	}

	protected boolean hasTime() {
		// A null limit means the thread runs until its work ends. Otherwise it stops once 'until'
		// is no longer in the future.
		if(until == null) {
			return true;
		}
		return until.after(new DateTime());
	}
	
    // ///////////////////////////
	// Life cycle
	///////////////////////////

	/**
	 * Waits for this thread to end.
	 * @throws Exception
	 */	
	public void waitFor() throws Exception {
		// join(0) waits with no time limit.
		waitFor(0);
	}
	
	/**
	 * Waits for this thread to end.
	 * @param millis is the number of milliseconds to wait
	 * @throws Exception
	 */
	public void waitFor(long millis) throws Exception {
		join(millis);
	}
	
    // ///////////////////////////
	// Set on the fly methods
	///////////////////////////

	/**
	 * Overrides use of logger within this thread.
	 * @param level is the new level
	 */
	public void setLoggerLevel(Level level) {
		this.logger.setLevel(level);
	}

	/**
	 * Sets the number of milliseconds the thread will wait before trying again after an exception is thrown.
	 * @param millis as milliseconds
	 */
	public void setSleepOnError(long millis) {
		// The pause before each retry after produce() or consume() throws an Exception.
		this.sleepOnError = millis;
	}

    // ///////////////////////////
	// Implementation methods
	///////////////////////////

	/**
	 * Called at the very beggining of the thread's execution. Usually used to initialize data and connect
	 * to databases.
	 * @throws Exception
	 */
	protected abstract void init() throws Exception;

	/**
	 * Called when the thread catches an exception. This gives the thread a change to recover gracefully.
	 * For instance, in a reader that has to parse many products and store them in the storage, it may
	 * save the current place at where it recovered from, and here start from where it left.
	 * @throws Exception
	 */
	protected abstract void reset() throws Exception;

	/**
	 * Called only once to end the thread.
	 * @throws Exception
	 */
	protected abstract void finish() throws Exception;

	/**
	 * Called when the thread catches an unrecoverable error. This may be used to flush logs.
	 * @param t
	 */
	protected abstract void error(Throwable t);

	public String toString() {
		return getName();
	}
}
