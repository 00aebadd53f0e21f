/*
 * Starts an embedded Jetty server on a loopback port before each test and stops it after. One
 * servlet is mapped to every path and chooses a branch by path info to exercise HttpRequest
 * parameters, cookies, session values, the HttpSessionsObserver counters and multipart upload.
 * Tests send requests with HttpConnection, or with HttpURLConnection for the hand-built multipart
 * body, and compare the plain-text body they get back. start sets server and base, which post and
 * the tests then use. The observer counters are read through static methods, so countsSessions
 * compares before and after values rather than absolute numbers.
 */
package pt.opensoft.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pt.opensoft.logging.Logger;

/**
 * HttpRequest, CookieUtils, FileUpload and HttpSessionsObserver inside a servlet container
 * (Jetty) on a free local port; the client is HttpConnection.
 */
public class HttpRequestTest {

    private Server server;
    private String base;

    /**
     * Wraps each incoming request in an HttpRequest and builds a text reply for the branch chosen
     * by path info; any other path gets an empty body.
     */
    static class Servlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            HttpRequest request = new HttpRequest(req);
            String path = req.getPathInfo();
            String text = "";
            if ("/form".equals(path)) {
                // The value set here is read back below through getString("guardado"), so values
                // stored on the request are seen by the same request's getters.
                request.setValue("guardado", "x");
                request.getSession().setValue("user", "ana");
                resp.addCookie(CookieUtils.getCookie("novo", "1"));
                // The test expects "Ana|null|true|false|[[1, , 3], [, 4]]|7|x|v": the blank
                // "vazio" reads as null, a checkbox sent as "on" is true and an absent one is
                // false, and "1;;3+;4" splits at '+' into groups and at ';' within a group,
                // keeping the empty entries.
                text = request.getString("nome") + "|" + request.getValue("vazio") + "|" + request.getCheckBoxValue("aceito")
                        + "|" + request.getCheckBoxValue("outro") + "|" + request.getValues("lista") + "|" + request.getInt("n")
                        + "|" + request.getString("guardado") + "|" + CookieUtils.getCookieValue(request, "c");
            } else if ("/login".equals(path)) {
                // Reads "user" from the session that /form filled on an earlier request, so this
                // only shows "ana" when the session cookie is sent back.
                text = String.valueOf(request.getHttpSession().getValue("user"));
                // Setting LOGGED_IN to "true" is what makes the observer's logged-in count go up
                // by one in countsSessions.
                request.getSession().setValue(HttpSessionsObserver.LOGGED_IN, "true");
            } else if ("/logout".equals(path)) {
                request.getSession().setValue(HttpSessionsObserver.LOGGED_IN, "false");
                // The count is taken after the flag changes to "false" but before the session
                // ends, so it already excludes this session.
                text = HttpSessionsObserver.countLoggedIn() + "";
                // Ending the session here brings countTotal back to its value from before /login.
                req.getSession().invalidate();
            } else if ("/upload".equals(path)) {
                try {
                    // The target/upload directory is made by uploadsFile before the request is
                    // sent.
                    FileUpload upload = request.getFileUpload(Logger.getDefault(), "target/upload", 1024 * 1024, 10);
                    text = upload.getParameter("titulo").getString() + "|" + upload.getFileName(0) + "|"
                            + HttpConnectionTest.read(upload.getInputStream(0));
                    // The files are deleted only after their content has been read into the reply
                    // text.
                    upload.deleteFiles();
                } catch (Exception e) {
                    // service may only throw IOException, so every upload failure is rethrown as
                    // one that carries the original message.
                    throw new IOException(e.toString());
                }
            }
            resp.setContentType("text/plain; charset=ISO-8859-1");
            resp.getWriter().print(text);
        }
    }

    @Before
    public void start() throws Exception {
        server = new Server();
        org.eclipse.jetty.server.nio.SelectChannelConnector connector = new org.eclipse.jetty.server.nio.SelectChannelConnector();
        connector.setHost("127.0.0.1");
        // Port 0 lets the operating system pick a free port, so tests do not collide with anything
        // already listening.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new Servlet()), "/*");
        // Registering the observer on the session handler lets it see sessions being created,
        // changed and invalidated.
        context.getSessionHandler().addEventListener(new HttpSessionsObserver());
        server.setHandler(context);
        server.start();
        // Built after start because the real port is only known once the connector is bound.
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * params holds name and value pairs in turn, so its length must be even; countsSessions passes
     * null for cookies to start without a session.
     */
    HttpResponse post(String path, List cookies, String[] params) throws IOException {
        HttpConnection con = new HttpConnection(new URL(base + path));
        con.addCookies(cookies);
        for (int i = 0; i < params.length; i += 2) {
            con.addParameter(params[i], params[i + 1]);
        }
        return con.send();
    }

    @Test
    public void readsParametersCookiesAndSession() throws IOException {
        Cookie c = new Cookie(new org.apache.commons.httpclient.Cookie("127.0.0.1", "c", "v", "/", null, false));
        HttpResponse res = post("/form", java.util.Collections.singletonList(c),
                new String[] {"nome", "Ana", "vazio", " ", "aceito", "on", "lista", "1;;3+;4", "n", "7"});
        assertEquals("Ana|null|true|false|[[1, , 3], [, 4]]|7|x|v", res.getBody());
        String names = "";
        for (Iterator i = res.getCookies().iterator(); i.hasNext();) {
            names += ((Cookie) i.next()).getInternalCookie().getName() + " ";
        }
        // The reply must set both the "novo" cookie and JSESSIONID, the session id created by
        // getSession in /form.
        assertTrue(names, names.indexOf("novo") >= 0 && names.indexOf("JSESSIONID") >= 0);

        // the same session on the next request
        assertEquals("ana", post("/login", res.getCookies(), new String[0]).getBody());
    }

    @Test
    public void countsSessions() throws IOException {
        int total = HttpSessionsObserver.countTotal();
        int loggedIn = HttpSessionsObserver.countLoggedIn();
        // No cookies, so the server opens a new session and the total goes up by one.
        HttpResponse res = post("/login", null, new String[0]);
        assertEquals(total + 1, HttpSessionsObserver.countTotal());
        assertEquals(loggedIn + 1, HttpSessionsObserver.countLoggedIn());
        // "true" replaced by "false" is a logout
        assertEquals(String.valueOf(loggedIn), post("/logout", res.getCookies(), new String[0]).getBody());
        // After invalidate both counters are back to their starting values.
        assertEquals(total, HttpSessionsObserver.countTotal());
        assertEquals(loggedIn, HttpSessionsObserver.countLoggedIn());
    }

    @Test
    public void uploadsFile() throws IOException {
        // The upload directory must exist before the servlet writes into it.
        new File("target/upload").mkdirs();
        String boundary = "----fronteira";
        HttpURLConnection con = (HttpURLConnection) new URL(base + "/upload").openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = con.getOutputStream();
        // The body is encoded as ISO-8859-1, so each accented letter is one byte, and the file
        // content keeps a bare "\n" that must come back unchanged.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"titulo\"\r\n\r\nDeclara\u00e7\u00e3o\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"ficheiro\"; filename=\"dec.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nlinha 1\nlinha 2\r\n--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
        out.close();
        InputStream in = con.getInputStream();
        assertEquals("Declara\u00e7\u00e3o|dec.txt|linha 1\nlinha 2", HttpConnectionTest.read(in));
    }
}
