package pt.opensoft.concurrent;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.Time;
import pt.opensoft.util.Timer;

/**
 * Base class for concurrent threads producing products to be stored in <code>Storage</code> instances.
 * After producing a product, Producers store it for Consumers to retrieve. After storing a product,
 * the Producer will continue to produce another one until there are no more products to be produced (<code>hasMore()</code>).
 * <p>
 * Implementing sublcasses must assume that
 * the init(), reset(), hasMore(), produce() and finish() methods will not be called by two or more different threads at the same time.
 */
public abstract class Producer extends ProducerConsumer {

	private static final ProducerConsumerStats stats = new ProducerConsumerStats("STATSP");
	private static int totalThreads = 0;
	
	/**
	 * @param name is the thread name
	 * @param storage is the Storage object that will hold the products
	 */
	protected Producer(String name, Storage storage) {
		this(name, storage, null);
	}

	/**
	 * @param name is the thread name
	 * @param storage is the Storage object that will hold the products
	 */
	protected Producer(String name, Storage storage, String weekDayName, String until) {
		this(name, storage, getNextDate(weekDayName, until));
	}

	/**
	 * @param name is the thread name
	 * @param storage is the Storage object that will hold the products
	 * @param until is the time when this thread will stop running, null means do not use
	 */
	protected Producer(String name, Storage storage, DateTime until) {
		super(name + "-" + (++totalThreads), storage, stats, until);
	}
	
    // ///////////////////////////
	// Pure abstract
	///////////////////////////

	/**
	 * Checks whether this thread has more products to produce.
	 * @return true if it has more products to produce
	 * @throws Exception
	 */
	protected abstract boolean hasMore() throws Exception;
	
	/**
	 * Produces the product
	 * @return the product
	 * @throws Exception
	 */
	protected abstract Object produce() throws Exception;
	
    // ///////////////////////////
	// Overrides
	///////////////////////////

	public void run() {

		logger.info("STARTED");
        // Joins before init() so that the finally block's leave() always matches.
        storage.join(this);

        try {
			
            init();

            do {

				if(!hasTime()) {
	                return;
	            }

				// Stops once consumers that already took products have all left, since nobody
				// would empty the storage again.
				if(!this.storage.productsWillBeConsumed()) {
					logger.warning("FINISHED: NO MORE PRODUCTS WILL BE CONSUMED");
					return;
				}

				Timer timer = new Timer();
                timer.start();
                
                Object product = null;

				Exception rethrow = null;

				// produce() is retried until it succeeds. Each failure sleeps sleepOnError and
				// then calls reset().
				do {

					if(rethrow != null) {
                        // Restarting the timer makes the logged time cover only the successful
                        // attempt.
                        timer.start();
                    }

					// Make sure we always finish() the thread if it has no more products
                    if(!hasMore()) {
                        return;
                    }

					try {

                        // Only Exception is retried. Any other Throwable aborts the thread through
                        // the outer catch.
                        product = produce();
						
                        rethrow = null;

                    } catch(Exception e) {

                        rethrow = e;
                        logger.error(timer.ellapsed(),"INTERRUPTED FOR " + new Time(this.sleepOnError) + ": " + e.getMessage());
                        sleep(this.sleepOnError);
                        reset();

                    }

				} while(rethrow != null);

                // Blocks while the storage is at capacity.
                this.storage.store(product);
                
                // Counted only after the product is actually stored.
                stats.add();

				logger.debug(timer.ellapsed(),"PRODUCED " + product);

			} while(true);
            
        } catch (Throwable e) {
            
            logger.error("ABORTED: " + e.getMessage(),e);
            error(e);
            
		} finally {
            
            // Leaves first so that hasProducers() already excludes this thread.
            this.storage.leave(this);
            synchronized(storage)
            {
	            // The last producer out prints the stats unless they were just printed, i.e. the
	            // count is zero or a multiple of the interval.
	            if(!stats.hasRecheadInterval() && !this.storage.hasProducers()) {
	                stats.print();
	            }
            }
            
            try {
                // finish() runs on every exit path. Its own failures are only logged.
                finish();
                if(!hasTime()) {
	                logger.warning("NO MORE TIME: " + new DateTime() + " > " + until);
	            } else {
	                logger.info("FINISHED");
	            }
            } catch (Throwable e) {
                logger.error("ABORTED: " + e.getMessage(),e);
            }            
        }
    }
}
