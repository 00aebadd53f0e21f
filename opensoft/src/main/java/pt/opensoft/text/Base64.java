/*
 * Base class of the Base64 encoder and decoder: a StringAppender that feeds every appended
 * character through append(char) one at a time, with protected buffer and offset fields left to
 * subclasses. Static helpers build a Base64Encoder or Base64Decoder from the input and return its
 * text.
 */
package pt.opensoft.text;

import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.StringUtil;

/**
 * Base64 encoder/decoder.
 * 
 * @see StringAppender
 */
public abstract class Base64 extends StringAppender {
    /**
     * The Base64 padding character.
     */
    protected static final char END_CHAR = '=';

    protected int buffer = 0;

    protected int offset = 0;

    protected Base64() {
        super();
    }

    public Base64(int size) {
        super(size);
    }

    public Base64(String s) {
        // Math.max keeps the initial size at least 1 when the input string is empty.
        super(Math.max(1, s.length()));
        append(s);
    }

    public Base64(Object o) {
        super(o);
    }

    public Appender append(char[] buffer, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            append(buffer[i]);
        }
        return this;
    }

    public Appender append(String s) {
        for (int i = 0; i < s.length(); i++) {
            append(s.charAt(i));
        }
        return this;
    }

    public static String decode(String s) {
        Base64 decoder = new Base64Decoder(s);
        return decoder.toString();
    }

    public static String encode(String s) {
        Base64 encoder = new Base64Encoder(s);
        return encoder.toString();
    }

    public static byte[] decodeBuffer(String s) {
        Base64 decoder = new Base64Decoder(s);
        return StringUtil.toByteArray(decoder.toString());
    }

    public static String encodeBuffer(byte[] b) {
        Base64 encoder = new Base64Encoder(ByteUtil.toString(b));
        return encoder.toString();
    }

    /**
     * Length of the converted text, computed by building toString on each call.
     */
    public int length() {
        return toString().length();
    }

}
