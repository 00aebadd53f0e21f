/*
 * Serves transactions through a servlet in embedded Jetty and checks, over real HTTP, the order in
 * which a transaction applies its protocol, method, login and profile checks before validation and
 * processing. The servlet picks a transaction by path, runs it on the servlet request and prints
 * its text, plus the request URI kept in the repost data when there is any. Managers is installed
 * as the process-wide default for every check, so stop clears each default after every test. The
 * site pool points back at this server's /stats page, so URL transactions fetch a page from the
 * same server that is running them.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.io.StringReader;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostRequestImpl;
import pt.opensoft.host.HostResponseImpl;
import pt.opensoft.http.HtmlResponse;
import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.JDBCResourceTest;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.tools.HostTestServer;
import pt.opensoft.util.Parameters;

/**
 * A host transaction served by a servlet in Jetty, the central host being tools.HostTestServer.
 */
public class TransactionTest {

  /**
   * Gives each test a fresh folder, which the host test server is handed.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Server server;
  private String base;
  /**
   * Read by Managers on the server's threads; the test sets it to make the protocol check refuse
   * calls over plain HTTP.
   */
  static boolean httpsOnly;

  /**
   * Takes its host proxy from the trxhost pool with 2000 beside it. The repost flag is set so
   * getRepostData can return the request; the assertions show it only after the successful PAGO
   * run.
   */
  static class Pay extends HostTransaction {
    Pay() {
      super("M37", "Pagar", "trxhost", 2000);
      setRepostDataFlag();
    }

    public Response renderNotLoggedIn(Request request, String app, String trx) {
      return new HtmlResponse("LOGIN " + trx);
    }

    /**
     * A missing nif yields the InvalidRequest that render prints, shown as "nif, em falta"; null
     * lets process run.
     */
    protected InvalidRequest validate(HostProxy proxy, Request request) {
      return request.getString("nif") == null ? new InvalidRequest("nif", "em falta") : null;
    }

    /**
     * The erro field forces an exception, so the error handler and the logged request dump can be
     * checked. Otherwise one A200 request goes to the host and the reply joins the text.
     */
    protected Response process(HostProxy proxy, Request request) throws Exception {
      if (request.getString("erro") != null) throw new IllegalStateException("falhou");
      return new HtmlResponse("PAGO " + proxy.send(new HostRequestImpl("A200", 1, 0), new HostResponseImpl("A300", 1, 3)));
    }

    protected Response render(HostProxy proxy, Request request, InvalidRequest invalid) {
      return new HtmlResponse("INVALIDO " + invalid);
    }
  }

  /** Reads the page of its pooled URL. */
  static class Consult extends URLTransaction {
    Consult() {
      super("M37", "Consultar", "site", 2000);
    }

    public Response renderNotLoggedIn(Request request, String app, String trx) {
      return null;
    }

    protected InvalidRequest validate(URL url, Request request) {
      return null;
    }

    /**
     * The pooled URL is this server's /stats, so the reply is that page's text behind LIDO.
     */
    protected Response process(URL url, Request request) throws IOException {
      return new HtmlResponse("LIDO " + read((HttpURLConnection) url.openConnection()));
    }

    protected Response render(URL url, Request request, InvalidRequest invalid) {
      return null;
    }
  }

  /** Reads the page of its pooled URL beside a pooled database connection, built without an end point. */
  static class ConsultDB extends UrlDBTransaction {
    /**
     * No end point is passed, only the pool names for the URL and the database.
     */
    ConsultDB() {
      super("M37", "ConsultarBD", "site", "trxdb");
    }

    public Response renderNotLoggedIn(Request request, String app, String trx) {
      return null;
    }

    protected InvalidRequest validate(URL url, DBConnect dbc, Request request) {
      return null;
    }

    protected Response process(URL url, DBConnect dbc, Request request) throws IOException {
      return new HtmlResponse("LIDO " + read((HttpURLConnection) url.openConnection()));
    }

    protected Response render(URL url, DBConnect dbc, Request request, InvalidRequest invalid) {
      return null;
    }
  }

  /** The same beside the host and the database. */
  static class ConsultHostDB extends UrlHostDBTransaction {
    /**
     * The host proxy is taken from trxhost but never sent to, which is why the second test can
     * give that pool port 1.
     */
    ConsultHostDB() {
      super("M37", "ConsultarHostBD", "site", "trxhost", "trxdb");
    }

