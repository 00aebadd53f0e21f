/*
 * Starts local HostTestServer and HostProxyTestServer instances on free loopback ports, each
 * answering from reply files written into a temporary folder, and sends host messages to them
 * through the proxy classes. One test builds a pooled HostProxyResource and a dispatching
 * MultipleHostProxyResource through ResourceManager properties, one runs HostProxyImpl.main on a
 * request file, and one chains two proxy test servers and then drives HostTestClient. Reply files
 * must exist in a server's folder before a request needs them, and each server is given a short
 * pause to start listening before anything is sent. ResourceManager state is static, so init and
 * stop bracket its use.
 */
package pt.opensoft.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.io.StringReader;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.logging.Logger;
import pt.opensoft.net.CGISocket;
import pt.opensoft.net.CGISocket2;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.tools.HostProxyTestServer;
import pt.opensoft.tools.HostTestClient;
import pt.opensoft.tools.HostTestServer;
import pt.opensoft.util.Parameters;

/**
 * Messages exchanged with the project's stand-in central host, tools.HostTestServer, answering from reply files.
 */
public class HostProxyTest {

  /**
   * JUnit gives each test a fresh folder and deletes it afterwards, so reply files never leak
   * between tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Sends request ids starting with B to the server "b", the others to "a". */
  public static class Dispatcher implements HostDispatcher {
    /**
     * Named in the "hosts" resource properties by its class name; A-prefixed requests go to server
     * "a", B-prefixed ones to "b".
     */
    public String getServerId(String msgId) {
      return msgId.startsWith("B") ? "b" : "a";
    }
  }

  /**
   * Writes text to <dir>/<code>.txt under the temporary folder, creating the folder if needed, and
   * returns the folder so it can be handed to a server; later calls with the same dir add files to
   * that same folder.
   */
  private File reply(String dir, String code, String text) throws Exception {
    File folder = new File(tmp.getRoot(), dir);
    folder.mkdirs();
    FileWriter writer = new FileWriter(new File(folder, code + ".txt"));
    writer.write(text);
    writer.close();
    return folder;
  }

  /**
   * Binding port 0 lets the operating system pick a free port; the socket is closed so a server
   * can bind that port afterwards.
   */
  private static int freePort() throws Exception {
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    return port;
  }

  /**
   * The 200 ms sleep gives the server thread time to bind before the caller connects.
   */
  private int server(File dir) throws Exception {
    int port = freePort();
    new HostTestServer("127.0.0.1", port, dir, Logger.getDefault(), false).start();
    Thread.sleep(200);
    return port;
  }

  @Test
  public void pooledDispatchedAndBigMessages() throws Exception {
    int a = server(reply("a", "A30001", "A300010003000"));
    reply("a", "A30201", "A302010003007");
    reply("a", "A30001", "A300010003000");
    int b = server(reply("b", "B30001", "B30001000003000"));
    // Two resources are defined: "host" with one hostname, port and timeout, and "hosts" whose
    // every server id in "servers" has its own keys suffixed with that id. Each "properties" key
    // lists the settings handed to its resource.
    Properties props = new Properties();
    props.load(new StringReader("resource.manager.use=host,hosts\n"
        + "resource.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"
        + "resource.host.type=pt.opensoft.host.HostProxyResource\n"
        + "resource.host.id=host\n"
        + "resource.host.properties=hostname,port,timeout\n"
        + "resource.host.hostname=127.0.0.1\n"
        + "resource.host.port=" + "" + a + "\n"
        + "resource.host.timeout=5000\n"
        + "resource.hosts.type=pt.opensoft.host.MultipleHostProxyResource\n"
        + "resource.hosts.id=hosts\n"
        + "resource.hosts.properties=servers,dispatcher,hostname.a,port.a,timeout.a,hostname.b,port.b,timeout.b\n"
        + "resource.hosts.servers=a,b\n"
        + "resource.hosts.dispatcher=" + Dispatcher.class.getName() + "\n"
        + "resource.hosts.hostname.a=127.0.0.1\n"
        + "resource.hosts.port.a=" + "" + a + "\n"
        + "resource.hosts.timeout.a=5000\n"
        + "resource.hosts.hostname.b=127.0.0.1\n"
        + "resource.hosts.port.b=" + "" + b + "\n"
        + "resource.hosts.timeout.b=5000\n"));
    // Must run before any ResourceManager.get; the first argument of Parameters names the
    // configuration.
    ResourceManager.init(Logger.getDefault(), new Parameters("host", props));

    HostProxyResource pooled = (HostProxyResource) ResourceManager.get("host");
    HostResponseImpl response = new HostResponseImpl("A300", 1, 3);
    assertEquals(0, pooled.getHostProxy().send(new HostRequestImpl("A200", 1, 0), response));
    assertTrue(response.isPositive());
    assertEquals(7, pooled.getHostProxy().send(new HostRequestImpl("A202", 1, 0), response));
    try {
      pooled.getHostProxy().send(new HostRequestImpl("A204", 1, 0), response); // no reply file
      fail();
    } catch (HostUnavailableSystemException e) {
      assertEquals("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES!", e.getMessage());
    }
    // The pooled resource is handed back before the "hosts" resource is fetched.
    ResourceManager.release("host", pooled);

    // Through the Dispatcher, A200 goes to server a and B200 to server b, whose folder holds only
    // the B30001 reply.
    HostProxy dispatched = ((HostProxyResource) ResourceManager.get("hosts")).getHostProxy();
    assertEquals(0, dispatched.send(new HostRequestImpl("A200", 1, 0), new HostResponseImpl("A300", 1, 3)));
    HostBigResponseImpl big = new HostBigResponseImpl("B300", 1, 3);
    assertEquals(0, dispatched.send(new HostBigRequestImpl("B200", 1, 0), big));
    assertEquals(3, big.getLength());
    // Stops the resources started by init so later tests start from no state.
    ResourceManager.stop();
  }

