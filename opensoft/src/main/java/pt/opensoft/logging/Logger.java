/*
 * Formats each message that passes the level check into one bracketed line and hands it to write.
 * A logger built by its constructor prints to standard output, or to whatever a subclass's write
 * override chooses. A wrapper from getWrapper sends its lines to the write of the logger it came
 * from, so a StringBufferLogger's wrappers also fill its buffer. Level and context tags belong to
 * each instance: a wrapper starts with copies of them, and later changes on either side are not
 * seen by the other.
 */
package pt.opensoft.logging;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Writes lines of the form
 * <code>[LEVEL] [date time] [ellapsed] [context1] [context2] ... message</code>,
 * the format that pt.opensoft.html.LogRenderer reads back. The root logger writes
 * to standard output; wrappers write where their origin writes, with their own
 * copy of the level and the context stack.
 */
public class Logger implements Log, Serializable {

    /**
     * Shared logger returned by getDefault. It starts at INFO, and StringBufferLogger copies its
     * level at construction.
     */
    private static final Logger _default = new Logger("root");

    /**
     * Compared by numeric value in isLoggable. At INFO (3), ERROR, WARNING and INFO are written
     * and DEBUG or finer messages are dropped.
     */
    protected Level level = Level.INFO;

    private String name;

    /**
     * Tags used as a stack by push and pop. They are printed oldest first, each in its own
     * brackets, after the elapsed time.
     */
    private Vector context = new Vector();

    /** The logger whose output this one shares; null for one that writes itself. */
    private Logger origin;

    public Logger(String name) {
        this.name = name;
    }

    public static Logger getDefault() {
        return _default;
    }

    /**
     * The context is cloned, so a tag pushed on the wrapper never shows up in this logger's lines.
     * The origin is flattened: a wrapper of a wrapper points at the first logger, never at another
     * wrapper, so write forwards at most one level.
     */
    public Logger getWrapper() {
        Logger wrapper = new Logger(name);
        wrapper.level = level;
        wrapper.context = (Vector) context.clone();
        wrapper.origin = (origin != null) ? origin : this;
        return wrapper;
    }

    public void push(String tag) {
        context.addElement(tag);
    }

    /**
     * Popping an empty stack does nothing and does not throw.
     */
    public void pop() {
        if (!context.isEmpty())
            context.removeElementAt(context.size() - 1);
    }

    public void clear() {
        context.removeAllElements();
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Example: at WARNING (2), an ERROR message (1 <= 2) is written and an INFO message (3 <= 2)
     * is not.
     */
    public boolean isLoggable(Level msgLevel) {
        return msgLevel.getLevel() <= level.getLevel();
    }

    /**
     * A negative ellapsed leaves out the elapsed bracket; every overload without that argument
     * passes -1.
     */
    protected void log(Level msgLevel, long ellapsed, Object msg, Throwable t) {
        if (!isLoggable(msgLevel))
            return;

        StringBuffer line = new StringBuffer();
        line.append('[').append(msgLevel).append("] [");
        // Timestamp to the millisecond, with the milliseconds after a comma.
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date())).append(']');
        if (ellapsed >= 0)
            line.append(" [").append(ellapsed).append(']');
        for (int i = 0; i < context.size(); i++)
            line.append(" [").append(context.elementAt(i)).append(']');
        // The message is appended through its string form, so a null message prints as "null".
        line.append(' ').append(msg);

        // A Throwable given as the message with no separate cause also gets its stack trace
        // printed.
        if (t == null && msg instanceof Throwable)
            t = (Throwable) msg;
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            // The trimmed trace goes on the same buffer after a platform line separator, so the
            // line and its trace reach write in a single call with no trailing newline.
            line.append(System.getProperty("line.separator")).append(trace.toString().trim());
        }
        write(line.toString());
    }

    /** Writes one whole line (and the stack trace that follows it). */
    protected void write(String line) {
        // By the flattening in getWrapper, origin itself has no origin, so this call is the one
        // that prints or stores the line.
        if (origin != null)
            origin.write(line);
        else
            System.out.println(line);
    }

    public void error(Object msg) { log(Level.ERROR, -1, msg, null); }
    public void error(Object msg, Throwable t) { log(Level.ERROR, -1, msg, t); }
    public void error(long ellapsed, Object msg) { log(Level.ERROR, ellapsed, msg, null); }
    public void error(long ellapsed, Object msg, Throwable t) { log(Level.ERROR, ellapsed, msg, t); }

    public void warning(Object msg) { log(Level.WARNING, -1, msg, null); }
    public void warning(Object msg, Throwable t) { log(Level.WARNING, -1, msg, t); }
    public void warning(long ellapsed, Object msg) { log(Level.WARNING, ellapsed, msg, null); }

    public void info(Object msg) { log(Level.INFO, -1, msg, null); }
    public void info(long ellapsed, Object msg) { log(Level.INFO, ellapsed, msg, null); }

    public void debug(Object msg) { log(Level.DEBUG, -1, msg, null); }
    public void debug(long ellapsed, Object msg) { log(Level.DEBUG, ellapsed, msg, null); }

    public void fine(Object msg) { log(Level.FINE, -1, msg, null); }

    public void finer(Object msg) { log(Level.FINER, -1, msg, null); }
    public void finer(long ellapsed, Object msg) { log(Level.FINER, ellapsed, msg, null); }

    public void finest(Object msg) { log(Level.FINEST, -1, msg, null); }
    public void finest(long ellapsed, Object msg) { log(Level.FINEST, ellapsed, msg, null); }

    public void all(Object msg) { log(Level.ALL, -1, msg, null); }

    // org.apache.commons.logging.Log, for the HTTP client's own logging

    public boolean isTraceEnabled() { return isLoggable(Level.FINEST); }
    /**
     * Commons-logging levels map onto these: trace is FINEST, and fatal is ERROR, so
     * isFatalEnabled always answers the same as isErrorEnabled.
     */
    public boolean isDebugEnabled() { return isLoggable(Level.DEBUG); }
    public boolean isInfoEnabled() { return isLoggable(Level.INFO); }
    public boolean isWarnEnabled() { return isLoggable(Level.WARNING); }
    public boolean isErrorEnabled() { return isLoggable(Level.ERROR); }
    public boolean isFatalEnabled() { return isLoggable(Level.ERROR); }

    public void trace(Object msg) { log(Level.FINEST, -1, msg, null); }
    public void trace(Object msg, Throwable t) { log(Level.FINEST, -1, msg, t); }
    public void debug(Object msg, Throwable t) { log(Level.DEBUG, -1, msg, t); }
    public void info(Object msg, Throwable t) { log(Level.INFO, -1, msg, t); }
    public void warn(Object msg) { log(Level.WARNING, -1, msg, null); }
    public void warn(Object msg, Throwable t) { log(Level.WARNING, -1, msg, t); }
    public void fatal(Object msg) { log(Level.ERROR, -1, msg, null); }
    public void fatal(Object msg, Throwable t) { log(Level.ERROR, -1, msg, t); }
}
