package pt.opensoft.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class Crypt3DESTest {

    private static final String KEY = "chave-secreta-de-teste";

    @Test
    public void encryptDecryptAndSign() {
        Crypt3DES crypt = new Crypt3DES();
        String crypted = crypt.encrypt(KEY, "Declaração modelo 37");
        assertFalse(crypted.indexOf("modelo") != -1);
        assertEquals("Declaração modelo 37", crypt.decrypt(KEY, crypted));
        assertEquals("abc", new Crypt3DES(false).decrypt(KEY, new Crypt3DES(false).encrypt(KEY, "abc")));
        assertEquals("", crypt.encrypt(KEY, ""));

        String signature = crypt.signature(KEY, "texto");
        assertEquals(24, signature.length());
        assertEquals(signature, new Crypt3DES().signature(KEY, "texto"));
        assertFalse(signature.equals(crypt.signature(KEY, "texto!")));
        assertFalse(signature.equals(crypt.signature("outra-chave-secreta", "texto")));
        try {
            crypt.encrypt("curta", "x");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("key cannot be < 16 chars: 5", e.getMessage());
        }
    }
}
