/*
 * Each test starts from an empty ITEM_U table on both local databases, rebuilt by setUp, and
 * closes both connections in tearDown. Rows move between the servers in four ways: script files
 * run into MariaDB, dumps captured from System.out and loaded into PostgreSQL, batched table
 * copies, and the JDBCUtil main run in a separate JVM. That JVM reads its pool configuration from
 * properties files in a temporary working directory. Other connection paths are reached through
 * system properties that map a data-source name to a local URL.
 */
package pt.opensoft.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.ResourceManager;

/**
 * JDBCUtil and DBAccess over the resource pool, JDBCUtilMethods, DBCUtil and DBAccess (through the
 * JDBC-ODBC stand-in) and
 * WeblogicDBConnectionUtil (through the JNDI stand-in), between the local MariaDB and PostgreSQL.
 */
public class JDBCUtilJobsTest {

	private DBConnect maria;
	private DBConnect pg;

	@Before
	public void setUp() throws Exception {
		maria = LocalDB.mariadb();
		pg = LocalDB.postgres();
		// The same DDL runs on both servers, so dumps and copies from one fit the other.
		String[] ddl = {"DROP TABLE IF EXISTS ITEM_U",
			"CREATE TABLE ITEM_U (ID INT PRIMARY KEY, NAME VARCHAR(20), MADE TIMESTAMP NULL)"};
		LocalDB.run(maria, ddl);
		LocalDB.run(pg, ddl);
	}

	@After
	public void tearDown() throws Exception {
		maria.close();
		pg.close();
	}

	/**
	 * The file is removed when the JVM exits.
	 */
	private static File file(String text) throws Exception {
		File file = File.createTempFile("dbaccess", ".sql");
		file.deleteOnExit();
		write(file, text);
		return file;
	}

	private static void write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	private static int count(DBConnect dbc) throws SQLException {
		return new View().getRecords(dbc, "SELECT ID FROM ITEM_U").size();
	}

	@Test
	public void scriptDumpAndLoadBetweenServers() throws Exception {
		// Three statements, each ending in ";\n": one is split over two lines, and one holds a
		// doubled quote that must reach the database as a single quote.
		File script = file("INSERT INTO ITEM_U VALUES (1, 'it''s', '2020-01-02 10:00:00');\n"
				+ "INSERT INTO ITEM_U\n VALUES (2, 'b', NULL);\nINSERT INTO ITEM_U VALUES (3, 'c', NULL);\n");
		JDBCUtilMethods.executeUpdate(maria, script.getPath(), 1);
		assertEquals(3, count(maria));

		PrintStream out = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		// dumpTable prints to System.out, so output goes to a buffer until the finally block
		// restores it, also when the dump throws.
		System.setOut(new PrintStream(dump, true));
		try {
			// The condition "ID < 3" keeps rows 1 and 2 only, so PostgreSQL ends with two rows.
			JDBCUtilMethods.dumpTable(maria, "ITEM_U", "sqlserver", "ID < 3");
		} finally {
			System.setOut(out);
		}
		JDBCUtilMethods.loadTables(pg, new Vector(java.util.Collections.singletonList(file(dump.toString()).getPath())));
		Record first = new View().getRecord(pg, "SELECT NAME, MADE FROM ITEM_U WHERE ID = 1");
		assertEquals("it's", first.getString("NAME"));
		// startsWith, because the stored timestamp text may carry more digits after the seconds.
		assertTrue(first.getString("MADE").startsWith("2020-01-02 10:00:00"));
		assertEquals(2, count(pg));
	}

	@Test
	public void copyTableCommitsInBatches() throws Exception {
		LocalDB.run(maria, new String[] {"INSERT INTO ITEM_U VALUES (1, 'a', NULL), (2, 'b', NULL), (3, 'c', NULL)"});
		// Three rows in batches of 2 commit as one batch of two and then one of one; the rollback
		// on PostgreSQL before counting shows both batches were committed.
		JDBCUtilMethods.copyTable(maria, pg, 2, "ITEM_U", "sqlserver", "ID > 0");
		pg.rollback();
		assertEquals(3, count(pg));
	}

