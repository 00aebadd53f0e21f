/*
 * Throughput statistics shared by the threads of one side of a Storage. add() records the time
 * since the previous add (or window start) and keeps its min and max. When the count reaches a
 * multiple of interval, it logs MIN:MED:MAX:CNT and starts a new window. Every method locks on
 * this instance.
 */
package pt.opensoft.concurrent;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.SystemParameters;
import pt.opensoft.util.Timer;

/**
 * Statistics for ProducerConsumers
 */
public class ProducerConsumerStats
    extends NamedObject
{
    public static final int DEFAULT_INTERVAL = SystemParameters.DEFAULT_STATS_INTERVAL;
    
	private long min = Long.MAX_VALUE;
	private long max = Long.MIN_VALUE;
	private int count = 0;
	private Timer timer = new Timer();
	private long lastEllapsed = 0;
	private int interval = DEFAULT_INTERVAL;
	private Logger logger = Logger.getDefault().getWrapper();
    
	public ProducerConsumerStats(String name)
    {
        super(name);
        logger.push(name);
		this.logger.push("MIN:MED:MAX:CNT");
		reset();
    }
    
	/**
	 * Sets the interval to report stats.
	 * @param interval to report stats
	 */
	public void setInterval(int interval) {
        synchronized(this) {
    		this.interval = interval;
        }
	}
	
	public void add()
    {
        synchronized(this) {
            count ++;
            long ellapsed = timer.ellapsed();
            // Both values come from the same timer. reset() zeroes lastEllapsed and restarts the
            // timer, so the first diff of a window is measured from the window start.
            long diff = ellapsed - lastEllapsed;
            min = Math.min(min,diff);
            max = Math.max(max,diff);
            lastEllapsed = ellapsed;
            if (hasRecheadInterval())
            {
                print();
                // Printing and resetting at each interval multiple keeps count between 0 and
                // interval.
                reset();
            }
        }
	}

	private void reset() {
		min = Long.MAX_VALUE;
		max = Long.MIN_VALUE;
		count = 0;
		lastEllapsed = 0;
		timer.start();
	}
	
	public boolean hasRecheadInterval() {
        synchronized(this) {
            // A count of zero also counts as reached, so a freshly reset window reports true; with
            // interval 100, counts 100 and 200 qualify.
            return count == 0 || (count>0 && (count % interval) == 0);
        }
	}
	
	/**
	 * Prints the current stats, using the logger instance.
	 */
	public void print() {
        synchronized(this) {
            logger.info(toString());
        }
	}
	
	public String toString()
    {
        synchronized(this) {
    		StringBuffer buf = new StringBuffer(32);
    		buf.append(min);
    		buf.append(':');
    		// The middle value is the mean time per product over the window, e.g. 5000 ms over 100
    		// products gives 50.
    		buf.append(timer.ellapsed() / count);
    		buf.append(':');
    		buf.append(max);
    		buf.append(':');
    		buf.append(count);
    		return buf.toString();
        }
	}
}
