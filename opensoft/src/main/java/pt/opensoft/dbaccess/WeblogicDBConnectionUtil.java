/*
 * Looks up a DataSource by JNDI name through a server reached over the t3 protocol and wraps one
 * of its connections in a DBConnect. The naming context is closed in a finally block, whether the
 * lookup succeeds or throws.
 */
package pt.opensoft.dbaccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class WeblogicDBConnectionUtil {

	public static DBConnect getDBConnect(String host, int port, String dataSourceName) throws NamingException, SQLException {
		Context ctx;
		Hashtable contextHt;

		if (host == null)
			host = "localhost";
		
		//get the Context for the JNDI tree for a server
		contextHt = new Hashtable();
		contextHt.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		contextHt.put(Context.PROVIDER_URL, "t3://" + host + ":" + port);
		ctx = new InitialContext(contextHt);
		try {
		//get a connection
		DataSource ds;
		
		ds = (DataSource) ctx.lookup(dataSourceName);
		Connection conn = ds.getConnection();
		DBConnect dbc = new DBConnect(conn);
		return dbc;
		} finally {
			ctx.close();
		}
	}

	public static DBConnect getDBConnect(String dataSourceName) throws NamingException, SQLException {
		return getDBConnect(null, 7001, dataSourceName);
	}

}
