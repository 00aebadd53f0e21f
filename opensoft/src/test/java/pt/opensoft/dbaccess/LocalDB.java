package pt.opensoft.dbaccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;

/**
 * The test databases on the local MariaDB and PostgreSQL (started by .ci/run): one database
 * opensoft_dbaccess_<pid> per test JVM on each, so that runs of these tests from several checkouts
 * at once do not share tables, dropped when the JVM ends.
 */
public class LocalDB {
	public static final String NAME = "opensoft_dbaccess_" + ManagementFactory.getRuntimeMXBean().getName().replaceAll("\\D.*", "");
	public static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/" + NAME + "?sessionVariables=lock_wait_timeout=60";
	public static final String POSTGRES = "jdbc:postgresql://127.0.0.1:5432/" + NAME;
	public static final String USER = "opensoft";
	private static boolean created = false;

	private static synchronized void create() throws Exception {
		if (created) return;
		created = true;
		execute("jdbc:mariadb://127.0.0.1:3306/", "CREATE DATABASE IF NOT EXISTS " + NAME);
		try {
			execute("jdbc:postgresql://127.0.0.1:5432/opensoft", "CREATE DATABASE " + NAME);
		} catch (SQLException e) {
			if (!"42P04".equals(e.getSQLState())) throw e; // left by an earlier JVM of the same pid
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					execute("jdbc:mariadb://127.0.0.1:3306/?sessionVariables=lock_wait_timeout=5", "DROP DATABASE IF EXISTS " + NAME);
					execute("jdbc:postgresql://127.0.0.1:5432/opensoft", "DROP DATABASE IF EXISTS " + NAME + " WITH (FORCE)");
				} catch (Exception e) {
					System.err.println("LocalDB: " + e);
				}
			}
		});
	}

	private static void execute(String url, String sql) throws Exception {
		Connection con = DriverManager.getConnection(url, USER, USER);
		try {
			con.createStatement().executeUpdate(sql);
		} finally {
			con.close();
		}
	}

	public static DBConnect mariadb() throws Exception {
		create();
		return new DBConnect(MARIADB, USER, USER);
	}

	public static DBConnect postgres() throws Exception {
		create();
		return new DBConnect(POSTGRES, USER, USER);
	}

	public static void run(DBConnect dbc, String[] sql) throws Exception {
		for (int i = 0; i < sql.length; i++) {
			dbc.executeUpdateString(sql[i]);
		}
		dbc.commit();
	}

	/** Runs a main in a new JVM with this class path (plus extra) in dir; it must end with status 0. */
	public static String runMain(File dir, String extra, String main, String[] args) throws Exception {
		List command = new ArrayList(Arrays.asList(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path") + File.pathSeparator + extra, main}));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		for (int b; (b = in.read()) != -1;) out.write(b);
		Assert.assertEquals(out.toString(), 0, process.waitFor());
		return out.toString();
	}
}
