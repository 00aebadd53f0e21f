/*
 * Copies an InputStream to an OutputStream on its own thread, flushing after each chunk. In the
 * default mode it loops until read returns -1. In preventBlocking mode it polls available(),
 * sleeping between polls, and ends only once stop() has set finished. An exception ends the copy
 * and is kept for hasException and getException, to be checked after join. start() must run before
 * join(), since that is where the thread is created.
 */
package pt.opensoft.io;

import java.io.InputStream;
import java.io.OutputStream;

import pt.opensoft.util.SystemParameters;

public class Pipe implements Runnable {

    private static final int DEFAULT_BUFFER_SIZE = SystemParameters.FILE_BLOCK_SIZE;
    private static final int DEFAULT_SLEEP = 5;

    private InputStream in;
    private OutputStream out;
    private int bufferSize;
    private Thread thread;
    /**
     * Volatile because stop() writes it from the caller's thread while run() reads it on the copy
     * thread.
     */
    private volatile boolean finished;
    private boolean preventBlocking;
    private int sleep;
    private Exception exception;

    public Pipe(InputStream in, OutputStream out) {
        this(in, out, DEFAULT_BUFFER_SIZE);
    }

    public Pipe(InputStream in, OutputStream out, boolean preventBlocking) {
        this(in, out, DEFAULT_BUFFER_SIZE, preventBlocking);
    }

    public Pipe(InputStream in, OutputStream out, int size) {
        this(in, out, size, false);
    }

    public Pipe(InputStream in, OutputStream out, int size, boolean preventBlocking) {
        this.in = in;
        this.out = out;
        bufferSize = size;
        sleep = DEFAULT_SLEEP;
        this.preventBlocking = preventBlocking;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public void setPreventBlocking(boolean preventBlocking) {
        this.preventBlocking = preventBlocking;
    }

    public void start() {
        finished = false;
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        byte[] buffer = new byte[bufferSize];

        try {
            // This mode never waits inside read when no data is available, so it can notice
            // finished, but only after a sleep or a copied chunk. It keeps polling at end of input
            // until stop() is called.
            if (preventBlocking) {
                while (true) {
                    if (in.available() == 0) {
                        Thread.sleep(sleep);
                        if (finished) break;
                    } else {
                        int read = in.read(buffer);
                        out.write(buffer, 0, read);
                        out.flush();
                        if (finished) break;
                    }
                }
            } else {
                // This mode never checks finished, so stop() has no effect until the input reaches
                // its end.
                int read = in.read(buffer);
                while (read != -1) {
                    out.write(buffer, 0, read);
                    out.flush();
                    read = in.read(buffer);
                }
            }
        } catch (Exception e) {
            // The exception is kept rather than rethrown, because a failure on the copy thread
            // would not reach the caller otherwise.
            finished = true;
            exception = e;
        }
    }

    public void stop() {
        finished = true;
    }

    /**
     * Waits until the copy thread ends: at the end of the input, or after stop() in the
     * preventBlocking mode.
     */
    public void join() throws InterruptedException {
        thread.join();
    }

    public boolean hasException() {
        return exception != null;
    }

    public Exception getException() {
        return exception;
    }
}
