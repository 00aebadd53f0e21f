package pt.opensoft.dbaccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;

/**
 * The test databases opensoft_dbaccess on the local MariaDB and PostgreSQL (started by .ci/run).
 */
public class LocalDB {
	public static final String MARIADB = "jdbc:mariadb://127.0.0.1:3306/opensoft_dbaccess";
	public static final String POSTGRES = "jdbc:postgresql://127.0.0.1:5432/opensoft_dbaccess";
	public static final String USER = "opensoft";

	public static DBConnect mariadb() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", USER, USER);
		con.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS opensoft_dbaccess");
		con.close();
		return new DBConnect(MARIADB, USER, USER);
	}

	public static DBConnect postgres() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/opensoft", USER, USER);
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT 1 FROM pg_database WHERE datname = 'opensoft_dbaccess'");
		if (!rs.next()) stmt.executeUpdate("CREATE DATABASE opensoft_dbaccess");
		con.close();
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
