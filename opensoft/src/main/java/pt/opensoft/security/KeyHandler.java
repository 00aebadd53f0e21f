package pt.opensoft.security;

import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * A class to carry out key management related operations.
 *  
 * <p>
 * This class is a thin wrapper around the 
 * {@link java.security.KeyStore java.security.KeyStore} API
 * that simplifies its usage for carrying out key management related operations.
 * </p>
 * 
 * <p>
 * <strong>Singleton Warning:</strong> Failing to follow the
 * {@link #initInstance(String keyStoreType, String keyStoreProvider, InputStream keyStoreStream, String keyStorePassword) initInstance}
 * usage guidelines results in an <code>IllegalStateException</code>.
 * </p>
 * 
 * <p>
 * <strong>Initialization/Usage guidelines:</strong><br/>
 * Using the Singleton Design Pattern involves calling the
 * {@link #initInstance(String keyStoreType, String keyStoreProvider, InputStream keyStoreStream, String keyStorePassword) initInstance}
 * method once before using this class.
 * <br/>
 * After initialized, the singleton instance is used through its
 * definition of {@link #getInstance() getInstance} and all methods implemented by this class and
 * inherited from its parent class.
 * </p>
 * 
 * <blockquote><pre>
 * KeyHandler.initInstance(keyStoreStream, keyStorePassword);
 * KeyHandler keyHandler = KeyHandler.getInstance();
 * </pre></blockquote>
 * 
 * <p>
 * This class is a singleton instance wrapper for the 
 * {@link java.security.KeyStore java.security.KeyStore} API.
 * Consult the KeyStore documentation for more information.
 * </p>
 * 
 * @see KeyStoreFileHandler KeyStoreFileHandler
 * 
 */
public class KeyHandler extends KeyStoreFileHandler {
    
    /**
     * The Singleton instance. Only one instance of the KeyHandler is allowed.
     */
    private static KeyHandler instance = null;
    
    /**
     * Private constructor for controling the instantiation of this class.
     */
    private KeyHandler(
            final String keyStoreType,
            final String keyStoreProvider, 
            final InputStream keyStoreStream,
            final String keyStorePassword) throws KeyStoreWrapperException {
        
        // Construct the logical object
        super(keyStoreType, keyStoreProvider, keyStoreStream, keyStorePassword);
        
    }
    
    /**
     * Retrieves the Singleton instance of the <code>KeyHandler</code>
     * class.
     *
     * @return a singleton instance of the KeyHandler class
     * @throws IllegalStateException if the instance is being used before being
     * initialized by the call to <code>initInstance()</code>
     */
    public synchronized static KeyHandler getInstance() {
        // All accessors synchronize on the class, so an instance set or cleared by initInstance or
        // resetInstance in another thread is seen here.
        if (instance == null) {
            throw new IllegalStateException(
            "KeyHandler instance has not been properly initialized. You must call initInstance() method before calling the getInstance() method.");
        }
        return instance;
    }
    
    /**
     * Initializes the KeyHandler singleton with the specified key store file
     * <code>keyStoreStream</code> of type <code>keyStoreType</code> provided 
     * by <code>keyStoreProvider</code>. The key store is unlocked with the 
     * password <code>keyStorePassword</code>. This call should be followed by a 
     * <code>getInstance</code> call.
     *
     * @throws IllegalStateException if one tries to initialize twice
     * @see #getInstance
     */
    public synchronized static void initInstance(
            final String keyStoreType,
            final String keyStoreProvider,
            final InputStream keyStoreStream,
            final String keyStorePassword) throws KeyStoreWrapperException {
        
        // Ensure single initialization
        if (instance != null) {
            throw new IllegalStateException(
            "KeyHandler instance has already been initialized. Reset instance if you whant to initialize again.");
        }
        
        // Assigned only after the constructor returns. If loading the key store throws, instance
        // stays null and initInstance may be called again.
        instance = new KeyHandler(
                keyStoreType, keyStoreProvider, keyStoreStream, keyStorePassword);
    }
    
    /**
     * Initializes the KeyHandler singleton with the specified JKS keyStore file.
     * This is a convenience method equivalent to 
     * <blockquote>initInstance("JKS", "SUN", keyStoreStream, keyStorePassword);</blockquote>
     *
     * @see #initInstance(String, String, InputStream, String) initInstance
     */
    public synchronized static void initInstance(
            final InputStream keyStoreStream,
            final String keyStorePassword) throws KeyStoreWrapperException {
        // This call re-enters the class lock already held, which Java monitors allow. Stream and
        // password pass through unchanged, so null values behave exactly as in the four-argument
        // form.
        initInstance("JKS", "SUN", keyStoreStream, keyStorePassword);
    }

    /**
     * Resets the KeyHandler singleton.
     */
    public synchronized static void resetInstance() {
        // Callers that already hold the previous instance keep using it. Only later getInstance
        // calls fail, until initInstance runs again.
        instance = null;
    }
    

    /**
     * Retrieves a private key from a key store.
     */
    public PrivateKey getPrivateKey(
                final String keyStoreKeyAlias,
                final String keyStoreKeyPassword) {

        PrivateKey privateKey = null;
        try {
            // A null keyStoreKeyPassword throws NullPointerException before the lookup. getKey
            // returns null when the alias is absent or is not a key entry, which is handled below.
            // An entry whose key is not a PrivateKey fails the cast with a ClassCastException that
            // is not caught here.
            privateKey = (PrivateKey)keyStore.getKey(keyStoreKeyAlias, keyStoreKeyPassword.toCharArray());
        } catch (KeyStoreException e) {
            // Loading always happens in the constructor, so this branch is reached only if the key
            // store still reports itself as not loaded.
            throw new IllegalStateException(
                "The keystore has not been initialized (loaded).\n" 
                + KeyStoreWrapperException.getStackTrace(e));
        }
        catch (NoSuchAlgorithmException e) {
            // Checked lookup failures become unchecked exceptions, so this method declares no
            // checked exceptions to its callers.
            throw new IllegalArgumentException(
                "The algorithm for recovering the key cannot be found.\n" 
                + KeyStoreWrapperException.getStackTrace(e));
        }
        catch (UnrecoverableKeyException e) {
            throw new IllegalArgumentException(
               "The key cannot be recovered (e.g., the given password is wrong).\n" 
               + KeyStoreWrapperException.getStackTrace(e));
        }
        // Turns the null from getKey into an exception, so this method never returns null.
        if (privateKey == null) {
            throw new IllegalArgumentException(
                   "Cannot find key with alias [" + keyStoreKeyAlias + "].");
        }
        return privateKey;
    }

    
}
