/*
 * Each posting test runs a JDK HttpServer on a local OS-chosen port whose handler echoes what it
 * received, so the assertions see exactly what the client sent. The first test checks that UrlPost
 * form-encodes request values. It also checks that ExternalResource, configured from a Record,
 * builds connections whose path is the base plus the operation name. The second test checks that
 * special characters survive encoding. The last checks UrlUtil decoding and runs its main on a
 * file it creates and deletes.
 */
package pt.opensoft.net;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import pt.opensoft.field.Record;
import pt.opensoft.http.HttpConnectionTest;
import pt.opensoft.http.HttpConnectionWraper;
import pt.opensoft.http.IHttpConnection;
import pt.opensoft.msg.SimpleRequest;

/**
 * UrlPost and ExternalResource against a local HTTP server; UrlUtil.
 */
public class UrlJobsTest {

    @Test
    public void postsRequestAndConfiguresConnections() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                HttpConnectionTest.reply(ex, 200, ex.getRequestURI().getPath() + " " + HttpConnectionTest.read(ex.getRequestBody()));
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            SimpleRequest request = new SimpleRequest();
            // With ';' as the separator, the ampersand in x&y belongs to the value and must be
            // sent as %26.
            request.parseNameValue("a=1;b=x&y", ";");
            UrlPost post = new UrlPost(base + "/post");
            assertEquals("/post a=1&b=x%26y", HttpConnectionTest.read(post.post(request)));
            post.close();

            Record settings = new Record();
            settings.setValue("url", base);
            settings.setValue("connectionType", HttpConnectionWraper.JAVA_HTTP_CONNECTION);
            settings.setValue("encoding", "UTF-8");
            ExternalResource resource = new ExternalResource();
            resource.config(settings);
            IHttpConnection con = resource.getHttpConnectionWraper("op");
            con.addParameter("c", "\u00e7");
            assertEquals("/op c=\u00e7", con.send().getBody());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void postedValueArrivesAsWritten() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String body = HttpConnectionTest.read(ex.getRequestBody());
                // Decodes everything after the first '=' as ISO-8859-1; an '=' inside the value is
                // kept, since only the first one splits.
                HttpConnectionTest.reply(ex, 200, URLDecoder.decode(body.substring(body.indexOf('=') + 1), "ISO-8859-1"));
            }
        });
        server.start();
        try {
            SimpleRequest request = new SimpleRequest();
            // +, =, & and % all mean something in form encoding and ç is outside ASCII, so this
            // value shows whether each is escaped.
            request.setValue("v", "1+1=2 & 100% \u00e7");
            UrlPost post = new UrlPost("http://127.0.0.1:" + server.getAddress().getPort() + "/post");
            assertEquals("1+1=2 & 100% \u00e7", HttpConnectionTest.read(post.post(request)));
            post.close();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void decodesUrlText() throws Exception {
        // decode turns + into a space and %e7 into ç, while unescape leaves + as it is and
        // converts only the %xx sequences.
        assertEquals("a bA\u00e7+", UrlUtil.decode("a+b%41%e7%2B"));
        assertEquals("a+bA", UrlUtil.unescape("a+b%41"));

        // main: round trip of ./relatorio.pdf through URLEncoder and decode
        File file = new File("relatorio.pdf");
        FileOutputStream out = new FileOutputStream(file);
        // The file holds each byte value from 0 to 255 once.
        for (int i = 0; i < 256; i++) {
            out.write(i);
        }
        out.close();
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors, true));
        try {
            UrlUtil.main(new String[0]);
        } finally {
            System.setErr(err);
            file.delete();
        }
        // The test passes only if main wrote nothing to standard error.
        assertEquals("", errors.toString());
    }
}