  /** HostProxyImpl.main sends one raw message from a file. */
  @Test
  public void mainSendsARawMessage() throws Exception {
    int port = server(reply("m", "A30001", "A300010003000"));
    File request = new File(tmp.getRoot(), "request.txt");
    FileWriter writer = new FileWriter(request);
    writer.write("A2000100000");
    writer.close();
    // Arguments are host, port, timeout in milliseconds and -f with the request file; the test
    // passes if main returns without an exception.
    HostProxyImpl.main(new String[] {"127.0.0.1", "" + port, "5000", "-f", request.getPath()});
  }

  /** HostProxyTestServer answers from its files or asks the host behind it; HostTestClient sends each line of a file. */
  @Test
  public void proxyTestServerAndTestClient() throws Exception {
    int host = freePort();
    // The inner server's backing host is a port that was just freed and has nothing listening, so
    // only its own files can answer.
    new HostProxyTestServer("127.0.0.1", host, reply("host", "A30201", "A302010003007"), Logger.getDefault(), true,
        "127.0.0.1", freePort()).start();
    int proxy = freePort();
    new HostProxyTestServer("127.0.0.1", proxy, reply("proxy", "A30001", "A300010003000"), Logger.getDefault(), true,
        "127.0.0.1", host).start();
    Thread.sleep(200);
    // The anonymous subclass swaps in CGISocket2 so both calls below go through that socket type.
    HostProxyImpl framed = new HostProxyImpl("127.0.0.1", proxy, 5000) {
      protected CGISocket createSocket() throws IOException {
        return new CGISocket2(new InetSocketAddress(_hostName, _hostPort), _timeout, 6);
      }
    };
    assertEquals(0, framed.send(new HostRequestImpl("A200", 1, 0), new HostResponseImpl("A300", 1, 3)));
    // A202 has no reply in the outer server's folder, so the answer comes from the inner server's
    // A30201 file.
    assertEquals(7, framed.send(new HostRequestImpl("A202", 1, 0), new HostResponseImpl("A302", 1, 3)));

    int port = server(reply("client", "A30001", "A300010003000"));
    reply("client", "A30201", "A302010003007");
    File requests = new File(tmp.getRoot(), "requests.txt");
    FileWriter writer = new FileWriter(requests);
    writer.write("A2000100000\nA2020100000\n");
    writer.close();
    // System.out is swapped to capture what the client prints and restored in finally even when
    // main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    try {
      // Unlike HostProxyImpl.main, this client takes the port before the host.
      HostTestClient.main(new String[] {"" + port, "127.0.0.1", requests.getPath()});
    } finally {
      System.setOut(out);
    }
    // The whole captured output is the failure message, so a failing run shows what the client
    // received.
    assertTrue(log.toString(), log.toString().indexOf("[RCVD] {A300010003000}") != -1);
    assertTrue(log.toString(), log.toString().indexOf("[RCVD] {A302010003007}") != -1);
  }
}
