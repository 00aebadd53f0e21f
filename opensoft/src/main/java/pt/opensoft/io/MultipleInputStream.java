package pt.opensoft.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * InputStream which consumes several input streams consecutively.
 */
public class MultipleInputStream extends InputStream {
    protected Vector streams = new Vector();
    protected Vector consumed = new Vector();
    protected InputStream current;

    public MultipleInputStream(InputStream in) {
        this.addInputStream(in);
        // The first stream becomes current at once, so streams holds only pending ones.
        next();
    }

    public void addInputStream(InputStream in) {
        streams.addElement(in);
    }

    /**
     * Whether or not the current InputStream has a new stream to read from after being consumed.
     */
    protected boolean hasNext() {
        return streams.size() > 0;
    }

    /**
     * Replaces the current InputStream with the next one. The consumed stream is put in a consumed stack used to close
     * all InputStreams this instance has been consuming.
     */
    protected void next() {
        if (current != null) {
            consumed.addElement(current);
        }

        current = (InputStream)streams.firstElement();
        streams.removeElement(current);
    }

    public int available() throws IOException {
        // Reports only the current stream, not the bytes still waiting in pending streams.
        return current.available();
    }

    /**
     * Closes all input streams, including the ones consumed to generate this one.
     * When trying to close the input stream it iterates through the consumed InputStream stack and close each
     * one, then it goes through all the ones in the stack to be consumed and close them.
     *
     * @throws java.io.IOException if closing one of the streams fails; the remaining streams are then not closed.
     */
    public void close() throws IOException {
        for (int i = 0; i < consumed.size(); i++) {
            InputStream in = (InputStream)consumed.elementAt(i);
            in.close();
        }

        current.close();

        for (int i = 0; i < streams.size(); i++) {
            InputStream in = (InputStream)streams.elementAt(i);
            in.close();
        }
    }

    public synchronized void mark(int readlimit) {
        current.mark(readlimit);
    }

    public boolean markSupported() {
        return current.markSupported();
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b,
                    int off,
                    int len) throws IOException {
        int read = this.current.read(b, off, len);
        // A read never spans two streams; it returns -1 only when the last stream is exhausted.
        while (read == -1) {
            if (!hasNext()) break;
            next();
            read = this.current.read(b, off, len);
        }

        return read;
    }

    public synchronized void reset() throws IOException {
        current.reset();
    }

    public long skip(long n) throws IOException {
        long total = 0;
        // Keeps moving to later streams until n bytes are skipped in total or none remain.
        while (total < n) {
            long skipped = this.current.skip(n - total);
            if (skipped <= 0 && this.current.read() != -1) {
                skipped = 1;
            }
            if (skipped > 0) {
                total += skipped;
            } else {
                if (!hasNext()) break;
                next();
            }
        }

        return total;
    }

    public int read() throws IOException {
        byte[] buffer = new byte[1];
        int read = read(buffer, 0, 1);
        if (read == -1) {
            return -1;
        }
        // Masking keeps byte 0xFF at 255, distinct from the -1 end marker.
        return buffer[0] & 0xFF;
    }
}
