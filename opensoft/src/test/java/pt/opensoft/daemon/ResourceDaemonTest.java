/*
 * Tests that daemons borrow named resources from ResourceManager, which each test initialises from
 * a Properties set and shuts down with stop at its end. Triple, Db, DbDb and Host each implement
 * execute over the resources they are built with. Triple and Host record results in the static
 * done vector; Db and DbDb write rows to a DAEMON_RUNS table. Daemons started with start run on
 * their own threads, so the checks wait with fixed sleeps before reading status, the vector or the
 * tables. done is never cleared, so its exact-content checks count on no other run having added to
 * it.
 */
package pt.opensoft.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostRequestImpl;
import pt.opensoft.host.HostResponseImpl;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.JDBCResourceTest;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceDispenser;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.resource.TestResource;
import pt.opensoft.tools.HostTestServer;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.Time;

public class ResourceDaemonTest {

  /**
   * Gives each test a fresh directory, which is removed afterwards; it holds the response file
   * that the host test server reads.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * A Vector, so the daemon threads and the test thread can add to it and read it concurrently.
   */
  static Vector done = new Vector();

  static class Triple extends TripleResourceDaemon {
    Triple() {
      // These names must match entries of resource.manager.use, or the daemon has nothing to
      // borrow.
      super("Triple", "r1", "r2", "r3");
    }

    protected void execute(Resource r1, Resource r2, Resource r3) {
      // With the ids t1-, t2- and t3- and a sleep of 0 configured below, the test expects this
      // single entry: t1-0:0t2-0:0t3-0:0.
      done.add(((TestResource) r1).exec() + ((TestResource) r2).exec() + ((TestResource) r3).exec());
    }
  }

  static class Db extends DBDaemon {
    Db() {
      super("Db", "db");
    }

    protected void execute(DBConnect dbc) throws Exception {
      dbc.executeUpdateString("INSERT INTO DAEMON_RUNS VALUES ('Db')");
      // The commit makes the row visible to the separate Connection that the test counts with.
      dbc.commit();
    }
  }

  static class DbDb extends DBDBDaemon {
    DbDb() {
      super("DbDb", "db", "db2");
    }

    /** Copies the runs of the first database into the second. */
    protected void execute(DBConnect dbc1, DBConnect dbc2) throws Exception {
      // Both pooled connections are held at once; the rows are read from the first, and each one
      // is inserted into the second.
      ResultSet rs = dbc1.executeQueryString("SELECT NAME FROM DAEMON_RUNS");
      while (rs.next())
        dbc2.executeUpdateString("INSERT INTO DAEMON_RUNS VALUES ('" + rs.getString(1) + "')");
      // A single commit after the loop, so the copied rows become visible together.
      dbc2.commit();
    }
  }

  static class Host extends HostDaemon {
    Host() {
      super("Host", "host");
    }

    protected void execute(HostProxy proxy) throws Exception {
      // The result of send is appended after "host "; once the test server answers from
      // A30001.txt, the test expects "host 0".
      done.add("host " + proxy.send(new HostRequestImpl("A200", 1, 0), new HostResponseImpl("A300", 1, 3)));
    }
  }

  /** A three-resource daemon that times out on its third resource gives the second one back. */
  @Test
  public void secondResourceGivenBackWhenTheThirdTimesOut() throws Exception {
    Properties props = new Properties();
    props.load(new StringReader("resource.manager.use=r1,r2,r3\n"
        + "resource.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"));
    addTestResources(props);
    ResourceManager.init(Logger.getDefault(), new Parameters("daemons", props));
    // The test holds r3 itself until after the run, so Triple cannot obtain its third resource.
    Resource held = ResourceManager.get("r3");
    Triple triple = new Triple();
    // Bounds the wait for r3, so run returns, aborted, instead of blocking on the held resource.
    triple.r3Timeout = 100;
    // run is called on this thread rather than start, so isAborted can be checked as soon as it
    // returns.
    triple.run();
    assertTrue(triple.isAborted());
    // Getting r2 without waiting shows that the aborted daemon gave it back; it is then released
    // so stop finds it returned.
    ResourceManager.release("r2", ResourceManager.get("r2", ResourceDispenser.NO_WAIT));
    ResourceManager.release("r3", held);
    ResourceManager.stop();
  }

  /**
   * Resource rN gets type TestResource, id "tN-" and one property, sleep, set to 0; for example,
   * r2 gets id "t2-".
   */
  private static void addTestResources(Properties props) {
    for (int i = 1; i <= 3; i++) {
      props.setProperty("resource.r" + i + ".type", "pt.opensoft.resource.TestResource");
      props.setProperty("resource.r" + i + ".id", "t" + i + "-");
      props.setProperty("resource.r" + i + ".properties", "sleep");
      props.setProperty("resource.r" + i + ".sleep", "0");
    }
  }

