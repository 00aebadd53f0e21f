/*
 * Configures an HTTPS POST that can carry its own client key store, trust store, manager-factory
 * algorithm and SSL protocol, all given through setters and read from the outer instance when the
 * post runs. Each connection thread from getConnectionThread builds the key and trust manager
 * factories for whichever stores were set during doHttpPost. It joins them into an SSLContext and
 * keeps that context's socket factory, which createHttpConnection attaches to each HTTPS
 * connection it opens. After the post the thread disconnects unless the inherited streaming flag
 * is set.
 */
package pt.opensoft.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class JavaHttpsConnection extends JavaHttpConnection {

    /**
     * Passed to both KeyManagerFactory and TrustManagerFactory, so one algorithm name serves both
     * stores; it is required whenever either store is set.
     */
    private String _algorithm;

    private String _sslProtocol;

    private String _ksPath;

    /**
     * Used both to open the key store file and to unlock the private keys inside it.
     */
    private String _ksPass;

    private String _keyStoreType;

    private String _tsPath = null;

    private String _tsPass = null;

    private String _trustStoreType;

    /**
     * Becomes the process-wide javax.net.debug system property at post time and is never restored
     * afterwards.
     */
    private String _debugMode;

    /**
     * Set only by setKeyStore and never cleared, so once a key store is given every later post on
     * this instance loads it again.
     */
    private boolean _requiresClientAutentication = false;

    private boolean _requiresServerAutentication = false;

    public JavaHttpsConnection(URL url) {
        super(url, false);
    }

    public void setAlgorithm(String algorithm) {
        _algorithm = algorithm;
    }

    public void setSSLProtocol(String protocol) {
        _sslProtocol = protocol;
    }

    /**
     * The type must be a KeyStore type name such as JKS or PKCS12, otherwise KeyStore.getInstance
     * fails when the post runs.
     */
    public void setKeyStore(String ksAbsolutePath, String ksPassword, String ksType) {
        _ksPath = ksAbsolutePath;
        _ksPass = ksPassword;
        _keyStoreType = ksType;
        _requiresClientAutentication = true;
    }

    public void setTrustStore(String tsAbsolutePath, String tsPassword, String tsType) {
        _tsPath = tsAbsolutePath;
        _tsPass = tsPassword;
        _trustStoreType = tsType;
        _requiresServerAutentication = true;
    }

    public void setDebugMode(String debugMode) {
        _debugMode = debugMode;
    }

    /**
     * Each returned thread has its own factory fields, all starting as null.
     */
    protected JavaHttpConnectionThread getConnectionThread() {
        return new JavaHttpsConnectionThread();
    }

    private class JavaHttpsConnectionThread extends JavaHttpConnectionThread implements Runnable {

        KeyManagerFactory _kmf = null;

        TrustManagerFactory _tmf = null;

        SSLSocketFactory _factory = null;

        public JavaHttpsConnectionThread() {
            super();
        }

        /**
         * The stream is closed even when loading fails, for example on a wrong password; a null
         * path or password throws here.
         */
        private KeyStore getKeyStore(String ksPath, String ksPassword, String ksType) throws Exception {
            KeyStore ks = KeyStore.getInstance(ksType);
            FileInputStream in = new FileInputStream(ksPath);
            try {
                ks.load(in, ksPassword.toCharArray());
            } finally {
                in.close();
            }
            return ks;
        }

        /**
         * Checks both names before opening the file, so a missing setting fails with a
         * RuntimeException without touching the disk.
         */
        private void initKeyManagerFactory() throws Exception {
            if (_algorithm == null) {
                throw new RuntimeException("Tipo de algoritmo não especificado!");
            }
            if (_keyStoreType == null) {
                throw new RuntimeException("Tipo de KeyStore não especificado!");
            }
            KeyStore ks = getKeyStore(_ksPath, _ksPass, _keyStoreType);
            _kmf = KeyManagerFactory.getInstance(_algorithm);
            _kmf.init(ks, _ksPass.toCharArray());
        }

        private void initTrustManagerFactory() throws Exception {
            if (_algorithm == null) {
                throw new RuntimeException("Tipo de algoritmo não especificado!");
            }
            if (_trustStoreType == null) {
                throw new RuntimeException("Tipo de TrustStore não especificado!");
            }
            // The resulting managers trust only the certificates in this store; the password is
            // used just to load the store.
            KeyStore ks = getKeyStore(_tsPath, _tsPass, _trustStoreType);
            _tmf = TrustManagerFactory.getInstance(_algorithm);
            _tmf.init(ks);
        }

        private SSLContext initSSLContext(KeyManager[] kms, TrustManager[] tms) throws Exception {
            if (_sslProtocol == null) {
                throw new RuntimeException("Protocolo de autenticação não foi definido!");
            }
            SSLContext ctx = SSLContext.getInstance(_sslProtocol);
            // A null random source makes the context use the default SecureRandom.
            ctx.init(kms, tms, null);
            return ctx;
        }

        private void initSSLSocketFactory(KeyManager[] kms, TrustManager[] tms) throws Exception {
            SSLContext ctx = initSSLContext(kms, tms);
            // Kept for this connection alone; the JVM-wide default stays as it is.
            _factory = ctx.getSocketFactory();
        }

        protected HttpURLConnection createHttpConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Plain http URLs get no factory, and the instanceof test keeps the cast from failing
            // on them.
            if (_factory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(_factory);
            }
            return connection;
        }

        protected HttpResponse doHttpPost(URL url) throws Exception {
            if (_debugMode != null) {
                // Set before any TLS setup in this post.
                System.setProperty("javax.net.debug", _debugMode);
            }
            try {
                if (_requiresClientAutentication) {
                    initKeyManagerFactory();
                }

                if (_requiresServerAutentication) {
                    initTrustManagerFactory();
                }

                // With neither store set, the JVM's default factory is used.
                if (_requiresClientAutentication || _requiresServerAutentication) {
                    // When only a trust store is set, kms is null and the context falls back to
                    // the provider's default key managers.
                    KeyManager[] kms = _kmf != null ? _kmf.getKeyManagers() : null;
                    // sem TrustStore são usados os trust managers por omissão
                    TrustManager[] tms = _tmf != null ? _tmf.getTrustManagers() : null;
                    initSSLSocketFactory(kms, tms);
                }
                return super.doHttpPost(url);
            } finally {
                // Runs even when setup or the post throws; a streaming response keeps its
                // connection open for the caller to read.
                if (myConnection != null && !isStreaming) {
                    this.disconnect();
                }
            }
        }
    }
}