    public Response renderNotLoggedIn(Request request, String app, String trx) {
      return null;
    }

    protected InvalidRequest validate(URL url, HostProxy proxy, DBConnect dbc, Request request) {
      return null;
    }

    protected Response process(URL url, HostProxy proxy, DBConnect dbc, Request request) throws IOException {
      return new HtmlResponse("LIDO " + read((HttpURLConnection) url.openConnection()));
    }

    protected Response render(URL url, HostProxy proxy, DBConnect dbc, Request request, InvalidRequest invalid) {
      return null;
    }
  }

  /** Reads the pages of two pooled URLs, built without end points. */
  static class ConsultTwo extends DoubleURLTransaction {
    /**
     * Both URLs come from the same site pool, which must therefore lend two at once; the second
     * test sets its size to 2.
     */
    ConsultTwo() {
      super("M37", "ConsultarDois", "site", "site");
    }

    public Response renderNotLoggedIn(Request request, String app, String trx) {
      return null;
    }

    protected InvalidRequest validate(URL url1, URL url2, Request request) {
      return null;
    }

    protected Response process(URL url1, URL url2, Request request) throws IOException {
      return new HtmlResponse("LIDO " + read((HttpURLConnection) url1.openConnection()) + read((HttpURLConnection) url2.openConnection()));
    }

    protected Response render(URL url1, URL url2, Request request, InvalidRequest invalid) {
      return null;
    }
  }

  /** The application's checks: HTTPS when asked, POST, a user, not a guest; errors as text. */
  static class Managers implements ProtocolManager, MethodManager, LoginManager, PerfilManager, ErrorHandler {
    /**
     * One object answers every check: the protocol check (isAllowed with app first), the method,
     * login and profile checks (isAllowed with the request first) and errors. The protocol check
     * refuses only when httpsOnly is set and the request is not secure, and every call here is
     * plain HTTP.
     */
    public boolean isAllowed(String app, String trx, Request request) {
      return !httpsOnly || request.isSecure();
    }

    public Response renderNotAllowed(String app, String trx, Request request) {
      return new HtmlResponse("SO HTTPS");
    }

    /**
     * Only Pagar is refused by GET; call sends a GET whenever it has no form.
     */
    public boolean isGetAllowed(String app, String trx, Request request) {
      return !"Pagar".equals(trx);
    }

    public boolean isPostAllowed(String app, String trx, Request request) {
      return true;
    }

    public Response renderGetNotAllowed(String app, String trx, Request request) {
      return new HtmlResponse("SO POST");
    }

    public Response renderPostNotAllowed(String app, String trx, Request request) {
      return null;
    }

    /**
     * Only Pagar needs a login, so the Consult transactions pass with just this manager installed.
     */
    public boolean needsLogin(String app, String trx) {
      return "Pagar".equals(trx);
    }

    public boolean isLoggedIn(Request request) {
      return request.getString("user") != null;
    }

    public String getUserId(Request request) {
      return request.getString("user");
    }

    public String getErrorMsg(Request request, String app, String trx) {
      return "recusado";
    }

    /**
     * The profile check refuses the user convidado and no other.
     */
    public boolean isAllowed(Request request, String app, String trx) {
      return !"convidado".equals(request.getString("user"));
    }

    public Response renderNotAllowed(Request request, String app, String trx) {
      return new HtmlResponse("SEM PERFIL");
    }

    /**
     * The error handler's reply carries the exception message, as in ERRO falhou.
     */
    public Response getErrorMsg(String application, Exception e) {
      return new HtmlResponse("ERRO " + e.getMessage());
    }
  }

