package pt.opensoft.crypt;

import pt.opensoft.text.Base64;

/**
 * A 16-byte key or value: the first 16 bytes of the data given in Base64.
 */
public class Key16 {

    private byte[] _bytes = new byte[16];

    public Key16(String base64) {
        this(Base64.decodeBuffer(base64));
    }

    Key16(byte[] data) {
        if (data.length < 16) {
            throw new IllegalArgumentException("key cannot be < 16 bytes: " + data.length);
        }
        System.arraycopy(data, 0, _bytes, 0, 16);
    }

    byte[] getBytes() {
        return _bytes;
    }

    public String toStringB64() {
        return Base64.encodeBuffer(_bytes);
    }
}
