package pt.opensoft.text;

/**
 * Base64 decoder: the result has one char per decoded byte (0-255). Padding and any char outside
 * the alphabet, such as line breaks, are skipped.
 */
public class Base64Decoder extends Base64 {

    public Base64Decoder(String base64) {
        super(base64);
    }

    /**
     * Keeps the pending bits in buffer and their count in offset; a byte is written as soon as
     * eight bits are there.
     */
    public Appender append(char c) {
        int value = Base64Encoder.ALPHABET.indexOf(c);
        if (value < 0) {
            return this;
        }
        buffer = (buffer << 6) | value;
        offset += 6;
        if (offset >= 8) {
            offset -= 8;
            string.append((char) ((buffer >> offset) & 0xFF));
            buffer &= (1 << offset) - 1;
        }
        return this;
    }

    public String toString() {
        return string.toString();
    }
}
