package pt.opensoft.text;

import java.util.Enumeration;
import java.util.Vector;

import pt.opensoft.field.Getter118;
import pt.opensoft.field.NamedGetter118;
import pt.opensoft.util.ByteUtil;

/**
 * Abstract appender.
 * 
 * @see StringAppender
 */
public abstract class AbstractAppender implements Appender {
    /**
     * Template text that reset() re-appends; null means reset() leaves the appender empty.
     */
    private String initial = null;
    /**
     * Capacity passed to reset(int). reset() raises it to fit the largest output seen so far.
     */
    private int initialSize = DEFAULT_SIZE;

    protected AbstractAppender() {
        this(DEFAULT_SIZE);
    }

    /**
     * Sizes below 1 are rejected. reset(int) is called here, before any subclass constructor body
     * has run, so overrides must cope with subclass fields that are not yet set.
     */
    protected AbstractAppender(int size) {
        if (size < 1)
            throw new IllegalArgumentException("size must be > 0");
        initialSize = size;
        reset(size);
    }

    /**
     * An empty string fails the size check. The string becomes the template and is appended once,
     * after the buffer has been sized to its length.
     */
    protected AbstractAppender(String s) {
        this(s.length());
        initial = s;
        reset(initial);
    }

    /**
     * The object's toString() becomes the template, so a null object throws.
     */
    protected AbstractAppender(Object s) {
        this(s.toString());
    }

    // ---------- Public functions ----------
    /** The boolean won't be stored, but appended right away. */
    public Appender append(boolean b) {
        return append(String.valueOf(b));
    }

    /** The byte won't be stored, but appended right away. */
    public Appender append(byte b) {
        return append(ByteUtil.toChar(b));
    }

    /** The byte[] won't be stored, but appended right away. */
    public Appender append(byte[] b) {
        return append(b, 0, b.length);
    }

    /** The byte[] won't be stored, but appended right away. */
    public Appender append(byte[] data, int offset, int length) {
        return append(ByteUtil.toCharArray(data, offset, length));
    }

    /**
     * The char won't be stored in a buffer, but appended right away.
     */
    abstract public Appender append(char c);

    /** The char[] won't be stored, but appended right away. */
    public Appender append(char[] data) {
        return append(data, 0, data.length);
    }

    /** The char[] won't be stored, but appended right away. */
    public Appender append(char[] data, int offset, int length) {
        // Every array form ends up here, with one append(char) per element, so a subclass only has
        // to implement append(char) to see all data. offset + length must stay within the array.
        for (int i = 0; i < length; i++) {
            append(data[offset + i]);
        }
        return this;
    }

    /** The double won't be stored, but appended right away. */
    public Appender append(double d) {
        return append(String.valueOf(d));
    }

    /** The float won't be stored, but appended right away. */
    public Appender append(float f) {
        return append(String.valueOf(f));
    }

    /** The Getter118 won't be stored, but appended right away. */
    public Appender append(Getter118 value) {
        // Null values append nothing rather than a placeholder.
        if (value.isNull()) {
            return this;
        }
        return append(value.getValue());
    }

    /** The long won't be stored, but appended right away. */
    public Appender append(long l) {
        return append(String.valueOf(l));
    }

    /** The int won't be stored, but appended right away. */
    public Appender append(int i) {
        return append(String.valueOf(i));
    }

    /** The Vector won't be stored, but appended right away. */
    public Appender append(Vector list) {
        // Each element goes through append(Object), so null elements are skipped and nested
        // Vectors are flattened.
        for (Enumeration en = list.elements(); en.hasMoreElements();) {
            append(en.nextElement());
        }
        return this;
    }

    /**
     * The values of the NamedGetter118 won't be stored, but appended right away.
     * @param getter the getter
     */
    public Appender append(NamedGetter118 getter) {
        if (getter.isEmpty()) {
            return this;
        }
        return append(getter.getValuesVector());
    }

    /**
     * The Object won't be stored, but appended right away.
     * @param value the object to append; null is ignored
     */
    public Appender append(Object value) {
        // The checks run in this order, so a String or Vector is never treated as a getter.
        // Anything else is appended via toString().
        if (value == null)
            return this;
        if (value instanceof String)
            return append((String)value);
        if (value instanceof Vector)
            return append((Vector)value);
        if (value instanceof Getter118)
            return append((Getter118)value);
        if (value instanceof NamedGetter118)
            return append((NamedGetter118)value);
        return append(value.toString());
    }

