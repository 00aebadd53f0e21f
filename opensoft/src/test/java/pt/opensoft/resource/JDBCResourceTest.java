/*
 * Exercises the resource manager's JDBC pools against live MariaDB and PostgreSQL servers on the
 * local host, and a DataSource dispenser that gets its PostgreSQL DataSource through a JNDI
 * factory defined here. Before any test, the class setup creates a database named after the JVM's
 * process id on both servers. The pooled test writes the manager's properties files into a
 * temporary folder and the JNDI test loads Parameters from text; each then calls
 * ResourceManager.init and borrows and releases resources through the static manager. The asserts
 * check autocommit, rollback on release, reuse by the same DBConnect, and reopening after a usage
 * or idle limit.
 */
package pt.opensoft.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.io.StringReader;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.postgresql.ds.PGSimpleDataSource;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

/**
 * Pooled connections on the local MariaDB and PostgreSQL, database opensoft_resource.
 */
public class JDBCResourceTest {

  /** One database per test JVM: the runs of several checkouts share the servers. */
  static final String DB = "opensoft_resource_" + ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
  /**
   * Both URLs end in the per-JVM database name, so they only connect once createDatabases has made
   * that database.
   */
  public static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/" + DB;
  public static final String POSTGRES = "jdbc:postgresql://127.0.0.1:5432/" + DB;

  /**
   * A fresh folder for each test holds the properties files that ResourceManager.init reads by
   * path.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void createDatabases() throws SQLException {
    // The URL names no database, because the test database may not exist yet.
    Connection con = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "opensoft", "opensoft");
    // IF NOT EXISTS makes this a no-op when a database of this name is left over from an earlier
    // run.
    con.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS " + DB);
    con.close();
    // PostgreSQL needs an existing database to connect to, so this connects to opensoft and
    // creates the test database from there.
    con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/opensoft", "opensoft", "opensoft");
    // PostgreSQL has no CREATE DATABASE IF NOT EXISTS, so pg_database is queried first, and the
    // create only runs when no row comes back.
    if (!con.createStatement().executeQuery("SELECT 1 FROM pg_database WHERE datname = '" + DB + "'").next()) {
      con.createStatement().executeUpdate("CREATE DATABASE " + DB);
    }
    con.close();
  }

  /** The JNDI of the test: one PostgreSQL DataSource under jdbc/opensoft. */
  public static class Jndi implements InitialContextFactory {
    /**
     * The environment is ignored. Passing true makes the InitialContext lazy, so building it does
     * not load a default context, and lookup is overridden.
     */
    public Context getInitialContext(Hashtable environment) throws NamingException {
      return new InitialContext(true) {
        public Object lookup(String name) throws NamingException {
          // Any other name throws NameNotFoundException with the name as its message; the last
          // test builds its expected text, ending in ": jdbc/none", from that message.
          if (!"jdbc/opensoft".equals(name)) throw new NameNotFoundException(name);
          // A new PGSimpleDataSource is built on every lookup, pointing at the per-JVM PostgreSQL
          // database.
          PGSimpleDataSource ds = new PGSimpleDataSource();
          ds.setUrl(POSTGRES);
          ds.setUser("opensoft");
          ds.setPassword("opensoft");
          return ds;
        }
      };
    }
  }

  /**
   * Writes the text with the platform's default encoding into a file at the root of the temporary
   * folder.
   */
  private void write(String name, String text) throws IOException {
    FileWriter writer = new FileWriter(new File(tmp.getRoot(), name));
    writer.write(text);
    writer.close();
  }

  /**
   * Advances once without checking and returns the first column of the first row as an int, so it
   * expects a query that returns at least one row.
   */
  private static int count(DBConnect dbc, String sql) throws SQLException {
    ResultSet rs = dbc.executeQueryString(sql);
    rs.next();
    int n = rs.getInt(1);
    rs.close();
    return n;
  }

