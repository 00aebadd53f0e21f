package pt.opensoft.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * HttpConnection (commons httpclient) and the java.net connections against a local server.
 */
public class HttpConnectionTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes method, query, body and cookies
        server.createContext("/echo", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String text = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                        + read(ex.getRequestBody()) + " " + ex.getRequestHeaders().getFirst("Cookie");
                reply(ex, 200, text);
            }
        });
        server.createContext("/redirect", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.getResponseHeaders().add("Location", base + "/echo?x=1");
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/; Max-Age=60; HttpOnly");
                reply(ex, 302, "");
            }
        });
        server.createContext("/slow", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    Thread.sleep(1500);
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

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("ISO-8859-1");
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes("ISO-8859-1");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void postsFormParameters() throws IOException {
        HttpConnection con = new HttpConnection(new URL(base + "/echo"));
        con.addParameter("a", "1");
        con.addParameter("b", "x y");
        HttpResponse res = con.send();
        assertEquals(200, res.getStatusCode());
        assertEquals("POST null a=1&b=x+y null", res.getBody());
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
}
