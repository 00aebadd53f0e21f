package pt.opensoft.concurrent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;

/**
 * Storage implements a FIFO storage system for Producer / Consumer style of programming. It guarantees
 * the storage of at most <code>capacity</code> products while they will still be consumed. Discipline, in this Object, is important.
 * <p>
 * A Producer must indicate that it will start producing Objects by calling <code>join()</code>. Before this,
 * no Producers should be storing them. After producing products, Producers must inform so by
 * calling <code>leave()</code>.
 * <p>
 * The same applies to Consumers: they must join/leave and pick up products present in the Storage,
 * or Producers will NEVER be awaken.
 *
 */
public class Storage {

    /**
     * Used when no capacity is given.
     */
    private static final int DEFAULT_CAPACITY = 1000;

	// Utility objects
	private Logger logger = Logger.getDefault().getWrapper();

    // Lock object
    // ALWAYS lock producers, then consumers and then the internal objects
    private final Set producers = new HashSet();
    private final Set consumers = new HashSet();
    private int capacity; // Maximum number of Objects to store
    private int numProducers = 0; // producers.size(), kept under the products lock for retrieve()
    private int numConsumers = 0; // consumers.size(), kept under the products lock for store()

    // Container of products
    private final List products;
	
    // Statistics
    private int totalProduced = 0;
    private int totalConsumed = 0;
    private int totalRecycled = 0;

    /**
     * Creates a Storage for storing at most <code>DEFAULT_CAPACITY</code> products
     * after which time, Producers will be suspended. Consumers will be suspended only when
     * there are no more Products in the Storage.
     */
    public Storage() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * Creates a Storage for storing at most <code>capacity</code>
     * after which time, Producers will be suspended. Consumers will be suspended only when
     * there are no more Products in the Storage.
     * @param capacity is the maximum number of Objects in the storage
     */
    public Storage(int capacity) {
		if(capacity <= 0) {
			throw new IllegalArgumentException("capacity must be > 0");
		}
        this.capacity = capacity;
		// The backing list is sized to capacity so that it grows only once consumers have left.
		this.products = new ArrayList(this.capacity);
		logger.setLevel(Level.INFO);
		logger.push("STORAGE");
    }

    /**
     * Join this storage.
     */
    void join(Producer producer) {
        synchronized(producers) {
            if(producers.contains(producer)) {
                // An Error, not an Exception, so the retry loops in Producer and Consumer do not
                // catch it.
                throw new IllegalAccessError("producer trying to join more than once: " + producer);
            }
			logger.finer(producer + " => " + producers);
            producers.add(producer);
            synchronized(products) {
                numProducers++;
            }
        }
    }

	/**
	 * Leave this storage.
	 */
	void leave(Producer producer) {
        synchronized(producers) {
            if(producers.isEmpty()) {
                throw new IllegalAccessError("producer trying to leave without previously joining: " + producer);
            }
            // An unknown producer is rejected even when the set is not empty.
            if(!producers.remove(producer)) {
                throw new IllegalAccessError("producer trying to leave without previously joining: " + producer);
            }
			logger.finer(producer + " <= " + producers);

            // Wake up any threads that may be stuck
            // because they are waiting for consumers
            synchronized(products) {
                numProducers--;
                // notifyAll happens only when no products are queued.
                if(numProducers == 0 && products.isEmpty()) {
                    products.notifyAll();
                }
            }
        }
	}

    /**
     * Join this storage.
     */
    void join(Consumer consumer) {
        synchronized(consumers) {
            if(consumers.contains(consumer)) {
                throw new IllegalAccessError("consumer trying to join more than once: " + consumer);
            }
			logger.finer(consumer + " => " + consumers);
            consumers.add(consumer);
            synchronized(products) {
                numConsumers++;
            }
        }
    }

    /**
     * Leave this storage.
     */
    void leave(Consumer consumer) {
        synchronized(consumers) {
            if(consumers.isEmpty()) {
                throw new IllegalAccessError("consumer trying to leave without previously joining: " + consumer);
            }
            // An unknown consumer is rejected even when the set is not empty.
            if(!consumers.remove(consumer)) {
                throw new IllegalAccessError("consumer trying to leave without previously joining: " + consumer);
            }
			logger.finer(consumer + " <= " + consumers);

            // Wake up any producers that may be stuck
            // because they are waiting for consumers
            synchronized(products) {
                numConsumers--;
                if(numConsumers == 0) {
                    products.notifyAll();
                }
            }
        }
    }

