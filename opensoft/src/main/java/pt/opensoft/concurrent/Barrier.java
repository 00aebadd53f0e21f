package pt.opensoft.concurrent;

/**
 * Barrier
 */
public class Barrier {

    protected int _numThreads;
    protected boolean _broken;

    /**
     * Constructor
     *
     * @param numThreads is the number of threads that need to signal the barrier, before
     * the waiting thread proceeds
     */
    public Barrier(int numThreads) {
        // Zero or fewer signals could never trigger the notify.
        if (numThreads <= 0)
            throw new IllegalArgumentException();
        _numThreads = numThreads;
        _broken = false;
    }

    /**
     * Signals the barrier. When the number of signals reaches zero, the waiting thread is notified
     *
     * @return remaining number of threads
     */
    synchronized public int signal() {
        // The count is never restored, so a Barrier is single-use. Signals past zero make it
        // negative and do not notify again.
        _numThreads--;
        if (_numThreads == 0) {
            notifyAll();
        }
        return _numThreads;
    }

    /**
     * Marks the barrier as broken and signals it.
     */
    synchronized public void breakSignal() {
        _broken = true;
        // A break also counts as one of the expected signals.
        this.signal();
    }

    /**
     * Waits until the barrier is notified
     */
    public void gather() throws InterruptedException {
        synchronized (this) {
            // Waits until the count reaches zero; returns at once if the signals came first.
            while (_numThreads > 0)
                wait();
        }
    }

    /**
     * Indicates if this Barrier is damaged. This indication can be used
     * to avoid late signals.
     *
     * @return true if this Barrier has been broken
     */
    public boolean isBroken() {
        return _broken;
    }

}
