/*
 * Buffered stream that counts the bytes it accepts and refuses to pass more than maxSize to the
 * wrapped stream. It buffers in blocks of SystemParameters.FILE_BLOCK_SIZE.
 */
package pt.opensoft.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import pt.opensoft.util.SystemParameters;

/**
 * OutputStream which can restrict the writes to a certain size.
 *
 */
public class MaxSizeOutputStream extends BufferedOutputStream {
    private int maxSize = -1;
    /**
     * Counts bytes accepted into the buffer, not bytes already flushed to the wrapped stream.
     */
    private int wrote = 0;

    public MaxSizeOutputStream(OutputStream out,
                               int maxSize) {
        super(out, SystemParameters.FILE_BLOCK_SIZE);
        if (maxSize <= 0) {
            throw new IllegalArgumentException("max size cannot be <= 0");
        }
        this.maxSize = maxSize;
    }

    /* (non-Javadoc)
    * @see java.io.BufferedOutputStream#write(int)
    */
    public synchronized void write(int b) throws IOException {
        // A single byte over the limit is rejected before anything is written, so wrote never
        // exceeds maxSize.
        if (wrote + 1 > maxSize) {
            throw new IOException("tried to write more than " + this.maxSize + " bytes");
        }
        super.write(b);
        wrote++;
    }


    /* (non-Javadoc)
    * @see java.io.BufferedOutputStream#write(byte[], int, int)
    */
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        int requested = len;
        // An oversized write is cut to fill the limit and then fails. With maxSize 10, wrote 8 and
        // len 5, two bytes are written, wrote becomes 10 and IOException is thrown.
        if (wrote + len > maxSize) {
            //write as much as possible
            len = maxSize - wrote;
        }

        super.write(b, off, len);
        wrote += len;

        if (len < requested) {
            throw new IOException("tried to write more than " + this.maxSize + " bytes");
        }
    }
}
