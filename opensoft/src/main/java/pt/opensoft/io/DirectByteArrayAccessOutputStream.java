package pt.opensoft.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Extension of the {@link ByteArrayOutputStream java.io.ByteArrayOutputStream}.
 * Allows direct access to the underlying byte array without copying it.
 */
public class DirectByteArrayAccessOutputStream extends ByteArrayOutputStream {

    private boolean closed = false;

    /**
     * Overrides {@link ByteArrayOutputStream#toByteArray() ByteArrayOutputStream#toByteArray()} method
     * returning a reference for the buffered byte array instead.
     * <p></p>
     * <b>after this method is called the stream will be closed</b>
     */
    public synchronized byte[] toByteArray() {
        // The returned array may be longer than size(); only its first size() bytes hold written
        // data.
        closed = true;
        return buf;
    }

    /**
     * After close or toByteArray, every write throws IllegalStateException.
     */
    public void close() throws IOException {
        closed = true;
    }

    public synchronized void write(int b) {
        if (closed)
            throw new IllegalStateException("The stream has already been closed.");
        super.write(b);
    }

    public synchronized void write(byte[] b, int off, int len) {
        if (closed)
            throw new IllegalStateException("The stream has already been closed.");
        super.write(b, off, len);
    }

    public void write(byte[] b) throws IOException {
        if (closed)
            throw new IllegalStateException("The stream has already been closed.");
        super.write(b);
    }
}