	/**
	 * Stores the specified product in the storage. This method will block until the product is actually stored.
	 */
    void store(Object product) throws InterruptedException {
        synchronized(products) {

            // Wait for consumers to consume all the products. Once the consumers that took products
            // have all left, as in productsWillBeConsumed(), nobody will make room: the product is
            // stored over capacity and the producer stops before producing another.
            while(products.size() == capacity && (numConsumers > 0 || totalConsumed + totalRecycled == 0)) {
				// wait() releases the products monitor. The loop rechecks because a notify may
				// wake a thread while the storage is still full.
				products.wait();
            }

			logger.debug(product + " => " + products);
			products.add(product);
			// Once nonzero, this lets retrieve() and hasProductsToConsume() treat an empty storage
			// with no producers as finished.
			totalProduced ++;

            // Notify waiting consumers
			products.notifyAll();

        }
    }

    /**
     * Retrieves the next available product from the storage. This method will block until
     * a product is actually retrieved.
     * <p>
     * If the product cannot be consumed, it can be returned to the Storage with <code>recycle()</code>.
     * <p/>
     * <strong>NEVER</strong> recycle products you have not retrieved.
     *
     * @return the next product from the storage, null if none is available (Producer has left and products are empty)
     */
    Object retrieve()
        throws
            InterruptedException {

        // Only products is held, so a waiting consumer does not keep producers from joining or
        // leaving; numProducers follows them under this lock.
            synchronized(products) {

                // Wait for producer to add more products
                while(products.isEmpty()) {

                    // Do not wait if there are no producers
                    if(totalProduced>0 && numProducers == 0) {
						logger.debug("NO MORE PRODUCTS: " + this.toString());
                        // Returns null only after something was produced. Before the first product
                        // it waits even if no producer has joined.
                        return null; // No more products
                    }

                    products.wait();
                }

                // FIFO: the oldest product is taken from the head.
                Object product = products.remove(0);

				logger.finer(product + " <= " + products);

                // Wake up producers who may be waiting for space
                products.notifyAll();

                // Update stats
                totalConsumed++;

                return product;
            }
    }

	/**
	 * Puts back a product in the storage after retrieval. This should be used when an error occurs consuming an Object.
	 * this method will block until the product is actually stored.
	 * <p>
	 * <strong>NEVER</strong> recycle products you have not retrieved.
	 */
    void recycle(Object product) throws InterruptedException {

        // Recycled products go to the tail, behind those already queued, and they count against
        // capacity like stored ones.
        synchronized(products) {

            // Wait for consumers to consume all the products
            while(products.size() == capacity) {
                products.wait();
            }

			logger.debug(product + " =>> " + products);
			products.add(product); // Put it back for someone else to process
			// Undoes the count taken in retrieve(), so totalConsumed reflects only finished
			// products.
			totalConsumed--;
			totalRecycled++;

            // Notify waiting consumers
            products.notifyAll();

        }
    }

    // ////////////////////////
    // Aux methods
    ////////////////////////

    boolean hasProducers() {
        synchronized(producers) {
            return !producers.isEmpty();
        }
    }

    boolean hasConsumers() {
        synchronized(consumers) {
            return !consumers.isEmpty();
        }
    }

    boolean hasProductsToConsume() {
        synchronized(producers) {
            synchronized(products) {
                // True while products are queued, before anything was produced, or while producers
                // remain.
                if(!products.isEmpty()) {
                    return true;
                }
                if (totalProduced==0) {
                    return true;
                }
                return !producers.isEmpty();
            }
        }
    }

    boolean productsWillBeConsumed() {
        // Before any product was consumed or recycled, producers may keep filling the storage even
        // with no consumers joined.
        if (totalConsumed+totalRecycled==0) {
            return true;
        }
        synchronized(consumers) {
            return !consumers.isEmpty();
        }
    }

	//////////////////////
	// Set on-the-fly properties
	//////////////////////

	/**
	 * Overrides use of logger for this instance.
	 * @param level is the new level
	 */
	public void setLoggerLevel(Level level) {
		logger.setLevel(level);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("maxProducts=").append(capacity);
		buf.append(" currentProducts=").append(products);
		buf.append(" currentProducers=").append(producers);
		buf.append(" currentConsumers=").append(consumers);
		buf.append(" totalProduced=").append(totalProduced);
		buf.append(" totalConsumed=").append(totalConsumed);
		buf.append(" totalRecycled=").append(totalRecycled);
		return buf.toString();
	}
}