    /** The String won't be stored, but appended right away. */
    public Appender append(String s) {
        // s must not be null.
        return append(s.toCharArray(), 0, s.length());
    }

    /** The String won't be stored, but appended right away. */
    public Appender append(String s, int offset, int length) {
        char[] buffer = new char[length];
        s.getChars(offset, offset + length, buffer, 0);
        return append(buffer, 0, buffer.length);
    }

    /** The short won't be stored, but appended right away. */
    public Appender append(short s) {
        return append(String.valueOf(s));
    }

    /**
     * Gets the whole output generated and initializes a new one.
     */
    public String clear() {
        // Drops the template: the buffer is reset to the initial size, but unlike reset() the
        // initial text is not appended again.
        String result = toString();
        reset(initialSize);
        return result;
    }

    /**
     * The NewLine won't be stored, but appended right away.
     * @see #LINE_SEPARATOR
     */
    public Appender newLine() {
        return append(LINE_SEPARATOR);
    }

    /**
     * The value won't be stored, but appended right away.
     */
    public Appender repeat(boolean value, int count) {
        return repeat(String.valueOf(value), count);
    }

    /**
     * The value won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(byte value, int count) {
        return repeat(ByteUtil.toChar(value), count);
    }

    /**
     * The data won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(byte[] data, int count) {
        return repeat(ByteUtil.toCharArray(data), count);
    }

    /**
     * The data won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(byte[] data, int offset, int length, int count) {
        return repeat(ByteUtil.toCharArray(data, offset, length), count);
    }

    /**
     * The value won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(char value, int count) {
        // A negative count throws NegativeArraySizeException, and zero appends nothing.
        char[] data = new char[count];
        for (int i = 0; i < count; i++) {
            data[i] = value;
        }
        return append(data);
    }

    /**
     * The data won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(char[] data, int count) {
        for (int i = 0; i < count; i++) {
            append(data);
        }
        return this;
    }

    /**
     * The data won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(char[] data, int offset, int length, int count) {
        for (int i = 0; i < count; i++) {
            append(data, offset, length);
        }
        return this;
    }

    /**
     * The value won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(double value, int count) {
        return repeat(String.valueOf(value), count);
    }

    /**
     * The value won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(float value, int count) {
        return repeat(String.valueOf(value), count);
    }

    /**
     * The value won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(long value, int count) {
        return repeat(String.valueOf(value), count);
    }

    /**
     * The value won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(int value, int count) {
        return repeat(String.valueOf(value), count);
    }

    /**
     * The value won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(Object value, int count) {
        return repeat(value.toString(), count);
    }

    /**
     * The value won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(short value, int count) {
        return repeat(String.valueOf(value), count);
    }

    /**
     * The data won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(String s, int count) {
        // The string is converted to an array once and then appended count times. A count of zero
        // or less appends nothing.
        char[] data = s.toCharArray();
        for (int i = 0; i < count; i++) {
            append(data);
        }
        return this;
    }

    /**
     * The data won't be stored, but appended right away.
     * Every Appender should implement its own functionality to allow
     * speed optimization (e.g.: buffering.)
     */
    public Appender repeat(String s, int offset, int length, int count) {
        char[] buffer = new char[length];
        s.getChars(offset, offset + length, buffer, 0);
        for (int i = 0; i < count; i++) {
            append(buffer);
        }
        return this;
    }

    /**
     * Gets the whole output generated and initializes a new one.
     * The initial size is reseted.
     */
    public String reset() {
        // For example, with initialSize 2048 and 5000 characters of output, the next buffer is
        // sized to 5000 and the template is then appended again.
        String result = toString();
        if (initial != null && initialSize < initial.length())
            initialSize = initial.length();
        if (result != null && initialSize < result.length())
            initialSize = result.length();
        reset(initial);
        return result;
    }

    /**
     * Implementation dependent.
     */
    abstract protected void reset(int size);

    /**
     * Implementation dependent.
     */
    protected void reset(String s) {
        // The buffer is at least initialSize and never smaller than the text about to be appended.
        int length = ((s != null) ? s.length() : 0);
        reset(Math.max(initialSize, length));
        if (s != null) {
            append(s);
        }
    }

    /**
     * No minimum applies here, unlike in the constructor; null gives an initialSize of 0 and no
     * template.
     */
    protected void setInitial(String s) {
        initialSize = ((s != null) ? s.length() : 0);
        initial = s;
    }
}