  static class Servlet extends HttpServlet {
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      try {
        // The path info picks the transaction. Any other path, /pagar included, runs Pay.
        Transaction trx = "/stats".equals(req.getPathInfo()) ? (Transaction) new TrxStatsPing("M37")
            : "/consultar".equals(req.getPathInfo()) ? (Transaction) new Consult()
            : "/consultarbd".equals(req.getPathInfo()) ? (Transaction) new ConsultDB()
            : "/consultarhostbd".equals(req.getPathInfo()) ? (Transaction) new ConsultHostDB()
            : "/consultardois".equals(req.getPathInfo()) ? (Transaction) new ConsultTwo() : new Pay();
        String text = trx.execute(req);
        // getRepostData returns null unless the transaction kept the request, so refused and
        // failed calls print their text alone.
        Request repost = trx.getRepostData(new HttpRequest(req));
        resp.getWriter().print(text + (repost == null ? "" : " " + repost.getString(Transaction.REQUEST_URI)));
      } catch (Exception e) {
        // Wraps any failure as an IOException, one of the checked exceptions service may throw.
        throw new IOException(e.toString());
      }
    }
  }

  /**
   * Reads byte by byte to the end of the stream. ISO-8859-1 maps each byte to one char, so no byte
   * is lost in the text.
   */
  private static String read(HttpURLConnection con) throws IOException {
    InputStream in = con.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1;) out.write(c);
    in.close();
    return out.toString("ISO-8859-1");
  }

  /**
   * A form turns the call into a POST with that body. With null it stays a GET, so query fields
   * must be in the path.
   */
  private String call(String path, String form) throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
    if (form != null) {
      con.setDoOutput(true);
      OutputStream out = con.getOutputStream();
      out.write(form.getBytes("ISO-8859-1"));
      out.close();
    }
    return read(con);
  }

  @Before
  public void start() throws Exception {
    server = new Server();
    SelectChannelConnector connector = new SelectChannelConnector();
    connector.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; getLocalPort after start gives the real one for
    // base.
    connector.setPort(0);
    server.addConnector(connector);
    // A session-enabled context at / sends every path to the one servlet, whose path info names
    // the transaction.
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath("/");
    context.addServlet(new ServletHolder(new Servlet()), "/*");
    server.setHandler(context);
    server.start();
    base = "http://127.0.0.1:" + connector.getLocalPort();
  }

  @After
  public void stop() throws Exception {
    if (server != null) server.stop();
    // The defaults are static, so each is cleared to keep one test's managers out of the next.
    Transaction.setDefaultLoginManager(null);
    Transaction.setDefaultMethodManager(null);
    Transaction.setDefaultProtocolManager(null);
    Transaction.setDefaultProfileManager(null);
    Transaction.setDefaultErrorHandler(null);
  }

  /** Protocol, GET, login, profile, validation, process, stats, masked request dump and repost data, over HTTP. */
  @Test
  public void servesAHostTransactionOverHttp() throws Exception {
    // Opens and closes a socket on port 0 only to learn a free port number for the host test
    // server.
    ServerSocket socket = new ServerSocket(0);
    int hostPort = socket.getLocalPort();
    socket.close();
    // The file is written into the folder handed to the host test server, before that server
    // starts and before Pay's call reaches it.
    FileWriter writer = new FileWriter(new File(tmp.getRoot(), "A30001.txt"));
    writer.write("A300010003000");
    writer.close();
    new HostTestServer("127.0.0.1", hostPort, tmp.getRoot(), Logger.getDefault(), false).start();
    Properties props = new Properties();
    // At first only trxhost is named; its hostname, port and timeout come from the keys listed
    // under properties.
    props.load(new StringReader("resource.manager.use=trxhost\n"
        + "resource.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"
        + "resource.trxhost.type=pt.opensoft.host.HostProxyResource\n"
        + "resource.trxhost.id=h\n"
        + "resource.trxhost.properties=hostname,port,timeout\n"
        + "resource.trxhost.hostname=127.0.0.1\n"
        + "resource.trxhost.port=" + "" + hostPort + "\n"
        + "resource.trxhost.timeout=2000\n"));

    Managers managers = new Managers();
    Transaction.setDefaultProtocolManager(managers);
    Transaction.setDefaultMethodManager(managers);
    Transaction.setDefaultLoginManager(managers);
    Transaction.setDefaultProfileManager(managers);
    Transaction.setDefaultErrorHandler(managers);

    // This second load replaces resource.manager.use with trxhost,site and adds the site pool. Its
    // URL needs base, which is known only once Jetty has started.
    props.load(new StringReader("resource.manager.use=trxhost,site\nresource.site.type=pt.opensoft.net.UrlResource\n"
        + "resource.site.id=s\nresource.site.properties=url\nresource.site.url=" + base + "/stats\n"));
    ResourceManager.init(Logger.getDefault(), new Parameters("trx", props));

    // The checks come in order: with httpsOnly set, the protocol refusal wins over the missing
    // user. A GET gets the POST refusal before the login one. Then login, profile and validation
    // refuse in turn.
    httpsOnly = true;
    assertEquals("SO HTTPS", call("/pagar", "nif=1"));
    httpsOnly = false;
    assertEquals("SO POST", call("/pagar?nif=1", null));
    assertEquals("LOGIN Pagar", call("/pagar", "nif=1"));
    assertEquals("SEM PERFIL", call("/pagar", "nif=1&user=convidado"));
    assertEquals("INVALIDO nif, em falta", call("/pagar", "user=ana"));
    assertEquals("PAGO 0 pagar", call("/pagar", "nif=123456789&user=ana"));
    // Only the successful call is counted; the five refused calls before it leave the count at 1.
    assertEquals(1, Transaction.getTrxStats().getStats("M37", "Pagar").count);
    assertTrue(call("/stats", null).startsWith("OK [STATS ] [MIN:MED:MAX:CNT] "));
    // Consult fetches /stats from this same server while its own request is still open, so Jetty
    // must serve the two requests at once.
    String lido = call("/consultar", null);
    assertTrue(lido, lido.startsWith("LIDO OK [STATS ] [MIN:MED:MAX:CNT] "));

    // System.out is swapped so the failure log can be read, and the finally restores it even if
    // the assertion fails.
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    try {
      assertEquals("ERRO falhou", call("/pagar", "nif=1&user=ana&erro=1&password=segredo"));
    } finally {
      System.setOut(out);
    }
    // The log must dump the failed request with the password value masked, and that value must
    // appear nowhere.
    assertTrue(log.toString(), log.toString().indexOf("FALHOU Request: ") != -1);
    assertTrue(log.toString(), log.toString().indexOf("password:<filtered>") != -1);
    assertEquals(-1, log.toString().indexOf("segredo"));
    // The failed run leaves the count at 1.
    assertEquals(1, Transaction.getTrxStats().getStats("M37", "Pagar").count);
    ResourceManager.stop();
  }

  /** URL transactions built without end points read their pooled URLs themselves, beside MariaDB and the host (held, not called). */
  @Test
  public void servesUrlTransactionsWithoutEndPoints() throws Exception {
    // The database pool needs the MariaDB databases that JDBCResourceTest sets up.
    JDBCResourceTest.createDatabases();
    Properties props = new Properties();
    // trxhost gets port 1 because none of these transactions sends to the host.
    props.load(new StringReader("resource.manager.use=site,trxhost,trxdb\n"
        + "resource.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"
        + "resource.site.type=pt.opensoft.net.UrlResource\nresource.site.id=s\nresource.site.size=2\n"
        + "resource.site.properties=url\nresource.site.url=" + base + "/stats\n"
        + "resource.trxhost.type=pt.opensoft.host.HostProxyResource\nresource.trxhost.id=h\n"
        + "resource.trxhost.properties=hostname,port,timeout\nresource.trxhost.hostname=127.0.0.1\n"
        + "resource.trxhost.port=1\nresource.trxhost.timeout=2000\n"
        + "resource.trxdb.type=pt.opensoft.resource.JDBCResource\nresource.trxdb.id=d\n"
        + "resource.trxdb.properties=url,user,password\nresource.trxdb.url=" + JDBCResourceTest.MARIADB + "\n"
        + "resource.trxdb.user=opensoft\nresource.trxdb.password=opensoft\n"));
    ResourceManager.init(Logger.getDefault(), new Parameters("url", props));
    // Only the login manager is set, since stop cleared the other defaults; Managers asks for no
    // login outside Pagar.
    Transaction.setDefaultLoginManager(new Managers());
    assertTrue(call("/consultarbd", null).startsWith("LIDO OK [STATS ]"));
    assertTrue(call("/consultarhostbd", null).startsWith("LIDO OK [STATS ]"));
    // (?s) lets .* cross line breaks, so the two stats pages may span several lines between the
    // two OK heads.
    assertTrue(call("/consultardois", null).matches("(?s)LIDO OK \\[STATS .*OK \\[STATS .*"));
    ResourceManager.stop();
  }
}
