/*
 * Wraps a FileInputStream and counts the bytes that each read or skip consumes. Each time the
 * count grows, the new running total goes to the observer.
 */
package pt.opensoft.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a file and tells the observer, after every read or skip, how many bytes were read so far.
 */
public class ProgressInputStream extends FilterInputStream {

    private ProgressObserver _observer;

    private long _read = 0;

    public ProgressInputStream(File file, ProgressObserver observer) throws FileNotFoundException {
        // The file is opened here, so a missing file throws FileNotFoundException before the
        // observer is stored.
        super(new FileInputStream(file));
        _observer = observer;
    }

    public int read() throws IOException {
        int b = super.read();
        // End of stream (-1) adds nothing.
        if (b != -1) {
            progress(1);
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int read = super.read(b, off, len);
        // Only positive counts are reported; -1 at end of stream and 0 are left out.
        if (read > 0) {
            progress(read);
        }
        return read;
    }

    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0) {
            progress(skipped);
        }
        return skipped;
    }

    private void progress(long bytes) {
        _read += bytes;
        // The observer gets the running total, not the step: reads of 100 then 50 bytes report 100
        // and then 150.
        _observer.setProgress(_read);
    }
}
