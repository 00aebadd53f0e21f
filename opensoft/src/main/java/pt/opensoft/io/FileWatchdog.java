package pt.opensoft.io;

import java.io.File;

import pt.opensoft.logging.Logger;

/**
 * Calls doOnChange for the watched file, or for each regular file directly inside a watched
 * directory, whenever its timestamp passes the last recorded one.
 */
public abstract class FileWatchdog extends Thread {
    /**
     * The default delay between every file modification check, set to 60 seconds.
     */
    static final public long DEFAULT_DELAY = 60000;

    /**
     * The file or directory to observe for changes.
     */
    protected File _file;

    /**
     * The delay to observe between every check. By default set to {@link #DEFAULT_DELAY}.
     */
    protected long _delay = DEFAULT_DELAY;
    long _lastModif = 0;
    boolean _warnedAlready = false;
    boolean _stopped = false;

    protected FileWatchdog(File file) {
        this(file, false);
    }

    protected FileWatchdog(File file, boolean checkAndConfigureRightNow) {
        _file = file;
        // Daemon, so the watchdog never keeps the JVM running.
        setDaemon(true);
        if (checkAndConfigureRightNow) {
            // This runs doOnChange before any subclass constructor body, so subclass fields are
            // still unset here.
            checkAndConfigure();
        }
    }

    /**
     * Set the delay to observe between each check of the file changes.
     */
    public void setDelay(long delay) {
        _delay = delay;
    }

    abstract protected void doOnChange(File file);

    protected void checkAndConfigure() {
        if (_file.exists()) {
            if (!_file.isDirectory()) {
                _lastModif = check(_file);
            } else {
                File[] files = _file.listFiles();
                // Each file is compared against the previous pass's timestamp, so several files
                // changed together are each reported.
                long maxLastModif = _lastModif;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile()) {
                        long thisLastModif = check(file);
                        if (thisLastModif > maxLastModif) {
                            maxLastModif = thisLastModif;
                        }
                    }
                }
                _lastModif = maxLastModif;
            }
        } else {
            if (!_warnedAlready) {
                Logger.getDefault().debug("[" + _file.getPath() + "] does not exist.");
                _warnedAlready = true;
            }
        }
    }

    private long check(File file) {
        long l = file.lastModified();
        if (l > _lastModif) {
            doOnChange(file);
            // Resetting the flag lets a later disappearance be logged again.
            _warnedAlready = false;
        }
        return l;
    }

    public void run() {
        while (!_stopped) {
            try {
                // Sleeping comes first, so the first check happens one delay after start unless
                // the constructor already checked.
                sleep(_delay);
            } catch (InterruptedException e) {
                // the loop condition decides whether to stop
            }
            checkAndConfigure();
        }
    }

    public void interrupt() {
        // Set before interrupting, so an interrupted sleep ends the loop instead of starting
        // another check.
        _stopped = true;
        super.interrupt();
    }
}
