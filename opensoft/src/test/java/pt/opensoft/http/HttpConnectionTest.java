/*
 * Starts a JDK HttpServer on a free loopback port before each test and stops it after; its
 * handlers echo the request, redirect with a cookie, or answer late. Each test sends through the
 * project's HttpConnection, HttpConnectionWraper or JavaHttpsConnection and reads back what the
 * server saw from the echoed line of method, raw query, body and Cookie header. Other cases cover
 * where commons-logging output goes, proxy use, slow-call and timeout logging, and an HTTPS
 * exchange with client certificates from a PKCS12 store generated by keytool. base is set right
 * after the server starts and is used by the redirect handler.
 */
package pt.opensoft.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * HttpConnection (commons httpclient) and the java.net connections against a local server.
 */
public class HttpConnectionTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes method, query, body and cookies
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // Missing parts print as "null": a request without query or Cookie header echoes
                // "null" in those places.
                String text = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                        + read(ex.getRequestBody()) + " " + ex.getRequestHeaders().getFirst("Cookie");
                reply(ex, 200, text);
            }
        });
        server.createContext("/redirect", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.getResponseHeaders().add("Location", base + "/echo?x=1");
                // Path=/ makes the cookie apply to /echo as well.
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/; Max-Age=60; HttpOnly");
                reply(ex, 302, "");
            }
        });
        server.createContext("/slow", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    // 600 ms is longer than both the 100 ms threshold and the 200 ms timeout used
                    // below; an interrupt only ends the wait early.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                }
                reply(ex, 200, "late");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Reads to end of stream and decodes as ISO-8859-1, which maps every byte to one character.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("ISO-8859-1");
    }

    public static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes("ISO-8859-1");
        // For HttpServer a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void libraryLogGoesToProjectLogger() {
        HttpConnection.setLogWire(true);
        try {
            Log wire = LogFactory.getLog("httpclient.wire.teste");
            // With wire logging on, httpclient.wire loggers are the project's logger class at
            // debug level; httpclient loggers log info but not debug, and others do not even log
            // warnings.
            assertTrue(wire instanceof HttpConnectionLogger);
            assertTrue(wire.isDebugEnabled());
            Log client = LogFactory.getLog("org.apache.commons.httpclient.Teste");
            assertTrue(client.isInfoEnabled() && !client.isDebugEnabled());
            assertFalse(LogFactory.getLog("outro").isWarnEnabled());
        } finally {
            // These simplelog settings are system properties, so the finally block sets them for
            // the rest of the JVM run whatever the assertions did.
            System.clearProperty("org.apache.commons.logging.simplelog.log.httpclient.wire");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "error");
        }
    }

    @Test
    public void postsFormParameters() throws IOException {
        HttpConnection con = new HttpConnection(new URL(base + "/echo"));
        con.addParameter("a", "1");
        con.addParameter("b", "x y");
        HttpResponse res = con.send();
        assertEquals(200, res.getStatusCode());
        // POST is the default: the parameters go form-encoded in the body with the space as "+",
        // and there is no query or cookie.
        assertEquals("POST null a=1&b=x+y null", res.getBody());
    }

    @Test
    public void goesThroughProxy() throws IOException {
        // the local server stands for the proxy: it gets the absolute URL of a host it is not
        HttpConnection con = new HttpConnection(new URL("http://servidor.invalid/echo"));
        con.setProxy("127.0.0.1", server.getAddress().getPort());
        con.setProxyNTAuthentication("DOMINIO", "utilizador", "senha");
        con.setMethod(HttpConnection.METHOD_GET);
        con.addParameter("a", "1");
        // A GET carries the parameters in the query and an empty body, hence the two spaces before
        // "null".
        assertEquals("GET a=1  null", con.send().getBody());
    }

    @Test
    public void followsRedirectWithItsCookie() throws IOException {
        HttpConnection con = new HttpConnection(new URL(base + "/redirect"));
        con.addParameter("a", "1");
        HttpResponse res = con.send();
        assertEquals(200, res.getStatusCode());
        // 302 turns the POST into a GET with the Location's query; the cookie set by the redirect goes along
        assertTrue(res.getBody(), res.getBody().startsWith("GET x=1 ") && res.getBody().endsWith("sid=abc"));
    }

    /**
     * Swaps System.out to catch what the wrapper logs during one send, asserts that a
     * SocketTimeoutException happened only when expected, restores the stream in finally and
     * returns the captured text.
     */
    static String captureOut(HttpConnectionWraper con, boolean expectTimeout) throws IOException {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            con.send();
            assertFalse(expectTimeout);
        } catch (SocketTimeoutException e) {
            assertTrue(expectTimeout);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void wraperLogsTooLongAndTimeout() throws IOException {
        HttpConnectionWraper slow = new HttpConnectionWraper(new URL(base + "/slow"), HttpConnectionWraper.JAVA_HTTP_CONNECTION, "UTF-8");
        slow.setThreshold(100);
        // The 600 ms answer exceeds the 100 ms threshold, so the call is logged as a warning.
        assertTrue(captureOut(slow, false).indexOf("[WARNING]") >= 0);
        // The logger's text is the failure message, to show which tags were present.
        assertTrue(slow.getLogger().toString(), captureOut(slow, false).indexOf("[HttpConnection] [too long]") >= 0);

        HttpConnectionWraper timedOut = new HttpConnectionWraper(new URL(base + "/slow"), HttpConnectionWraper.COMMONS_HTTP_CONNECTION);
        // 200 ms is shorter than the server's 600 ms delay, so this send must time out.
        timedOut.setResponseTimeout(200);
        assertTrue(captureOut(timedOut, true).indexOf("[HttpConnection] [timeout]") >= 0);
        // the tags of a timed out call are all taken off again
        timedOut.setDebug(true);
        timedOut.setResponseTimeout(0);
        String log = captureOut(timedOut, false);
        // Tags left over from the timed-out call would show up doubled in this successful call's
        // log.
        assertTrue(log, log.indexOf("[HttpConnection] [HttpConnection]") < 0);
    }

    @Test
    public void javaConnectionWithEncoding() throws IOException {
        // The third argument sets the character encoding the wrapper uses for the request.
        HttpConnectionWraper con = new HttpConnectionWraper(new URL(base + "/echo"), HttpConnectionWraper.JAVA_HTTP_CONNECTION, "UTF-8");
        con.addParameter("nome", "Jo\u00e3o");
        assertEquals("POST null nome=Jo\u00e3o null", con.send().getBody());
    }

    @Test
    public void javaHttpsConnectionWithOwnStores() throws Exception {
        File store = new File("target/https.p12");
        // Deleted first so keytool does not find an existing "local" alias and fail.
        store.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "segredo", "-alias", "local",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // One store serves as key store and trust store on both sides, so each side trusts the
        // other's certificate.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(store);
        ks.load(in, "segredo".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "segredo".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                // Requiring client authentication makes the handshake fail unless the connection
                // presents the key from setKeyStore.
                ssl.setNeedClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        https.createContext("/seguro", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The reply names the client certificate's subject, proving the client sent it.
                reply(ex, 200, "cliente " + ((HttpsExchange) ex).getSSLSession().getPeerPrincipal().getName() + " " + read(ex.getRequestBody()));
            }
        });
        https.start();
        try {
            JavaHttpsConnection con = new JavaHttpsConnection(new URL("https://127.0.0.1:" + https.getAddress().getPort() + "/seguro"));
            con.setAlgorithm("SunX509");
            con.setSSLProtocol("TLSv1.2");
            con.setKeyStore(store.getPath(), "segredo", "PKCS12");
            con.setTrustStore(store.getPath(), "segredo", "PKCS12");
            con.addParameter("a", "1");
            con.setTimeout(10000);
            SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
            assertEquals("cliente CN=localhost a=1", con.send().getBody());
            // The process-wide default socket factory must be the same object after the send, so
            // the connection's own stores stay local to it.
            assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
        } finally {
            https.stop(0);
        }
    }
}
