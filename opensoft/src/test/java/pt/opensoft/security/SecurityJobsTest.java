/*
 * Checks KeyHandler, SignatureUtil and the RSA and AES cipher handlers against the teste.jks
 * keystore on the test classpath. It loads the store, reads a private key and a certificate by
 * alias, signs and verifies a message, and round-trips text through both ciphers. KeyHandler keeps
 * one shared instance, so it is reset after each test. A wrong store password and a wrong RSA
 * private key must surface as the library's wrapper exceptions.
 */
package pt.opensoft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.After;
import org.junit.Test;

/** On teste.jks, made with keytool (alias teste, store password segredo, key password chave123). */
public class SecurityJobsTest {

    /**
     * Runs after every test, so the next initInstance starts with no keystore loaded.
     */
    @After
    public void reset() {
        KeyHandler.resetInstance();
    }

    @Test
    public void keyStoreSignatureAndCiphers() throws Exception {
        KeyHandler.initInstance(getClass().getResourceAsStream("teste.jks"), "segredo");
        PrivateKey key = KeyHandler.getInstance().getPrivateKey("teste", "chave123");
        X509Certificate certificate = KeyHandler.getInstance().getCertificate("teste");
        try {
            // An unknown alias throws IllegalArgumentException with the alias in its message.
            KeyHandler.getInstance().getCertificate("nao");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Cannot find certificate with alias [nao].", e.getMessage());
        }

        byte[] signature = SignatureUtil.signMessage("mensagem", key);
        assertTrue(SignatureUtil.checkMessageIntegrity("mensagem", signature, certificate));
        // One changed character fails verification; this overload takes the public key instead of
        // the certificate.
        assertFalse(SignatureUtil.checkMessageIntegrity("mensagem!", signature, certificate.getPublicKey()));

        CipherHandler rsa = CipherHandler.getInstance();
        assertEquals("segredo RSA", rsa.decryptMessage(rsa.encryptMessage("segredo RSA", certificate.getPublicKey()), key));
        // The AES handler is used through the same CipherHandler encrypt and decrypt calls as the
        // RSA one, with a random 128-bit key.
        CipherHandler aes = AESCipherHandler.getInstance();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey secret = generator.generateKey();
        assertEquals("segredo AES", aes.decryptMessage(aes.encryptMessage("segredo AES", secret), secret));
        // After CipherHandler.resetInstance, the AES handler must still be obtainable and still
        // round-trip the text.
        CipherHandler.resetInstance();
        aes = AESCipherHandler.getInstance();
        assertEquals("segredo AES", aes.decryptMessage(aes.encryptMessage("segredo AES", secret), secret));
        // The wrong key's modulus is longer than the 2048-bit one, so the text always fits it and only the padding fails.
        KeyPairGenerator wrongKeys = KeyPairGenerator.getInstance("RSA");
        wrongKeys.initialize(3072);
        try {
            rsa.decryptMessage(rsa.encryptMessage("x", certificate.getPublicKey()), wrongKeys.generateKeyPair().getPrivate());
            fail();
        } catch (CipherWrapperException e) {
            // The wrapper's stack trace text must name BadPaddingException as a cause, so the
            // underlying failure is kept.
            assertTrue(SecurityWrapperException.getStackTrace(e).indexOf("\nCaused by: javax.crypto.BadPaddingException") != -1);
        }
    }

    @Test
    public void aWrongStorePasswordIsAKeyStoreWrapperException() throws Exception {
        try {
            // KeyStore.load reports a wrong store password as an IOException, which comes out here
            // as KeyStoreWrapperException with the I/O-or-format message.
            KeyHandler.initInstance(getClass().getResourceAsStream("teste.jks"), "errada");
            fail();
        } catch (KeyStoreWrapperException e) {
            assertEquals("There is an I/O or format problem with the keystore data.", e.getMessage());
        }
    }
}
