/*
 * Command-line tool that reads server type, data source, user, password and a command from the
 * arguments into static fields, opens a DBConnect through one of two JDBC-ODBC bridge drivers, and
 * dispatches dumpTables or loadTables to JDBCUtilMethods. getParams must run before run, because
 * run reads methodName and params; bad arguments or a failure in run end the process with exit
 * status 1.
 */
package pt.opensoft.dbaccess;

import java.util.Vector;

/**
 * Class with several utilities for JDBC
 */
public class DBCUtil {

static String[] drivers = {
    "com.ms.jdbc.odbc.JdbcOdbcDriver",
    "sun.jdbc.odbc.JdbcOdbcDriver"
};
static String server = "sqlserver";
static String url = "jdbc:odbc:";
static String user = null;
static String passwd = null;
static DBConnect dbc = null;
static String methodName = null;
static Vector params = new Vector();

public static void main(String[] args) {
  getParams(args);
  run();
}

// print usage

public static void about() {

  System.out.println("Usage: DBCUtil <server> <dsn> <user> <passwd> <command>");
  System.out.println();
  System.out.println("  server   sqlserver | informix");
  System.out.println("  dsn      data source name in ODBC");
  System.out.println("  user     user to access database");
  System.out.println("  passwd   user password to access database");
  System.out.println();
  System.out.println("  command:");
  System.out.println();
  System.out.println("    dumpTables [tableName ...]");
  System.out.println("    loadTables fileName [filename ...]");
  System.out.println();
  System.exit(1);
}

// get parameters

public static void getParams(String[] args) {

  // Five arguments are needed (indexes 0 to 4); about() exits the JVM, so the reads below never
  // run with four or fewer.
  if (args.length <= 4) {
    about();
  }

  server = args[0];
  url = url + args[1];
  user = args[2];
  passwd = args[3];
  methodName = args[4];

  for (int i = 5; i < args.length; i++) {
    params.addElement(args[i]);
  }
}

// open a connection

public static void getDBConnection() throws Exception {

  try {
    // Any failure with the first driver, including opening its connection, falls back to the
    // second driver.
    Class.forName(drivers[0]);
    dbc = new DBConnect(drivers[0], url, user, passwd);

  }
  catch (Exception e) {
    dbc = new DBConnect(drivers[1], url, user, passwd);
  }
}

// run method

public static void run() {

  try {

    if (methodName.equalsIgnoreCase("dumpTables")) {
      getDBConnection();
      // With no table names, the overload without a name list is used; loadTables instead requires
      // at least one file name.
      if (params.size() == 0) {
        JDBCUtilMethods.dumpTables(dbc, server);
      }
      else {
        JDBCUtilMethods.dumpTables(dbc, params, server);
      }

    }
    else if (methodName.equalsIgnoreCase("loadTables")) {
      if (params.size() == 0) {
        about();
      }
      getDBConnection();
      JDBCUtilMethods.loadTables(dbc, params);
    }
    else {
      about();
    }

  }
  catch (Exception e) {
    e.printStackTrace();
    System.exit(1);
  }
}
}
