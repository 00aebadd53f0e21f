package pt.opensoft.text;

import pt.opensoft.util.SystemParameters;

/**
 * The Appender interface.
 * An appender object is filled by appending data.
 * Several actions include: output, print, write.
 * The {@link #toString()} function is the questioner.
 */

public interface Appender {
    /**
     * Default capacity in characters for appenders built without an explicit size.
     * AbstractAppender rejects sizes below 1, so any replacement value must stay positive.
     */
    static final int DEFAULT_SIZE = 2048;

    /**
     * Taken from SystemParameters. newLine() appends it, so the line breaks in the output follow
     * that setting rather than a fixed "\n".
     */
    static final String LINE_SEPARATOR = SystemParameters.LINE_SEPARATOR;

    /**
     * Appends a boolean.
     * The boolean must be output right away, not appended.
     * 
     * @param b boolean value to append.
     * @return  the current appender object.
     */
    public Appender append(boolean b);

    /**
     * Appends a byte.
     * The byte must be output right away, not appended.
     * 
     * @param b byte value to append.
     * @return  the current appender object.
     */
    public Appender append(byte b);

    /**
     * Appends a byte[].
     * The byte[] must be output right away, not appended.
     * 
     * @param b byte[] value to append.
     * @return  the current appender object.
     */
    public Appender append(byte[] b);

    /**
     * Appends a byte[].
     * The byte[] must be output right away, not appended.
     * 
     * @param b byte[] value to append.
     * @param offset the offset of <code>b</code> at which the data starts.
     * @param data the number of bytes from <code>b</code> to append.
     * @return  the current appender object.
     */
    public Appender append(byte[] b, int offset, int data);

    /**
     * Appends a char.
     * The char must be output right away, not appended.
     * 
     * @param c char value to append.
     * @return  the current appender object.
     */
    public Appender append(char c);

    /**
     * Appends a char[].
     * The char[] must be output right away, not appended.
     * 
     * @param c char[] value to append.
     * @return  the current appender object.
     */
    public Appender append(char[] c);

    /**
     * Appends a char[].
     * The char[] must be output right away, not appended.
     * 
     * @param c char[] value to append.
     * @param offset the offset of <code>c</code> at which the data starts.
     * @param data the number of chars from <code>c</code> to append.
     * @return  the current appender object.
     */
    public Appender append(char[] c, int offset, int data);

    /**
     * Appends a double.
     * The double must be output right away, not appended.
     * 
     * @param d double value to append.
     * @return  the current appender object.
     */
    public Appender append(double d);

    /**
     * Appends a float.
     * The float must be output right away, not appended.
     * 
     * @param f float value to append.
     * @return  the current appender object.
     */
    public Appender append(float f);

    /**
     * Appends a long.
     * The long must be output right away, not appended.
     * 
     * @param l long value to append.
     * @return  the current appender object.
     */
    public Appender append(long l);

    /**
     * Appends a Object.
     * The Object must be output right away, not appended.
     * 
     * @param o Object value to append.
     * @return  the current appender object.
     */
    public Appender append(Object o);

    /**
     * Appends a int.
     * The int must be output right away, not appended.
     * 
     * @param i int value to append.
     * @return  the current appender object.
     */
    public Appender append(int i);

    /**
     * Appends a short.
     * The short must be output right away, not appended.
     * 
     * @param s short value to append.
     * @return  the current appender object.
     */
    public Appender append(short s);

    /**
     * Appends a String.
     * The String must be output right away, not appended.
     * 
     * @param s String value to append.
     * @return  the current appender object.
     */
    public Appender append(String s);

    /**
     * Appends a String.
     * The String must be output right away, not appended.
     * 
     * @param s String value to append.
     * @param offset the offset of <code>s</code> at which the data starts.
     * @param data the number of chars from <code>s</code> to append.
     * @return  the current appender object.
     */
    public Appender append(String s, int offset, int data);

    /**
     * Gets the whole output generated and initializes a new one.
     * Several actions include: reset, read, get.
     * 
     * @return the whole output generated.
     */
    public String clear();

    /**
     * Gets the total length of the appended data.
     * 
     * @return the total length of the appended data.
     */
    public int length();

    /**
     * Appends a new line to the current appender object.
     * 
     * @return the current appender object.
     */
    public Appender newLine();

    /** This data will be appended right away, not stored. */
    public Appender repeat(boolean b, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(byte b, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(byte[] b, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(byte[] b, int offset, int length, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(char c, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(char[] c, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(char[] c, int offset, int length, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(double d, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(float f, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(long l, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(Object o, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(int i, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(short s, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(String s, int data);

    /** This data will be appended right away, not stored. */
    public Appender repeat(String s, int offset, int length, int data);

    /** Gets the appended data and clears the Appender object.
     * The Appender object is ready to be used
     * and should keep the same configuration parameters as before.
     * @see #clear()
     */
    public String reset();

}
