package pt.opensoft.concurrent;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.Time;
import pt.opensoft.util.Timer;

/**
 * Base class for concurrent threads consuming products that are stored by Producers in the same Storage.
 * Consumers retrieve a product, consume it and, after succesfully consuming it, retrieve another
 * one until there are no more products available.
 * <p>
 * Implementing sublcasses must assume that
 * the init(), reset(), consume() and finish() methods will not be called by two or more different threads at the same time.
 */
public abstract class Consumer extends ProducerConsumer {

	/**
	 * Stats and the thread counter are static, so all Consumers share them.
	 */
	private static final ProducerConsumerStats stats = new ProducerConsumerStats("STATSC");
	private static int totalThreads = 0;
	
	/**
	 * @param name is the thread name
	 * @param storage is the Storage object
	 */
	protected Consumer(String name, Storage storage) {
		this(name, storage, null);
	}

	/**
	 * @param name is the thread name
	 * @param storage is the Storage object
	 */
	protected Consumer(String name, Storage storage, String weekDayName, String until) {
		this(name, storage, getNextDate(weekDayName, until));
	}

	/**
	 * @param name is the thread name
	 * @param storage is the Storage instance
	 * @param until is the time when this thread will stop running, null means do not use
	 */
	protected Consumer(String name, Storage storage, DateTime until) {
		// The name gets a global sequence number, e.g. the third Consumer named "reader" becomes
		// "reader-3".
		super(name + "-" + (++totalThreads), storage, stats, until);
	}

    // ///////////////////////////
	// Pure abstract
	///////////////////////////

	/**
	 * Consumes the product
	 * @param product is the product to consume
	 * @throws Exception
	 */
	protected abstract void consume(Object product) throws Exception;
	
    // ///////////////////////////
	// Overrides
	///////////////////////////

	public void run() {

		logger.info("STARTED");
        // Joins before init() so that the finally block's leave() always matches, even if init()
        // throws.
        storage.join(this);

        try {
			
            init();
			
            do {

				if(!hasTime()) {
	                return;
	            }

				// Checked before retrieve() so that an exhausted storage ends the loop without
				// blocking.
				if(!this.storage.hasProductsToConsume()) {
					logger.info("FINISHED: NO MORE PRODUCTS");
					return;
				}
				
				Timer timer = new Timer();
                timer.start();

				Object product = this.storage.retrieve();
				// Null means products were produced, all producers have left, and the storage is
				// empty.
				if(product == null) {
					logger.info("FINISHED: NO MORE PRODUCTS TO CONSUME");
					return;
				}

				Exception rethrow = null;
				// The same product is retried until consume() succeeds. Each failure sleeps
				// sleepOnError and then calls reset().
				do {

                    if(rethrow != null) {
                        // Restarting the timer makes the logged time cover only the successful
                        // attempt.
                        timer.start();
                    }
					
                    try {

                        consume(product);
						
                        rethrow = null;

                    } catch(Exception e) {

                        rethrow = e;
                        logger.error(timer.ellapsed(),"INTERRUPTED FOR " + new Time(this.sleepOnError) + ": " + e.getMessage());
                        sleep(this.sleepOnError);
                        reset();

                    } catch(Throwable e) {

						// Put the product back in the storage before aborting
                        storage.recycle(product);
                        throw e;
                    }

				} while(rethrow != null);
                                
                logger.debug(timer.ellapsed(),"CONSUMED " + product);

				stats.add();
				
			} while(true);
            
        } catch (Throwable e) {
            
            logger.error("ABORTED: " + e.getMessage(),e);
            // error() runs before finish(), which the finally block still calls.
            error(e);
            
		} finally {
            
            // Leaves first so that hasConsumers() already excludes this thread.
            storage.leave(this);
            synchronized(storage)
            {
	            // The last consumer out prints the stats unless they were just printed, i.e. the
	            // count is zero or a multiple of the interval.
	            if(!stats.hasRecheadInterval() && !storage.hasConsumers()) {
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
