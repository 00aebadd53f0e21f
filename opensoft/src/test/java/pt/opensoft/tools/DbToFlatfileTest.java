/*
 * Dumps a database table to a fixed-width flat file by running DbToFlatfile in a child JVM whose
 * working directory is the temporary folder, where the pool's properties files are written. The
 * table is emptied and refilled on each run so the expected output does not depend on earlier
 * runs.
 */
package pt.opensoft.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.resource.JDBCResourceTest;

public class DbToFlatfileTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private void write(String name, String text) throws Exception {
    FileWriter writer = new FileWriter(new File(tmp.getRoot(), name));
    writer.write(text);
    writer.close();
  }

  /** A MariaDB table, through the DB pool of the working directory, as one fixed-width line a row. */
  @Test
  public void dumpsATableToAFlatFile() throws Exception {
    JDBCResourceTest.createDatabases();
    Connection con = DriverManager.getConnection(JDBCResourceTest.MARIADB, "opensoft", "opensoft");
    Statement stmt = con.createStatement();
    stmt.executeUpdate("CREATE TABLE IF NOT EXISTS FLAT (ID INTEGER, NOME VARCHAR(8), DATA DATE)");
    // IF NOT EXISTS keeps the table across runs, so old rows are deleted before the two inserts.
    stmt.executeUpdate("DELETE FROM FLAT");
    stmt.executeUpdate("INSERT INTO FLAT VALUES (7, 'Ana', '2008-03-01'), (12, 'Joao', '2008-12-31')");
    con.close();
    write("ResourceManager.properties", "DB=type=pt.opensoft.resource.FCFSResourceDispenser\n");
    write("DB.properties", "db0=type=pt.opensoft.resource.JDBCResource&url=" + JDBCResourceTest.MARIADB
        + "&user=opensoft&password=opensoft\n");

    // The child JVM runs with the test's classpath and the temporary folder as working directory,
    // where both properties files lie; stderr is merged into stdout so the log shows everything on
    // failure.
    Process process = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), DbToFlatfile.class.getName(), "FLAT", "flat.txt"})
        .directory(tmp.getRoot()).redirectErrorStream(true).start();
    InputStream in = process.getInputStream();
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1;) log.write(c);
    assertEquals(log.toString(), 0, process.waitFor());
    // Each row is ID zero-padded to 11 digits, NOME space-padded to 8 chars and DATA as yyyyMMdd:
    // 7 becomes 00000000007 and Ana becomes Ana plus five spaces.
    assertEquals("00000000007Ana     20080301\n00000000012Joao    20081231\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "flat.txt").toPath()), "ISO-8859-1"));
  }
}
