package pt.opensoft.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A class to carry out certificate related operations.
 *  
 * <p>
 * This class is a thin wrapper around the 
 * {@link java.security.KeyStore java.security.KeyStore} API
 * that simplifies its usage for retrieving 
 * X509 certificates.
 * </p>
 * 
 * @see KeyHandler KeyHandler
 * 
 */
public abstract class KeyStoreFileHandler {
    
    /**
     * The key store object.
     */
    protected KeyStore keyStore;

    /**
     * Protected constructor for controling the instantiation of this class.
     */
    protected KeyStoreFileHandler(
            final String keyStoreType,
            final String keyStoreProvider, 
            final InputStream keyStoreStream,
            final String keyStorePassword) throws KeyStoreWrapperException {
        
        // Configuration failures (type, provider, integrity algorithm) become unchecked
        // IllegalArgumentException. Problems with the key store data become the checked
        // KeyStoreWrapperException. A null keyStorePassword throws NullPointerException, which is
        // not caught.
        try {
            // Instantiate the requested KeyStore implementation
            keyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);
            // Load the KeyStore
            keyStore.load(keyStoreStream, keyStorePassword.toCharArray());
        } catch (KeyStoreException e) {
            throw new IllegalArgumentException(
                    "The requested keystore type [" + keyStoreType + "] " +
                    "is not available from the provider.\n" 
                    + KeyStoreWrapperException.getStackTrace(e));
        }
        catch (NoSuchProviderException e) {
            throw new IllegalArgumentException(
                    "The provider [" + keyStoreProvider + "] " +
                    "has not been configured properly.\n" 
                    + KeyStoreWrapperException.getStackTrace(e));
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(
                    "The algorithm used to check the integrity of the keystore cannot be found.\n" 
                    + KeyStoreWrapperException.getStackTrace(e));
        }
        catch (CertificateException e) {
            throw new KeyStoreWrapperException(
                    "None of the certificates in the keystore could be loaded.", e);
        }
        catch (IOException e) {
            // A wrong keyStorePassword also lands here, because KeyStore.load reports it as an
            // IOException.
            throw new KeyStoreWrapperException(
                    "There is an I/O or format problem with the keystore data.", e);
        }

    }

    /**
     * Retrieves an X509 certificate from a key store.
     */
    public X509Certificate getCertificate(
                final String keyStoreCertificateAlias) {

        X509Certificate certificate = null;
        
        try {
            // getCertificate returns null for an unknown alias, and the check below converts that
            // into an exception. A certificate that is not X.509 fails the cast with an uncaught
            // ClassCastException.
            certificate = (X509Certificate)keyStore.getCertificate(keyStoreCertificateAlias);
        } catch (KeyStoreException e) {
            // Only possible if the key store is not loaded. The constructor always loads it, so
            // this branch is not expected in normal use.
            throw new IllegalStateException(
                "The keystore has not been initialized (loaded).\n" 
                + KeyStoreWrapperException.getStackTrace(e));
        }
        if (certificate == null) {
            throw new IllegalArgumentException(
                   "Cannot find certificate with alias [" + keyStoreCertificateAlias + "].");
        }
        return certificate;
    }

    
}
