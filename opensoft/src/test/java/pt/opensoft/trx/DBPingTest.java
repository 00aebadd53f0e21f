/*
 * Checks DBPing against a one-row table through a connection pool that ResourceManager builds from
 * in-memory properties. The table is set up over a direct JDBC connection first; then the ping
 * runs a select, an update, an update with a wrong expected row count and a select on a missing
 * table, and the pool is stopped at the end.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.resource.JDBCResourceTest;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.Parameters;

public class DBPingTest {

  /** Select and update pings on a one-row PostgreSQL table through a pooled connection. */
  @Test
  public void pingsThePooledDatabase() throws Exception {
    JDBCResourceTest.createDatabases();
    Connection con = DriverManager.getConnection(JDBCResourceTest.POSTGRES, "opensoft", "opensoft");
    Statement stmt = con.createStatement();
    stmt.executeUpdate("CREATE TABLE IF NOT EXISTS PING (DUMMY CHAR(1))");
    stmt.executeUpdate("DELETE FROM PING");
    stmt.executeUpdate("INSERT INTO PING VALUES ('X')");
    con.close();
    Properties props = new Properties();
    // The properties name the pool pingdb, its dispenser and resource class, and list url, user
    // and password as the keys read into the resource.
    props.load(new StringReader("resource.manager.use=pingdb\n"
        + "resource.pingdb.dispenser=pt.opensoft.resource.LimitedFCFSResourceDispenser\n"
        + "resource.pingdb.type=pt.opensoft.resource.JDBCResource\n"
        + "resource.pingdb.id=ping\n"
        + "resource.pingdb.properties=url,user,password\n"
        + "resource.pingdb.url=" + JDBCResourceTest.POSTGRES + "\n"
        + "resource.pingdb.user=opensoft\n"
        + "resource.pingdb.password=opensoft\n"));
    ResourceManager.init(Logger.getDefault(), new Parameters("ping", props));

    DBPing ping = new DBPing("M37", "DBPing", "pingdb", 1000);
    // This login manager never asks for login, so execute goes straight to the ping.
    ping.setLoginManager(new LoginManager() {
      public boolean needsLogin(String app, String trx) {
        return false;
      }

      public boolean isLoggedIn(Request request) {
        return true;
      }

      public String getUserId(Request request) {
        return null;
      }

      public String getErrorMsg(Request request, String app, String trx) {
        return null;
      }
    });
    ping.setTableName("PING");
    ping.setColumnName("DUMMY");
    assertTrue(ping.execute(new SimpleRequest()).toString().matches("OK \\d+ms"));
    SimpleRequest update = new SimpleRequest();
    update.setValue("update", "true");
    assertTrue(ping.execute(update).toString().matches("OK \\d+ms"));
    // The table holds one row, so an update expecting 2 rows answers NOK with the expected count.
    ping.setExpectedRowCount(2);
    assertEquals("NOK row count <> 2", ping.execute(update).toString());
    ping.setTableName("NO_PING");
    // A missing table yields a NOK answer rather than a thrown exception.
    assertTrue(ping.execute(new SimpleRequest()).toString().startsWith("NOK "));
    ResourceManager.stop();
  }
}