  /** Borrowed work is rolled back, the connection reopened after maxUsage uses or maxIdleTime seconds. */
  @Test
  public void pooledConnectionsOnMariaDbAndPostgres() throws Exception {
    // Three dispensers: maria and bad are FCFSResourceDispensers, and pg is a
    // LimitedFCFSResourceDispenser. Each name has its own name.properties file, with one resource
    // per line and its settings joined by &.
    write("ResourceManager.properties", "maria=type=pt.opensoft.resource.FCFSResourceDispenser\n"
        + "pg=type=pt.opensoft.resource.LimitedFCFSResourceDispenser\nbad=type=pt.opensoft.resource.FCFSResourceDispenser\n");
    // maxUsage=2: the connection is handed out again after its first release and is closed at its
    // second.
    write("maria.properties", "m0=type=pt.opensoft.resource.JDBCMySqlResource&url=" + MARIADB
        + "&user=opensoft&password=opensoft&maxUsage=2\n");
    // This line uses the keys driver, username and pwd where the MariaDB line uses user and
    // password. maxIdleTime=1 is one second.
    write("pg.properties", "p0=type=pt.opensoft.resource.JDBCResource&driver=org.postgresql.Driver&url=" + POSTGRES
        + "&username=opensoft&pwd=opensoft&maxIdleTime=1\n");
    // Nothing is expected to listen on port 1. With maxRetries=2 and retryTime=10, the bad
    // dispenser gives up during init, and the next line asserts that it is not initialized.
    write("bad.properties", "b0=type=pt.opensoft.resource.JDBCResource&url=jdbc:mariadb://127.0.0.1:1/x"
        + "&user=opensoft&maxRetries=2&retryTime=10\n");
    ResourceManager.init(Logger.getDefault(), tmp.getRoot().getPath());
    assertFalse(ResourceManager.isResourceDispenserInitialized("bad"));

    JDBCResource maria = (JDBCResource) ResourceManager.get("maria");
    DBConnect first = maria.getDBConnect();
    // An @@autocommit of 0 means the borrowed connection has autocommit off, which is what leaves
    // the INSERT below open to rollback.
    assertEquals(0, count(first, "SELECT @@autocommit"));
    first.executeUpdateString("CREATE TABLE IF NOT EXISTS POOLED (N INTEGER)");
    first.executeUpdateString("DELETE FROM POOLED");
    // The DELETE is committed so the table starts empty; only the INSERT that follows is left
    // uncommitted.
    first.commit();
    first.executeUpdateString("INSERT INTO POOLED VALUES (1)");
    // The release happens with the INSERT still uncommitted; the count of 0 after the next get
    // shows that the work was rolled back.
    ResourceManager.release("maria", maria);
    maria = (JDBCResource) ResourceManager.get("maria");
    // Within maxUsage the same DBConnect object comes back.
    assertSame(first, maria.getDBConnect());
    assertEquals(0, count(first, "SELECT COUNT(*) FROM POOLED"));
    ResourceManager.release("maria", maria);
    // This release is the second use, reaching maxUsage=2, so the DBConnect is closed and the next
    // get must hand out a different one.
    assertTrue(first.isClosed());
    assertNotSame(first, ((JDBCResource) ResourceManager.get("maria")).getDBConnect());

    JDBCResource pg = (JDBCResource) ResourceManager.get("pg");
    DBConnect idle = pg.getDBConnect();
    assertEquals(1, count(idle, "SELECT 1"));
    ResourceManager.release("pg", pg);
    // Within the one-second maxIdleTime, the same DBConnect is reused. The timeout argument is in
    // milliseconds.
    assertSame(idle, ((JDBCResource) ResourceManager.get("pg", 1000)).getDBConnect());
    // pg.properties defines the single resource p0, so the object held in pg is the one just
    // borrowed again.
    ResourceManager.release("pg", pg);
    // Sleeping 1100 ms passes maxIdleTime=1, so the next get must reopen the connection.
    Thread.sleep(1100);
    assertNotSame(idle, ((JDBCResource) ResourceManager.get("pg", 1000)).getDBConnect());
    // The other tests in this package call init again, so the static manager is stopped here.
    ResourceManager.stop();
  }

  /** A new connection from the JNDI DataSource for each get, closed on release. */
  @Test
  public void connectionsFromAJndiDataSource() throws Exception {
    // resource.manager.use lists the dispensers, and resource.ds.properties names the extra keys
    // (initSql, log.release) whose values are read from resource.ds.<key>.
    Properties props = new Properties();
    props.load(new StringReader("resource.manager.use=ds\n"
        + "resource.ds.dispenser=pt.opensoft.resource.DataSourceResourceDispenser\n"
        + "resource.ds.initialContextFactory=" + Jndi.class.getName() + "\n"
        + "resource.ds.dataSourceName=jdbc/opensoft\n"
        + "resource.ds.properties=initSql,log.release\n"
        + "resource.ds.initSql=SET search_path TO public\n"
        + "resource.ds.log.release=true\n"));
    // Here init takes Parameters instead of a folder path, and the dispenser reaches its
    // DataSource through the Jndi factory class named in the properties.
    ResourceManager.init(Logger.getDefault(), new Parameters("ds", props));

    JDBCResource ds = (JDBCResource) ResourceManager.get("ds");
    DBConnect dbc = ds.getDBConnect();
    assertEquals(1, count(dbc, "SELECT 1"));
    ResourceManager.release("ds", ds);
    // isClosed right after release shows that the dispenser keeps nothing for reuse.
    assertTrue(dbc.isClosed());

    // Loading into the same Properties replaces only dataSourceName; every other ds setting stays
    // as above.
    props.load(new StringReader("resource.ds.dataSourceName=jdbc/none\n"));
    // The dispenser is built and initialised directly, outside ResourceManager, so its failure
    // reaches this code as an IOException.
    DataSourceResourceDispenser missing = new DataSourceResourceDispenser();
    missing.setId("ds");
    try {
      missing.init(new Parameters("ds", props));
      fail();
    } catch (IOException e) {
      // The message joins the requested name with the NameNotFoundException message, which the
      // Jndi lookup sets to the name itself.
      assertEquals("Could not start data source [jdbc/none]: jdbc/none", e.getMessage());
    }
  }
}
