package pt.opensoft.text;

/**
 * Base64 encoder: each appended char is one byte (0-255). The result uses the standard alphabet,
 * '=' padding and no line breaks.
 */
public class Base64Encoder extends Base64 {

    static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public Base64Encoder(String data) {
        super(data);
    }

    /**
     * Keeps up to three bytes in buffer; each full group of three is written as four chars.
     */
    public Appender append(char c) {
        buffer = (buffer << 8) | (c & 0xFF);
        offset++;
        if (offset == 3) {
            for (int shift = 18; shift >= 0; shift -= 6) {
                string.append(ALPHABET.charAt((buffer >> shift) & 0x3F));
            }
            buffer = 0;
            offset = 0;
        }
        return this;
    }

    /**
     * The encoded text, with the pending bytes padded; the coder's state is left as it is.
     */
    public String toString() {
        if (offset == 0) {
            return string.toString();
        }
        StringBuffer result = new StringBuffer(string.toString());
        int bits = buffer << (8 * (3 - offset));
        result.append(ALPHABET.charAt((bits >> 18) & 0x3F));
        result.append(ALPHABET.charAt((bits >> 12) & 0x3F));
        result.append(offset == 2 ? ALPHABET.charAt((bits >> 6) & 0x3F) : END_CHAR);
        result.append(END_CHAR);
        return result.toString();
    }
}
