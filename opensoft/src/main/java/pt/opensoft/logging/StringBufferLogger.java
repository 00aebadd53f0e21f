package pt.opensoft.logging;

/**
 * A logger that appends its lines, in the Logger format, to a StringBuffer.
 */
public class StringBufferLogger extends Logger {

    private StringBuffer buffer;

    public StringBufferLogger(StringBuffer buffer) {
        super("buffer");
        this.buffer = buffer;
        this.level = getDefault().getLevel();
    }

    protected void write(String line) {
        synchronized (buffer) {
            buffer.append(line).append(System.getProperty("line.separator"));
        }
    }
}
