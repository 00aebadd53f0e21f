package weblogic.jndi;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

/**
 * Stand-in for the JNDI tree of a WebLogic server (weblogic.jndi.WLInitialContextFactory).
 * No server is contacted and the provider URL is ignored: looking up a name gives a DataSource of
 * the local database named by the system properties weblogic.datasource.&lt;name&gt;.url,
 * .user and .password.
 */
public class WLInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		return new InitialContext(true) {
			public Object lookup(String name) throws NamingException {
				String url = System.getProperty("weblogic.datasource." + name + ".url");
				if (url == null) throw new NameNotFoundException(name);
				return new LocalDataSource(url, System.getProperty("weblogic.datasource." + name + ".user"),
						System.getProperty("weblogic.datasource." + name + ".password"));
			}
		};
	}

	/** A DataSource that opens a connection through DriverManager for each call. */
	static class LocalDataSource implements DataSource {
		private String _url, _user, _password;
		private PrintWriter _logWriter;
		private int _loginTimeout;

		LocalDataSource(String url, String user, String password) {
			_url = url;
			_user = user;
			_password = password;
		}

		public Connection getConnection() throws SQLException {
			return getConnection(_user, _password);
		}

		public Connection getConnection(String user, String password) throws SQLException {
			return DriverManager.getConnection(_url, user, password);
		}

		public PrintWriter getLogWriter() {
			return _logWriter;
		}

		public void setLogWriter(PrintWriter out) {
			_logWriter = out;
		}

		public void setLoginTimeout(int seconds) {
			_loginTimeout = seconds;
		}

		public int getLoginTimeout() {
			return _loginTimeout;
		}

		public Logger getParentLogger() throws SQLFeatureNotSupportedException {
			throw new SQLFeatureNotSupportedException();
		}

		public Object unwrap(Class iface) throws SQLException {
			if (iface.isInstance(this)) return this;
			throw new SQLException("not a wrapper for " + iface.getName());
		}

		public boolean isWrapperFor(Class iface) {
			return iface.isInstance(this);
		}
	}
}
