/*
 * A single DBConnect on the per-JVM PostgreSQL database goes through four checks in turn, logging
 * into one StringBuffer that every assertion searches, so the order of the steps matters.
 */
package pt.opensoft.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.Test;

import pt.opensoft.logging.StringBufferLogger;

/**
 * DBConnect on the local PostgreSQL: the logged, timed statements with the slow-query mark, the
 * query timeout, the optimised rollback and the prepared statement's logged parameters.
 */
public class DBConnectJobsTest {

	@Test
	public void logsSlowQueriesTimesOutAndRollsBackOnlyWhenChanged() throws Exception {
		// Opening and closing a LocalDB connection creates the per-JVM database before DBConnect
		// is built directly from its URL.
		LocalDB.postgres().close();
		DBConnect dbc = new DBConnect(LocalDB.POSTGRES, LocalDB.USER, LocalDB.USER);
		StringBuffer log = new StringBuffer();
		dbc.setLogger(new StringBufferLogger(log));
		// With a threshold of 50, a query that sleeps 0.2 s must be logged with the "too long"
		// mark.
		dbc.setThreshold(50);
		dbc.executeQueryString("SELECT pg_sleep(0.2)").close();
		assertTrue(log.toString(), log.indexOf("too long") != -1 && log.indexOf("SELECT pg_sleep(0.2)") != -1);

		// A query timeout of 1 s against a 5 s sleep must raise SQLException; the log still shows
		// the statement followed by " -> ".
		dbc.setQueryTimeout(1);
		try {
			dbc.executeQueryString("SELECT pg_sleep(5)");
			fail("no timeout");
		} catch (SQLException e) {
			assertTrue(log.toString(), log.indexOf("SELECT pg_sleep(5) -> ") != -1);
		}
		dbc.rollback();

		dbc.setOptimizeRollbackCalls(true);
		LocalDB.run(dbc, new String[] {"DROP TABLE IF EXISTS TMP_T", "CREATE TABLE TMP_T (ID INT)"});
		dbc.rollback();
		dbc.executeUpdateString("INSERT INTO TMP_T VALUES (9)");
		// The committed DDL leaves nothing to undo at the first rollback, but the insert does, so
		// the second rollback must really run and leave ID null.
		dbc.rollback();
		assertNull(new View().getRecord(dbc, "SELECT ID FROM TMP_T").getString("ID"));

		dbc.setDebug(true);
		PreparedStatement insert = dbc.prepareStatement("INSERT INTO TMP_T VALUES (?)");
		// In debug mode the logged statement shows the null parameter written inline.
		insert.setBigDecimal(1, null);
		assertEquals(1, insert.executeUpdate());
		assertTrue(log.toString(), log.indexOf("INSERT INTO TMP_T VALUES (null);") != -1);
		dbc.close();
	}
}