	@Test
	public void copyTableOfAMissingTableGivesTheDatabaseError() throws Exception {
		try {
			// A null condition; the SQLException must come from the database and name the missing
			// table.
			JDBCUtilMethods.copyTable(maria, pg, 2, "NO_TABLE", "sqlserver", null);
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("NO_TABLE") != -1);
		}
	}

	@Test
	public void odbcAndJndiStandInsReachTheLocalDatabases() throws Exception {
		LocalDB.run(maria, new String[] {"INSERT INTO ITEM_U VALUES (5, 'odbc', NULL)"});
		// This system property maps the name "dbaccess" to the MariaDB URL for the DBCUtil run,
		// which dumps ITEM_U to stdout.
		System.setProperty("odbc.dbaccess.url", LocalDB.MARIADB);
		PrintStream out = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dump, true));
		try {
			DBCUtil.main(new String[] {"sqlserver", "dbaccess", LocalDB.USER, LocalDB.USER, "dumpTables", "ITEM_U"});
			DBCUtil.dbc.close();
		} finally {
			System.setOut(out);
		}
		assertTrue(dump.toString(), dump.toString().indexOf("insert into ITEM_U (ID, NAME, MADE) values (5, 'odbc', null)") != -1);

		// The constructor is built on the ODBC driver class name and sets up what getNewConnection
		// uses; the count of 1 is the row inserted above.
		new DBAccess("sun.jdbc.odbc.JdbcOdbcDriver", "dbaccess", LocalDB.USER, LocalDB.USER);
		DBConnect odbc = DBAccess.getNewConnection();
		assertEquals(1, count(odbc));
		odbc.close();

		// URL, user and password for the name "jdbc/dbaccess" are given as system properties, and
		// the lookup yields a PostgreSQL connection, where ITEM_U is still empty.
		System.setProperty("weblogic.datasource.jdbc/dbaccess.url", LocalDB.POSTGRES);
		System.setProperty("weblogic.datasource.jdbc/dbaccess.user", LocalDB.USER);
		System.setProperty("weblogic.datasource.jdbc/dbaccess.password", LocalDB.USER);
		DBConnect wl = WeblogicDBConnectionUtil.getDBConnect("jdbc/dbaccess");
		assertTrue(wl.getURL().startsWith("jdbc:postgresql:"));
		List rows = new View().getRecords(wl, "SELECT COUNT(*) AS N FROM ITEM_U");
		assertEquals("0", ((Record) rows.get(0)).getString("N"));
		wl.close();
	}

	@Test
	public void jdbcUtilRunsAScriptDumpsAndQueriesThroughThePool() throws Exception {
		File dir = file("").getParentFile();
		// A unique subdirectory, named by nanoTime, holds this test's properties files and is the
		// child JVM's working directory.
		dir = new File(dir, "jdbcutil" + System.nanoTime());
		dir.mkdirs();
		// ResourceManager.properties declares the pool DB with an FCFS dispenser, and
		// DB.properties declares its one JDBCResource on PostgreSQL, with settings joined by '&'.
		write(new File(dir, "ResourceManager.properties"), "DB=type=pt.opensoft.resource.FCFSResourceDispenser\n");
		write(new File(dir, "DB.properties"), "db1=type=pt.opensoft.resource.JDBCResource&url=" + LocalDB.POSTGRES
				+ "&user=opensoft&password=opensoft\n");
		File script = file("INSERT INTO ITEM_U VALUES (1, 'a', NULL);\nINSERT INTO ITEM_U VALUES (2, 'b', NULL);\n");
		LocalDB.runMain(dir, "", "pt.opensoft.dbaccess.JDBCUtil", new String[] {"sqlserver", "DB", "executeUpdate", script.getPath()});
		assertEquals(2, count(pg));
		String dump = LocalDB.runMain(dir, "", "pt.opensoft.dbaccess.JDBCUtil",
				new String[] {"sqlserver", "DB", "dumpTable", "ITEM_U", "-where", "ID", ">", "1"});
		assertTrue(dump, dump.indexOf("insert into ITEM_U (ID, NAME, MADE) values (2, 'b', null)") != -1);
		assertTrue(dump.indexOf("values (1,") == -1);
		String table = LocalDB.runMain(dir, "", "pt.opensoft.dbaccess.JDBCUtil",
				new String[] {"sqlserver", "DB", "executeQuery", file("SELECT NAME FROM ITEM_U\n ORDER BY ID;\n").getPath()});
		// ORDER BY ID puts the line for "a" before the line for "b".
		assertTrue(table, table.indexOf("\na ") != -1 && table.indexOf("\na ") < table.indexOf("\nb "));

		// The same directory now configures the pool in this JVM; DBAccess borrows a connection
		// with a wait of 1000, and it is released before stop.
		ResourceManager.init(Logger.getDefault(), dir.getPath());
		DBAccess access = new DBAccess("DB");
		assertEquals(2, count(access.getDBConnection(1000)));
		access.releaseDBConnection();
		ResourceManager.stop();
	}
}
