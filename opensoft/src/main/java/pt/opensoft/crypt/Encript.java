package pt.opensoft.crypt;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two-key 3DES (K1, K2, K1) in CBC mode with a zero IV. Text is one char per byte (ISO-8859-1).
 */
public class Encript {

    private static final String ENCODING = "ISO-8859-1";

    private static final String ALGORITHM = "DESede";

    private static final byte[] IV = new byte[8];

    public Encript() {
    }

    /**
     * The ciphertext, PKCS5-padded, one char per byte.
     */
    public String criptText(Key16 key, String text) {
        return toText(run(Cipher.ENCRYPT_MODE, "DESede/CBC/PKCS5Padding", key, toBytes(text)));
    }

    /**
     * The plain text of criptText's result, without its padding.
     */
    public String decriptText(Key16 key, String crypted) {
        return toText(run(Cipher.DECRYPT_MODE, "DESede/CBC/PKCS5Padding", key, toBytes(crypted)));
    }

    /**
     * CBC-MAC: the last two cipher blocks of the text padded to a multiple of 16 bytes.
     */
    public Key16 getSignature(Key16 key, String text) {
        byte[] data = toBytes(text);
        int pad = 16 - data.length % 16;
        byte[] padded = new byte[data.length + pad];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < padded.length; i++) {
            padded[i] = (byte) pad;
        }
        byte[] crypted = run(Cipher.ENCRYPT_MODE, "DESede/CBC/NoPadding", key, padded);
        byte[] mac = new byte[16];
        System.arraycopy(crypted, crypted.length - 16, mac, 0, 16);
        return new Key16(mac);
    }

    private byte[] run(int mode, String transformation, Key16 key, byte[] data) {
        byte[] k = key.getBytes();
        byte[] k24 = new byte[24];
        System.arraycopy(k, 0, k24, 0, 16);
        System.arraycopy(k, 0, k24, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(k24, ALGORITHM), new IvParameterSpec(IV));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.toString(), e);
        }
    }

    private static byte[] toBytes(String text) {
        try {
            return text.getBytes(ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private static String toText(byte[] data) {
        try {
            return new String(data, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
