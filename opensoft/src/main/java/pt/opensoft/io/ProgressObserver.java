package pt.opensoft.io;

/**
 * Observer to receive notification of the progress of a task.
 */
public interface ProgressObserver {

    /**
     * The meaning and range of the value are left to the reporting task.
     */
    public void setProgress(long value);
}
