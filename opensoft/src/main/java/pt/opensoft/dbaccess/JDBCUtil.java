/*
 * Command-line tool that reads a server type, a resource name and a command from its arguments. It
 * initializes the ResourceManager and takes a connection from the named JDBC resource. It then
 * passes the remaining arguments to the matching JDBCUtilMethods operation. Any exception prints a
 * stack trace and exits with status 1.
 */
package pt.opensoft.dbaccess;

import java.sql.SQLException;
import java.util.Vector;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;

/**
 * <code>JDBCUtil</code> provides a <code>main</code> method with several
 * utility operations that can be used from the command line.
 */

public class JDBCUtil {
  /**
   * Default, replaced by the first argument in getParams.
   */
  private static String _server = "sqlserver";
  private static String _dispenserName;

	private static DBConnect _dbc = null;
  
  private static String _methodName = null;
  /**
   * Arguments after the command, in their original order.
   */
  private static Vector _params = new Vector();
 
  private final static String DUMP_TABLE      = "dumpTable";
  private final static String DUMP_TABLES     = "dumpTables";
  private final static String EXECUTE_UPDATE  = "executeUpdate";
  private final static String EXECUTE_QUERY   = "executeQuery";

	/**
	 * Arguments are parsed first, so a bad command line exits before resources are initialized.
	 */
	public static void main(String args[]) throws Exception {
	  getParams(args);
	  ResourceManager.init(Logger.getDefault());
		run();
	}
	
	/**
	 * Exits with status 1, so no code after a call to it runs.
	 */
	public static void about() {
	  System.out.println("Usage: DBCUtil <server> <jdbcDispenser> <command>");
	  System.out.println();
	  System.out.println("  server   sqlserver | informix");
	  System.out.println("  jdbcDispenserName  the Name of a JDBCDispenser");
	  System.out.println();
	  System.out.println("  command:");
	  System.out.println("");
	  System.out.println("    dumpTable tableName  [-where <query>]");
	  System.out.println("    dumpTables [tableName ...]");
	  System.out.println("    executeUpdate fileName [rows] [catchexceptions]");
	  System.out.println("    executeQuery fileName");
	  System.out.println();
	  System.exit(1);
	}
	
  
	public static void getParams(String args[]) {
	  // Fewer than three arguments show usage and exit.
	  if(args.length < 3) about();
	  
	  _server         = args[0];
	  _dispenserName  = args[1];
	  _methodName     = args[2];
	  
	  for(int i = 3; i < args.length; i++) {
	    _params.addElement(args[i]);
	  }
	  
	}
	
	public static DBConnect getDBConnection() throws SQLException {
		try {
	    JDBCResource res = (JDBCResource)ResourceManager.get(_dispenserName, 5000L);
			return res.getDBConnect();
		} catch(ResourceException e) {
			// Wraps the resource failure in an SQLException so that callers deal with a single
			// exception type.
			throw new SQLException(new StringBuffer().append("getDBConnection::Unable to alocate JDBCConnection::").append(e).toString());
		}
	}
  
  public static void run() {
    
    try {
	    // Commands are matched case-insensitively.
	    if(_methodName.equalsIgnoreCase(DUMP_TABLE)) {
				DBConnect dbc = getDBConnection();
			
	      if (_params.size() == 0) {
	      	about();
	      }
	      else if(_params.size() == 1) {
	      	JDBCUtilMethods.dumpTable(dbc, (String)_params.elementAt(0), _server);
	      }
	      else if(_params.size() > 1) {
		      // The second parameter must be "-where"; the rest are joined with leading spaces, so
		      // "-where id = 5" yields " id = 5".
		      if(((String)_params.elementAt(1)).equalsIgnoreCase("-where")) {
	          String query = "";
	          for(int i = 2; i < _params.size(); i++) {
	            query += " " + (String)_params.elementAt(i);
	          }
	          JDBCUtilMethods.dumpTable(dbc, (String)_params.elementAt(0), _server, query);
	        }
	        else about();
	      }
	    }
	    else if(_methodName.equalsIgnoreCase(DUMP_TABLES)) {
				DBConnect dbc = getDBConnection();

				if(_params.size() == 0) {
	      	JDBCUtilMethods.dumpTables(dbc, _server);
	      }
	      else {
	      	JDBCUtilMethods.dumpTables(dbc, _params, _server);
	      }
	      
	    }
	    else if(_methodName.equalsIgnoreCase(EXECUTE_UPDATE)) {
	      // Default row count, replaced by the second parameter; a non-numeric value throws and
	      // ends in the catch below.
	      int rows = 100;
	      if (_params.size() == 0) {
	      	about();
	      }
	      if(_params.size() > 1) rows = Integer.parseInt((String)_params.elementAt(1));
	      boolean catchExceptions = false;
	      // Only the exact lowercase word "catchexceptions" turns this on.
	      if(_params.size() > 2) catchExceptions = (((String)_params.elementAt(2)).equals("catchexceptions"));
	      String filename = (String) _params.elementAt(0);
				DBConnect dbc = getDBConnection();
	      JDBCUtilMethods.executeUpdate(dbc, filename, rows, catchExceptions);
	    }
	    else if(_methodName.equalsIgnoreCase(EXECUTE_QUERY)) {
	      if (_params.size() == 0) {
	      	about();
	      }
	      String filename = (String) _params.elementAt(0);
				DBConnect dbc = getDBConnection();
	      JDBCUtilMethods.executeQuery(dbc, filename);
	    }
	    else about();
	
    } catch(Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
    
  }
}