  /** Daemons run holding three pooled resources, or the host, retried inside the polling period while it is down. */
  @Test
  public void daemonsBorrowPooledResources() throws Exception {
    // Binding port 0 picks a free port, and the socket is closed at once; the host resource points
    // at it while nothing listens, until HostTestServer starts there later.
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    Properties props = new Properties();
    props.load(new StringReader("resource.manager.use=r1,r2,r3,host,db,db2\n"
        + "resource.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"));
    addTestResources(props);
    props.load(new StringReader("resource.host.type=pt.opensoft.host.HostProxyResource\n"
        + "resource.host.id=h\n"
        + "resource.host.properties=hostname,port,timeout\n"
        + "resource.host.hostname=127.0.0.1\n"
        + "resource.host.port=" + "" + port + "\n"
        + "resource.host.timeout=2000\n"));
    JDBCResourceTest.createDatabases();
    Connection con = DriverManager.getConnection(JDBCResourceTest.POSTGRES, "opensoft", "opensoft");
    con.createStatement().executeUpdate("DROP TABLE IF EXISTS DAEMON_RUNS");
    con.createStatement().executeUpdate("CREATE TABLE DAEMON_RUNS (NAME VARCHAR(8))");
    props.load(new StringReader("resource.db.type=pt.opensoft.resource.JDBCResource\nresource.db.id=db\n"
        + "resource.db.properties=url,user,password\nresource.db.url=" + JDBCResourceTest.POSTGRES
        + "\nresource.db.user=opensoft\nresource.db.password=opensoft\n"
        + "resource.db2.type=pt.opensoft.resource.JDBCResource\nresource.db2.id=db2\n"
        + "resource.db2.properties=url,user,password\nresource.db2.url=" + JDBCResourceTest.MARIADB
        + "\nresource.db2.user=opensoft\nresource.db2.password=opensoft\n"));
    ResourceManager.init(Logger.getDefault(), new Parameters("daemons", props));

    Triple triple = new Triple();
    triple.setDelay(new Time("00:00:00"));
    triple.start();
    Db db = new Db();
    db.setDelay(new Time("00:00:00"));
    db.start();
    Host host = new Host();
    host.setDelay(new Time("00:00:00"));
    // Polling every minute but retrying every second: the first send fails with no server
    // listening, and the daemon is rescheduled within the retry period.
    host.setPolling(new Time("00:01:00"));
    host.setRetryPolling(new Time("00:00:01"));
    host.start();
    Thread.sleep(300);
    assertTrue(host.isScheduled());
    // So far only Triple has added an entry, because Host could not reach its server.
    assertEquals("[t1-0:0t2-0:0t3-0:0]", done.toString());
    assertEquals(Daemon.FINISHED, triple.getStatus());
    ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM DAEMON_RUNS");
    rs.next();
    assertEquals(1, rs.getInt(1));
    con.close();

    // Two pooled connections at once: PostgreSQL's runs copied into MariaDB.
    Connection maria = DriverManager.getConnection(JDBCResourceTest.MARIADB, "opensoft", "opensoft");
    // The MariaDB table is recreated empty, so after the copy it holds exactly the one PostgreSQL
    // row.
    maria.createStatement().executeUpdate("DROP TABLE IF EXISTS DAEMON_RUNS");
    maria.createStatement().executeUpdate("CREATE TABLE DAEMON_RUNS (NAME VARCHAR(8))");
    DbDb dbdb = new DbDb();
    dbdb.setDelay(new Time("00:00:00"));
    dbdb.start();
    Thread.sleep(500);
    assertEquals(Daemon.FINISHED, dbdb.getStatus());
    rs = maria.createStatement().executeQuery("SELECT NAME FROM DAEMON_RUNS");
    assertTrue(rs.next());
    assertEquals("Db", rs.getString(1));
    maria.close();
    // Each of r1 to r3 must be obtainable without waiting, which shows Triple returned all three
    // after its run.
    for (int i = 1; i <= 3; i++) {
      ResourceManager.release("r" + i, ResourceManager.get("r" + i, ResourceDispenser.NO_WAIT));
    }

    File dir = tmp.newFolder("host");
    FileWriter writer = new FileWriter(new File(dir, "A30001.txt"));
    writer.write("A300010003000");
    writer.close();
    new HostTestServer("127.0.0.1", port, dir, Logger.getDefault(), false).start();
    // The wait of 1.5 s is longer than the one-second retry polling, so Host retries against the
    // running server.
    Thread.sleep(1500);
    // Index 1 is the entry after Triple's.
    assertEquals("host 0", done.get(1));
    host.stop();

    GCDaemon gc = new GCDaemon(new Time("00:00:00"), null);
    gc.start();
    Thread.sleep(300);
    assertEquals(Daemon.FINISHED, gc.getStatus());
    ResourceManager.stop();
  }
}
