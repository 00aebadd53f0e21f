/*
 * Keeps running timing statistics in a map keyed by application name, joined to the transaction
 * name by a semicolon when one is given. Under one lock, each add call updates the
 * all-transactions entry, filed under this object's own name, and the given transaction's entry.
 * Add logs and resets only the all-transactions entry, whenever its count reaches a multiple of
 * the interval. Per-transaction entries keep growing until printStats is asked to reset them.
 */
package pt.opensoft.trx;

import java.util.HashMap;
import java.util.Map;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.SystemParameters;

public class TrxStats extends NamedObject {
	public static final int DEFAULT_INTERVAL = SystemParameters.DEFAULT_STATS_INTERVAL;

	public static final String ALL_TRX = "ALL";

	protected Logger logger = Logger.getDefault();

	/**
	 * Must stay positive: counts are taken modulo this value, so zero makes a modulo step throw
	 * ArithmeticException.
	 */
	protected int interval = DEFAULT_INTERVAL;

	protected Map stats = new HashMap(256);

	public TrxStats() {
		this("STATS");
	}

	public TrxStats(String name) {
		super(name);
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * With an interval of 100, the hundredth call logs the all-transactions line and starts that
	 * entry afresh, while the per-transaction entry is left untouched.
	 */
	public synchronized void add(long ellapsed, String appName, String trxName) {
		TrxStatsEntry entry = addSingle(ellapsed, getName(), null);
		addSingle(ellapsed, appName, trxName);
		if (entry.count > 0 && (entry.count % interval) == 0) {
			logger.info(entry.toString());
			entry.reset();
		}
	}

	public boolean hasReachedInterval(String appName, String trxName) {
		TrxStatsEntry entry = getStats(appName, trxName);
		if (entry == null) {
			return false;
		}
		return (entry.count > 0 && (entry.count % interval) == 0);
	}

	public void printStats(String appName, String trxName) {
		printStats(appName, trxName, false);
	}

	public synchronized void printStats(String appName, String trxName, boolean resetStats) {
		TrxStatsEntry entry = getStats(appName, trxName);
		if (entry == null) {
			return;
		}
		// A count that is an exact multiple of the interval is skipped, so only a partial run is
		// logged.
		if (entry.count > 0 && (entry.count % interval) != 0) {
			logger.info(entry.toString());
			if(resetStats) {
				entry.reset();
			}
		}
	}

	/**
	 * A new entry starts from the first sample with a zero count, bumped to one here. After reset,
	 * min and max hold the extreme long values, so the next sample replaces both. Samples 10 then
	 * 30 give min 10, max 30, total 40, count 2.
	 */
	private TrxStatsEntry addSingle(long ellapsed, String appName, String trxName) {
		StringBuffer name = new StringBuffer(appName);
		if (trxName != null) {
			name.append(";").append(trxName);
		}

		String nameStr = name.toString();

		TrxStatsEntry entry = (TrxStatsEntry) stats.get(nameStr);
		if (entry == null) {
			entry = new TrxStatsEntry(ellapsed, nameStr);
			stats.put(nameStr, entry);

			++entry.count;
		} else {
			if (entry.min > ellapsed) {
				entry.min = ellapsed;
			}

			if (entry.max < ellapsed) {
				entry.max = ellapsed;
			}

			++entry.count;
			entry.total += ellapsed;
		}

		return entry;
	}

	public synchronized TrxStatsEntry getStats(String appName, String trxName) {
		StringBuffer name = new StringBuffer(appName);
		if (trxName != null) {
			name.append(";").append(trxName);
		}
		return (TrxStatsEntry) stats.get(name.toString());
	}

	public Map getAllStats() {
		return stats;
	}

	public static class TrxStatsEntry {
		public long min;
		public long max;
		public long total;
		public long count;

		public String name;

		public TrxStatsEntry(long ellapsed, String name) {
			this.min = ellapsed;
			this.max = ellapsed;
			this.total = ellapsed;
			this.count = 0;
			this.name = name;
		}

		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			buffer.append(StringUtil.padSpaces(name, 6));
			buffer.append("] [MIN:MED:MAX:CNT] ");
			buffer.append(min);
			buffer.append(':');
			// MED is the integer mean total / count, and a zero count makes this division throw
			// ArithmeticException.
			buffer.append(total / count);
			buffer.append(':');
			buffer.append(max);
			buffer.append(':');
			buffer.append(count);
			return buffer.toString();
		}

		public void reset() {
			this.min = Long.MAX_VALUE;
			this.max = Long.MIN_VALUE;
			this.count = 0;
			this.total = 0;
		}
	}
}
